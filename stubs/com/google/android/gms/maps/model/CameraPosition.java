/*
 * Stand-in for Google Maps' CameraPosition (Google Play services is served nowhere here): the
 * point the map is centred on and its zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
