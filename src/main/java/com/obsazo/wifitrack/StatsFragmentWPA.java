/*
 * Draws a pie chart of WPA cipher types among the loaded access points, ranking the types by how
 * often they occur. On every resume, drawChart loads all entries or the entries within
 * latlngbounds according to ProgramSettings, optionally filters them, and counts those whose
 * enctype is above 1 to get the percentage base. It then calls getmostused repeatedly to pick
 * types in falling order of count, adding one slice per type. If a tenth round is reached, it adds
 * an "Others" slice for the remainder. The bounds survive recreation through the saved-state
 * bundle, as in the SSID chart.
 */
package com.obsazo.wifitrack;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class StatsFragmentWPA extends SherlockFragment {


	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private GraphicalView mChartView;
	private static int[] COLORS = new int[] { Color.rgb(0,180,0), Color.rgb(0,0,200),Color.rgb(200,0,0),Color.rgb(200,200,0),Color.rgb(0,200,200), Color.rgb(200,100,50), Color.rgb(120,10,120), 
				Color.rgb(50,100,100), Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160,160,160)};
	private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());
	private LatLngBounds latlngbounds;
	
	public void setLatLngBounds(LatLngBounds latlngbounds)
	{
		this.latlngbounds=latlngbounds;
		Log.w("","latlngbouds="+latlngbounds.toString());	
	}

	/**
	 * Replaces the singleton-based filter that the field initialiser set; drawChart uses whichever
	 * object was set last.
	 */
	public void setFilterSettings(FilterSettings filtersettings)
	{
		this.filtersettings=filtersettings;
	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_stats2, null);
        return v;
    }

	
	public void onCreate(Bundle savedState)
	{
		if (savedState!=null)
		{
		    LatLng northeast = new LatLng(savedState.getDouble("ne_lat"), savedState.getDouble("ne_lng"));
		    LatLng southwest = new LatLng(savedState.getDouble("sw_lat"), savedState.getDouble("sw_lng"));		    
		    latlngbounds=new LatLngBounds(southwest, northeast);
			Log.w("","Restored from settings");
		}
		super.onCreate(savedState);
	}
	
	public void onSaveInstanceState (Bundle outState)
	{
		outState.putDouble("ne_lat", this.latlngbounds.northeast.latitude);
		outState.putDouble("ne_lng", this.latlngbounds.northeast.longitude);
		outState.putDouble("sw_lat", this.latlngbounds.southwest.latitude);
		outState.putDouble("sw_lng", this.latlngbounds.southwest.longitude);
		Log.w("","Saved settings");
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onStart() {
	  super.onStart();
	}
	
		 
	@Override
	public void onResume() {
	    super.onResume();
	    drawChart();
	}
	
	
	// Most used WPA type not yet listed in last whose count is at most lessthan
	private int getmostused(ArrayList<WifiAPs> APs, int[] last, int lessthan)
	{
		DBManager database = DBManager.instance();
		// Returns -1 when every type index is already in last, or when every remaining type has a
		// count above lessthan.
		int guessed = -1;
		int[] wpas = new int[database.getWPAEnabled().length];
		int bestguess = -1;
		for (int cnt=0; cnt<wpas.length; cnt++)
		{
			int val = 0;
			Iterator<WifiAPs> i = APs.iterator();
			while (i.hasNext()) {
				WifiAPs ap=i.next();
			    if (ap.getwpatype()==cnt) val++;
			}	
			boolean flag=false;
			for (int cnt2=0; cnt2<last.length; cnt2++)
				if (last[cnt2]==cnt) flag=true;
				
			// The strict > means that on equal counts the lower index wins. Because of the <=
			// test, a type with the same count as the previous pick can still be chosen, as long
			// as it is not already listed in last.
			if (val>bestguess && val<=lessthan && !flag) 
			{
				guessed = cnt;
				bestguess = val;
			}
		}
		return guessed;
	}
	
	
	
	private void drawChart()
	{
		DBManager database=null;
		database = DBManager.instance();
		// Holds the type indices picked so far, in rank order, and is passed back into getmostused
		// so that no type is picked twice.
		int[] best = new int[database.getWPA().length];
		ProgramSettings programsettings = ProgramSettings.instance();
		ArrayList<WifiAPs> APs = new ArrayList<WifiAPs>(); 
		
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();
		mRenderer.setLabelsTextSize(18.0f);
		mRenderer.setLegendTextSize(18.0f);
		mRenderer.setShowAxes(true);
		mRenderer.setStartAngle(90.0f);
		
		
		
		if (programsettings.statsfilter==1)
		{
			ArrayList<WifiAPs> APs1; 
			if (programsettings.statsview == 1)
				APs1 = database.loadAPs(latlngbounds);
			else
				APs1 = database.loadAllAPs();
			if (APs1!=null)
			{
				for (WifiAPs dAP : APs1)
				{
					if (filtersettings.checkFilter(dAP))
						APs.add(dAP);
				}
			}
		}
		else
		{
			if (programsettings.statsview == 1)
				APs = database.loadAPs(latlngbounds);
			else
				APs = database.loadAllAPs();
		}

		
		
		
		int overallcount=0;
		int totalcount=0;
		int bestguess = -1;
		// The starting ceiling is far above any count, so the first round picks the most common
		// type with no upper limit.
		int bestval = 1000000000;

		
		// Filling with -1 makes sure that no real type index counts as already picked before the
		// first round.
		for (int cnt=0; cnt<database.getWPAEnabled().length; cnt++)
			best[cnt]=-1;
		
		Iterator<WifiAPs> i = APs.iterator();
			while (i.hasNext()) {
				WifiAPs ap=i.next();
			    // Only entries with enctype above 1 (WPA, WPA2 or both) make up the denominator
			    // for the percentages.
			    if (ap.getenctype()>1) totalcount++;
		}
		
		// With nothing to count, this returns before the chart is built, leaving whatever the
		// container already shows.
		if (totalcount==0) return;
		
		for (int cnt=0; cnt<database.getWPAEnabled().length; cnt++)
		{
			// For example, with TKIP=5, CCMP=20 and TKIP+CCMP=12 counts, the rounds pick index 1
			// (20), then 2 (12), then 0 (5), and each pick's count becomes the ceiling for the
			// next round.
			best[cnt] = getmostused(APs, best, bestval);
			bestguess = best[cnt];
			int bestval1 = 0;
			i = APs.iterator();
			while (i.hasNext()) {
				WifiAPs ap=i.next();
			    if (ap.getwpatype()==bestguess) bestval1++;
			    bestval = bestval1;
			}
			overallcount+=bestval;
			
			// A round that found nothing, or that found a type with no entries, adds no slice.
			if (bestval!=0 && best[cnt]!=-1)
			{
				// For example, 30 of 40 counted entries gives "30.0" percent of the slice label.
				String percentage = String.format("%.1f", ((float)(bestval*100)/totalcount));
				mSeries.add(database.getWPA()[best[cnt]]+" ("+percentage+"%)", bestval);
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
				renderer.setDisplayChartValues(true);
				renderer.setChartValuesTextSize(20.0f);
				mRenderer.addSeriesRenderer(renderer); 
			}
			
			// After the tenth round, the entries not yet counted form one "Others" slice whose
			// percentage is computed in integers, so 2 of 40 gives 5%.
			if (cnt==9)
			{
				mSeries.add("Others ("+((totalcount-overallcount)*100)/totalcount+"%)", (totalcount-overallcount));
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
				renderer.setDisplayChartValues(true);
				renderer.setChartValuesTextSize(20.0f);
				mRenderer.addSeriesRenderer(renderer); 
				break;
			}
		}
		

		
		mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);
		LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.chart2);
		// Clears any chart from an earlier resume before adding the new one.
		layout.removeAllViews();
		layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	

	
	
	
}
