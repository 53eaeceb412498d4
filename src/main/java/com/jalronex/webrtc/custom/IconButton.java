/*
 * Makes a button that draws its text with an icon font loaded from the app's assets. Every
 * constructor ends in the same font step, so the icon typeface is set however the view is created.
 */
package com.jalronex.webrtc.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jalronex.webrtc.utils.Constants;

public class IconButton extends AppCompatButton {

    public IconButton(Context context) {
        super(context);
        applyFont(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * The typeface lives in the shared static Constants.FONT_ICONS, so the asset file is read only
     * the first time, when the field is still null, and every later button reuses that one object.
     */
    private void applyFont(Context context) {
        if (Constants.FONT_ICONS == null) {
            Constants.FONT_ICONS = Typeface.createFromAsset(context.getAssets(), "fonts/fonticons.ttf");
        }
        setTypeface(Constants.FONT_ICONS);
    }
}
