/*
 * Draws a pie chart of access points grouped by SSID, with one slice per entry and each slice
 * sized by that entry's count. Each time the fragment resumes, drawChart reads the stats view and
 * filter flags from ProgramSettings and loads entries from DBManager. It loads either inside
 * latlngbounds or without bounds, optionally keeps only the entries FilterSettings accepts, and
 * then replaces the contents of the chart7 container with a new chart. The bounds are set from
 * outside and carried across recreation through the saved-state bundle.
 */
package com.obsazo.wifitrack;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class StatsFragmentSSID extends SherlockFragment {


	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private GraphicalView mChartView;
	/**
	 * Slice colours are taken from this palette in order and wrap around after all eleven are
	 * used.
	 */
	private static int[] COLORS = new int[] { Color.rgb(0,180,0), Color.rgb(0,0,200),Color.rgb(200,0,0),Color.rgb(200,200,0),Color.rgb(0,200,200), Color.rgb(200,100,50), Color.rgb(120,10,120), Color.rgb(50,100,100),
		Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160,160,160)};
	/**
	 * Filter settings shared through the singleton; they are applied only when statsfilter is 1.
	 */
	private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());
	private LatLngBounds latlngbounds;

	
	/**
	 * Must be called before the fragment resumes with statsview set to 1, because drawChart then
	 * loads by these bounds and onSaveInstanceState reads them.
	 */
	public void setLatLngBounds(LatLngBounds latlngbounds)
	{
		this.latlngbounds=latlngbounds;
	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_stats7, null);
        return v;
    }

	
	/**
	 * Rebuilds the bounds from the four doubles stored by onSaveInstanceState, so a recreated
	 * fragment can still draw the bounded view without setLatLngBounds being called again.
	 */
	public void onCreate(Bundle savedState)
	{
		if (savedState!=null)
		{
		    LatLng northeast = new LatLng(savedState.getDouble("ne_lat"), savedState.getDouble("ne_lng"));
		    LatLng southwest = new LatLng(savedState.getDouble("sw_lat"), savedState.getDouble("sw_lng"));		    
		    latlngbounds=new LatLngBounds(southwest, northeast);
		}
		super.onCreate(savedState);
	}
	
	/**
	 * Stores both corners under the keys that onCreate reads back.
	 */
	public void onSaveInstanceState (Bundle outState)
	{
		outState.putDouble("ne_lat", this.latlngbounds.northeast.latitude);
		outState.putDouble("ne_lng", this.latlngbounds.northeast.longitude);
		outState.putDouble("sw_lat", this.latlngbounds.southwest.latitude);
		outState.putDouble("sw_lng", this.latlngbounds.southwest.longitude);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onStart() {
	  super.onStart();
	}
	
		 
	/**
	 * Redraws on every resume, so the chart picks up any changes to the settings or database made
	 * while the fragment was hidden.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    drawChart();
	}
	
	
	
	private void drawChart()
	{
		DBManager database=null;
		database = DBManager.instance();
		ProgramSettings programsettings = ProgramSettings.instance();
		ArrayList<WifiAPs> APs = new ArrayList<WifiAPs>(); 
		
		// A fresh series and renderer are built on each draw so slices from an earlier draw are
		// not carried over.
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();
		mRenderer.setLabelsTextSize(18.0f);
		mRenderer.setLegendTextSize(18.0f);
		mRenderer.setShowAxes(true);
		mRenderer.setStartAngle(180.0f);
		
		
		// With the filter on, each loaded entry is copied only if checkFilter accepts it; a null
		// load then leaves an empty list and an empty chart.
		if (programsettings.statsfilter==1)
		{
			ArrayList<WifiAPs> APs1; 
			if (programsettings.statsview == 1)
				APs1 = database.loadUniqueAPs(latlngbounds);
			else
				APs1 = database.loadUniqueAPsUnbounded();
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
				APs = database.loadUniqueAPs(latlngbounds);
			else
				APs = database.loadUniqueAPsUnbounded();
		}

		
		for (int cnt=0; cnt<APs.size(); cnt++)
		{
			int count = APs.get(cnt).getcount();
    		String SSID = APs.get(cnt).getSSID();
    		// The label shows the count beside the name; an SSID "home" seen 7 times becomes "home
    		// (7)" with a slice value of 7.
    		mSeries.add(SSID+" ("+count+")", count);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            // The slice just added is at index getItemCount()-1, so the 12th slice takes COLORS[11
            // % 11], which is the first colour again.
            renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            renderer.setDisplayChartValues(true);
            renderer.setChartValuesTextSize(20.0f);
            mRenderer.addSeriesRenderer(renderer); 
		}
		
		mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);
		LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.chart7);
		// Clears any chart from an earlier resume so that charts do not stack up in the container.
		layout.removeAllViews();
		layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	
	
	
}
