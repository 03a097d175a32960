/*
 * Feeds capability strings and frequencies straight into a new WifiAPs and reads back the codes
 * the filter uses, with no database or screen involved.
 */
package com.obsazo.wifitrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** How a scan result's capabilities and frequency become the stored fields. */
@RunWith(RobolectricTestRunner.class)
public class WifiAPsTest {

    /** enctype wpatype auth mode features */
    private static String security(String capabilities) {
        WifiAPs AP = new WifiAPs();
        AP.setcapabilities(capabilities);
        return AP.getenctype() + " " + AP.getwpatype() + " " + AP.getauth() + " " + AP.getmode() + " " + AP.getfeatures();
    }

    private static String channel(int frequency) {
        WifiAPs AP = new WifiAPs();
        AP.setchannel(frequency);
        return AP.getchannel() + "/" + AP.getghz();
    }

    @Test
    public void capabilitiesDecodeToTheFilterCodes() {
        // From the cases below, mode is 1 only when [ESS] is present, features is 1 unless [WPS]
        // is present, and -1 marks a WPA type and auth that don't apply.
        assertEquals("0 -1 -1 1 1", security("[ESS]"));
        assertEquals("0 -1 -1 0 1", security(null));
        assertEquals("1 -1 -1 1 0", security("[WEP][WPS][ESS]"));
        assertEquals("2 0 0 1 1", security("[WPA-PSK-TKIP][ESS]"));
        assertEquals("3 1 0 1 1", security("[WPA2-PSK-CCMP][ESS]"));
        // With both WPA and WPA2 listed, the code is 4 and the WPA type 2. EAP gives auth 1 even
        // when PSK is offered too, as the next case shows.
        assertEquals("4 2 1 1 0", security("[WPA-EAP-TKIP+CCMP][WPA2-EAP-TKIP+CCMP][WPS][ESS]"));
        assertEquals("3 1 1 0 1", security("[WPA2-EAP+PSK-CCMP][IBSS]"));
    }

    @Test
    public void frequenciesMapToChannelAndBand() {
        assertEquals("1/0", channel(2412));
        assertEquals("6/0", channel(2437));
        assertEquals("13/0", channel(2484));
        assertEquals("36/1", channel(5180));
        assertEquals("64/1", channel(5320));
        assertEquals("100/1", channel(5500));
        assertEquals("140/1", channel(5700));
        assertEquals("149/1", channel(5745));
        assertEquals("165/1", channel(5825));
        // 5400 MHz falls into none of the mapped 5 GHz channels and is expected to come out as 13
        // on 2.4 GHz, the same as 2484.
        assertEquals("13/0", channel(5400));
        // Channel numbers are kept as they are.
        assertEquals("11/0", channel(11));
        assertEquals("44/1", channel(44));
    }
}
