/*
 * Supplies a four-page detail view for one access point. Each page position maps to a new fragment
 * of its own kind. That fragment gets a 1-based "current_page" argument and the SSID and BSSID
 * held by this adapter. setInfo must run before the pager asks for items, because getItem copies
 * whatever values are held at that moment, null included.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class APDetailsFragmentPagerAdapter extends FragmentPagerAdapter{
    final int PAGE_COUNT = 4;
    private String SSID;
    private String BSSID;
    /**
     * Each of these four fields keeps the most recent fragment created for its page; a fresh one
     * replaces it on every getItem call for that position.
     */
    private APDetailsFragmentGeneral generalFragment;
    private APDetailsFragmentSecurity securityFragment;
    private APDetailsFragmentFrequency frequencyFragment;
    private APDetailsFragmentOthers othersFragment;

    public APDetailsFragmentPagerAdapter(FragmentManager fm){
        super(fm);
    }

    public void setInfo(String ssid,String bssid)
    {
        SSID=ssid;
        BSSID=bssid;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle data;
        data = new Bundle();

        // Only positions 0 to 3 build a fragment; any other position falls through and returns
        // null, and getCount keeps the pager within that range.
        switch (position) {
            case 0:
                generalFragment = new APDetailsFragmentGeneral();
                // Page numbers are stored 1-based, so position 0 is saved as 1.
                data.putInt("current_page", position+1);
                generalFragment.setArguments(data);
                generalFragment.setInfo(SSID, BSSID);
                fragment = generalFragment;
                break;
            case 1:
                securityFragment = new APDetailsFragmentSecurity();
                data.putInt("current_page", position+1);
                securityFragment.setArguments(data);
                securityFragment.setInfo(SSID, BSSID);
                fragment = securityFragment;
                break;
            case 2:
                frequencyFragment = new APDetailsFragmentFrequency();
                data.putInt("current_page", position+1);
                frequencyFragment.setArguments(data);
                frequencyFragment.setInfo(SSID, BSSID);
                fragment = frequencyFragment;
                break;
            case 3:
                othersFragment = new APDetailsFragmentOthers();
                data.putInt("current_page", position+1);
                othersFragment.setArguments(data);
                othersFragment.setInfo(SSID, BSSID);
                fragment = othersFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
