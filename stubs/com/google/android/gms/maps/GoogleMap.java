/*
 * Stand-in for Google Maps' GoogleMap (Google Play services, which the real one needs, is on no
 * machine here). It keeps the markers and the camera, tells the camera listener when the view has
 * its size and after each camera move, and hands a tapped marker to the marker-click listener.
 * It draws no tiles and takes no gestures: see SupportMapFragment for the view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<Marker>();
    private final SupportMapFragment.MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;

    GoogleMap(SupportMapFragment.MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
        cameraChanged();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    /** Called after a camera move and once the view has its size; nothing is told before then. */
    void cameraChanged() {
        if (cameraListener != null && view.getWidth() > 0 && view.getHeight() > 0) {
            cameraListener.onCameraChange(camera);
        }
    }

    boolean markerClicked(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }
}
