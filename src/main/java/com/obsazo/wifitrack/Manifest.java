/*
 * Holds a single permission name constant under the app's package namespace.
 */
package com.obsazo.wifitrack;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.obsazo.wifitrack.permission.MAPS_RECEIVE";
    }
}
