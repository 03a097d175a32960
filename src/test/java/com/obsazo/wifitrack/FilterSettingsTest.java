/*
 * Tests FilterSettings directly against a fresh database, using networks built in memory by ap().
 * The tests switch off entries in the arrays the getters return and expect checkFilter's verdict
 * to change, so checkFilter reads those same arrays. They also cover SSID matching, and a Commit
 * that fails and is carried out by the next Commit.
 */
package com.obsazo.wifitrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the map and the statistics use to let a network through. */
@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {
    private FilterSettings filter;

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
        // DBManager is created here with the application, so the context-free DBManager.instance()
        // that ap() calls finds it.
        filter = new FilterSettings(DBManager.instance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Builds a network without storing it. The maker comes from the BSSID, which itself is not
     * set, and setchannel is given the frequency in MHz, as saveAP does.
     */
    private static WifiAPs ap(String ssid, String bssid, String capabilities, int frequency) {
        WifiAPs AP = new WifiAPs();
        AP.setSSID(ssid);
        AP.setchannel(frequency);
        AP.setmanufacturer(DBManager.instance().getManufacturerString(bssid));
        AP.setcapabilities(capabilities);
        return AP;
    }

    @Test
    public void channelsOfBothBandsAreFilteredByTheirOwnLists() {
        WifiAPs ch6 = ap("a", "00:11:22:00:00:01", "[ESS]", 2437);
        WifiAPs ch44 = ap("b", "00:11:22:00:00:02", "[ESS]", 5220);
        assertTrue(filter.checkFilter(ch6));
        assertTrue(filter.checkFilter(ch44));
        // The test relies on slot 5 of each channel list being the one these two networks fall in,
        // as the false results that follow show.
        filter.getChannelsEnabled()[5] = false;
        filter.getChannels5Enabled()[5] = false;
        assertFalse(filter.checkFilter(ch6));
        assertFalse(filter.checkFilter(ch44));
        // A 5GHz channel that is not in the list is filtered out.
        assertFalse(filter.checkFilter(ap("c", "00:11:22:00:00:03", "[ESS]", 60)));
    }

    @Test
    public void securityManufacturerAndWpsRules() {
        WifiAPs wpa2 = ap("a", "00:14:78:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412);
        assertTrue(filter.checkFilter(wpa2));
        // The WPA2-PSK network has auth type 0, as the scanning test also expects, so switching
        // off slot 0 rejects it.
        filter.getAuthEnabled()[0] = false;
        assertFalse(filter.checkFilter(wpa2));
        filter.getAuthEnabled()[0] = true;
        // The maker's slot is found by its position in getManufacturers, the list that the enabled
        // flags follow.
        filter.getManufacturersEnabled()[java.util.Arrays.asList(filter.getManufacturers()).indexOf("TP-Link")] = false;
        assertFalse(filter.checkFilter(wpa2));
        // An unknown maker is not in the list and always passes.
        assertTrue(filter.checkFilter(ap("b", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412)));
        // WPS counts only on encrypted networks: an open one advertising it is left out.
        assertFalse(filter.checkFilter(ap("c", "02:00:00:00:00:02", "[WPS][ESS]", 2412)));
        assertTrue(filter.checkFilter(ap("d", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][WPS][ESS]", 2412)));
        filter.getModesEnabled()[0] = false;
        // An IBSS network falls in mode slot 0, while ESS networks get mode 1 in the scanning
        // test, so switching off slot 0 rejects this one.
        assertFalse(filter.checkFilter(ap("e", "02:00:00:00:00:04", "[WPA2-PSK-CCMP][IBSS]", 2412)));
    }

    @Test
    public void aCommitThatFailsIsWrittenByTheNextOne() {
        DBManager database = DBManager.instance();
        boolean[] channels = filter.getChannelsEnabled();
        channels[5] = false;
        // Passing the changed array to the setter marks the channel change to be written at the
        // next Commit.
        filter.setChannelsEnabled(channels);
        // The auth setter is called with the current values, so the next Commit also writes the
        // auth rows.
        filter.setAuthEnabled(filter.getAuthEnabled());
        // The auth rows can't be written, so the whole commit is rolled back.
        database.sqlCommand("ALTER TABLE auth RENAME TO auth_away");
        // The auth table is missing during this Commit, so the auth write fails.
        filter.Commit();
        database.sqlCommand("ALTER TABLE auth_away RENAME TO auth");
        // A new FilterSettings reads the database, where channel slot 5 is still on, so the
        // channel change was rolled back with the failed auth write.
        assertTrue(new FilterSettings(database).getChannelsEnabled()[5]);
        filter.Commit();
        // The earlier change was still pending, so this Commit writes it.
        assertFalse(new FilterSettings(database).getChannelsEnabled()[5]);
    }

    @Test
    public void ssidMatchingFollowsExactAndCase() {
        WifiAPs AP = ap("HomeNet", "02:00:00:00:00:01", "[ESS]", 2412);
        filter.setMatchString("home");
        // By default the match string may appear anywhere in the SSID and case is ignored, so
        // "home" matches "HomeNet".
        assertTrue(filter.checkFilter(AP));
        filter.setMatchCase(true);
        assertFalse(filter.checkFilter(AP));
        filter.setMatchString("Home");
        assertTrue(filter.checkFilter(AP));
        filter.setMatchExact(true);
        // An exact match needs the whole SSID, so "Home" no longer matches.
        assertFalse(filter.checkFilter(AP));
        filter.setMatchString("HomeNet");
        assertTrue(filter.checkFilter(AP));
        filter.setMatchCase(false);
        filter.setMatchString("homenet");
        // With case ignored again, an exact match on "homenet" passes.
        assertTrue(filter.checkFilter(AP));
    }
}
