/*
 * Supplies the nine pages of the filter screen to a view pager, one fragment per filter category,
 * and lets the caller check or clear every row of a page at once. getItem creates each page's
 * fragment, passes it a 1-based page number as the "current_page" argument and keeps a reference
 * in a field. resetChecked later works through those references. For a given page, resetChecked
 * needs getItem to have created that fragment and its list view to exist.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FilterFragmentPagerAdapter extends FragmentPagerAdapter
{
  /**
   * Must match the cases handled in getItem, positions 0 to 8; a larger count would make getItem
   * return null.
   */
  final int PAGE_COUNT = 9;
  private FilterSettings filtersettings;
  /**
   * References to the last fragment getItem built for each page. FragmentPagerAdapter calls
   * getItem only when it holds no fragment for that position, so each field stays null until then.
   */
  private FilterFragmentEncryptionMode encryptionModeFragment;
  private FilterFragmentWPA wpaFragment;
  private FilterFragmentMode modeFragment;
  private FilterFragmentFeatures featuresFragment;
  private FilterFragmentManufacturers manufacturersFragment;
  private FilterFragmentChannels channelsFragment;
  private FilterFragmentChannels5 channels5Fragment;
  private FilterFragmentAuth authFragment;
  private FilterFragmentSSID ssidFragment;
  
  public FilterFragmentPagerAdapter(FragmentManager fm)
  {
    super(fm);
  }
  
  public void setFilterSettings(FilterSettings fs)
  {
    filtersettings = fs;
  }
  
  /**
   * Sets every row of page which to that fragment's checkaction, saves the flags through its
   * setSettings, then flips checkaction. Repeated calls therefore alternate: the first checks all
   * rows, the second clears them, the third checks them again. A number outside 0 to 8 does
   * nothing.
   */
  public void resetChecked(int which)
  {
	  switch (which)
	  {
	  case 0:
		    for (int cnt=0; cnt<encryptionModeFragment.getListView().getCount(); cnt++)
		    {
		    	encryptionModeFragment.getListView().setItemChecked(cnt, encryptionModeFragment.checkaction);
		    }
		    encryptionModeFragment.setSettings();
		    // The flip comes after setSettings, so the saved flags are the ones just applied.
		    encryptionModeFragment.checkaction = encryptionModeFragment.checkaction==true?false:true;
		    break;
	  case 1:
		    for (int cnt=0; cnt<wpaFragment.getListView().getCount(); cnt++)
		    {
			    wpaFragment.getListView().setItemChecked(cnt, wpaFragment.checkaction);
		    }
		    wpaFragment.setSettings();
		    wpaFragment.checkaction = wpaFragment.checkaction==true?false:true;
		    break;
	  case 2:
		    for (int cnt=0; cnt<modeFragment.getListView().getCount(); cnt++)
		    {
			    modeFragment.getListView().setItemChecked(cnt, modeFragment.checkaction);
		    }
		    modeFragment.setSettings();
		    modeFragment.checkaction = modeFragment.checkaction==true?false:true;
		    break;
	  case 3:
		    for (int cnt=0; cnt<featuresFragment.getListView().getCount(); cnt++)
		    {
			    featuresFragment.getListView().setItemChecked(cnt, featuresFragment.checkaction);
		    }
		    featuresFragment.setSettings();
		    featuresFragment.checkaction = featuresFragment.checkaction==true?false:true;
		    break;
	  case 4:
		    for (int cnt=0; cnt<manufacturersFragment.getListView().getCount(); cnt++)
		    {
			    manufacturersFragment.getListView().setItemChecked(cnt, manufacturersFragment.checkaction);
		    }
		    manufacturersFragment.setSettings();
		    manufacturersFragment.checkaction = manufacturersFragment.checkaction==true?false:true;
		    break;
	  case 5:
		    for (int cnt=0; cnt<channelsFragment.getListView().getCount(); cnt++)
		    {
			    channelsFragment.getListView().setItemChecked(cnt, channelsFragment.checkaction);
		    }
		    channelsFragment.setSettings();
		    channelsFragment.checkaction = channelsFragment.checkaction==true?false:true;
		    break;
	  case 6:
		    for (int cnt=0; cnt<channels5Fragment.getListView().getCount(); cnt++)
		    {
			    channels5Fragment.getListView().setItemChecked(cnt, channels5Fragment.checkaction);
		    }
		    channels5Fragment.setSettings();
		    channels5Fragment.checkaction = channels5Fragment.checkaction==true?false:true;
		    break;
	  case 7:
		    for (int cnt=0; cnt<authFragment.getListView().getCount(); cnt++)
		    {
			    authFragment.getListView().setItemChecked(cnt, authFragment.checkaction);
		    }
		    authFragment.setSettings();
		    authFragment.checkaction = authFragment.checkaction==true?false:true;
		    break;
	  // The SSID page holds a text field and two check boxes rather than a list, so there are no
	  // rows to mark.
	  case 8:
		    break;
	  }
	  
  }


@Override
  public Fragment getItem(int arg0)
  {
    // Stays null for positions outside 0 to 8; getCount keeps the pager within that range.
    Fragment fragment = null;
    // Each page gets its own Bundle. "current_page" holds the position plus one, so page 0 gets 1
    // and page 8 gets 9.
    Bundle data = new Bundle();
    
    switch (arg0)
    {
      case 0:
        // Overwrites the stored reference, so resetChecked acts on the newest instance of this
        // page.
        encryptionModeFragment = new FilterFragmentEncryptionMode();
        data.putInt("current_page", arg0+1);
        encryptionModeFragment.setArguments(data);
        fragment = encryptionModeFragment;
      break;         
      case 1:
        wpaFragment = new FilterFragmentWPA();
        data.putInt("current_page", arg0+1);
        wpaFragment.setArguments(data);
        fragment = wpaFragment;
      break;
      case 2:
        modeFragment = new FilterFragmentMode();
        data.putInt("current_page", arg0+1);
        modeFragment.setArguments(data);
        fragment = modeFragment;
      break;
      case 3:
        featuresFragment = new FilterFragmentFeatures();
        data.putInt("current_page", arg0+1);
        featuresFragment.setArguments(data);
        fragment = featuresFragment;
      break;      
      case 4:
        manufacturersFragment = new FilterFragmentManufacturers();
        data.putInt("current_page", arg0+1);
        manufacturersFragment.setArguments(data);
        fragment = manufacturersFragment;
      break;
      case 5:
        channelsFragment = new FilterFragmentChannels();
        data.putInt("current_page", arg0+1);
        channelsFragment.setArguments(data);
        fragment = channelsFragment;
      break;
      case 6:
        channels5Fragment = new FilterFragmentChannels5();
        data.putInt("current_page", arg0+1);
        channels5Fragment.setArguments(data);
        fragment = channels5Fragment;
      break;

      case 7:
        authFragment = new FilterFragmentAuth();
        data.putInt("current_page", arg0+1);
        authFragment.setArguments(data);
        fragment = authFragment;
      break;
      case 8:
        ssidFragment = new FilterFragmentSSID();
        data.putInt("current_page", arg0+1);
        ssidFragment.setArguments(data);
        fragment = ssidFragment;
      break;
    }
   
    return fragment;
    
  }
  
  @Override
  public int getCount()
  {
    return PAGE_COUNT;
  }

}
