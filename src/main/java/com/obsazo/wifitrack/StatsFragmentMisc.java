/*
 * Shows a table of summary statistics for a set of Wi-Fi access points: how many there are, how
 * many per square kilometre of the current map bounds, an average security score out of 10, and an
 * estimated power draw and yearly running cost. Each time the fragment resumes, onResume loads the
 * points from DBManager, either inside the bounds or all of them depending on ProgramSettings, and
 * keeps only those passing FilterSettings when filtering is on. It then writes label and value
 * pairs into TextViews looked up in the host activity. The bounds must be given through
 * setLatLngBounds or restored in onCreate before onResume runs; onSaveInstanceState and onCreate
 * share four bundle keys for its corners.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class StatsFragmentMisc extends SherlockFragment
{
	/**
	 * Area the statistics cover; the density row reads its corners, so it must be set before
	 * onResume.
	 */
	private LatLngBounds latlngbounds;
	private FilterSettings filtersettings;
	
	public StatsFragmentMisc()
	{
		// Used only when statsfilter is 1; it comes from the shared FilterSettings instance
		// because this class offers no setter for it.
		filtersettings = FilterSettings.instance(DBManager.instance());
	}
	
	public void setLatLngBounds(LatLngBounds pos)
	{
		latlngbounds = pos;
	}
	
	/**
	 * Scores each network from 0 to 10 by starting at 10 and scaling down for its encryption type,
	 * WPA type, auth value and features value, then returns the mean; for example enctype 3,
	 * wpatype 0, auth 0 and features 0 gives 10 x 0.9 x 0.8 x 0.8 x 0.4 = 2.304.
	 */
	private float rateSecurity(ArrayList <WifiAPs> APs)
	{
		float secrate = 0;
		int aps =0;
		
		for(WifiAPs AP:APs)
		{
			// Each factor below can only lower the score, so it stays within 0..10; an enctype
			// outside 0..3 keeps the full 10 at this step, and enctype 0 pins it to 0 whatever
			// follows.
			float security = 10;
			if (AP.getenctype() == 0)
			{				
				security = 0;
			}
			else if (AP.getenctype() == 1)
			{
				security /= 3;
			}
			else if (AP.getenctype() == 2)
			{
				security = security * 8 / 10;
			}
			else if (AP.getenctype() == 3)
			{
				security = security * 9 / 10;
			}
			
			// wpatype 0 scales by 0.8 and 2 by 0.9; any other value leaves the score unchanged.
			if (AP.getwpatype() == 0) 
				security = security * 8 / 10;			
			else if (AP.getwpatype() == 2) 
				security = security * 9 / 10;
			
			if (AP.getauth() == 0)
			{
				security = security * 8 / 10;
			}
			
			// Dividing by 2.5 is a factor of 0.4, the largest single cut after enctype 0 and 1
			// (enctype 1 alone gives 10 / 3, about 3.33).
			if (AP.getfeatures() == 0)
				security /= 2.5;
			
			// Networks with enctype 0 add 0 to the sum and count in the divisor like every other.
			secrate += security;
			aps++;
		}
					
		// With no networks there is nothing to average, and the rating is 0.
		return aps == 0 ? 0 : secrate/aps;
	}
	
	/**
	 * Great-circle distance in kilometres between two points by the haversine formula, with a mean
	 * Earth radius of 6371 km.
	 */
	private double calcDistance(LatLng from_pos, LatLng to_pos)
	{
		double rad = 6371;
		double dlat = to_pos.latitude - from_pos.latitude;
		dlat = Math.toRadians(dlat);
		
		double dlon = to_pos.longitude - from_pos.longitude;
		dlon = Math.toRadians(dlon);
		
        double a = Math.sin(dlat/2) * Math.sin(dlat/2) +
                        Math.sin(dlon/2) * Math.sin(dlon/2) * Math.cos(Math.toRadians(from_pos.latitude)) * Math.cos(Math.toRadians(to_pos.latitude));
        
        // c is the central angle in radians, so times the radius gives km; a 1 degree latitude
        // step along one meridian gives c of about 0.01745 and about 111.19 km.
        double c = 2 * Math.asin(Math.sqrt(a));
        return rad * c;		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.fragment_statsmisc, null);
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    public void onResume()
    {
        ProgramSettings programsettings = ProgramSettings.instance();
    	ArrayList <WifiAPs> APs = new ArrayList <WifiAPs> ();
    	
    	super.onResume();
      	DBManager database = DBManager.instance();
   	
      	// With statsfilter 1 a new list is built from only the points checkFilter accepts, and a
      	// null load leaves it empty; otherwise the loaded list is used as it stands.
      	if (programsettings.statsfilter == 1)
      	{
      		ArrayList<WifiAPs> loadedAPs;
          	// statsview 1 limits the load to points inside latlngbounds; any other value loads
          	// every stored point.
          	if (programsettings.statsview == 1)
          		loadedAPs = database.loadAPs(latlngbounds);
          	else
          		loadedAPs = database.loadAllAPs();
          	if (loadedAPs != null)
          		for(WifiAPs AP : loadedAPs)
          		{
          			if (filtersettings.checkFilter(AP))
          				APs.add(AP);
          		}
      	}
      	else
      	{
          	if (programsettings.statsview == 1)
          		APs = database.loadAPs(latlngbounds);
          	else
          		APs = database.loadAllAPs();
      	}
		
      	{
      		TextView title1 = (TextView)getActivity().findViewById(R.id.textView121);
      		title1.setTextSize(18);
      		title1.setText("");
      		TextView title3 = (TextView)getActivity().findViewById(R.id.textView122);
      		title3.setTextSize(18);
      		title3.setText("");
      	}
      	
        {
        	TextView title1 = (TextView)getActivity().findViewById(R.id.textView121);
        	title1.setTextSize(18);
        	title1.setText("Total Networks");
        	TextView title3 = (TextView)getActivity().findViewById(R.id.textView122);
        	title3.setTextSize(18);
        	title3.setText(""+APs.size());
        }
        {
        	TextView title = (TextView)getActivity().findViewById(R.id.textView131);
        	title.setTextSize(18);
        	title.setText("Networks / sq.km");
        	// North-south extent, measured along the eastern edge from the southern to the
        	// northern latitude.
        	LatLng heightFrom = new LatLng(latlngbounds.southwest.latitude, latlngbounds.northeast.longitude);
        	LatLng heightTo = latlngbounds.northeast;
        	double height = calcDistance(heightFrom, heightTo);
        	
        	// East-west extent, measured along the southern edge from the eastern to the western
        	// longitude.
        	LatLng widthFrom = new LatLng(latlngbounds.southwest.latitude, latlngbounds.northeast.longitude);
        	LatLng widthTo = latlngbounds.southwest;
        	double width = calcDistance(widthFrom, widthTo);
        	
        	double sqkm = height * width;
        	// For bounds of 0.01 by 0.01 degrees near the equator, each side is about 1.112 km,
        	// the area about 1.236 sq km, and 50 points give about 40.45; a zero-area box makes
        	// this Infinity, or NaN when there are also no points.
        	double npsqkm = APs.size() / sqkm;
        	Log.w("","height=" + height + " width=" + width + " sqkm=" + sqkm + " npsqkm=" + npsqkm);
        	String str = String.format("%.2f", npsqkm);
        	TextView label = (TextView)getActivity().findViewById(R.id.textView132);
        	label.setTextSize(18);
        	label.setText(str);
        }
        {
        	TextView title5 = (TextView)getActivity().findViewById(R.id.textView141);
        	title5.setTextSize(18);
        	title5.setText("");
        	TextView title6 = (TextView)getActivity().findViewById(R.id.textView142);
        	title6.setTextSize(18);
        	title6.setText("");
        }
        {
        	TextView title7 = (TextView)getActivity().findViewById(R.id.textView151);
        	title7.setTextSize(18);
        	title7.setText("Security rating");
        	TextView title8 = (TextView)getActivity().findViewById(R.id.textView152);
        	title8.setTextSize(18);
        	title8.setTextSize(18);
        	// Colour bands by score: above 7 green, above 4.5 yellow, above 2.4 orange, otherwise
        	// red; a score of exactly 4.5 falls into the orange band because each test is strict.
        	if (rateSecurity(APs) > 7)
        		title8.setTextColor(0xFF00CC00);
        	else if (rateSecurity(APs) > 4.5)
        		title8.setTextColor(0xFFCCCC00);
        	else if (rateSecurity(APs) > 2.4)
        		title8.setTextColor(0xFFCC8833);
        	else
        		title8.setTextColor(0xFFCC0000);
        	// rateSecurity walks the whole list on each call, so this row can pass over it up to
        	// four times; the text reads like 5.76/10.00.
        	String str = String.format("%.2f", rateSecurity(APs));
        	str += "/10.00";
        	title8.setText(str);
        }
        {
        	TextView title9 = (TextView)getActivity().findViewById(R.id.textView161);
        	title9.setTextSize(18);
        	title9.setText("");
        	TextView title10 = (TextView)getActivity().findViewById(R.id.textView162);
        	title10.setTextSize(18);
        	title10.setText("");
        }
        {
        	// Watts per router, also used in the next row; 3 points give 19.5, shown as 19 W
        	// because the cast truncates.
        	double cost = 6.5;
        	TextView title11 = (TextView)getActivity().findViewById(R.id.textView171);
        	title11.setTextSize(18);
        	title11.setText("Power consumption*");
        	TextView title12 = (TextView)getActivity().findViewById(R.id.textView172);
        	title12.setTextSize(18);
        	String str = (int)(APs.size()*cost) + " Watt" ;
        	title12.setText(str);
        }
        {
        	double cost = 6.5;
        	double perwatt_dollar = 0.15;
        	double hours_per_day = 24;
        	double days_per_year = 365;
        	TextView title13 = (TextView)getActivity().findViewById(R.id.textView181);
        	title13.setTextSize(18);
        	title13.setText("Running costs per year*");
        	TextView title14 = (TextView)getActivity().findViewById(R.id.textView182);
        	title14.setTextSize(18);
        	// Yearly kWh times price: each point costs 6.5 x 0.15 x 24 x 365 / 1000 = 8.541, so 10
        	// points show 85.41.
        	String str = String.format("%.2f", (float) (APs.size()*cost*perwatt_dollar*hours_per_day*days_per_year/1000.0));
        	str += " $/year" ;
        	title14.setText(str);
        }
        {
        	TextView title15 = (TextView)getActivity().findViewById(R.id.textView191);
        	title15.setTextSize(18);
        	title15.setText("");
        	TextView title16 = (TextView)getActivity().findViewById(R.id.textView192);
        	title16.setTextSize(18);
        	title16.setText("");
        }
        {
        	TextView title1 = (TextView)getActivity().findViewById(R.id.textView1001);
        	title1.setTextSize(13);
        	// The footnote repeats the 6.5 W and 0.15 per kWh constants, so it must be edited
        	// together with them.
        	title1.setText("*Assuming 6.5W per router, 0.15$ per KWh");
        	TextView title3 = (TextView)getActivity().findViewById(R.id.textView1002);
        	title3.setTextSize(13);
        	title3.setText("");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Rebuilds the bounds from the four corners saved in onSaveInstanceState; LatLngBounds
    	// takes the southwest corner first.
    	if (savedInstanceState != null)
    	{
    		LatLng ne_latlng = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
    		LatLng sw_latlng = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
    		latlngbounds = new LatLngBounds(sw_latlng,ne_latlng);
    		Log.w("","Restored from settingsManufacturer" + latlngbounds.toString());
    	}
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * Stores the corners under the keys onCreate reads back; latlngbounds must already be set when
     * this runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putDouble("ne_lat", latlngbounds.northeast.latitude);
        outState.putDouble("ne_lng", latlngbounds.northeast.longitude);
        outState.putDouble("sw_lat", latlngbounds.southwest.latitude);
        outState.putDouble("sw_lng", latlngbounds.southwest.longitude);
        super.onSaveInstanceState(outState);
    }
    
}
