/*
 * Draws a pie chart of how often each feature index occurs among stored access points whose
 * enctype is above 1. Each onResume calls drawChart, which loads points from DBManager, either
 * inside latlngbounds or all of them, and optionally passes them through filtersettings. It then
 * keeps asking getmostused for the most common feature not yet chosen whose count does not exceed
 * the previous pick. Up to ten picks become slices, followed by an Others slice, and each slice
 * gets its own renderer added in the same order. latlngbounds survives recreation through the
 * Bundle written in onSaveInstanceState and read in onCreate.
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

public class StatsFragmentFeatures extends SherlockFragment {
    private CategorySeries mSeries;
    private DefaultRenderer mRenderer;
    private GraphicalView mChartView;
    private LatLngBounds latlngbounds;
	private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());
    
    
    /**
     * Eleven colours, enough for ten picked slices plus Others; a slice's colour is its position
     * in the series modulo the array length.
     */
    private static int[] COLORS = new int[] { Color.rgb(0, 180, 0), Color.rgb(0, 0, 200), Color.rgb(200, 0, 0), Color.rgb(200,200,0), Color.rgb(0,200,200), Color.rgb(200,100,50), Color.rgb(120,10,120), Color.rgb(50,100,100), Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160,160,160) };
    
    /**
     * Bounds used by drawChart when statsview is 1; onSaveInstanceState reads their corners, so
     * they must be set before state is saved.
     */
    public void setLatLngBounds(LatLngBounds lb) {
    	latlngbounds = lb;
    }
    
    /**
     * Replaces the filter created from FilterSettings.instance; drawChart consults it only when
     * statsfilter is 1.
     */
    public void setFilterSettings(FilterSettings fs) {
    	filtersettings = fs;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats5, null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    	// Rebuilding on every resume picks up the current database contents, settings and bounds.
    	drawChart();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
	    	// Despite its name, se holds the north-east corner read from the ne_ keys;
	    	// LatLngBounds takes the south-west corner first.
	    	LatLng se = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
	    	LatLng sw = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
	    	latlngbounds = new LatLngBounds(sw, se);
	        Log.w("","Restored from settingsManufacturer" + latlngbounds.toString());
    	}
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
       	savedInstanceState.putDouble("ne_lat",latlngbounds.northeast.latitude);
       	savedInstanceState.putDouble("ne_lng",latlngbounds.northeast.longitude);
       	savedInstanceState.putDouble("sw_lat",latlngbounds.southwest.latitude);
       	savedInstanceState.putDouble("sw_lng",latlngbounds.southwest.longitude);
       	super.onSaveInstanceState(savedInstanceState);
	}
    
    
    /**
     * Returns the feature index with the highest count in APs that is not listed in last and whose
     * count is at most lessthan, or -1 if none qualifies. Because bestguess starts at -1, a
     * feature with zero matches can still be picked, and strict > keeps the lowest index on ties.
     * Example: counts 5, 9, 9, 2 with last holding 1 and lessthan 9 gives index 2.
     */
    private int getmostused(ArrayList<WifiAPs> APs,int[] last,int lessthan) {
    	DBManager database = DBManager.instance();
    	int guessed = -1;
    	int[] feats = new int[database.getFeaturesEnabled().length];
    	int bestguess = -1;
    	
    	for (int cnt=0; cnt<feats.length; cnt++)
    	{
    		int val=0;
    		for (WifiAPs AP: APs) {
    			if (AP.getfeatures() == cnt)
    				val++;
    		}
    		boolean flag=false;
    		
    		// Slots of last still at -1 never match, since cnt starts at 0.
    		for (int cnt1=0;cnt1<last.length;cnt1++) {
    			if (last[cnt1]==cnt)
    				flag=true;
    		}
    		if ((val > bestguess) && (val <= lessthan) && (flag==false)) {
    			guessed = cnt;
    			bestguess = val;
    		}
    	}
    	
		return guessed;
    }
       
    private void drawChart() 
    {
    	DBManager database = DBManager.instance();
    	int[] best = new int[database.getFeaturesEnabled().length];
    	ProgramSettings programsettings = ProgramSettings.instance();
    	
        ArrayList<WifiAPs> APs = new ArrayList<WifiAPs>();
        
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowAxes(true);
        mRenderer.setStartAngle(90);
    	
    	// statsfilter 1 copies only the points that pass filtersettings; otherwise the loaded list
    	// is used as is. statsview 1 limits loading to latlngbounds.
    	if (programsettings.statsfilter == 1) {
    		ArrayList<WifiAPs> APs1;
    		if (programsettings.statsview == 1) {
    			APs1 = database.loadAPs(latlngbounds);
    		}
    		else {
    			APs1 = database.loadAllAPs();
    		}
    		
	        if (APs1 != null) {
	        	for (WifiAPs a: APs1) {
	        		if (filtersettings.checkFilter(a) == true) {
	        			APs.add(a);
	        		}
	        	}
	        }   		
    	}
    	else {
    		if (programsettings.statsview == 1) {
    			APs = database.loadAPs(latlngbounds);
    		}
    		else {
    			APs = database.loadAllAPs();
    		}
    	}

	    
        
    	int overallcount=0;
    	// Ceiling for the first getmostused call, high enough to admit any count; later it holds
    	// the previous slice's count.
    	int bestval = 1000000000;
    	
    	// -1 marks slots not yet picked, so the exclusion list passed to getmostused starts with
    	// no real index.
    	for (int cnt=0; cnt<database.getFeaturesEnabled().length; cnt++)
    		best[cnt] = -1;
    	
    	// Percentages are relative to the APs with an enctype above 1
    	int totalcount = 0;
    	ArrayList<WifiAPs> APs1 = new ArrayList<WifiAPs>();
	    Iterator<WifiAPs> itr = APs.iterator();
	    while(itr.hasNext()) {
	    	WifiAPs ap = itr.next();
	    	if (ap.getenctype() > 1) {
	    		totalcount++;
	    		APs1.add(ap);
	    	}
	    }
	    // Returning here avoids dividing by zero below and leaves the earlier chart in the
	    // container.
	    if (totalcount==0)
	    	return;
    	
        for (int cnt=0; cnt<database.getFeaturesEnabled().length; cnt++) {
        			// Passing best and bestval makes each pick the most frequent remaining feature
        			// no more frequent than the last, so slices come out in descending order.
        			best[cnt] = getmostused(APs1,best,bestval);
        			
        			int catcount=0;
        			Iterator<WifiAPs> itr1 = APs1.iterator();
        		    while(itr1.hasNext()) {
        		    	WifiAPs ap = itr1.next();
        		    	if (ap.getfeatures() == best[cnt])
        		    		catcount++; 
        		    	// Reassigned on each element, so after the loop bestval equals this pick's
        		    	// full count and caps the next pick.
        		    	bestval = catcount;
        		    }
        		    
        		    overallcount += catcount;
        			// Percentages are shares of totalcount, e.g. 37 of 120 points gives 3700/120 =
        			// 30.8%.
        			if (catcount!=0 && best[cnt]!=-1) {
        				String str = String.format("%.1f", ((float)(catcount*100)/totalcount));
        			    mSeries.add(database.getFeatures()[best[cnt]] + " (" + str + "%)", catcount);
        			    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
        			    renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
        			    renderer.setDisplayChartValues(true);
                        renderer.setChartValuesTextSize(20);
        			    mRenderer.addSeriesRenderer(renderer);
        			}
        		    
        		    // After the tenth pick the remainder goes into Others, whose percent uses
        		    // integer division, so 20 of 120 shows 16%. With fewer than ten features the
        		    // loop ends without an Others slice.
        		    if (cnt==9) {
        		    	mSeries.add("Others (" + ((totalcount - overallcount)*100/totalcount) + "%)", totalcount - overallcount);
          		    	SimpleSeriesRenderer renderer1 = new SimpleSeriesRenderer();
            		    renderer1.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            		    renderer1.setDisplayChartValues(true);
                        renderer1.setChartValuesTextSize(20);
            		    mRenderer.addSeriesRenderer(renderer1);
        		    	break;
        		    }
                }
             
        // The finished chart replaces whatever an earlier call left in the activity's chart5
        // container.
        mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);   
        LinearLayout chart_container = (LinearLayout) getActivity().findViewById(R.id.chart5);
        chart_container.removeAllViews();
        chart_container.addView(mChartView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
