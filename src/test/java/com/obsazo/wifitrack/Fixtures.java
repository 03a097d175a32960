package com.obsazo.wifitrack;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: Robolectric gives each test a fresh app data folder but keeps static fields, so
 * the app's singletons are dropped here before each test.
 */
final class Fixtures {
    /** Centre of the test area; the map's camera starts here. */
    static final double LAT = 48.8566, LNG = 2.3522;

    private Fixtures() {
    }

    static void resetSingletons() throws Exception {
        clear(DBManager.class, "sInstance");
        clear(FilterSettings.class, "sInstance");
        clear(DBExportImport.class, "sInstance");
        ProgramSettings.sInstance = null;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stores a network as the scanning service does, at the given offset (degrees) from the centre. */
    static WifiAPs saveAP(String ssid, String bssid, String capabilities, int frequency, double dLat, double dLng) {
        WifiAPs AP = new WifiAPs();
        AP.setSSID(ssid);
        AP.setBSSID(bssid);
        AP.setchannel(frequency);
        DBManager database = DBManager.instance(RuntimeEnvironment.getApplication());
        AP.setmanufacturer(database.getManufacturerString(bssid));
        AP.setmanufacturercountry(database.getManufacturerCountryString(AP.getmanufacturer()));
        AP.setcapabilities(capabilities);
        AP.setlevel(-60);
        AP.setfirstseen(1700000000L);
        AP.setlastseen(1700000600L);
        AP.setcoord(new com.google.android.gms.maps.model.LatLng(LAT + dLat, LNG + dLng));
        database.saveAPService(AP);
        return AP;
    }

    /** Opens the map as the launcher does, centred on the test area. */
    static ActivityController<MainActivity> startMain() {
        setLocation(LAT, LNG);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obsazo.wifitrack", "com.obsazo.wifitrack.MainActivity");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** SSIDs of the networks that have a marker on the map, sorted. */
    static String shownSSIDs(MainActivity activity) {
        java.util.List<String> shown = new java.util.ArrayList<String>();
        for (WifiAPs AP : activity.APs) {
            shown.add(AP.getSSID());
        }
        java.util.Collections.sort(shown);
        return shown.toString();
    }

    /** The phone's last known position, where MainActivity centres the map. */
    static void setLocation(double lat, double lng) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
