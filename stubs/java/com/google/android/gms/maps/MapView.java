// Stands in for Google Maps' MapView: a layout view whose map lists its marker titles and camera as text.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final TextView textView;
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setVisibility(INVISIBLE);
        addView(textView);
    }

    /**
     * Ignores savedInstanceState, which the Maps SDK MapView uses to restore map state; here each
     * view starts a fresh map.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
            map.setView(textView);
        }
    }

    public void onResume() {
        textView.setVisibility(VISIBLE);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
