/*
 * Stand-in for Google Maps' VisibleRegion (Google Play services is served nowhere here): the
 * area the map view shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
