/*
 * Draws a pie chart of how encrypted access points are split across authentication types. On every
 * resume it loads points, either inside the stored area or all of them, and can pass them through
 * the filter settings. It then asks getmostused again and again for the largest type not yet
 * shown, so the slices come out largest first. After the tenth pick it adds an Others slice for
 * whatever remains. The area survives recreation through the state bundle, using the same keys as
 * the hosting activity.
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

public class StatsFragmentAuth extends SherlockFragment {

    /**
     * Each slice takes its color by position, and the colors repeat after eleven slices.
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
    }

    public void setFilterSettings(FilterSettings filter)
    {
        filtersettings=filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats6, null);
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
    
    
 	@Override
    public void onCreate(Bundle savedInstanceState)
    {
 		// Without saved state, latlngbounds keeps whatever setLatLngBounds stored.
 		if (savedInstanceState!=null)
        {
			LatLng ne = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
			LatLng sw = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
			latlngbounds = new LatLngBounds(sw,ne);
			Log.w("","Restored from settingsManufacturer"+latlngbounds.toString());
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
        super.onSaveInstanceState(savedInstanceState);    	
    }
    
    // Returns the auth type with the most encrypted APs, not above lessthan and not already in last
    private int getmostused(ArrayList<WifiAPs> APs,int last[],int lessthan)
    {
	    DBManager database=DBManager.instance();
        int result=-1;
        int max=-1;
        // Its length sets how many auth indices are scanned, starting at 0.
        int[] aps_with_auth=new int[database.getAuthEnabled().length];
        
        for (int i=0;i<aps_with_auth.length;i++)
        {
            int count=0;
            for (WifiAPs ap: APs)
            {
                // Only APs whose encryption type is above 1 are counted, the same rule drawChart
                // uses for its total.
                if (ap.getauth()==i && ap.getenctype()>1)
                    count++;
            }
            boolean found=false;
            // Types already picked are skipped. The -1 fill values never match an index, because i
            // starts at 0.
            for (int j=0;j<last.length;j++)
            {
            	if (last[j]==i)
            	{
            		found=true;
            	}
            }
            
            // The strict > keeps the lowest index when counts tie. If every type is excluded or
            // over the cap, the result stays -1.
            if (count>max && count<=lessthan && !found)
            {
                result=i;
                max=count;
            }           
        }
        return result;
    }

    
    private void drawChart()
    {
	    DBManager database=DBManager.instance();
        // Holds the picked auth indices in slice order. It is filled with -1 first, so the first
        // call to getmostused excludes nothing.
        int[] last = new int[database.getAuthEnabled().length];
        ProgramSettings programsettings = ProgramSettings.instance();
        ArrayList<WifiAPs> APs = new ArrayList<WifiAPs>();
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();

        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowAxes(true);
        mRenderer.setStartAngle(90f);
        
        // When statsfilter is 1, each point is passed through checkFilter. When statsview is 1,
        // only points inside the stored area are loaded.
        if (programsettings.statsfilter==1)
        {
            ArrayList<WifiAPs> t_APs;
            if (programsettings.statsview==1)
                t_APs=database.loadAPs(latlngbounds);
            else
                t_APs=database.loadAllAPs();
            
            // A null result leaves the list empty, so no chart is drawn.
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
        
    	int overall=0;
    	// Limit for the first pick, high enough to allow any count.
    	int maxap=1000000000;
    	
        for (int i=0;i<database.getAuthEnabled().length;i++)
        	last[i]=-1;
        	
    	int total=0;
		for (WifiAPs ap: APs)
		{
			// The percentage base counts only APs whose encryption type is above 1.
			if (ap.getenctype()>1)
				total++;
		}
		
		// With no such APs the method returns without touching the layout.
		if (total!=0)
		{
	    	for (int i=0;i<database.getAuthEnabled().length;i++)
	    	{
				last[i]=getmostused(APs,last,maxap);
				int count=0;
				for (WifiAPs ap: APs)
				{
					if (ap.getauth()==last[i] && ap.getenctype()>1) count++;
					// After this loop, maxap equals this slice's count, so the next pick cannot be
					// larger. For counts 5, 3 and 3, the picks come out as 5, then the first 3,
					// then the other 3.
					maxap=count;
				}
				overall+=count;
				// A -1 pick or a count of 0 adds no slice, but it still uses up one turn of i.
				if (count!=0 && last[i]!=-1)
	        	{
	        			// Float division keeps one decimal place, so 3 out of 8 gives 37.5%.
	        			String mStr=String.format("%.1f", (float)(count*100)/total);
	                    mSeries.add(database.getAuth()[last[i]]+ " ("+mStr+"%)", count);
	                    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
	                    renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
	                    renderer.setDisplayChartValues(true);
	                    renderer.setChartValuesTextSize(20);
	                    mRenderer.addSeriesRenderer(renderer);
	    	    }
	            // After the tenth pick, the rest goes into Others and the loop ends, even when
	            // that remainder is 0. Its percentage uses integer division, so 1 out of 8 shows
	            // 12%.
	            if (i==9)
	            {
	                mSeries.add("Others ("+(total-overall)*100/total + "%)", total-overall);
	                SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
	                renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
	                renderer.setDisplayChartValues(true);
	                renderer.setChartValuesTextSize(20);
	                mRenderer.addSeriesRenderer(renderer);
	            	break;
	            }
	        }
	        // Uses the application context, so the chart view is not tied to the activity's
	        // context.
	        mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);

    	    LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.chart6);
            // Clears any earlier chart, so each resume replaces the chart instead of adding
            // another.
            layout.removeAllViews();
            layout.addView(mChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}		
   }
}
