/*
 * Stand-in for Google Maps' SupportMapFragment (Google Play services, which the real one needs,
 * is on no machine here). Its view fills the map's background with one colour per map type and
 * draws each marker as a solid dot; a tap on a dot goes to the map's marker-click listener.
 * No tiles, no gestures.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private MapView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = new MapView(getActivity());
        }
        return view;
    }

    /** The map, or null while the fragment has no view yet. */
    public final GoogleMap getMap() {
        return view == null ? null : view.map;
    }

    static final class MapView extends View {
        /** Background per map type: none, normal, satellite, terrain, hybrid. */
        private static final int[] BACKGROUNDS = {Color.WHITE, Color.rgb(242, 239, 233),
                Color.rgb(40, 60, 45), Color.rgb(214, 230, 196), Color.rgb(50, 70, 55)};
        private static final float DOT_RADIUS_DP = 7;
        private static final float TOUCH_RADIUS_DP = 20;

        final GoogleMap map = new GoogleMap(this);
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MapView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            dot.setColor(Color.rgb(220, 30, 30));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            map.cameraChanged();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int type = map.getMapType();
            canvas.drawColor(BACKGROUNDS[type >= 0 && type < BACKGROUNDS.length ? type : 1]);
            Projection projection = map.getProjection();
            for (Marker marker : map.markers) {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawCircle(p.x, p.y, DOT_RADIUS_DP * density, dot);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            Projection projection = map.getProjection();
            float limit = TOUCH_RADIUS_DP * density;
            // The topmost dot, the one drawn last, takes the tap.
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                Point p = projection.toScreenLocation(marker.getPosition());
                if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= limit) {
                    return map.markerClicked(marker);
                }
            }
            return true;
        }
    }
}
