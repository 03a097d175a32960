/*
 * Draws a pie chart of the share of access points on 2.4GHz and on 5GHz. On each resume it loads
 * points the same way as the other stats pages: inside the stored area or all of them, and
 * optionally filtered. It counts a band value of 0 as 2.4GHz and any other value as 5GHz. The
 * larger band is added as the first slice, and the smaller one only when it is not zero. The
 * stored area survives recreation through the state bundle.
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

public class StatsFragmentBand extends SherlockFragment {

    /**
     * Slices take colors by position, so the first slice is always green and the second blue.
     */
    private static int[] COLORS = new int[] { Color.rgb(0,180,0), Color.rgb(0,0,200), Color.rgb(200,0,0), Color.rgb(200,200,0), Color.rgb(0,200,200), Color.rgb(200,100,50), Color.rgb(120,10,120), Color.rgb(50,100,100), Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160,160,160) };
    private GraphicalView mChartView;
    private LatLngBounds latlngbounds;
	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
    /**
     * Starts as the shared instance. setFilterSettings can replace it.
     */
    private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());


    public void setLatLngBounds(LatLngBounds ll)
    {
        latlngbounds = ll;
        // Logs the new area each time it is set.
        Log.w("","latlngbouds="+latlngbounds.toString());
    }

    public void setFilterSettings(FilterSettings filter)
    {
        filtersettings=filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats11, null);
    }
    
 	@Override
    public void onCreate(Bundle savedInstanceState)
    {
 		// Without saved state, latlngbounds keeps whatever setLatLngBounds stored.
 		if (savedInstanceState!=null)
        {
			LatLng ne = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
			LatLng sw = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
			latlngbounds = new LatLngBounds(sw,ne);
			Log.w("","Restored from settings");        	
        }
 		super.onCreate(savedInstanceState);
    }
 	
 	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Writes the four keys that onCreate reads back after recreation.
        savedInstanceState.putDouble("ne_lat",latlngbounds.northeast.latitude);
        savedInstanceState.putDouble("ne_lng",latlngbounds.northeast.longitude);
        savedInstanceState.putDouble("sw_lat",latlngbounds.southwest.latitude);
        savedInstanceState.putDouble("sw_lng",latlngbounds.southwest.longitude);
        Log.w("","Saved settings");
        super.onSaveInstanceState(savedInstanceState);
    }


    
    @Override
   public void onStart() {
      super.onStart();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds the chart on every resume, so it follows the current data and settings.
        drawChart();
    }
    
    private void drawChart()
    {
	    DBManager database=DBManager.instance();
        int[] count = new int[database.getWPA().length];
        ProgramSettings programsettings = ProgramSettings.instance();
        ArrayList<WifiAPs> APs = new ArrayList<WifiAPs>();
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowAxes(true);
        mRenderer.setStartAngle(90f);
        
        // When statsfilter is 1, each point must pass checkFilter. When statsview is 1, only
        // points inside the stored area are loaded.
        if (programsettings.statsfilter==1)
        {
            ArrayList<WifiAPs> t_APs;
            if (programsettings.statsview==1)
                t_APs=database.loadAPs(latlngbounds);
            else
                t_APs=database.loadAllAPs();
            
            // A null result leaves the list empty, and the method then returns before drawing.
            if (t_APs!=null)
            {
                for (WifiAPs ap: t_APs)
                {
                    if (filtersettings.checkFilter(ap))
                    {
                        APs.add(ap);
                    }
                }
            }
        }
        else
        {
            if (programsettings.statsview==1)
                APs=database.loadAPs(latlngbounds);
            else
                APs=database.loadAllAPs();
        }
        
        int total=0;
        int ghz2=0;
        int ghz5=0;
        
		// The total counts every loaded AP, whatever its encryption, unlike the authentication
		// chart.
		for (WifiAPs ap: APs)
		{
			total++;
		}
		// With no points there is no share to chart.
		if (total==0)
			return;
        // Because each AP counts toward exactly one band, ghz2 + ghz5 always equals total.
        for (WifiAPs ap: APs)
        {
        	if (ap.getghz()==0)
        		ghz2++;
        	else ghz5++;
        }
        
        // The larger band goes first
        if (ghz2>ghz5)
        {
            
            // When the counts are equal, the else branch runs, so 5GHz comes first. For example, 3
            // APs on 2.4GHz and 1 on 5GHz out of 4 give 75.0% and then 25.0%.
            String mStr=String.format("%.1f", (float)(ghz2*100)/total);
        	mSeries.add("2.4GHz ("+mStr+"%)", ghz2);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            // The slice count has just gone up, so subtracting 1 gives this slice's own index.
            renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            renderer.setDisplayChartValues(true);
            renderer.setChartValuesTextSize(20);
            mRenderer.addSeriesRenderer(renderer);
            
            // A band with no APs gets no slice, so a result with only one band shows a single full
            // circle.
            if (ghz5>0)
            {
            	String mStr1=String.format("%.1f", (float)(ghz5*100)/total);
            	mSeries.add("5GHz ("+mStr1+"%)", ghz5);
            	SimpleSeriesRenderer renderer1 = new SimpleSeriesRenderer();
            	renderer1.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            	renderer1.setDisplayChartValues(true);
                renderer1.setChartValuesTextSize(20);
            	mRenderer.addSeriesRenderer(renderer1);
            }
        }
        else
        {
            // Here ghz5 is at least ghz2. Since total is above 0, this slice is never empty unless
            // every AP is on 2.4GHz, and in that case ghz2 would have been larger.
            String mStr=String.format("%.1f", (float)(ghz5*100)/total);
        	mSeries.add("5GHz ("+mStr+"%)", ghz5);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            renderer.setDisplayChartValues(true);
            renderer.setChartValuesTextSize(20);
            mRenderer.addSeriesRenderer(renderer);
            
            // Adds the 2.4GHz slice only when it has APs. With equal counts, both slices are
            // drawn.
            if (ghz2>0)
            {
            	String mStr1=String.format("%.1f", (float)(ghz2*100)/total);
            	mSeries.add("2.4GHz ("+mStr1+"%)", ghz2);
            	SimpleSeriesRenderer renderer1 = new SimpleSeriesRenderer();
            	renderer1.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            	renderer1.setDisplayChartValues(true);
                renderer1.setChartValuesTextSize(20);
            	mRenderer.addSeriesRenderer(renderer1);
            }
        }
        // Uses the application context, so the chart view is not tied to the activity's context.
        mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.chart11);

        // Clears any earlier chart, so each resume replaces the chart instead of adding another.
        layout.removeAllViews();
        layout.addView(mChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }
    

}
