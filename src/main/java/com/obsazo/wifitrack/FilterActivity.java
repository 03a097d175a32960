/*
 * Shows the filter settings as pages of a ViewPager, with one action bar tab per page (nine tabs),
 * and saves the settings when the screen stops. The FilterSettings object comes from
 * FilterSettings.instance with the DBManager singleton and is handed to the pager adapter. Tabs
 * and pages are kept in step in both directions: selecting a tab moves the pager to the tab's
 * position, and swiping selects the tab at the page's position, so the tab order must match the
 * adapter's page order. The index of the current page is kept for the "mark all" menu action.
 */
package com.obsazo.wifitrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class FilterActivity extends SherlockFragmentActivity {
	private ActionBar mActionBar;
	private ViewPager mPager;
	private FilterFragmentPagerAdapter fragmentPagerAdapter;
	/**
	 * Index of the page on screen, updated by the page listener; the "mark all" action passes it
	 * to resetChecked.
	 */
	private int curpage=0;
	private FilterSettings filtersettings;
	

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		  getIntent();
		
		  	/* Import or create a filtersettings object */
		  	filtersettings = FilterSettings.instance(DBManager.instance());
			if (filtersettings==null) Log.w("!!!", "FILTERSETTINGS NULL IN ACTIVITY!");
		  
		    super.onCreate(savedInstanceState);
		    // Set now, as Back finishes the activity, and hands its result over, before onStop.
		    setResult(RESULT_OK, getIntent());
		    setContentView(R.layout.activity_filter);
	        mActionBar = getSupportActionBar();
	        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        mPager = (ViewPager)findViewById(R.id.pager);

	        FragmentManager fm = getSupportFragmentManager();
	        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
	        {

                @Override
                public void onPageSelected(int position)
                {
                    super.onPageSelected(position);
                    // Stored for the "mark all" action, and mirrored to the tab bar so it follows
                    // swipes.
                    curpage = position; 
                    Log.w("", "curpage="+curpage);
                    mActionBar.setSelectedNavigationItem(position);
                }

	        };
	        mPager.setOnPageChangeListener(pageChangeListener);
	        
	        fragmentPagerAdapter = new FilterFragmentPagerAdapter(fm);
	        fragmentPagerAdapter.setFilterSettings(filtersettings);
	        mPager.setAdapter(fragmentPagerAdapter);
	        mActionBar.setDisplayShowTitleEnabled(true);
	        
	        // Add tabs, specifying the tab's text and TabListener
	        ActionBar.TabListener tabListener = new ActionBar.TabListener(){

	                @Override
	                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	                {
	                }

	                @Override
	                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	                {
	                        // A tab's position is used as the page index, so the order of the
	                        // addTab calls below decides which page each tab shows.
	                        mPager.setCurrentItem(tab.getPosition());	
	                }

	                @Override
	                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	                {
	                }

	        };

	        ActionBar.Tab tab = mActionBar.newTab()
	                        .setText("Security")
	                        .setTabListener(tabListener);
	        mActionBar.addTab(tab);
	        
	        tab = mActionBar.newTab()
                    .setText("WPA")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);

	        tab = mActionBar.newTab()
                    .setText("Mode")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);

	        tab = mActionBar.newTab()
                    .setText("Features")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);

	        tab = mActionBar.newTab()
                    .setText("Manufacturers")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);
	        
	        tab = mActionBar.newTab()
                    .setText("Channels (2.4GHz)")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);

	        tab = mActionBar.newTab()
                    .setText("Channels (5GHz)")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);
	        
	        tab = mActionBar.newTab()
                    .setText("Authentication")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);
	        
	        tab = mActionBar.newTab()
                    .setText("SSID")
                    .setTabListener(tabListener);
	        mActionBar.addTab(tab);
	        
        this.setTitle("wifitrack settings");
	 }

	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
                case R.id.action_markall:
                        // Resets the checks on the page now shown, as tracked in curpage.
                        fragmentPagerAdapter.resetChecked(curpage);
                        return true;
                // Consumed without any action.
                case R.id.action_settings:
                        return true;
                default:
                	return super.onOptionsItemSelected(item);
        }
    }
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {

	        // Inflate the menu; this adds items to the action bar if it is present.
	        getSupportMenuInflater().inflate(R.menu.filter, menu);
	        return true;
	   }
	 
	@Override
   public void onResume()
   {
           super.onResume();
           mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
   }
	 
	/**
	 * Leaving the activity for any reason ends it with RESULT_OK, set in onCreate and again here,
	 * and persists the settings.
	 */
	@Override
	public void onStop() {
		super.onStop();
	    Intent returnIntent = getIntent();
	    setResult(RESULT_OK, returnIntent);     
	    finish();
	    Log.w("", "Filtersettings pre-commit");
	    // Runs after finish() in the same call; finish only schedules the activity's teardown, so
	    // filtersettings is still usable here.
	    filtersettings.Commit();
	    Log.w("", "Filtersettings commited");
	}
}
