/*
 * A FrameLayout that always measures itself to an exact 16:9 box, whatever size its parent offers.
 * onMeasure takes a stored width and derives the height from it. If no width has been stored yet,
 * it takes the width of the Activity's default display instead and caches it. resetSize stores a
 * new width and normally asks for a new layout pass, so the next onMeasure uses that width.
 */
package com.jalronex.webrtc.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AspectLayout extends FrameLayout {
    /**
     * Held so onMeasure can reach the window manager; the cast there requires this to be an
     * Activity, otherwise the fallback path throws ClassCastException.
     */
    Context mContext = null;

    private int mWidth = 0;
    private int mHeight = 0;
    Paint mBorderPaint = null;

    public AspectLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public AspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AspectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth;
        int measureHeight;
        if (mWidth > 0) {
            // The height is width divided by 16/9; for example, 1280 gives 720 after the int cast
            // truncates.
            mHeight   = (int) (mWidth / 1.7777777F);
            measureWidth  = MeasureSpec.makeMeasureSpec(mWidth,  MeasureSpec.EXACTLY);
            measureHeight = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        } else {
            // No width set yet: fall back to the full display width at 16:9
            Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            d.getSize(point);
            // Caching the display width means every later measure takes the first branch instead
            // of querying the display again.
            mWidth = point.x;
            // Computed locally, so mHeight is not updated on this path.
            int height = (int) (mWidth / 1.7777777F);
            measureWidth  = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
            measureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        System.out.println("devuser -----------------------" + " Wi" + measureWidth +"x H "+ measureHeight);
        // The EXACTLY specs make the children be measured inside the fixed 16:9 box rather than
        // inside the parent's constraints.
        super.onMeasure(measureWidth, measureHeight);
    }

    public void resetSize(int width, RelativeLayout.LayoutParams params) {
        this.mWidth = width;
        if (params != null && this.getTag() == "CAMERA_PARENT") {

        } else {
            // The new mWidth takes effect only on the next measure pass, which this schedules.
            this.requestLayout();
        }
    }

    /**
     * Builds a 2px, anti-aliased, opaque white outline paint for stroking a border.
     */
    private void initBorderPaint() {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStrokeWidth(2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
