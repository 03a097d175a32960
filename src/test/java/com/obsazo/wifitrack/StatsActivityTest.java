/*
 * Opens the statistics screen the way a user does, from the map screen's menu, and checks its
 * charts and the misc page against the networks each test saves beforehand. The charts are read
 * through their content descriptions, which list each slice's label, share and count. One test
 * also takes a screenshot from the menu and checks that the file it writes starts like a JPEG.
 */
package com.obsazo.wifitrack;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsActivityTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
    }

    /** Opens the statistics screen from the map's menu, for the networks in view. */
    private static ActivityController<StatsActivity> openStats() {
        MainActivity main = Fixtures.startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_stats);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent the map screen started is built into the statistics activity, and idling runs
        // the posted work so the charts are in place before they are read.
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void withNoNetworksInViewTheSecurityRatingIsZero() {
        // The only network lies a degree off, so nothing is in view.
        Fixtures.saveAP("Far", "00:11:22:00:00:04", "[WPA2-PSK-CCMP][ESS]", 2437, 1.0, 1.0);
        StatsActivity stats = openStats().get();
        ((ViewPager) stats.findViewById(R.id.pager)).setCurrentItem(11);
        // Page 11 is the misc page, which must then show a count of 0 and a 0.00 rating.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) stats.findViewById(R.id.textView122)).getText().toString());
        assertEquals("0.00/10.00", ((TextView) stats.findViewById(R.id.textView152)).getText().toString());
    }

    @Test
    public void chartsCountTheNetworksInViewAndTheScreenshotIsSaved() throws Exception {
        Fixtures.saveAP("Home", "00:11:22:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412, 0.0004, 0.0004);
        Fixtures.saveAP("Work", "00:11:22:00:00:02", "[WPA2-EAP-CCMP][ESS]", 5180, -0.0004, 0.0004);
        Fixtures.saveAP("Cafe", "00:11:22:00:00:03", "[ESS]", 2437, 0.0004, -0.0004);
        Fixtures.saveAP("Door", "00:11:22:00:00:05", "[WPA2-PSK-CCMP][WPS][ESS]", 2412, -0.0004, -0.0004);
        Fixtures.saveAP("Old", "00:11:22:00:00:06", "[WEP][ESS]", 2462, 0.0002, 0.0002);
        Fixtures.saveAP("Far", "00:11:22:00:00:04", "[ESS]", 2437, 1.0, 1.0);
        ActivityController<StatsActivity> controller = openStats();
        StatsActivity stats = controller.get();

        ViewGroup security = (ViewGroup) stats.findViewById(R.id.chart);
        // Exactly one chart view sits in the container, and the pause and resume below must
        // replace it rather than add a second.
        assertEquals(1, security.getChildCount());
        // Of the five networks in view, Home, Work and Door are WPA2, Cafe is open and Old is WEP,
        // which gives 3, 1 and 1 of 5. Far is left out.
        assertEquals("WPA2 (60.0%): 3; Open (20.0%): 1; WEP (20.0%): 1", security.getChildAt(0).getContentDescription());
        // Coming back to the screen draws the chart again in place of the old one.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, security.getChildCount());

        ViewPager pager = (ViewPager) stats.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // 2412, 2437, 2412 and 2462 MHz are 2.4 GHz and 5180 MHz is 5 GHz, which gives 4 and 1 of
        // 5.
        assertEquals("2.4GHz (80.0%): 4; 5GHz (20.0%): 1",
                ((ViewGroup) stats.findViewById(R.id.chart11)).getChildAt(0).getContentDescription());

        // Every page draws from the same networks; WPS percentages are of the encrypted (WPA) ones.
        for (int page = 4; page < 12; page++) {
            // Each page is selected in turn with the looper idled, so the views of page 7 and page
            // 11 exist when they are looked up.
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            // Of the three WPA2 networks only Door has [WPS], so 1 of 3 is 33.3% and 2 of 3 is
            // 66.7%. The WEP network is not counted.
            if (page == 7) {
                assertEquals("No WPS (66.7%): 2; WPS (33.3%): 1",
                        ((ViewGroup) stats.findViewById(R.id.chart5)).getChildAt(0).getContentDescription());
            }
        }
        // Misc: the security rating averages all five scores, the open network's 0 included.
        assertEquals("5", ((TextView) stats.findViewById(R.id.textView122)).getText().toString());
        // 4.48 x 5 is 22.4, which must be the sum of the five networks' scores.
        assertEquals("4.48/10.00", ((TextView) stats.findViewById(R.id.textView152)).getText().toString());

        shadowOf(stats).clickMenuItem(R.id.action_screenshot);
        File[] shots = new File(Environment.getExternalStorageDirectory(), "wifitrack").listFiles();
        assertEquals(1, shots.length);
        FileInputStream in = new FileInputStream(shots[0]);
        int first = in.read(), second = in.read();
        in.close();
        // The first two bytes must be 0xFF and 0xD8, the JPEG start-of-image marker, and the file
        // name serves as the message if they are not.
        assertEquals(shots[0].getName(), 0xFFD8, first << 8 | second);
    }
}
