/*
 * Builds a settings screen whose controls take their starting state from the ProgramSettings
 * singleton and write every change straight back into it, then commits the singleton when the
 * screen stops. A profile spinner picks preset scan periods for still, walking and driving Wi-Fi
 * scans and for GPS, and pushes them into four seek bars. Moving one of those bars to a value off
 * its step grid switches the spinner to the custom profile. Seek bars, the switch and the check
 * boxes are set from stored values before their listeners are attached, so building the screen
 * writes nothing back. The remaining controls edit service, sound, speech, report period, battery
 * exit level, wifilock, map type and stats flags.
 */
package com.obsazo.wifitrack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	/**
	 * Each listener reassigns this from ProgramSettings.instance() before using it, so writes go
	 * to whatever instance the singleton returns at that moment rather than one cached in
	 * onCreate.
	 */
	private ProgramSettings programSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Fetched before any control is set up, since every initial value below is read from it.
		programSettings = ProgramSettings.instance();
	    final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
	    // The listener is attached after this call, but a Spinner also reports its selection once
	    // it is laid out. That report names the stored profile, which the listener skips, so the
	    // stored periods stay.
	    spinner.setSelection(programSettings.profile);
	    
	    // Choosing a preset profile overwrites all scan periods
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {  
			@Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				Spinner spinner = (Spinner) findViewById(R.id.spinner1);
				programSettings = ProgramSettings.instance();
				// The profile already in force keeps the periods it has.
				if (position == programSettings.profile)
					return;
				// The selection is matched by its label text, and the position argument is only
				// used above. If two entries share a label, the earlier profile wins.
				if (spinner.getSelectedItem().toString().equals(spinner.getItemAtPosition(0).toString()))
				{
					// Preset 0 is still 8000, walking 3000, driving 2000 and GPS 2000 ms. Each
					// setProgress reaches that bar's listener, registered further down, when the
					// value changes; the listener stores the same number and refreshes the label.
					// All four values fall on their bars' grids, so none of them flips the profile
					// to custom.
					programSettings.profile = 0;
				    SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);
				    sb.setMax(10000);
				    sb.setProgress(8000);
				    programSettings.wifi_int_still = 8000;
				    TextView textView = (TextView) findViewById(R.id.textView2);
				    textView.setText("Wifi scan period, still ("+programSettings.wifi_int_still+"ms)");
				    
				    SeekBar sb2 = (SeekBar) findViewById(R.id.seekBar2);
				    sb2.setMax(10000);
				    sb2.setProgress(3000);
				    programSettings.wifi_int_walk = 3000;
				    TextView textView2 = (TextView) findViewById(R.id.textView3);
				    textView2.setText("Wifi scan period, walking ("+programSettings.wifi_int_walk+"ms)");

				    SeekBar sb3 = (SeekBar) findViewById(R.id.seekBar3);
				    sb3.setMax(10000);
				    sb3.setProgress(2000);
				    programSettings.wifi_int_drive = 2000;
				    TextView textView3 = (TextView) findViewById(R.id.textView4);
				    textView3.setText("Wifi scan period, driving ("+programSettings.wifi_int_drive+"ms)");
				    
				    SeekBar sb4 = (SeekBar) findViewById(R.id.seekBar4);
				    sb4.setMax(10000);
				    sb4.setProgress(2000);
				    programSettings.gps_int = 2000;
				    TextView textView4 = (TextView) findViewById(R.id.textView5);
				    textView4.setText("GPS scan period ("+programSettings.gps_int+"ms)");
				    
				}
				else
				if (spinner.getSelectedItem().toString().equals(spinner.getItemAtPosition(1).toString()))
				{
					// Preset 1 is 5000, 2000, 1000 and 1000 ms, all multiples of 1000, so like
					// preset 0 it survives its own setProgress calls.
					programSettings.profile = 1;
				    SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);
				    sb.setMax(10000);
				    sb.setProgress(5000);
				    programSettings.wifi_int_still = 5000;
				    TextView textView = (TextView) findViewById(R.id.textView2);
				    textView.setText("Wifi scan period, still ("+programSettings.wifi_int_still+"ms)");
				    
				    SeekBar sb2 = (SeekBar) findViewById(R.id.seekBar2);
				    sb2.setMax(10000);
				    sb2.setProgress(2000);
				    programSettings.wifi_int_walk = 2000;
				    TextView textView2 = (TextView) findViewById(R.id.textView3);
				    textView2.setText("Wifi scan period, walking ("+programSettings.wifi_int_walk+"ms)");

				    SeekBar sb3 = (SeekBar) findViewById(R.id.seekBar3);
				    sb3.setMax(10000);
				    sb3.setProgress(1000);
				    programSettings.wifi_int_drive = 1000;
				    TextView textView3 = (TextView) findViewById(R.id.textView4);
				    textView3.setText("Wifi scan period, driving ("+programSettings.wifi_int_drive+"ms)");
				    
				    SeekBar sb4 = (SeekBar) findViewById(R.id.seekBar4);
				    sb4.setMax(10000);
				    sb4.setProgress(1000);
				    programSettings.gps_int = 1000;
				    TextView textView4 = (TextView) findViewById(R.id.textView5);
				    textView4.setText("GPS scan period ("+programSettings.gps_int+"ms)");
				    				    
				}
				else
				if (spinner.getSelectedItem().toString().equals(spinner.getItemAtPosition(2).toString()))
				{
					// Preset 2 has the shortest periods. Driving 300 and GPS 100 are not multiples
					// of 1000, but those two bars test against 100 (300 % 100 == 0, 100 % 100 ==
					// 0), so the preset still holds.
					programSettings.profile = 2;
				    SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);
				    sb.setMax(10000);
				    sb.setProgress(3000);
				    programSettings.wifi_int_still = 3000;
				    TextView textView = (TextView) findViewById(R.id.textView2);
				    textView.setText("Wifi scan period, still ("+programSettings.wifi_int_still+"ms)");
				    
				    SeekBar sb2 = (SeekBar) findViewById(R.id.seekBar2);
				    sb2.setMax(10000);
				    sb2.setProgress(1000);
				    programSettings.wifi_int_walk = 1000;
				    TextView textView2 = (TextView) findViewById(R.id.textView3);
				    textView2.setText("Wifi scan period, walking ("+programSettings.wifi_int_walk+"ms)");

				    SeekBar sb3 = (SeekBar) findViewById(R.id.seekBar3);
				    sb3.setMax(10000);
				    sb3.setProgress(300);
				    programSettings.wifi_int_drive = 300;
				    TextView textView3 = (TextView) findViewById(R.id.textView4);
				    textView3.setText("Wifi scan period, driving ("+programSettings.wifi_int_drive+"ms)");
				    
				    SeekBar sb4 = (SeekBar) findViewById(R.id.seekBar4);
				    sb4.setMax(10000);
				    sb4.setProgress(100);
				    programSettings.gps_int = 100;
				    TextView textView4 = (TextView) findViewById(R.id.textView5);
				    textView4.setText("GPS scan period ("+programSettings.gps_int+"ms)");
				    
				}
				else
				{
					// Any other entry is the custom profile: only the index is stored, and the
					// four bars keep whatever periods they already show.
					programSettings.profile = 3;
				}
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         
        });


	    // The bar is positioned before its listener exists, so this setProgress stores nothing.
	    // SeekBar clamps progress to 0..10000, while the label below shows the stored number as it
	    // is.
	    SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);
	    sb.setMax(10000);
	    sb.setProgress(programSettings.wifi_int_still);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	        {
				// Runs both for user drags and for setProgress calls from the profile listener;
				// either way the raw progress is stored at once, with no rounding.
				programSettings = ProgramSettings.instance();
				programSettings.wifi_int_still = progress;
				Spinner spinner = (Spinner) findViewById(R.id.spinner1);
				// A value off the preset grid switches to the custom profile
				if (programSettings.wifi_int_still % 1000 != 0)
				{
					// profile is set before setSelection, so when the spinner reports position 3
					// its listener sees the profile already in force and returns without touching
					// any period. For example, a drag to 2500 gives 2500 % 1000 = 500 and switches
					// to custom; dragging back to 3000 does not restore a preset.
					programSettings.profile = 3;
					spinner.setSelection(programSettings.profile);
				}
			    TextView textView = (TextView) findViewById(R.id.textView2);
			    textView.setText("Wifi scan period, still ("+programSettings.wifi_int_still+"ms)");
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar)
	        {
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar)
	        {
	        }
		});

	    // Set directly, because no listener fired for the initial setProgress above.
	    TextView textView = (TextView) findViewById(R.id.textView2);
	    textView.setText("Wifi scan period, still ("+programSettings.wifi_int_still+"ms)");

	    SeekBar sb2 = (SeekBar) findViewById(R.id.seekBar2);
	    sb2.setMax(10000);
	    sb2.setProgress(programSettings.wifi_int_walk);
		sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	        {
				programSettings = ProgramSettings.instance();
				programSettings.wifi_int_walk = progress;
				Spinner spinner = (Spinner) findViewById(R.id.spinner1);
				// Same 1000 ms grid as the still period: 1500 switches to custom, 2000 keeps the
				// current profile.
				if (programSettings.wifi_int_walk % 1000 != 0)
				{
					programSettings.profile = 3;
					spinner.setSelection(programSettings.profile);
				}
			    TextView textView = (TextView) findViewById(R.id.textView3);
			    textView.setText("Wifi scan period, walking ("+programSettings.wifi_int_walk+"ms)");
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar)
	        {
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar)
	        {
	        }
		});

	    TextView textView2 = (TextView) findViewById(R.id.textView3);
	    textView2.setText("Wifi scan period, walking ("+programSettings.wifi_int_walk+"ms)");

	    SeekBar sb3 = (SeekBar) findViewById(R.id.seekBar3);
	    sb3.setMax(10000);
	    sb3.setProgress(programSettings.wifi_int_drive);
		sb3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	        {
				programSettings = ProgramSettings.instance();
				programSettings.wifi_int_drive = progress;
				Spinner spinner = (Spinner) findViewById(R.id.spinner1);
				// Driving uses a finer 100 ms grid, so 2500 keeps the current profile while 2550
				// switches to custom.
				if (programSettings.wifi_int_drive % 100 != 0)
				{
					programSettings.profile = 3;
					spinner.setSelection(programSettings.profile);
				}
			    TextView textView = (TextView) findViewById(R.id.textView4);
			    textView.setText("Wifi scan period, driving ("+programSettings.wifi_int_drive+"ms)");
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar)
	        {
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar)
	        {
	        }
		});

	    TextView textView3 = (TextView) findViewById(R.id.textView4);
	    textView3.setText("Wifi scan period, driving ("+programSettings.wifi_int_drive+"ms)");
	    
	    SeekBar sb4 = (SeekBar) findViewById(R.id.seekBar4);
	    sb4.setMax(10000);
	    sb4.setProgress(programSettings.gps_int);
		sb4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	        {
				programSettings = ProgramSettings.instance();
				programSettings.gps_int = progress;
				Spinner spinner = (Spinner) findViewById(R.id.spinner1);
				// GPS shares the 100 ms grid, which lets preset 2 keep its 100 ms value.
				if (programSettings.gps_int % 100 != 0)
				{
					programSettings.profile = 3;
					spinner.setSelection(programSettings.profile);
				}
			    TextView textView = (TextView) findViewById(R.id.textView5);
			    textView.setText("GPS scan period ("+programSettings.gps_int+"ms)");
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar)
	        {
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar)
	        {
	        }
		});

	    TextView textView4 = (TextView) findViewById(R.id.textView5);
	    textView4.setText("GPS scan period ("+programSettings.gps_int+"ms)");

	    Switch sw = (Switch) findViewById(R.id.switch1); 
	    // Only the stored value 1 shows as on; any other number shows off until the user toggles
	    // the switch, which then stores 1 or 0.
	    if (programSettings.run_service == 1)
	    	sw.setChecked(true);
	    else
	    	sw.setChecked(false);
	    
	    // Attached after setChecked, so the initial state is not written back.
	    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				programSettings = ProgramSettings.instance();
				programSettings.run_service = isChecked ? 1 : 0;
	        }
	    });

	    // Same 1/0 convention as run_service: checked only when play_sound is exactly 1, and set
	    // before the listener so setup writes nothing.
	    CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
		if (programSettings.play_sound == 1)
			cb.setChecked(true);
		else
			cb.setChecked(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				programSettings = ProgramSettings.instance();
				programSettings.play_sound = isChecked ? 1 : 0;
	        }
	    });

	    CheckBox cb2 = (CheckBox) findViewById(R.id.checkBox2);
		// play_tts follows the same 1/0 pattern, independent of play_sound.
		if (programSettings.play_tts == 1)
			cb2.setChecked(true);
		else
			cb2.setChecked(false);
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				programSettings = ProgramSettings.instance();
				programSettings.play_tts = isChecked ? 1 : 0;
	        }
	    });

	    SeekBar sb5 = (SeekBar) findViewById(R.id.seekBar5);
	    // The report period runs 0 to 60 minutes and the raw progress is stored, so 0 is a value
	    // this screen can produce.
	    sb5.setMax(60);
	    sb5.setProgress(programSettings.voice_int);
		sb5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	        {
				programSettings = ProgramSettings.instance();
				programSettings.voice_int = progress;
			    TextView textView = (TextView) findViewById(R.id.textView6);
			    textView.setText("TTS report period ("+programSettings.voice_int+"min)");
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar)
	        {
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar)
	        {
	        }
		});

	    // Set here because the listener above only updates the label once the bar moves.
	    TextView textView6 = (TextView) findViewById(R.id.textView6);
	    textView6.setText("TTS report period ("+programSettings.voice_int+"min)");

	    SeekBar sb6 = (SeekBar) findViewById(R.id.seekBar6);
	    // The battery threshold runs 0 to 50 percent; a stored value above 50 shows the bar at its
	    // end, while the label shows the stored number.
	    sb6.setMax(50);
	    sb6.setProgress(programSettings.exit_battery);
		sb6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	        {
				programSettings = ProgramSettings.instance();
				programSettings.exit_battery = progress;
			    TextView textView = (TextView) findViewById(R.id.textView7);
			    textView.setText("Exit at battery ("+programSettings.exit_battery+"%)");
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar)
	        {
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar)
	        {
	        }
		});

	    TextView textView7 = (TextView) findViewById(R.id.textView7);
	    textView7.setText("Exit at battery ("+programSettings.exit_battery+"%)");

	    CheckBox wlcb = (CheckBox) findViewById(R.id.checkBox3);
		// wifilock uses the same 1/0 convention as the other check boxes.
		if (programSettings.wifilock == 1)
			wlcb.setChecked(true);
		else
			wlcb.setChecked(false);
		wlcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				programSettings = ProgramSettings.instance();
				programSettings.wifilock = isChecked ? 1 : 0;
	        }
	    });
		
	    final Spinner mapTypeSpinner = (Spinner) findViewById(R.id.spinner2);
	    // map_type is 1-based, spinner positions are 0-based
	    mapTypeSpinner.setSelection(programSettings.map_type-1);
	    
	    // Unlike the profile spinner, this listener has no early return, so the selection the
	    // spinner reports at layout writes map_type again, as the position it shows plus one.
	    mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {  
			@Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				Spinner spinner = (Spinner) findViewById(R.id.spinner2);
				programSettings = ProgramSettings.instance();
				// Matched by label text like the profile spinner: position 0 stores 1, position 1
				// stores 2, and any later entry stores 3.
				if (spinner.getSelectedItem().toString().equals(spinner.getItemAtPosition(0).toString()))
				{
					programSettings = ProgramSettings.instance();
					programSettings.map_type = 1;
				}
				else
				if (spinner.getSelectedItem().toString().equals(spinner.getItemAtPosition(1).toString()))
				{
					programSettings = ProgramSettings.instance();
					programSettings.map_type = 2;
				}
				else
				{
					programSettings = ProgramSettings.instance();
					programSettings.map_type = 3;
				}
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}         
        });

	    CheckBox cb3 = (CheckBox) findViewById(R.id.checkBox4);
		// statsfilter and the statsview box below use the same 1/0 convention, set before their
		// listeners.
		if (programSettings.statsfilter == 1)
			cb3.setChecked(true);
		else
			cb3.setChecked(false);
		cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				programSettings = ProgramSettings.instance();
				programSettings.statsfilter = isChecked ? 1 : 0;
	        }
	    });
	    
	    CheckBox cb4 = (CheckBox) findViewById(R.id.checkBox5);
		if (programSettings.statsview == 1)
			cb4.setChecked(true);
		else
			cb4.setChecked(false);
		cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				programSettings = ProgramSettings.instance();
				programSettings.statsview = isChecked ? 1 : 0;
	        }
	    });


	}
	
	 /**
	  * Every control has already written its value into the singleton as it changed. Commit runs
	  * here, before super.onStop, each time the screen leaves view, including when it is only sent
	  * to the background.
	  */
	 @Override
	 public void onStop() {
		 ProgramSettings ps = ProgramSettings.instance();
		 ps.Commit();
		 super.onStop();
	 } 

}
