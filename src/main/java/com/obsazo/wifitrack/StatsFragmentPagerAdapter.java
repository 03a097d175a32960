/*
 * Supplies the twelve statistics pages to a ViewPager. getItem builds a new fragment for the
 * requested position and passes it the adapter's current bounds and a current_page argument of
 * position + 1; pages 0 to 8 also get the filter settings. Values are copied into each fragment
 * when it is created, so setLatLngBounds and setFilterSettings must be called before pages are
 * built. FragmentPagerAdapter calls getItem only for positions that have no fragment in the
 * FragmentManager yet, so later changes do not reach pages already created.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLngBounds;

public class StatsFragmentPagerAdapter extends FragmentPagerAdapter
{
      /**
       * Handed to each page at creation; may still be null if the setter was not called first.
       */
      private LatLngBounds latlngbounds;
      private FilterSettings filtersettings;
      
      /**
       * Each holds the instance most recently built for its position and is overwritten when
       * getItem builds that page again.
       */
      private StatsFragmentEncryptionMode encryptionModeFragment;
      private StatsFragmentWPA wpaFragment;
      private StatsFragmentManufacturer manufacturerFragment;
      private StatsFragmentBand bandFragment;
      private StatsFragmentChannels channelsFragment;
      private StatsFragmentChannels5 channels5Fragment;
      private StatsFragmentMode modeFragment;
      private StatsFragmentFeatures featuresFragment;
      private StatsFragmentAuth  authFragment;
      private StatsFragmentMisc  miscFragment;
      private StatsFragmentSSID  ssidFragment;
      private StatsFragmentMadeIn  madeInFragment;
      
      /**
       * Must match the cases 0 to 11 in getItem; a position outside them returns null.
       */
      final int PAGE_COUNT = 12;
      public StatsFragmentPagerAdapter(FragmentManager fm) 
      {
           super(fm);
      }

      public void setLatLngBounds(LatLngBounds pos)
      {
      	latlngbounds = pos;
      }
      
      public void setFilterSettings(FilterSettings fs)
      {
      	filtersettings = fs;
      }
      
      @Override
      public Fragment getItem(int arg0) 
      {
    	  // Builds a fresh page for position arg0; its Bundle is created per call so no two
    	  // fragments share arguments.
    	  SherlockFragment fragment = null;
    	  Bundle data = new Bundle();
    	  switch (arg0){
                case 0:
                     encryptionModeFragment = new StatsFragmentEncryptionMode();
                     encryptionModeFragment.setLatLngBounds(latlngbounds);
                     // current_page is one-based, so position 0 stores 1 and position 11 stores
                     // 12.
                     data.putInt("current_page", arg0+1);
                     encryptionModeFragment.setArguments(data);
                     encryptionModeFragment.setFilterSettings(filtersettings);
                     fragment=encryptionModeFragment;
                     break;
                case 1:
                     wpaFragment = new StatsFragmentWPA();
                     wpaFragment.setLatLngBounds(latlngbounds);
                     data.putInt("current_page", arg0+1);
                     wpaFragment.setArguments(data);
                     wpaFragment.setFilterSettings(filtersettings);
                     fragment=wpaFragment;
                     break;
                case 2:
                    manufacturerFragment = new StatsFragmentManufacturer();
                    manufacturerFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    manufacturerFragment.setArguments(data);
                    manufacturerFragment.setFilterSettings(filtersettings);
                    fragment = manufacturerFragment;
                    break;
                case 3:
                    bandFragment = new StatsFragmentBand();
                    bandFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    bandFragment.setArguments(data);
                    bandFragment.setFilterSettings(filtersettings);
                    fragment=bandFragment;
                    break;
                case 4:
                    channelsFragment = new StatsFragmentChannels();
                    channelsFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    channelsFragment.setArguments(data);
                    channelsFragment.setFilterSettings(filtersettings);
                    fragment=channelsFragment;
                    break;
                case 5:
                    channels5Fragment = new StatsFragmentChannels5();
                    channels5Fragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    channels5Fragment.setArguments(data);
                    channels5Fragment.setFilterSettings(filtersettings);
                    fragment=channels5Fragment;
                    break;
                case 6:
                    modeFragment = new StatsFragmentMode();
                    modeFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    modeFragment.setArguments(data);
                    modeFragment.setFilterSettings(filtersettings);
                    fragment=modeFragment;
                    break;
                case 7:
                	featuresFragment = new StatsFragmentFeatures();
                	featuresFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    featuresFragment.setArguments(data);
                    featuresFragment.setFilterSettings(filtersettings);
                    fragment=featuresFragment;
                    break;
                case 8:
                	authFragment = new StatsFragmentAuth();
                	authFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    authFragment.setArguments(data);
                    authFragment.setFilterSettings(filtersettings);
                    fragment=authFragment;
                    break;
                case 9:
                	// Pages 9, 10 and 11 receive no filter settings from the adapter.
                	ssidFragment = new StatsFragmentSSID();
                	ssidFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    ssidFragment.setArguments(data);
                    fragment=ssidFragment;
                    break;
                case 10:
                	madeInFragment = new StatsFragmentMadeIn();
                	madeInFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    madeInFragment.setArguments(data);
                    fragment=madeInFragment;
                    break;
                case 11:
                	// This page keeps the FilterSettings its own constructor took from the shared
                	// instance.
                	miscFragment = new StatsFragmentMisc();
                	miscFragment.setLatLngBounds(latlngbounds);
                    data.putInt("current_page", arg0+1);
                    miscFragment.setArguments(data);
                    fragment=miscFragment;
                    break;
                default:
                     return null;
           }
           return fragment;
      }

      /**
       * Fixed page count; the adapter never shows fewer pages, even when a page has no points to
       * chart.
       */
      @Override
      public int getCount() 
      {
           return PAGE_COUNT;
      }
}
