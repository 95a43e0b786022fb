// Stands in for Google Maps' CameraUpdateFactory: camera moves to a point or onto a bounds box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    // Web Mercator: at zoom z the world is 256 * 2^z pixels wide.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double zoomX = log2((width - 2 * padding) * 360.0 / (256 * lngSpan));
        double zoomY = log2((height - 2 * padding) * 180.0 / (256 * latSpan));
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
