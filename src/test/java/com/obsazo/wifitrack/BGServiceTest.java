/*
 * Drives the scanning service through Robolectric: the map's scan menu item starts it, simulated
 * location fixes and scan results feed it, and advancing the main looper runs its timed work. The
 * tests check the rows it writes to the database, the beep for each new network, the stop at a low
 * battery reading, its location listener, and when closing the map stops it. Each test resets the
 * app's singletons and opens the map in setUp. startScanning needs that map, because it clicks the
 * scan item on it.
 */
package com.obsazo.wifitrack;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    /**
     * The Robolectric application, used to reach the system services and the record of started and
     * stopped services.
     */
    private Application app;
    /**
     * Kept as a controller so a test can take the map through pause, stop and destroy, or replace
     * it with a new one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Runs before the application and the map are touched, so DBManager and ProgramSettings
        // are built afresh for this test's data folder.
        Fixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The beep: Robolectric's player needs to be told the file's length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // 200 ms long with no preparation delay, so a beep that starts during a 2000 ms
                // tick can reach its end within the same tick.
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        main = Fixtures.startMain();
    }

    /**
     * ScanResult's fields are public, so a result is filled in directly: frequency in MHz and
     * level in dBm, as the scan shadow hands them to the service.
     */
    private static ScanResult result(String ssid, String bssid, String capabilities, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    private void fix(double lat, double lng) {
        // GPS location stamped with the current time, so it is a recent fix rather than an old
        // one.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to every listener registered with the shadow LocationManager, the
        // running service among them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static void ticks(long millis) {
        // Advances the main looper's clock by the given span and runs every task that falls due
        // inside it, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts scanning from the map's menu and runs the service it starts. */
    private ServiceController<BGService> startScanning() {
        // Clicking the item must both set the shared scanning flag and start BGService; the two
        // asserts below check each.
        shadowOf(main.get()).clickMenuItem(R.id.action_scan);
        assertTrue(ProgramSettings.instance().scanning);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BGService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the map actually sent, so it sees the same extras;
        // create then startCommand(flags 0, startId 1) mirrors a real start.
        return Robolectric.buildService(BGService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void scanningRecordsNetworksSeenAfterAFixAndUpdatesThemWhenSeenAgain() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi must be on for the shadow to report these scan results.
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                result("Home", "00:14:78:aa:bb:01", "[WPA2-PSK-CCMP][ESS]", 2437, -50),
                result("Office", "00:11:22:33:44:55", "[WPA-EAP-TKIP+CCMP][WPA2-EAP-TKIP+CCMP][WPS][ESS]", 5180, -60),
                result("Weak", "00:11:22:33:44:66", "[ESS]", 2412, -80)));
        // One shadow is recorded for each MediaPlayer created from here on, so the list size
        // counts the beeps the service plays.
        final List<ShadowMediaPlayer> beeps = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                beeps.add(shadow);
            }
        });
        // The fix comes after the service has started, so the listener it registers receives it.
        ServiceController<BGService> service = startScanning();
        fix(Fixtures.LAT, Fixtures.LNG);
        // Two seconds lets the first scan after the fix store its networks.
        ticks(2000);

        DBManager database = DBManager.instance();
        WifiAPs home = database.loadAPByBSSID("00:14:78:aa:bb:01");
        assertEquals("Home", home.getSSID());
        assertEquals("TP-Link", home.getmanufacturer());
        assertEquals("China", home.getmanufacturercountry());
        // 2437 MHz is channel 6 of the 2.4 GHz band, and getghz gives 0 for it; the 5180 MHz
        // network below gives channel 36 and 1.
        assertEquals(6, home.getchannel());
        assertEquals(0, home.getghz());
        assertEquals(3, home.getenctype());
        assertEquals(1, home.getwpatype());
        assertEquals(0, home.getauth());
        assertEquals(1, home.getmode());
        assertEquals(1, home.getfeatures());
        // The level is stored as reported, in dBm.
        assertEquals(-50, home.getlevel());
        assertEquals(Fixtures.LAT, home.getcoord().latitude, 0.001);

        WifiAPs office = database.loadAPByBSSID("00:11:22:33:44:55");
        // This BSSID's prefix has no entry in the maker table, so the lookup falls back to
        // "Unknown".
        assertEquals("Unknown", office.getmanufacturer());
        assertEquals(36, office.getchannel());
        assertEquals(1, office.getghz());
        assertEquals(4, office.getenctype());
        assertEquals(2, office.getwpatype());
        assertEquals(1, office.getauth());
        assertEquals(0, office.getfeatures());
        // The -80 dBm open network leaves no SSID behind; loadAPByBSSID still returns an object
        // for it, so the test checks its SSID rather than checking for null.
        assertNull(database.loadAPByBSSID("00:11:22:33:44:66").getSSID());

        // Seen again, stronger: the stored row follows.
        shadowOf(wifi).setScanResults(Arrays.asList(result("Home", "00:14:78:aa:bb:01", "[WPA2-PSK-CCMP][ESS]", 2437, -40)));
        // Eight seconds gives the service time for later scans that read the replaced result list.
        ticks(8000);
        assertEquals(-40, database.loadAPByBSSID("00:14:78:aa:bb:01").getlevel());
        // One beep for each of the two new networks, each player let go once it has played.
        assertEquals(2, beeps.size());
        for (ShadowMediaPlayer beep : beeps) {
            // END is the state after release, which the 200 ms duration reaches well within the
            // ticks.
            assertEquals(ShadowMediaPlayer.State.END, beep.getState());
        }

        // The battery limit is not reached in this test, so the service keeps running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's content intent reopens the map.
        Intent back = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void aBatteryReadingAtOrBelowTheLimitStopsTheService() {
        // The limit is set in the shared settings before the service starts, so the service sees
        // it.
        ProgramSettings.instance().exit_battery = 15;
        // A sticky broadcast is kept, so the service can read it whenever it checks: 15 out of a
        // scale of 100 is 15%, equal to the limit of 15, and equal counts as low.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ServiceController<BGService> service = startScanning();
        // Two seconds gives the service time to read the battery and stop itself.
        ticks(2000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroying the service must remove it as a location listener, so it gets no more fixes.
        service.destroy();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(service.get()));
    }

    @Test
    public void scanningStartsWithEveryLocationProviderOff() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            // Every provider is switched off, including the GPS provider that startMain switched
            // on.
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        ServiceController<BGService> service = startScanning();
        // The service still registers as a location listener, so fixes reach it once a provider is
        // turned on.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(service.get()));
    }

    @Test
    public void closingTheMapStopsScanningOnlyWhenRunServiceIsOff() {
        startScanning();
        // With run_service at 1, closing the map must leave the service running, so no stop is
        // recorded.
        ProgramSettings.instance().run_service = 1;
        main.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());

        // The first map was destroyed, so a new one is opened for the second case.
        main = Fixtures.startMain();
        ProgramSettings.instance().run_service = 0;
        main.pause().stop().destroy();
        // With run_service at 0, closing the map stops BGService and clears the scanning flag.
        assertEquals(BGService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ProgramSettings.instance().scanning);
    }
}
