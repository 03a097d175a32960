/*
 * Checks that opening the map screen puts a marker on it for each saved network in view that the
 * channel filter lets through. Each marker must carry the network's name as its title, its BSSID
 * as its snippet and the network's position.
 */
package com.obsazo.wifitrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
        // Far lies a whole degree off, outside the first view, so it is expected to get no marker.
        Fixtures.saveAP("Far", "00:11:22:00:00:03", "[ESS]", 2437, 1.0, 1.0);
        // Eleven is near enough to show, but it is on 2462 MHz, which is channel 11, so only the
        // filter keeps it off the map.
        Fixtures.saveAP("Eleven", "00:11:22:00:00:04", "[ESS]", 2462, 0.0003, -0.0003);
        // Channel 11 unticked in the filter.
        FilterSettings.instance(DBManager.instance()).getChannelsEnabled()[10] = false;

        MainActivity activity = Fixtures.startMain().get();

        assertEquals("[Cafe, Home]", Fixtures.shownSSIDs(activity));
        // Each field is checked both on the marker and on the options it was built from, so a
        // marker made from stale options would be caught.
        for (WifiAPs AP : activity.APs) {
            assertEquals(AP.getSSID(), AP.getmarker().getTitle());
            assertEquals(AP.getBSSID(), AP.getmarker().getSnippet());
            assertEquals(AP.getcoord(), AP.getmarkeropts().getPosition());
        }
    }
}
