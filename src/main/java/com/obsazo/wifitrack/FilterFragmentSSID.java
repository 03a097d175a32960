/*
 * Edits the SSID match settings of the shared FilterSettings: a text field for the string to match
 * and check boxes for exact match and case match. onStart fills the widgets from the settings and
 * then attaches listeners that write each change straight back, so no separate save step is
 * needed. setSettings is empty.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

public class FilterFragmentSSID extends SherlockFragment
{
    private String [] str_options;
    private boolean [] str_options_enabled;
    private FilterSettings filtersettings;
    public boolean checkaction = true;
    
    public void setSettings()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
    	filtersettings = FilterSettings.instance(DBManager.instance());
    	
    	// Inflated without a parent; the widgets are looked up later in onStart, once the view is
    	// attached to the activity.
    	View my_view = inflater.inflate(R.layout.fragment_filter_ssid, null);
    	
        return my_view;
    }
    

    @Override
    public void onStart()
    {
    	filtersettings = FilterSettings.instance(DBManager.instance());
    	
    	// Looks up ids through the activity's whole view tree rather than this fragment's view, so
    	// these ids must be unique among the pages the activity shows at once.
    	CheckBox matchexact = (CheckBox)getActivity().findViewById(R.id.checkBox1);
    	CheckBox matchcase = (CheckBox)getActivity().findViewById(R.id.checkBox2);
    	EditText text = (EditText)getActivity().findViewById(R.id.editText1);
    	
    	// The widgets are filled before the listeners below are attached, so loading the stored
    	// values does not write them back to the settings.
    	matchexact.setChecked(filtersettings.getMatchExact());
    	matchcase.setChecked(filtersettings.getMatchCase());
    	text.setText(filtersettings.getMatchString());
    	
    	text.addTextChangedListener(new TextWatcher()
        {
        	public void afterTextChanged(Editable s)
        	{
  			    EditText text = (EditText)getActivity().findViewById(R.id.editText1);
  		    	// Stores the whole current text after every edit, including an empty string when
  		    	// the field is cleared.
  		    	filtersettings.setMatchString(text.getText().toString());
        	}


        	public void beforeTextChanged(CharSequence s, int start,
                                           int count, int after)
        	{
        	}

        	public void onTextChanged(CharSequence s, int start,
                                       int before, int count)
        	{
          
        	}
      });	
    	
    	matchexact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
	    		public void onCheckedChanged(CompoundButton v, boolean hasFocus)
	            {
	    			CheckBox matchexact = (CheckBox)getActivity().findViewById(R.id.checkBox1);
	    			// Reads the check state from the box found by id rather than from the
	    			// callback's arguments.
	    			filtersettings.setMatchExact(matchexact.isChecked());
	            }
	    });
	    	
    	matchcase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
	    		public void onCheckedChanged(CompoundButton v, boolean hasFocus)
	            {
	    			CheckBox matchcase = (CheckBox)getActivity().findViewById(R.id.checkBox2);
	    			filtersettings.setMatchCase(matchcase.isChecked());
	            }
	    });
    	
      super.onStart();
    }
    
    @Override
    public void onStop()
    {
    	filtersettings = FilterSettings.instance(DBManager.instance());
    	
    	CheckBox matchexact = (CheckBox)getActivity().findViewById(R.id.checkBox1);
    	CheckBox matchcase = (CheckBox)getActivity().findViewById(R.id.checkBox2);
    	EditText text = (EditText)getActivity().findViewById(R.id.editText1);
    	
      super.onStop();
    }
}
