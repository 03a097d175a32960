package com.obsazo.wifitrack;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
    }

    @Test
    public void startShowsOneMarkerPerVisibleNetworkThatPassesTheFilter() {
        Fixtures.saveAP("Home", "00:14:78:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412, 0.0005, 0.0005);
        Fixtures.saveAP("Cafe", "00:11:22:00:00:02", "[ESS]", 2437, -0.0005, -0.0005);
        Fixtures.saveAP("Far", "00:11:22:00:00:03", "[ESS]", 2437, 1.0, 1.0);
        Fixtures.saveAP("Eleven", "00:11:22:00:00:04", "[ESS]", 2462, 0.0003, -0.0003);
        // Channel 11 unticked in the filter.
        FilterSettings.instance(DBManager.instance()).getChannelsEnabled()[10] = false;
        Fixtures.setLocation(Fixtures.LAT, Fixtures.LNG);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obsazo.wifitrack", "com.obsazo.wifitrack.MainActivity");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<String>();
        for (WifiAPs AP : activity.APs) {
            shown.add(AP.getSSID());
            assertEquals(AP.getSSID(), AP.getmarker().getTitle());
            assertEquals(AP.getBSSID(), AP.getmarker().getSnippet());
        }
        java.util.Collections.sort(shown);
        assertEquals("[Cafe, Home]", shown.toString());
    }
}
