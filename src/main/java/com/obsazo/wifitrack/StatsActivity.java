/*
 * Hosts a tabbed statistics screen. It takes a map area, given as a south-west and a north-east
 * corner, from saved state or from the launching intent, and hands that area and the shared filter
 * settings to a pager adapter. The adapter's pages appear under twelve action-bar tabs, and paging
 * and tab selection drive each other: a swipe selects the matching tab, and tapping a tab moves
 * the pager. The corner coordinates are written back on save, so a recreated activity keeps the
 * same area. A menu action renders the window to a JPEG on external storage.
 */
package com.obsazo.wifitrack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StatsActivity extends SherlockFragmentActivity {
    private StatsFragmentPagerAdapter fragmentPagerAdapter;
    private FilterSettings filtersettings;
    private ViewPager mPager;
    /**
     * Index of the page last shown, written by the page-change listener.
     */
    private int curpage=0;
    /**
     * Area the statistics cover. onCreate reads it and onSaveInstanceState stores it, and it is
     * passed to the adapter before the adapter is attached to the pager.
     */
    private LatLngBounds latlngbounds;
    private ActionBar mActionBar;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A saved bundle takes priority over the intent, so a recreated activity keeps the area it
        // already had even if the intent carries other values.
        if (savedInstanceState!=null)
        {
            LatLng ne = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
            LatLng sw = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
            // LatLngBounds takes the south-west corner first and the north-east corner second.
            latlngbounds = new LatLngBounds(sw,ne);
            Log.w("","Restored from settings");
        }
        else
        {
            // Any extra that is missing reads as 0.
            LatLng ne = new LatLng(getIntent().getDoubleExtra("ne_lat", 0), getIntent().getDoubleExtra("ne_lng", 0));
            LatLng sw = new LatLng(getIntent().getDoubleExtra("sw_lat", 0),getIntent().getDoubleExtra("sw_lng", 0));
            latlngbounds = new LatLngBounds(sw,ne);
            Log.w("","Restored from intent");
        }

        // The same filter object is given to the adapter further down.
        filtersettings = FilterSettings.instance(DBManager.instance());
        
        // The bounds and filter are prepared before super.onCreate, so they are set before the
        // layout and pager are built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        
        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mPager = (ViewPager) findViewById(R.id.pager);

        FragmentManager fm = getSupportFragmentManager();

        // Keeps the tab bar in step with swipes: each page change records the index and selects
        // the tab at the same index.
        ViewPager.SimpleOnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                curpage = position;
                mActionBar.setSelectedNavigationItem(position);
            }
        };

        mPager.setOnPageChangeListener(ViewPagerListener);
        fragmentPagerAdapter = new StatsFragmentPagerAdapter(fm);

        // The adapter gets the area and filter before setAdapter attaches it to the pager.
        fragmentPagerAdapter.setLatLngBounds(latlngbounds);
        fragmentPagerAdapter.setFilterSettings(filtersettings);

        mPager.setAdapter(fragmentPagerAdapter);
        mActionBar.setDisplayShowTitleEnabled(true);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab tab,
                     FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab,
                     FragmentTransaction ft) {
                // The tab's position is used directly as the page index, so the order of the tabs
                // below must match the adapter's page order.
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab,
                    FragmentTransaction ft) {
            }
        };
        // Twelve tabs, added in page order. Reordering them changes which page each label opens.
        ActionBar.Tab tab = mActionBar.newTab().setText("Security").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("WPA").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Manufacturers").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Band").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Channels (2.4GHz)").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Channels (5GHz)").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Mode").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("WPS").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Authentication").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Same SSID").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Manufacturer Based In").setTabListener(tabListener);
        mActionBar.addTab(tab);
        tab = mActionBar.newTab().setText("Misc").setTabListener(tabListener);
        mActionBar.addTab(tab);

        setTitle("wifitrack stats");
    }

    public void takeScreenShot(View view) {
        // The bitmap takes the view's current width and height, so the view must already be laid
        // out. Drawing onto the canvas renders the whole view tree.
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bm);
        view.draw(bigcanvas);

        FileOutputStream fos;

        String SCREENSHOTS_LOCATIONS=Environment.getExternalStorageDirectory().toString() + "/wifitrack/";
        // The name is the current time in milliseconds, so a value of 1000 would give
        // wifitrack/1000.jpg under the external storage root.
        String filenameshort = System.currentTimeMillis()+".jpg";
        String filename = SCREENSHOTS_LOCATIONS+filenameshort;
        
        try {
            File sddir = new File(SCREENSHOTS_LOCATIONS);
            // Creates the wifitrack directory and any missing parent directories on first use.
            if(!sddir.exists()) sddir.mkdirs();
            fos = new FileOutputStream(filename);

            if (fos != null) {
                // A failed compress goes to the IOException handler below, which tells the user.
                // The stream is closed whatever happens.
                try {
                    // JPEG quality is 90 on a scale of 0 to 100.
                    if (!bm.compress(Bitmap.CompressFormat.JPEG,
                            90, fos)) {
                        throw new IOException("Compress/Write failed");
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (FileNotFoundException e) {
            // Both failure cases show the same message and return early, before the success toast.
            e.printStackTrace();
            Toast.makeText(this, "Could not save screenshot to SD card at wifitrack/"+filenameshort, Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save screenshot to SD card at wifitrack/"+filenameshort, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "Screenshot saved to SD card at wifitrack/"+filenameshort,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_screenshot:
                // The pager's root view is the top of the window's view tree, so the picture
                // covers the whole window and not only the current page.
                takeScreenShot(mPager.getRootView());
                result=true;
                break;
            default:
                // Any other item goes to the default handling, and its result is passed on.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.stats, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores the same four keys that onCreate reads back, then lets super save the rest of the
        // state.
        savedInstanceState.putDouble("ne_lat",latlngbounds.northeast.latitude);
        savedInstanceState.putDouble("ne_lng",latlngbounds.northeast.longitude);
        savedInstanceState.putDouble("sw_lat",latlngbounds.southwest.latitude);
        savedInstanceState.putDouble("sw_lng",latlngbounds.southwest.longitude);
        Log.w("","Saved settings");
        super.onSaveInstanceState(savedInstanceState);        
    }
    

    @Override
    public void onResume()
    {
        super.onResume();

    }

}
