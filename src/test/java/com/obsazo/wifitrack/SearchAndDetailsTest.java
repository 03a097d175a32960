/*
 * Follows the search and details path: the suggestion provider is queried the way the search
 * dialog would query it, and a picked row or a typed query reaches the map screen as a new intent.
 * The details screen that the map screen starts is then read page by page. Four networks are saved
 * before each test, three near the phone and one a degree away, so the tests can tell what is in
 * view from what is only stored.
 */
package com.obsazo.wifitrack;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDetailsTest {
    /** The URI the search dialog builds from res/xml/searchable (a suggest selection, so no query path). */
    private static final Uri SUGGESTIONS = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/"
            + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
        // Home sits at offset 0, 0, which is why its details page shows exactly Fixtures.LAT,
        // Fixtures.LNG and why a tap at the centre of the map hits it.
        Fixtures.saveAP("Home", "00:14:78:00:00:01", "[WPA2-PSK-CCMP][ESS]", 5180, 0, 0);
        Fixtures.saveAP("Hotel", "00:11:22:00:00:02", "[ESS]", 2437, 0.0004, 0.0004);
        Fixtures.saveAP("Shop", "00:11:22:00:00:03", "[ESS]", 2437, -0.0004, 0.0004);
        // Faraway is a degree off and outside the first view, so only a search can bring it on
        // screen.
        Fixtures.saveAP("Faraway", "00:11:22:00:00:04", "[ESS]", 2437, 1.0, 1.0);
    }

    /**
     * Queries through the content resolver with a one-placeholder selection, and the typed text is
     * the only selection argument. When typed is null, no argument array is sent at all.
     */
    private static Cursor suggest(String typed) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(SUGGESTIONS, null, " ?",
                typed == null ? null : new String[] {typed}, null);
    }

    private static String text(ActivityController<APDetailsActivity> details, int id) {
        return ((TextView) details.get().findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs the work the pager posts, so the new page's text views exist
     * before they are read.
     */
    private static void page(ActivityController<APDetailsActivity> details, int position) {
        ((ViewPager) details.get().findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void suggestionsAreTheNetworksWhoseSsidStartsWithTheTypedText() {
        // "ho" must match Home and Hotel but not Shop or Faraway, so the match ignores case, since
        // both names start with a capital H.
        Cursor c = suggest("ho");
        List<String> found = new ArrayList<String>();
        while (c.moveToNext()) {
            // Each row pairs the shown name with the BSSID carried as intent extra data, which is
            // what the map screen later receives when a row is picked.
            found.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " "
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        }
        c.close();
        assertEquals("[Home 00:14:78:00:00:01, Hotel 00:11:22:00:00:02]", found.toString());
        // A null argument array must raise IllegalArgumentException, and if the query returns
        // normally, fail ends the test.
        try {
            suggest(null);
            fail("a query without selection arguments is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pickingASuggestionOpensTheNetworksDetails() {
        ActivityController<MainActivity> main = Fixtures.startMain();
        Cursor c = suggest("Home");
        c.moveToFirst();
        // The search dialog sends the picked row's extra data to the searchable activity.
        main.newIntent(new Intent(Intent.ACTION_VIEW)
                .putExtra(SearchManager.EXTRA_DATA_KEY, c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA))));
        c.close();
        // newIntent hands the extra to the map screen that is already running, and that screen
        // must react by starting the details screen. The started intent is taken from the shadow
        // rather than launched.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(APDetailsActivity.class.getName(), open.getComponent().getClassName());

        // The details screen is built from that very intent, which proves the intent carries all
        // that the screen needs.
        ActivityController<APDetailsActivity> details = Robolectric.buildActivity(APDetailsActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", details.get().getTitle().toString());
        assertEquals("Home", text(details, R.id.textView112));
        assertEquals("00:14:78:00:00:01", text(details, R.id.textView122));
        assertEquals("TP-Link", text(details, R.id.textView132));
        assertEquals("China", text(details, R.id.textView142));
        assertEquals("WPA2", text(details, R.id.textView212));
        assertEquals("CCMP", text(details, R.id.textView222));
        assertEquals("Preshared Key (PSK)", text(details, R.id.textView232));
        assertEquals("Disabled", text(details, R.id.textView252));
        // 7.2 follows the rule traced in the next test: 10 x 0.9 (WPA2) x 0.8 (PSK), with no cut
        // for CCMP alone.
        assertEquals("7.2/10", text(details, R.id.textView272));
        // The radio fields are on page 2, where 5180 MHz must show as channel 36 on the 5 GHz
        // band.
        page(details, 2);
        assertEquals("5 GHz", text(details, R.id.textView312));
        assertEquals("36", text(details, R.id.textView322));
        assertEquals("-60 dBm", text(details, R.id.textView332));
        page(details, 3);
        assertEquals("Infrastructure", text(details, R.id.textView412));
        assertEquals(String.format("%.6f, %.6f", Fixtures.LAT, Fixtures.LNG), text(details, R.id.textView442));
    }

    @Test
    public void theSecurityRatingCutsForTkipNotForWpaWithCcmp() {
        Fixtures.saveAP("Wpa", "00:11:22:00:00:05", "[WPA-PSK-CCMP][ESS]", 2437, 0, 0);
        Fixtures.saveAP("Mixed", "00:11:22:00:00:06", "[WPA2-PSK-TKIP+CCMP][ESS]", 2437, 0, 0);
        // 10 x 0.8 (WPA) x 0.8 (PSK), and 10 x 0.9 (WPA2) x 0.9 (TKIP+CCMP) x 0.8 (PSK).
        assertEquals("6.4/10", rating("Wpa", "00:11:22:00:00:05"));
        // 10 x 0.9 x 0.9 x 0.8 is 6.48, which is shown as 6.5, so the rating is rounded to one
        // decimal.
        assertEquals("6.5/10", rating("Mixed", "00:11:22:00:00:06"));
    }

    /**
     * Opens the details screen directly, with the SSID and BSSID extras the map screen sends, and
     * reads the rating after the posted work has run.
     */
    private static String rating(String ssid, String bssid) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), APDetailsActivity.class)
                .putExtra("SSID", ssid).putExtra("BSSID", bssid);
        ActivityController<APDetailsActivity> details = Robolectric.buildActivity(APDetailsActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return text(details, R.id.textView272);
    }

    @Test
    public void aTapOnAMarkerOpensItsDetails() {
        MainActivity main = Fixtures.startMain().get();
        // The camera is centred on the phone's position, where "Home" stands.
        View map = main.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // A down and an up, 50 ms apart at the centre of the map view, make a tap. The map view
        // acts only on the up and hands the marker whose dot is within its touch radius to the
        // click listener.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(APDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Home", open.getStringExtra("SSID"));
        assertEquals("00:14:78:00:00:01", open.getStringExtra("BSSID"));
    }

    @Test
    public void aTypedSsidMovesTheMapToItAndAnUnknownOneOnlySaysSo() {
        ActivityController<MainActivity> main = Fixtures.startMain();
        assertEquals("[Home, Hotel, Shop]", Fixtures.shownSSIDs(main.get()));

        // An unknown name must only raise a toast, and the markers in view stay as they were.
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nowhere"));
        assertEquals("No stored network named Nowhere", ShadowToast.getTextOfLatestToast());
        assertEquals("[Home, Hotel, Shop]", Fixtures.shownSSIDs(main.get()));

        // A stored name that is out of view moves the camera to it. The view then holds Faraway
        // alone, since it is a degree from the others, and no details screen is started.
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Faraway"));
        assertEquals("[Faraway]", Fixtures.shownSSIDs(main.get()));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
