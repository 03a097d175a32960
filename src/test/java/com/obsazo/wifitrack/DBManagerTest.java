/*
 * Checks how DBManager sets up and upgrades its SQLite file in a fresh app data folder. The first
 * test lets DBManager create the file itself and checks that the manufacturers table then holds
 * each distinct maker from oui exactly once. It also checks that repeated calls to updateDatabase
 * change nothing and that they restore deleted settings rows. The second test writes a file with
 * an older schema by hand before DBManager opens it, and checks that updateDatabase upgrades the
 * tables and the stored row in place. Both tests end with maker and country lookups, which fall
 * back to "Unknown".
 */
package com.obsazo.wifitrack;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs a query that returns a single number and reads column 0 of its first row, closing the
     * cursor afterwards. It expects at least one row, which aggregate queries always return.
     */
    private static int count(DBManager database, String sql) {
        Cursor c = database.select(sql);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void firstStartCopiesTheAssetAndSeedsManufacturersOnce() throws Exception {
        DBManager database = DBManager.instance(context);
        assertTrue(context.getDatabasePath("wifitrack.db").isFile());
        int makers = count(database, "SELECT count(DISTINCT manufacturer) FROM oui");
        // Any count above 20 is enough to show that the maker table was filled, without fixing its
        // exact size.
        assertTrue(makers > 20);
        assertEquals(makers, count(database, "SELECT count(*) FROM manufacturers"));

        // A second start opens the copied file again and adds no manufacturer twice.
        database.updateDatabase();
        // Dropping the singleton makes the next instance reopen the file from disk instead of
        // reusing the open database.
        Fixtures.resetSingletons();
        database = DBManager.instance(context);
        database.updateDatabase();
        // The manufacturer count stays the same after a second updateDatabase on the reopened
        // file.
        assertEquals(makers, count(database, "SELECT count(*) FROM manufacturers"));

        // A file with the current oui but without the stats settings gets them.
        database.delete("settings", "name IN ('statsfilter', 'statsview', 'wifilock')");
        database.updateDatabase();
        // Exactly one statsfilter row is restored, so the rows are not duplicated.
        assertEquals(1, count(database, "SELECT count(*) FROM settings WHERE name='statsfilter'"));

        assertEquals("TP-Link", database.getManufacturerString("00:14:78:12:34:56"));
        assertEquals("China", database.getManufacturerCountryString("TP-Link"));
        // This prefix has no entry in oui, so both the maker and the country of "Unknown" come
        // back as "Unknown".
        assertEquals("Unknown", database.getManufacturerString("02:00:00:12:34:56"));
        assertEquals("Unknown", database.getManufacturerCountryString("Unknown"));
    }

    @Test
    public void updateDatabaseBringsAnOlderFileUpToDate() throws Exception {
        // A file of an older release: oui and aps without hq, no channels5, fix108 or stats settings.
        File file = context.getDatabasePath("wifitrack.db");
        // A fresh data folder may not yet have the databases directory, and the database cannot be
        // created without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // These tables lack the columns and settings the current schema has, as the comment above
        // lists.
        old.execSQL("CREATE TABLE oui (pattern varchar(8), manufacturer varchar(64))");
        old.execSQL("CREATE TABLE manufacturers (manufacturer varchar(64), enabled int)");
        old.execSQL("CREATE TABLE aps (ssid varchar(32), bssid varchar(17) UNIQUE, encryption int, wpa int, mode int,"
                + " features int, manufacturer varchar(64), channel int, firstseen int, lastseen int, lat double,"
                + " lng double, level int, country varchar(32), auth int)");
        old.execSQL("CREATE TABLE channels (channel varchar(32), enabled int)");
        old.execSQL("CREATE TABLE settings (name varchar(32), value int)");
        // The stored maker is "Unknown" even though the BSSID prefix is a known one, so the test
        // can see whether the upgrade fills it in.
        old.execSQL("INSERT INTO aps (ssid, bssid, manufacturer, channel) VALUES (?, ?, ?, ?)",
                new Object[] {"Home", "00:14:78:00:00:01", "Unknown", 6});
        old.close();

        // The file already exists, so the instance opens it; the assertions below depend on its
        // row surviving.
        DBManager database = DBManager.instance(context);
        database.updateDatabase();

        // After the update, a maker from the current oui data appears exactly once in oui.
        assertEquals(1, count(database, "SELECT count(*) FROM oui WHERE manufacturer='Modacom'"));
        assertEquals(count(database, "SELECT count(DISTINCT manufacturer) FROM oui"),
                count(database, "SELECT count(*) FROM manufacturers"));
        WifiAPs AP = database.loadAPByBSSID("00:14:78:00:00:01");
        // The upgrade looks up the old row's maker and country again from its BSSID, and fills in
        // the band (0 for channel 6).
        assertEquals("TP-Link", AP.getmanufacturer());
        assertEquals("China", AP.getmanufacturercountry());
        assertEquals(0, AP.getghz());
        // The 5 GHz channel list the old file lacked is added with 27 entries.
        assertEquals(27, database.getChannels5().length);
        // A new ProgramSettings reads statsfilter from the settings rows the upgrade added, and
        // finds 0.
        assertEquals(0, new ProgramSettings().statsfilter);
    }
}
