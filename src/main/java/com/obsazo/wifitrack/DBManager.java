/*
 * Manages the app's single SQLite database of scanned access points. On first construction it
 * copies a bundled database file out of the assets into the databases directory if no openable
 * file is there, opens it read-write into one static handle, and on a fresh copy fills the
 * manufacturers table from the oui table. Every other method reads or writes through that static
 * handle. These include raw pass-throughs, paired label and enabled-flag arrays for the filter
 * tables, and methods that map WifiAPs objects to and from aps rows. updateDatabase brings an
 * older file up to date through steps that each first probe for a marker row or table.
 */
package com.obsazo.wifitrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class DBManager extends SQLiteOpenHelper
{

    /**
     * Directory prefix ending in "/", so DB_PATH + DB_NAME is the full file path; each constructor
     * overwrites it with the Context's real databases directory before any file access.
     */
    private static String DB_PATH = "/data/data/com.obsazo.wifitrack/databases/";
    /**
     * Serves as the helper's database name, the on-disk file name and the asset name that
     * copyDataBase reads.
     */
    private static String DB_NAME = "wifitrack.db";
    /**
     * Static handle shared by every query method. It is assigned only in openDataBase, which runs
     * from the constructors, so it is set once an instance exists.
     */
    private static SQLiteDatabase mDataBase;
    /**
     * Since onCreate and onUpgrade do nothing, raising this number changes no tables; schema
     * changes are made by updateDatabase.
     */
    private static final int DATABASE_VERSION = 4;
    private static DBManager sInstance = null;

    /**
     * Left empty: the tables come from the database file that copyDataBase copies from the assets.
     */
    public void onCreate(SQLiteDatabase db)
    {
    }

    /**
     * Left empty, so the helper's version check during getReadableDatabase has no effect on the
     * copied file's contents.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Uses the application-wide context from ApplicationContextProvider, for callers that have no
     * Context of their own.
     */
    private DBManager()
    {
        super(ApplicationContextProvider.getContext(), DB_NAME, null, DATABASE_VERSION);
        // The helper's own databases directory, which getReadableDatabase creates.
        DB_PATH = ApplicationContextProvider.getContext().getDatabasePath(DB_NAME).getParent() + "/";
        // Must be read before createDataBase, which makes the file exist; afterwards the check
        // would always report true.
        try {
            boolean hasDbAlready = checkDataBase();
            this.createDataBase();
            this.openDataBase();
            if (!hasDbAlready) {
                // Needs mDataBase, so it follows openDataBase; it is limited to a freshly copied
                // file so the seeding runs once, on the launch that performed the copy.
                createManufacturers();
            }
        } catch (IOException ioe) {
            // A failed copy reaches the caller as an Error from createDataBase, which this catch
            // does not intercept.
            ioe.printStackTrace();
        }
    }

    /**
     * Same start-up sequence as the no-argument constructor, but the databases directory comes
     * from the given Context. The asset copy still opens the assets through
     * ApplicationContextProvider.
     */
    private DBManager(Context ctx)
    {
        super(ctx, DB_NAME, null, DATABASE_VERSION);
        // Trailing "/" lets DB_PATH be joined directly with DB_NAME in checkDataBase, copyDataBase
        // and openDataBase.
        DB_PATH = ctx.getDatabasePath(DB_NAME).getParent() + "/";
        try {
            // Captured before createDataBase so a first-run copy can be told apart from an
            // existing file.
            boolean hasDbAlready = checkDataBase();
            this.createDataBase();
            this.openDataBase();
            if (!hasDbAlready) {
                createManufacturers();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Lazily builds the one shared instance. Whichever overload runs first decides the context;
     * later calls return the same object and ignore any argument.
     */
    public static DBManager instance()
    {
        if (sInstance == null) {
            sInstance = new DBManager();
        }
        return sInstance;
    }

    /**
     * After the first call the ctx argument is unused, since the existing instance is returned
     * unchanged.
     */
    public static DBManager instance(Context ctx)
    {
        if (sInstance == null) {
            sInstance = new DBManager(ctx);
        }
        return sInstance;
    }

    /**
     * Only acts when checkDataBase cannot open a file at the target path; an existing database is
     * left untouched.
     */
    private void createDataBase() throws IOException
    {
        boolean dbExist = checkDataBase();
        if(!dbExist)
        {

            // Lets the helper create the databases directory and an empty file at the target path;
            // copyDataBase then writes the asset's bytes over that file.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                // Wrapped as an Error, so the IOException catch in the constructors does not
                // swallow a failed copy.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Inserts one manufacturers row per distinct oui manufacturer name, alphabetically, each with
     * enabled set to 1. The name is passed as a bound argument, so quotes in it need no escaping.
     * It runs from the constructors on a fresh copy and from updateDatabase after oui is reloaded.
     */
    public void createManufacturers() {
        Cursor c = select("SELECT DISTINCT manufacturer FROM oui ORDER BY manufacturer");
        if (c!=null) {
            while(c.moveToNext()) {
                String mf;
                mf = c.getString(0);
                mDataBase.execSQL("INSERT INTO manufacturers (manufacturer,enabled) VALUES (?,1)", new Object[]{mf});
            }
            c.close();
        }
    }

    /**
     * Tests for the file by trying to open it read-only. A missing file or one SQLite cannot open
     * raises SQLiteException, which is swallowed and turned into false; any handle it does open is
     * closed at once.
     */
    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        try
        {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,  SQLiteDatabase.OPEN_READONLY);
        }
        catch(SQLiteException e)
        {
        }
        if(checkDB != null)
            checkDB.close();
        return checkDB == null ? false : true;
    }

    /**
     * Copies the asset into DB_PATH + DB_NAME in 1024-byte chunks, replacing whatever file is
     * already at that path.
     */
    public void copyDataBase() throws IOException
    {
        //Open your local db as the input stream
        InputStream myInput = ApplicationContextProvider.getContext().getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. With full reads, a 2500-byte
        // asset is written as 1024, 1024 and 452 bytes.
        while((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opens a second handle on the same file, separate from the one the helper keeps, and stores
     * it in the shared static field.
     */
    private void openDataBase() throws SQLException
    {
        String myPath = DB_PATH + DB_NAME;
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs up to five gated steps in order: refresh the oui data, add channels5, run the hq repair
     * marked by fix108, add default settings, and add Channel 56. Each step probes first, so
     * running it again skips steps that already completed. Each step catches its own failures, so
     * one failing step does not stop the later ones.
     */
    public void updateDatabase() {
        // Check if it's needed the update
        int count=0;
        // Only the count matters: any row for this manufacturer means the newer oui data is
        // already loaded and the refresh below is skipped.
        Cursor c = select("SELECT manufacturer FROM oui where manufacturer='Modacom'");
        if (c!=null) {
            while(c.moveToNext()) {
                count++;
            }
            c.close();
            if (count==0) {
                // Clear manufacturers tables if last update does not contain Modacom manufacturer
                try {
                    // Deletes and column additions share one transaction. If an ALTER fails, for
                    // instance because the column exists, setTransactionSuccessful is skipped and
                    // the deletes are rolled back with it.
                    mDataBase.beginTransaction();
                    mDataBase.execSQL("delete from oui");
                    mDataBase.execSQL("delete from manufacturers");
                    mDataBase.execSQL("alter table oui add column hq varchar(32)");
                    mDataBase.execSQL("alter table aps add column hq varchar(32)");
                    mDataBase.setTransactionSuccessful();
                } catch (Exception e) {
                }
                finally {
                    mDataBase.endTransaction();
                }

                // Fill empty table with data
                try {
                    // Each line of the asset is run as its own SQL statement, so each line must
                    // hold exactly one complete statement. Any failing line skips
                    // setTransactionSuccessful, and every line already inserted is rolled back.
                    InputStream myInput = ApplicationContextProvider.getContext().getAssets().open("updatedb-1.0.4.txt");
                    BufferedReader br = new BufferedReader(new InputStreamReader(myInput));
                    String line = br.readLine();
                    mDataBase.beginTransaction();
                    while (line != null) {
                        // Logs every statement at warning level with an empty tag.
                        Log.w("","line="+line);
                        mDataBase.execSQL(line);
                        line = br.readLine();
                    }
                    br.close();
                    mDataBase.setTransactionSuccessful();
                } catch (Exception e) {
                    // The file couldn't be opened
                } finally {
                    mDataBase.endTransaction();
                }
                // Convert our "Unknown" manufacturers that are possibly now known values
                try {
                    // Refills manufacturers from the reloaded oui before the aps rows are
                    // recomputed; this call runs outside the transaction opened next.
                    sInstance.createManufacturers();
                    mDataBase.beginTransaction();
                    // Sets each AP's manufacturer to that of an oui row whose pattern is a prefix
                    // of its bssid. For example bssid "00:11:22:33:44:55" matches pattern
                    // "00:11:22"; SQLite LIKE ignores ASCII case by default. With no match the
                    // subquery yields NULL, which the next statement turns into 'Unknown'.
                    mDataBase.execSQL("update aps set manufacturer=(select manufacturer from oui where aps.bssid like oui.pattern||'%') ");
                    mDataBase.execSQL("update aps set manufacturer='Unknown' where manufacturer is null");
                    // hq is looked up by the manufacturer name set just above; names missing from
                    // oui give NULL, replaced by 'Unknown' next.
                    mDataBase.execSQL("update aps set hq=(select hq from oui where aps.manufacturer=oui.manufacturer) ");
                    mDataBase.execSQL("update aps set hq='Unknown' where hq is null");
                    mDataBase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Logged for any failure in this block, including failures of the SQL updates.
                    Log.w("","could not open file");
                } finally {
                    mDataBase.endTransaction();
                }
            }
            // Check if channels5 table exist, if not, create
            try {
                // The query fails to compile when the table is absent, and the exception is what
                // triggers the creation below.
                c = select("SELECT * FROM channels5");
                c.close();
            } catch (Exception e)
            {
                try {
                    mDataBase.beginTransaction();
                    // The channel rows below are written in this order, and getChannels5 and
                    // getChannels5Enabled read them back without ORDER BY.
                    mDataBase.execSQL("create table if not exists channels5 (channel varchar(32), enabled int)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 34',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 36',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 38',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 40',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 42',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 44',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 46',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 48',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 52',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 60',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 64',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 100',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 108',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 112',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 116',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 120',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 124',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 128',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 132',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 136',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 140',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 149',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 153',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 157',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 161',1)");
                    mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 165',1)");
                    // If aps already has ghz, this ALTER fails and the whole block rolls back,
                    // including the new table. The probe above then fires again on the next call.
                    mDataBase.execSQL("alter table aps add column ghz int");
                    // Existing rows get ghz 0; new rows get their value from insertAP.
                    mDataBase.execSQL("update aps set ghz=0");
                    mDataBase.setTransactionSuccessful();
                } catch (Exception e_) {
                }
                finally {
                    mDataBase.endTransaction();
                }
            }

            // Check if fix108 table exists, if not, create
            try {
                // fix108 serves only as a marker: it is created in the same transaction as the hq
                // repair, so either both take effect or neither does.
                c = select("SELECT * FROM fix108");
                c.close();
            } catch (Exception e)
            {
                try {
                    mDataBase.beginTransaction();
                    mDataBase.execSQL("create table if not exists fix108 (name varchar(32), value int)");
                    // Recomputes hq only for rows still marked 'Unknown'; rows already holding a
                    // value are kept.
                    mDataBase.execSQL("update aps set hq=(select hq from oui where aps.manufacturer=oui.manufacturer) where hq='Unknown'");
                    mDataBase.execSQL("update aps set hq='Unknown' where hq is null");
                    mDataBase.setTransactionSuccessful();
                } catch (Exception e_) {
                }
                finally {
                    mDataBase.endTransaction();
                }

            }

            // Check if settings table is empty
            count=0;
            // A missing 'statsfilter' row is the signal that the settings defaults have not been
            // added yet.
            c = select("SELECT name FROM settings where name='statsfilter'");
            if (c!=null) {
                while(c.moveToNext()) {
                    count++;
                }
                c.close();

                if (count==0) {
                    try {
                        mDataBase.beginTransaction();
                        // Runs once, together with the default inserts, removing stored APs whose
                        // channel is -1.
                        mDataBase.execSQL("delete from aps where channel=-1");
                        mDataBase.execSQL("insert into settings (name,value) values ('statsfilter',0)");
                        mDataBase.execSQL("insert into settings (name,value) values ('statsview',1)");
                        mDataBase.execSQL("insert into settings (name,value) values ('wifilock',1)");
                        mDataBase.setTransactionSuccessful();
                    } catch (Exception e) {
                    }
                    finally {
                        mDataBase.endTransaction();
                    }
                }


                // Check if channel56 channel exists
                count=0;
                // This check sits inside the settings branch, so it runs only when the settings
                // query returned a cursor.
                c = select("SELECT channel FROM channels5 where channel='Channel 56'");
                if (c!=null) {
                    while(c.moveToNext()) {
                        count++;
                    }
                    c.close();

                    if (count==0) {
                        try {
                            mDataBase.beginTransaction();
                            // Channel 56 is not in the creation list above; it is appended here,
                            // so it follows the rows inserted earlier.
                            mDataBase.execSQL("insert into channels5 (channel,enabled) values ('Channel 56',1)");
                            mDataBase.setTransactionSuccessful();
                        } catch (Exception e) {
                        }
                        finally {
                            mDataBase.endTransaction();
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs raw SQL with no bind arguments, so callers put values into the string themselves. The
     * caller owns the returned cursor and must close it.
     */
    public Cursor select(String SQL) throws SQLException
    {
        return mDataBase.rawQuery(SQL, null);
    }

    /**
     * The row id returned by SQLiteDatabase.insert, -1 on failure, is not passed back to the
     * caller.
     */
    public void insert(String table,ContentValues cv) throws SQLException
    {
        mDataBase.insert(table, null, cv);
    }

    /**
     * The second argument is passed on as the where clause, not a column name; a null clause
     * deletes every row of the table.
     */
    public void delete(String table,String field) throws SQLException
    {
        mDataBase.delete(table, field, null);
    }

    /**
     * The where clause carries its values inline because no bind arguments are passed; a null
     * clause updates every row.
     */
    public void update(String table,ContentValues cv,String where)
    {
        mDataBase.update(table, cv, where, null);
    }
    /**
     * Executes one statement that returns no rows, such as DDL, INSERT or UPDATE.
     */
    public void sqlCommand(String SQL)
    {
        mDataBase.execSQL(SQL);
    }

    /**
     * Stores one AP with the given coordinates. Binding the values avoids quoting problems in
     * SSIDs. OR REPLACE makes a row that conflicts with a table constraint be replaced instead of
     * the insert failing.
     */
    private void insertAP(WifiAPs AP, double lat, double lng)
    {
        // An SSID longer than 32 characters is cut to its first 31. A 40-character SSID is stored
        // as 31 characters, while one of exactly 32 is stored whole.
        String ssid = AP.getSSID().substring(0,(AP.getSSID().length()>32)?31:AP.getSSID().length());
        // The sixteen placeholders match the sixteen array entries in order. The country column
        // always gets the literal '', and the hq column receives the AP's manufacturer country.
        mDataBase.execSQL("INSERT OR REPLACE INTO aps (ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,country,auth,ghz,hq) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,'',?,?,?)",
                new Object[]{ssid, AP.getBSSID(), AP.getenctype(), AP.getwpatype(), AP.getmode(), AP.getfeatures(), AP.getmanufacturer(), AP.getchannel(), AP.getfirstseen(), AP.getlastseen(), lat, lng, AP.getlevel(), AP.getauth(), AP.getghz(), AP.getmanufacturercountry()});
    }

    /**
     * Closes the shared handle opened in openDataBase and then the helper's own handle, so both
     * handles on the file are released.
     */
    @Override
    public synchronized void close() {
        if (mDataBase != null )
            mDataBase.close();
        super.close();
    }

    /**
     * Matches the first 8 characters of the BSSID, uppercased, against oui.pattern. For example
     * "0a:1b:2c:dd:ee:ff" becomes "0A:1B:2C". A BSSID shorter than 8 characters makes substring
     * throw.
     */
    public String getManufacturerString(String BSSID) {
        Cursor c;
        String partBSSID = BSSID.substring(0, 8).toUpperCase();
        String manufacturer = "Unknown";

        c = mDataBase.rawQuery("SELECT * FROM oui WHERE pattern=?", new String[]{partBSSID});
        if (c==null) {
            manufacturer="Unknown";
        } else {
            if (c.moveToNext()) {
                // Takes the second column of oui from the first matching row; later matches are
                // ignored.
                manufacturer = c.getString(1);
                c.close();
            } else {
                c.close();
                manufacturer="Unknown";
            }
        }

        return manufacturer;
    }

    /**
     * Returns the hq value of the first oui row with exactly this manufacturer name, or "Unknown"
     * when there is none.
     */
    public String getManufacturerCountryString(String manufacturer) {
        Cursor c;
        String country = "Unknown";

        c = mDataBase.rawQuery("select hq from oui where manufacturer=?", new String[]{manufacturer});
        if (c==null) {
            country="Unknown";
        } else {
            if (c.moveToNext()) {
                country = c.getString(0);
                c.close();
            } else {
                c.close();
                country="Unknown";
            }
        }

        return country;
    }

    /**
     * Uses two passes: first count the distinct names to size the array, then fill it from a
     * sorted query over the same distinct set. Returns null only if a query yields no cursor.
     */
    public String[] getManufacturerList() {
        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT DISTINCT manufacturer FROM oui");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT DISTINCT manufacturer FROM oui ORDER BY manufacturer");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Same two-pass count-then-fill approach as getManufacturerList, applied to the distinct hq
     * values.
     */
    public String[] getManufacturerCountryList() {
        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT DISTINCT hq FROM oui");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT DISTINCT hq FROM oui ORDER BY hq");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Index i of this array pairs with index i of getChannelsEnabled. Both run unordered scans of
     * channels, so the pairing relies on SQLite returning the rows in the same order each time.
     */
    public String[] getChannels() {
        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT channel FROM channels");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT channel FROM channels");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Paired by index with getChannels5Enabled in the same way, over channels5.
     */
    public String[] getChannels5() {
        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT channel FROM channels5");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT channel FROM channels5");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * An entry is true only when enabled is exactly 1. Values 0 and 2 give false, and so does
     * NULL, which getInt reads as 0.
     */
    public boolean[] getChannelsEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM channels");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM channels");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Same flag reading as getChannelsEnabled, over channels5.
     */
    public boolean[] getChannels5Enabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM channels5");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM channels5");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Paired by index with getEncryptionEnabled; both read encryption without ORDER BY.
     */
    public String[] getEncryption() {
        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT encryption FROM encryption");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT encryption FROM encryption");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * true only for enabled = 1, one entry per encryption row.
     */
    public boolean[] getEncryptionEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM encryption");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM encryption");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * The array size comes from the single row of the count query; the loop keeps the last value
     * read.
     */
    public String[] getManufacturers() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT count(manufacturer) FROM manufacturers");
        if (c!=null) {
            while(c.moveToNext()) {
                size = c.getInt(0);
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT manufacturer FROM manufacturers");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Counts rows rather than using count(), then reads the enabled flags in table order to pair
     * with getManufacturers.
     */
    public boolean[] getManufacturersEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM manufacturers");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM manufacturers");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Sized by count(feature), then filled from an unordered scan paired with getFeaturesEnabled.
     */
    public String[] getFeatures() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT count(feature) FROM features");
        if (c!=null) {
            while(c.moveToNext()) {
                size = c.getInt(0);
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT feature FROM features");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * One flag per features row; true only when enabled is 1.
     */
    public boolean[] getFeaturesEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM features");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM features");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Sized by count(mode) from the mode table, then filled in scan order.
     */
    public String[] getModes() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT count(mode) FROM mode");
        if (c!=null) {
            while(c.moveToNext()) {
                size = c.getInt(0);
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT mode FROM mode");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Flags for the mode table, index-aligned with getModes.
     */
    public boolean[] getModesEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM mode");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM mode");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Sized by count(wpa), then filled from an unordered scan of wpa.
     */
    public String[] getWPA() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT count(wpa) FROM wpa");
        if (c!=null) {
            while(c.moveToNext()) {
                size = c.getInt(0);
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT wpa FROM wpa");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Flags for the wpa table, index-aligned with getWPA.
     */
    public boolean[] getWPAEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM wpa");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM wpa");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Sized by count(auth), then filled from an unordered scan of auth.
     */
    public String[] getAuth() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT count(auth) FROM auth");
        if (c!=null) {
            while(c.moveToNext()) {
                size = c.getInt(0);
            }
            c.close();
        } else {
            return null;
        }
        String retstr[] = new String[size];
        c = select("SELECT auth FROM auth");
        if (c!=null) {
            while(c.moveToNext()) {
                retstr[x] = c.getString(0);
                x++;
            }
            c.close();
            return retstr;
        }
        return null;
    }

    /**
     * Flags for the auth table, index-aligned with getAuth.
     */
    public boolean[] getAuthEnabled() {

        Cursor c;
        int size = 0;
        int x=0;

        c = select("SELECT enabled FROM auth");
        if (c!=null) {
            while(c.moveToNext()) {
                size++;
            }
            c.close();
        } else {
            return null;
        }
        boolean retint[] = new boolean[size];
        c = select("SELECT enabled FROM auth");
        if (c==null) {
            return null;
        } else {
            while(c.moveToNext()) {
                retint[x] = (c.getInt(0) == 1);
                x++;
            }
            c.close();
            return retint;
        }
    }

    /**
     * Saves the whole list in one transaction, using each AP's marker position as its coordinates.
     * APs without marker options or a position are skipped. Any exception is swallowed and skips
     * setTransactionSuccessful, so the entire batch is rolled back.
     */
    public void saveAPs(ArrayList<WifiAPs> APs) {
        WifiAPs AP;
        try {
            mDataBase.beginTransaction();
            Iterator<WifiAPs> iter = APs.iterator();
            while (iter.hasNext()) {
                AP = iter.next();
                if (AP!=null && AP.getmarkeropts()!=null && AP.getmarkeropts().getPosition()!=null)
                {
                    insertAP(AP, AP.getmarkeropts().getPosition().latitude, AP.getmarkeropts().getPosition().longitude);
                }
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {

        }
        finally {
            mDataBase.endTransaction();
        }

    }

    /**
     * Same as saveAPs, but keeps only APs whose coordinate lies strictly inside the bounds. With
     * southwest (10,20) and northeast (11,21), an AP at (10.5,20.5) is saved and one at (11,20.5)
     * is not.
     */
    public void saveAPs(ArrayList<WifiAPs> APs,LatLngBounds latlng) {
        WifiAPs AP;
        try {
            mDataBase.beginTransaction();
            Iterator<WifiAPs> iter = APs.iterator();
            while (iter.hasNext()) {
                AP = iter.next();
                // The bounds test uses getcoord, while the stored latitude and longitude come from
                // the marker position.
                if (AP!=null && AP.getmarkeropts()!=null && AP.getmarkeropts().getPosition()!=null && AP.getcoord().latitude<latlng.northeast.latitude && AP.getcoord().latitude>latlng.southwest.latitude && AP.getcoord().longitude<latlng.northeast.longitude && AP.getcoord().longitude>latlng.southwest.longitude)
                {
                    insertAP(AP, AP.getmarkeropts().getPosition().latitude, AP.getmarkeropts().getPosition().longitude);
                }
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {

        }
        finally {
            mDataBase.endTransaction();
        }

    }

    // Insert one (current) AP
    public void saveAP(WifiAPs AP) {
        // Returns early on null so no transaction is opened.
        if (AP==null) {
            return;
        }
        // A single insert in its own transaction; a failure is swallowed and rolled back.
        try {
            mDataBase.beginTransaction();
            if (AP!=null && AP.getmarkeropts()!=null && AP.getmarkeropts().getPosition()!=null)
            {
                insertAP(AP, AP.getmarkeropts().getPosition().latitude, AP.getmarkeropts().getPosition().longitude);
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {

        }
        finally {
            mDataBase.endTransaction();
        }

    }

    /**
     * Stores the AP at its own coordinate, so unlike saveAP it needs no marker options. APs from
     * the load methods, which have null marker options, can be saved this way.
     */
    public void saveAPService(WifiAPs AP) {
        if (AP==null) {
            return;
        }
        try {
            mDataBase.beginTransaction();
            if (AP!=null)
            {
                insertAP(AP, AP.getcoord().latitude, AP.getcoord().longitude);
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {

        }
        finally {
            mDataBase.endTransaction();
        }

    }

    // Load APs for bounds
    public ArrayList<WifiAPs> loadAPs(LatLngBounds mBounds) {

        Cursor AP;
        WifiAPs currentAP;
        ArrayList<WifiAPs> retval = new ArrayList<WifiAPs>();

        // A null bounds yields an empty list and no query.
        if (mBounds!=null) {
            // The bound values are joined into the SQL as Java double strings, and each comparison
            // is strict. LIMIT caps the result at 10000 rows.
            AP = select("SELECT ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,auth,country,hq,ghz from aps WHERE lat<"+mBounds.northeast.latitude+" AND lat>"+mBounds.southwest.latitude+" AND lng<"+mBounds.northeast.longitude+" AND lng>"+mBounds.southwest.longitude + " LIMIT 10000");
            if (AP!=null) {
                LatLng coord;

                while(AP.moveToNext()) {
                    currentAP = new WifiAPs();
                    currentAP.setSSID(AP.getString(0));
                    currentAP.setBSSID(AP.getString(1));
                    currentAP.setenctype(AP.getInt(2));
                    currentAP.setwpatype(AP.getInt(3));
                    currentAP.setmode(AP.getInt(4));
                    currentAP.setfeatures(AP.getInt(5));
                    currentAP.setmanufacturer(AP.getString(6));
                    currentAP.setchannel(AP.getInt(7));
                    currentAP.setfirstseen(AP.getLong(8));
                    currentAP.setlastseen(AP.getLong(9));
                    coord = new LatLng(AP.getDouble(10),AP.getDouble(11));
                    // Loaded APs carry no marker objects, so saveAPs and saveAP skip them until
                    // marker options are set again.
                    currentAP.setmarkeropts(null);
                    currentAP.setmarker(null);
                    currentAP.setcoord(coord);
                    currentAP.setlevel(AP.getInt(12));
                    currentAP.setauth(AP.getInt(13));
                    // Reads column 15, hq, which is where insertAP stores the manufacturer
                    // country; column 14, country, is selected but not read.
                    currentAP.setmanufacturercountry(AP.getString(15));
                    currentAP.setghz(AP.getInt(16));
                    retval.add(currentAP);
                }
                AP.close();
                Log.w("","returned: "+retval.size());
            }
        }

        return retval;
    }

    // Load Unique APs for bounds
    public ArrayList<WifiAPs> loadUniqueAPs(LatLngBounds mBounds) {

        Cursor AP;
        WifiAPs currentAP;
        ArrayList<WifiAPs> retval = new ArrayList<WifiAPs>();

        // A null bounds yields an empty list.
        if (mBounds!=null) {
            // Groups by SSID and keeps SSIDs seen more than once, the 20 most frequent first. Each
            // non-aggregated column comes from one row of its group, chosen by SQLite.
            AP = select("SELECT ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,country,count(ssid) as cnt,auth,hq,ghz from aps WHERE lat<"+mBounds.northeast.latitude+" AND lat>"+mBounds.southwest.latitude+" AND lng<"+mBounds.northeast.longitude+" AND lng>"+mBounds.southwest.longitude + " GROUP BY ssid HAVING cnt>1 ORDER BY cnt DESC LIMIT 20");
            if (AP!=null) {
                LatLng coord;

                while(AP.moveToNext()) {
                    currentAP = new WifiAPs();
                    currentAP.setSSID(AP.getString(0));
                    currentAP.setBSSID(AP.getString(1));
                    currentAP.setenctype(AP.getInt(2));
                    currentAP.setwpatype(AP.getInt(3));
                    currentAP.setmode(AP.getInt(4));
                    currentAP.setfeatures(AP.getInt(5));
                    currentAP.setmanufacturer(AP.getString(6));
                    currentAP.setchannel(AP.getInt(7));
                    currentAP.setfirstseen(AP.getLong(8));
                    currentAP.setlastseen(AP.getLong(9));
                    coord = new LatLng(AP.getDouble(10),AP.getDouble(11));
                    currentAP.setmarkeropts(null);
                    currentAP.setmarker(null);
                    currentAP.setcoord(coord);
                    currentAP.setlevel(AP.getInt(12));
                    // The extra cnt column at index 14 moves auth, hq and ghz to 15, 16 and 17;
                    // country at 13 is not read.
                    currentAP.setcount(AP.getInt(14));
                    currentAP.setauth(AP.getInt(15));
                    currentAP.setmanufacturercountry(AP.getString(16));
                    currentAP.setghz(AP.getInt(17));
                    retval.add(currentAP);
                }
                AP.close();
            }
        }

        return retval;
    }

    // Load Unique APs unbounded
    public ArrayList<WifiAPs> loadUniqueAPsUnbounded() {

        Cursor AP;
        WifiAPs currentAP;
        ArrayList<WifiAPs> retval = new ArrayList<WifiAPs>();

            // Same grouping and top-20 limit as loadUniqueAPs, over every stored AP regardless of
            // location.
            AP = select("SELECT ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,country,count(ssid) as cnt,auth,hq,ghz from aps GROUP BY ssid HAVING cnt>1 ORDER BY cnt DESC LIMIT 20");
            if (AP!=null) {
                LatLng coord;

                while(AP.moveToNext()) {
                    currentAP = new WifiAPs();
                    currentAP.setSSID(AP.getString(0));
                    currentAP.setBSSID(AP.getString(1));
                    currentAP.setenctype(AP.getInt(2));
                    currentAP.setwpatype(AP.getInt(3));
                    currentAP.setmode(AP.getInt(4));
                    currentAP.setfeatures(AP.getInt(5));
                    currentAP.setmanufacturer(AP.getString(6));
                    currentAP.setchannel(AP.getInt(7));
                    currentAP.setfirstseen(AP.getLong(8));
                    currentAP.setlastseen(AP.getLong(9));
                    coord = new LatLng(AP.getDouble(10),AP.getDouble(11));
                    currentAP.setmarkeropts(null);
                    currentAP.setmarker(null);
                    currentAP.setcoord(coord);
                    currentAP.setlevel(AP.getInt(12));
                    currentAP.setcount(AP.getInt(14));
                    currentAP.setauth(AP.getInt(15));
                    currentAP.setmanufacturercountry(AP.getString(16));
                    currentAP.setghz(AP.getInt(17));
                    retval.add(currentAP);
                }
                AP.close();
            }

        return retval;
    }

    /**
     * A null bounds returns a one-element array holding "", not an empty array.
     */
    public String[] loadSSIDs(LatLngBounds mBounds) {

        Cursor AP;
        String currentSSID;
        String retval[] = {""};

        if (mBounds==null) {
            return retval;
        }

        // Get how many entries we have
        int gcount=0;
        // First counts matching rows to size the array, then fills it with a second query using
        // the same strict bounds.
        AP = select("SELECT count(ssid) from aps WHERE lat<"+mBounds.northeast.latitude+" AND lat>"+mBounds.southwest.latitude+" AND lng<"+mBounds.northeast.longitude+" AND lng>"+mBounds.southwest.longitude);
        if (AP!=null) {
            while(AP.moveToNext()) {
                gcount = AP.getInt(0);
            }
            AP.close();
            retval = new String[gcount];
            AP = select("SELECT ssid from aps WHERE lat<"+mBounds.northeast.latitude+" AND lat>"+mBounds.southwest.latitude+" AND lng<"+mBounds.northeast.longitude+" AND lng>"+mBounds.southwest.longitude);
            gcount=0;
            if (AP!=null) {

                while(AP.moveToNext()) {
                    currentSSID = AP.getString(0);
                    // Logs every SSID at warning level with an empty tag.
                    Log.w("",currentSSID);
                    retval[gcount] = currentSSID;
                    gcount++;
                }
                AP.close();
            }
        }
        return retval;
    }

    /**
     * Returns every stored AP with no bounds or row limit; columns map as in loadAPs.
     */
    public ArrayList<WifiAPs> loadAllAPs() {

        Cursor AP;
        WifiAPs currentAP;
        ArrayList<WifiAPs> retval = new ArrayList<WifiAPs>();

        AP = select("SELECT ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,auth,country,hq,ghz from aps");
        if (AP!=null) {
            LatLng coord;

            while(AP.moveToNext()) {
                currentAP = new WifiAPs();
                currentAP.setSSID(AP.getString(0));
                currentAP.setBSSID(AP.getString(1));
                currentAP.setenctype(AP.getInt(2));
                currentAP.setwpatype(AP.getInt(3));
                currentAP.setmode(AP.getInt(4));
                currentAP.setfeatures(AP.getInt(5));
                currentAP.setmanufacturer(AP.getString(6));
                currentAP.setchannel(AP.getInt(7));
                currentAP.setfirstseen(AP.getLong(8));
                currentAP.setlastseen(AP.getLong(9));
                coord = new LatLng(AP.getDouble(10),AP.getDouble(11));
                currentAP.setmarkeropts(null);
                currentAP.setmarker(null);
                currentAP.setcoord(coord);
                currentAP.setlevel(AP.getInt(12));
                currentAP.setauth(AP.getInt(13));
                currentAP.setmanufacturercountry(AP.getString(15));
                currentAP.setghz(AP.getInt(16));
                retval.add(currentAP);
            }
            AP.close();
        }

        return retval;
    }

    // Load an AP with BSSID specified
    public WifiAPs loadAPByBSSID(String parmBSSID) {

        Cursor AP;
        // Created before the query and always returned, so a BSSID with no row gives an object
        // left with its default field values.
        WifiAPs currentAP = new WifiAPs();

        // The BSSID is bound as an argument. If several rows match, each overwrites the same
        // object, so the last row read wins.
        AP = mDataBase.rawQuery("SELECT ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,auth,country,hq,ghz from aps where bssid=?", new String[]{parmBSSID});
        if (AP!=null) {
            LatLng coord;

            while(AP.moveToNext()) {
                currentAP.setSSID(AP.getString(0));
                currentAP.setBSSID(AP.getString(1));
                currentAP.setenctype(AP.getInt(2));
                currentAP.setwpatype(AP.getInt(3));
                currentAP.setmode(AP.getInt(4));
                currentAP.setfeatures(AP.getInt(5));
                currentAP.setmanufacturer(AP.getString(6));
                currentAP.setchannel(AP.getInt(7));
                currentAP.setfirstseen(AP.getLong(8));
                currentAP.setlastseen(AP.getLong(9));
                coord = new LatLng(AP.getDouble(10),AP.getDouble(11));
                currentAP.setmarkeropts(null);
                currentAP.setmarker(null);
                currentAP.setcoord(coord);
                currentAP.setlevel(AP.getInt(12));
                currentAP.setauth(AP.getInt(13));
                currentAP.setmanufacturercountry(AP.getString(15));
                currentAP.setghz(AP.getInt(16));
            }
            AP.close();
        }

        return currentAP;
    }

    // Resolve an AP by SSID
    public ArrayList<WifiAPs> loadAPsBySSID(String SSID) {

        Cursor AP;
        WifiAPs currentAP;
        ArrayList<WifiAPs> retval = new ArrayList<WifiAPs>();

        // Doubles single quotes so the value can sit inside a SQL string literal; "Bob's" becomes
        // 'Bob''s'.
        SSID = SSID.replace("'", "''");
        // Exact SSID match; every matching AP is returned with columns mapped as in loadAPs.
        AP = select("SELECT ssid,bssid,encryption,wpa,mode,features,manufacturer,channel,firstseen,lastseen,lat,lng,level,auth,country,hq,ghz from aps where ssid='"+SSID+"'");
        if (AP!=null) {
            LatLng coord;

            while(AP.moveToNext()) {
                currentAP = new WifiAPs();
                currentAP.setSSID(AP.getString(0));
                currentAP.setBSSID(AP.getString(1));
                currentAP.setenctype(AP.getInt(2));
                currentAP.setwpatype(AP.getInt(3));
                currentAP.setmode(AP.getInt(4));
                currentAP.setfeatures(AP.getInt(5));
                currentAP.setmanufacturer(AP.getString(6));
                currentAP.setchannel(AP.getInt(7));
                currentAP.setfirstseen(AP.getLong(8));
                currentAP.setlastseen(AP.getLong(9));
                coord = new LatLng(AP.getDouble(10),AP.getDouble(11));
                currentAP.setmarkeropts(null);
                currentAP.setmarker(null);
                currentAP.setcoord(coord);
                currentAP.setlevel(AP.getInt(12));
                currentAP.setauth(AP.getInt(13));
                currentAP.setmanufacturercountry(AP.getString(15));
                currentAP.setghz(AP.getInt(16));
                retval.add(currentAP);
            }
            AP.close();
        }

        return retval;
    }

    public Cursor loadSuggestions(String SSID) {

        Cursor AP;
        // Quotes are doubled as in loadAPsBySSID; % and _ in the input still act as LIKE
        // wildcards.
        SSID = SSID.replace("'", "''");
        // The aliases give the column names that Android search suggestions read: _id,
        // suggest_text_1, suggest_text_2 and suggest_intent_extra_data. The caller must close the
        // cursor.
        AP = select("SELECT rowid as _id,ssid as suggest_text_1,bssid as suggest_text_2,bssid as suggest_intent_extra_data from aps where ssid LIKE '"+SSID+"%'");
        return AP;
    }

    public void beginTransaction() {
        // Opens a transaction on the shared handle; callers pair it with setTransactionSuccessful
        // and endTransaction.
        mDataBase.beginTransaction();
    }

    public void endTransaction() {
        // Commits only if setTransactionSuccessful was called since the matching begin; otherwise
        // the transaction is rolled back.
        mDataBase.endTransaction();
    }

    public void setTransactionSuccessful() {
        // Marks the open transaction for commit at the next endTransaction; further statements
        // should not follow before that call.
        mDataBase.setTransactionSuccessful();
    }

}
