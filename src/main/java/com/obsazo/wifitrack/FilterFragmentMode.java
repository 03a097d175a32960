/*
 * Shows the modes from the shared FilterSettings as a multiple-choice list and keeps their enabled
 * flags in step with the check marks, in the same pattern as the encryption-mode page. Flags
 * become check marks in onStart, because getListView needs the view that onCreateView creates.
 * They are read back on each click or setSettings call.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

public class FilterFragmentMode extends SherlockListFragment
{
    private String [] str_options;
    private boolean [] str_options_enabled;
    private FilterSettings filtersettings;
    /**
     * The value resetChecked applies to all rows next; it flips after each use.
     */
    public boolean checkaction = true;
    
    /**
     * Called by the pager adapter after it checks or clears every row. setItemChecked alone raises
     * no click, so without this call the stored flags would go stale.
     */
    public void setSettings()
    {
    	for (int cnt=0; cnt<str_options.length; cnt++)
    		str_options_enabled[cnt] = getListView().isItemChecked(cnt);
    	filtersettings.setModesEnabled(str_options_enabled);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {        
    	filtersettings = FilterSettings.instance(DBManager.instance());
    	
    	str_options = filtersettings.getModes();
    	str_options_enabled = filtersettings.getModesEnabled();
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_list_item_multiple_choice, str_options);
        setListAdapter(adapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onListItemClick (ListView l, View v, int position, long id)
    {
    	  for (int cnt=0; cnt<str_options.length; cnt++)
    	  {
    		  str_options_enabled[cnt] = getListView().isItemChecked(cnt);
    		  Log.w("","GETTING: "+cnt+" : "+str_options_enabled[cnt]);
    	  }
  		filtersettings.setModesEnabled(str_options_enabled);
    }
    
    @Override
    public void onStart()
    {
    	  super.onStart();
    	  getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	  
    	  for (int cnt=0; cnt<str_options.length; cnt++)
    	  {
    		  getListView().setItemChecked(cnt, str_options_enabled[cnt]);
    		  Log.w("","num: "+cnt+" enabled: "+str_options_enabled[cnt]);
    	  }
    }
}
