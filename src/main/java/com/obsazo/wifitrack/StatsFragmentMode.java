/*
 * Draws a pie chart of the share of access points whose mode is 0 (labelled Ad-Hoc) against all
 * others (labelled Infrastructure). Bounds and filter come from the pager adapter's setters; the
 * constructor supplies the shared FilterSettings by default. On each resume, drawChart loads
 * points the same way as the other statistics pages: inside the bounds or all of them, optionally
 * filtered. It then builds a new series and renderer, and replaces the contents of the chart12
 * layout with a new chart view. The bounds round-trip through the saved instance state under four
 * corner keys.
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class StatsFragmentMode extends SherlockFragment
{
	/**
	 * Chart view, series and renderer are replaced on every drawChart call, so nothing carries
	 * over between resumes.
	 */
	private GraphicalView  mChartView;
	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private LatLngBounds latlngbounds;
	private FilterSettings filtersettings;
	
	/**
	 * Slice colours are picked by slice index modulo the array length; with at most two slices
	 * only the first two entries are used here.
	 */
	private static int[] COLORS = new int[]{
		Color.rgb(0, 180, 0),
		Color.rgb(0, 0, 200),
		Color.rgb(200, 0, 0),
		Color.rgb(200, 200, 0),
		Color.rgb(0, 200, 200),
		Color.rgb(200, 100, 50),
		Color.rgb(120, 10, 120),
		Color.rgb(50, 100, 100),
		Color.rgb(150, 100, 100),
		Color.rgb(150, 150, 30),
		Color.rgb(160, 160, 160)
	};

	public StatsFragmentMode()
	{
		filtersettings = FilterSettings.instance(DBManager.instance());
	}
	
	public void setLatLngBounds(LatLngBounds pos)
	{
		latlngbounds = pos;
		// pos must be non-null, since toString is called on it for the log line.
		Log.w("","latlngbouds=" + latlngbounds.toString());
	}
	
	/**
	 * Replaces the default filter set in the constructor; the pager adapter calls this right after
	 * construction.
	 */
	public void setFilterSettings(FilterSettings fs)
	{
		filtersettings = fs;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.fragment_stats12, null);
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Reads back the corners written by onSaveInstanceState, southwest first as LatLngBounds
    	// requires.
    	if (savedInstanceState != null)
    	{
    		LatLng ne_latlng = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
    		LatLng sw_latlng = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
    		latlngbounds = new LatLngBounds(sw_latlng,ne_latlng);
    		Log.w("","Restored from settings");
    	}
    	super.onCreate(savedInstanceState);
    }
    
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
        Log.w("","Saved settings");
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
	   	// Rebuilding on each resume makes the chart follow the current settings, filter and
	   	// database contents.
	   	drawChart();	
    }
    
    private void drawChart()
    {
    	DBManager database = DBManager.instance();
     	int wpaCounts[] = new int[database.getWPA().length];
    	ProgramSettings programsettings = ProgramSettings.instance();
    	ArrayList <WifiAPs> APs = new ArrayList <WifiAPs> ();
    	ArrayList <WifiAPs> loadedAPs;
    	
    	// New series and renderer objects, so slices from a previous draw are not added again.
    	mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();
        
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowAxes(true);
        mRenderer.setStartAngle(90);
        
      	// Same source choice as the other pages: statsview 1 loads only points inside
      	// latlngbounds, and statsfilter 1 keeps only points checkFilter accepts.
      	if (programsettings.statsfilter == 1)
      	{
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
        
        String[] modes = new String[] {
                "Ad-Hoc","Infrastructure"
              };
        
        int adhoc=0;
        int infra=0;
        int totalcount=0;
        
        // totalcount equals the list size; when it is 0, the method returns before chart12 is
        // touched, so the layout keeps whatever it already held.
        for(WifiAPs ap:APs)
        	totalcount++;
        // With no points there is no share to chart.
        if (totalcount==0)
        	return;
        
        for(WifiAPs AP:APs)
        {
           	// Only mode 0 counts as ad-hoc; every other mode value is counted as infrastructure.
           	if (AP.getmode() == 0)
           		adhoc++;
           	else
           		infra++;
    	}
        
        // The larger group is added first, so it gets colour index 0; a tie goes to
        // Infrastructure. A zero-count group gets no slice. Example: 3 ad-hoc and 7 others give
        // Infrastructure (70.0%) first, then Ad-Hoc (30.0%).
        if (adhoc > infra)
        {
        	String str = String.format("%.1f", (adhoc*100.0f/totalcount));
        	mSeries.add(modes[0] + " (" +str + "%)", adhoc);
	        SimpleSeriesRenderer firstRenderer = new SimpleSeriesRenderer();
	        // getItemCount() - 1 is the index of the slice just added, so the first slice takes
	        // COLORS[0] and the second COLORS[1].
	        firstRenderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
	        firstRenderer.setDisplayChartValues(true);
	        firstRenderer.setChartValuesTextSize(20);
	        mRenderer.addSeriesRenderer(firstRenderer);
          	if (infra > 0)
          	{
                str = String.format("%.1f", (infra*100.0f/totalcount));
                mSeries.add(modes[1] + " (" +str + "%)", infra);
    	        SimpleSeriesRenderer secondRenderer = new SimpleSeriesRenderer();
    	        secondRenderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
    	        secondRenderer.setDisplayChartValues(true);
    	        secondRenderer.setChartValuesTextSize(20);
    	        mRenderer.addSeriesRenderer(secondRenderer);		
          	}        
        }
        else
        {
        	String str = String.format("%.1f", (infra*100.0f/totalcount));
        	mSeries.add(modes[1] + " (" +str + "%)", infra);
	        SimpleSeriesRenderer firstRenderer = new SimpleSeriesRenderer();
	        firstRenderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
	        firstRenderer.setDisplayChartValues(true);
	        firstRenderer.setChartValuesTextSize(20);
	        mRenderer.addSeriesRenderer(firstRenderer);
	       	if (adhoc > 0)
          	{
	            str = String.format("%.1f", (adhoc*100.0f/totalcount));
	            mSeries.add(modes[0] + " (" +str + "%)", adhoc);
		        SimpleSeriesRenderer secondRenderer = new SimpleSeriesRenderer();
		        secondRenderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
		        secondRenderer.setDisplayChartValues(true);
		        secondRenderer.setChartValuesTextSize(20);
		        mRenderer.addSeriesRenderer(secondRenderer);		
          	}        
        }
        // The chart is built on the application context, and the removeAllViews call leaves only
        // this new view in chart12.
        mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);

        LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.chart12);
        layout.removeAllViews();
        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
    }
}
