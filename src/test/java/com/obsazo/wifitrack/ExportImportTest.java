/*
 * Runs export to and import from JSON files in the wifitrack folder on external storage, driven
 * through the map's menu and dialogs. setUp saves three networks before the map opens: two lie
 * 0.0004° from the centre and one lies a full degree away. So the export of the visible area holds
 * two networks and the full export holds three. Export and import run on their own threads, so
 * await polls a condition and idles the main looper between checks. The tests cover a full export,
 * delete and import round trip, a folder that cannot be created, and a file whose header does not
 * parse.
 */
package com.obsazo.wifitrack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * Exports are written to and imports listed from this folder; the tests expect it not to exist
     * at first.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "wifitrack");
    private MainActivity main;
    /**
     * Holds the networks as they were saved, so each one can be compared field by field after the
     * import.
     */
    private final List<WifiAPs> stored = new ArrayList<WifiAPs>();

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
        // The quotes and braces in these SSIDs make the export escape them and the import read
        // them back unchanged.
        stored.add(Fixtures.saveAP("Home \"1\"", "00:14:78:00:00:01", "[WPA2-PSK-CCMP][WPS][ESS]", 5180, 0.0004, 0.0004));
        stored.add(Fixtures.saveAP("Cafe {}", "00:11:22:00:00:02", "[ESS]", 2437, -0.0004, 0.0004));
        stored.add(Fixtures.saveAP("Faraway", "00:11:22:00:00:03", "[WPA-EAP-TKIP][ESS]", 2462, 1.0, 1.0));
        main = Fixtures.startMain().get();
    }

    /** Runs the main looper until the condition holds: the export and import work on their own threads. */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds. Each pass sleeps 50 ms and then idles the main looper, so the
        // UI work the background thread posted, such as closing the dialog, gets to run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Chooses the menu item, confirms, and reads the exported file once its progress dialog is gone. */
    private File export(int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        // The confirmation dialog has to be accepted before the export begins.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Taken right after the confirmation, while the progress dialog is the latest dialog
        // shown.
        final Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        File[] files = dir.listFiles();
        // The folder must hold only this export, which is why a test deletes an earlier export
        // before making another.
        assertEquals(1, files.length);
        return files[0];
    }

    private static JSONObject read(File file) throws Exception {
        // Reads the whole file as UTF-8 and parses it as a single JSON object.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void importFirstFile() {
        shadowOf(main).clickMenuItem(R.id.action_import);
        // Picks the first file in the list the import dialog offers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void exportsAreReadBackByImport() throws Exception {
        // A new phone has no wifitrack/ folder yet.
        assertTrue(!dir.exists());
        File visibleFile = export(R.id.action_export_view);
        JSONObject visible = read(visibleFile);
        visibleFile.delete();
        // The network a degree away is outside the visible map area, so two of the three are
        // exported.
        assertEquals(2, visible.getInt("count"));
        assertEquals(2, visible.getJSONArray("aps").length());

        JSONObject all = read(export(R.id.action_export_all));
        assertEquals(3, all.getInt("count"));
        JSONArray aps = all.getJSONArray("aps");
        assertEquals("Home \"1\"", aps.getJSONObject(0).getString("ssid"));
        assertEquals("00:14:78:00:00:01", aps.getJSONObject(0).getString("bssid"));
        assertEquals("TP-Link", aps.getJSONObject(0).getString("manufacturer"));
        // The 5180 MHz network is exported with channel 36, not its frequency.
        assertEquals(36, aps.getJSONObject(0).getInt("channel"));

        // A null where clause deletes every row, so the import has to recreate all three networks.
        DBManager.instance().delete("aps", null);
        importFirstFile();
        // Waits for both the three rows and the import's dialog to close, so the import has
        // finished and is not partway through.
        await(() -> DBManager.instance().loadAllAPs().size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        for (WifiAPs AP : stored) {
            WifiAPs back = DBManager.instance().loadAPByBSSID(AP.getBSSID());
            assertEquals(AP.getSSID(), back.getSSID());
            assertEquals(AP.getmanufacturer(), back.getmanufacturer());
            assertEquals(AP.getmanufacturercountry(), back.getmanufacturercountry());
            // Several fields are joined into one string, so a single assert compares them all and
            // shows every value when it fails.
            assertEquals(AP.getenctype() + " " + AP.getwpatype() + " " + AP.getauth() + " " + AP.getmode() + " " + AP.getfeatures(),
                    back.getenctype() + " " + back.getwpatype() + " " + back.getauth() + " " + back.getmode() + " " + back.getfeatures());
            assertEquals(AP.getchannel() + " " + AP.getghz() + " " + AP.getlevel(), back.getchannel() + " " + back.getghz() + " " + back.getlevel());
            assertEquals(AP.getfirstseen() + " " + AP.getlastseen(), back.getfirstseen() + " " + back.getlastseen());
            // The coordinates must survive the JSON round trip to within 1e-9 degrees.
            assertEquals(AP.getcoord().latitude, back.getcoord().latitude, 1e-9);
            assertEquals(AP.getcoord().longitude, back.getcoord().longitude, 1e-9);
        }
    }

    @Test
    public void anExportThatCannotCreateItsFileSaysSoAndClosesItsDialog() throws Exception {
        // A file stands where the wifitrack/ folder should be.
        new FileWriter(dir).close();
        shadowOf(main).clickMenuItem(R.id.action_export_view);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // The failure is reported with one toast, and the progress dialog still closes, which is
        // what await waited for.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aFileWithABrokenHeaderImportsNothing() throws Exception {
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, "broken.wft"));
        // The count is the bare word three, which is not valid JSON, so the header fails to parse
        // even though the entry inside is well formed.
        out.write("{\n\"count\" : three,\n\"aps\" : [\n\n{\n\"ssid\" : \"Lost\",\n\"bssid\" : \"00:11:22:00:00:09\"\n}\n]\n}");
        out.close();
        DBManager.instance().delete("aps", null);

        importFirstFile();
        // There is no condition to wait for when nothing should change, so the test sleeps a fixed
        // second and then idles once.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DBManager.instance().loadAllAPs().size());
    }
}
