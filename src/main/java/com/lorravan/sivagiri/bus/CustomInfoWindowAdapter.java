/*
 * Renders a marker's info window as a vertical stack: a bold, centred black title above a grey
 * snippet. Only the contents are supplied, so the map keeps its default window frame around them.
 * Views are created from the stored context on each call.
 */
package com.lorravan.sivagiri.bus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a bus marker: the number in bold above the multi-line snippet.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context mContext;

    public CustomInfoWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its standard frame and ask getInfoContents for the
        // inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view tree is built for every call; nothing is cached between markers.
        LinearLayout info = new LinearLayout(mContext);
        info.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(mContext);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(marker.getTitle());

        TextView snippet = new TextView(mContext);
        snippet.setTextColor(Color.GRAY);
        // The snippet is shown as given, so line breaks inside it appear as separate lines.
        snippet.setText(marker.getSnippet());

        info.addView(title);
        info.addView(snippet);
        return info;
    }
}
