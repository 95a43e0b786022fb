// Stands in for Google Maps' GoogleMap: keeps its markers and camera and writes them into a text view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private TextView view;

    void setView(TextView view) {
        this.view = view;
        draw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        draw();
        return marker;
    }

    public void clear() {
        markers.clear();
        draw();
    }

    /**
     * Sets the camera target and zoom at once and redraws, while the Maps SDK's animateCamera
     * moves the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        draw();
    }

    private void draw() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append(marker.getTitle() != null ? marker.getTitle() : "(untitled marker)").append('\n');
        }
        text.append(String.format(Locale.US, "camera %.5f, %.5f zoom %.1f",
                cameraTarget.latitude, cameraTarget.longitude, cameraZoom));
        view.setText(text);
    }
}
