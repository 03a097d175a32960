package com.obsazo.wifitrack;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Details of one network: the four pages of APDetailsFragmentPagerAdapter, with action bar tabs
 * kept in step with the pager. The network comes as the intent extras SSID and BSSID.
 */
public class APDetailsActivity extends SherlockFragmentActivity {
    private ViewPager mPager;
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        String ssid = getIntent().getStringExtra("SSID");

        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mActionBar.setSelectedNavigationItem(position);
            }
        });
        APDetailsFragmentPagerAdapter fragmentPagerAdapter = new APDetailsFragmentPagerAdapter(getSupportFragmentManager());
        // Before setAdapter, so every page gets the network when the pager creates it.
        fragmentPagerAdapter.setInfo(ssid, getIntent().getStringExtra("BSSID"));
        mPager.setAdapter(fragmentPagerAdapter);
        mActionBar.setDisplayShowTitleEnabled(true);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };
        // Same order as the adapter's pages.
        mActionBar.addTab(mActionBar.newTab().setText("General").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Security").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Frequency").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Others").setTabListener(tabListener));

        setTitle(ssid);
    }
}
