/*
 * Runs the filter screen end to end. Five networks with different security are saved around the
 * centre and the map is opened. The filter screen is then started with the intent the map sent,
 * its rows are changed, and its result is handed back to the map. The test checks what
 * FilterSettings reloads from the database and which networks stay on the map.
 */
package com.obsazo.wifitrack;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Before
    public void setUp() throws Exception {
        // Without a fresh FilterSettings and DBManager, filter choices from an earlier test would
        // carry over.
        Fixtures.resetSingletons();
    }

    private static ListView page(FilterActivity filter, int position) {
        ListFragment fragment = (ListFragment) filter.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return fragment.getListView();
    }

    @Test
    public void untickedRowsAndMarkAllAreSavedAndTheMapObeysThem() {
        Fixtures.saveAP("Open", "00:11:22:00:00:01", "[ESS]", 2412, 0.0004, 0.0004);
        Fixtures.saveAP("Wep", "00:11:22:00:00:02", "[WEP][ESS]", 2412, -0.0004, 0.0004);
        Fixtures.saveAP("Wpa2", "00:11:22:00:00:03", "[WPA2-PSK-CCMP][ESS]", 2412, 0.0004, -0.0004);
        Fixtures.saveAP("Wpa", "00:11:22:00:00:04", "[WPA-PSK-TKIP][ESS]", 2412, -0.0004, -0.0004);
        Fixtures.saveAP("Mixed", "00:11:22:00:00:05", "[WPA-PSK-TKIP+CCMP][WPA2-PSK-TKIP+CCMP][ESS]", 2412, 0, 0.0004);
        MainActivity main = Fixtures.startMain().get();
        // Under the default filters all five networks pass and are shown.
        assertEquals("[Mixed, Open, Wep, Wpa, Wpa2]", Fixtures.shownSSIDs(main));

        shadowOf(main).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The filter screen is built from the intent the map started it with; setup runs it
        // through create, start and resume.
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, started.intent).setup();
        FilterActivity filter = controller.get();
        // Idling lets the pager attach its page fragments before the lists are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Security page: untick WPA2.
        shadowOf(page(filter, 0)).performItemClick(3);
        // WPA page: "mark all" marks every row, a second time clears them.
        ((ViewPager) filter.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the WPA page's fragment attach, so the menu acts on that page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(filter).clickMenuItem(R.id.action_markall);
        // The first click marks every row and the second clears them all, leaving no row checked.
        shadowOf(filter).clickMenuItem(R.id.action_markall);
        assertEquals(0, page(filter, 1).getCheckedItemCount());
        // Back ends the screen: the result stands when it finishes, before onStop.
        filter.onBackPressed();
        // The result code is read after onBackPressed has finished the screen and before stop.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        controller.pause().stop();

        FilterSettings saved = new FilterSettings(DBManager.instance());
        // Only slot 3, the row clicked on the security page, is off.
        assertEquals("[true, true, true, false, true]", Arrays.toString(saved.getEncryptionModesEnabled()));
        // All three WPA slots are off after the second mark all.
        assertEquals("[false, false, false]", Arrays.toString(saved.getWPAEnabled()));

        // Hands the filter screen's result to the map, as the system would when the screen closes.
        shadowOf(main).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Open and WEP networks have no WPA type to filter on.
        assertEquals("[Open, Wep]", Fixtures.shownSSIDs(main));
    }
}
