/*
 * Draws a pie chart of the manufacturer countries of stored access points, counted over every
 * loaded point. onResume calls drawChart, which loads points from DBManager, inside latlngbounds
 * or all of them, and optionally passes them through filtersettings. It then keeps asking
 * getmostused for the most common country not yet chosen whose count does not exceed the previous
 * pick. Up to ten countries become slices and an Others slice covers the rest, each with a
 * renderer added in the same order. The map bounds survive recreation through the instance-state
 * Bundle.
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

public class StatsFragmentMadeIn extends SherlockFragment {
    private CategorySeries mSeries;
    private DefaultRenderer mRenderer;
    private GraphicalView mChartView;
    private LatLngBounds latlngbounds;
	private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());
    
    /**
     * A slice's colour is its position in the series modulo the eleven entries.
     */
    private static int[] COLORS = new int[] { Color.rgb(0, 180, 0), Color.rgb(0, 0, 200), Color.rgb(200, 0, 0), Color.rgb(200,200,0), Color.rgb(0,200,200), Color.rgb(200,100,50), Color.rgb(120,10,120), Color.rgb(50,100,100), Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160,160,160) };
    
    /**
     * Bounds for the statsview 1 query; onSaveInstanceState reads them, so they must be set by
     * then.
     */
    public void setLatLngBounds(LatLngBounds lb) {
    	latlngbounds = lb;
    }
    
    /**
     * Overrides the filter from FilterSettings.instance; consulted only when statsfilter is 1.
     */
    public void setFilterSettings(FilterSettings fs) {
    	filtersettings = fs;
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_stats8, null);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
	    	// se carries the ne_ values; LatLngBounds takes the south-west corner first.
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

    @Override
    public void onStart() {
        super.onStart();
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    	// The chart is rebuilt on each resume from the current database and settings.
    	drawChart();
    }


    /**
     * Counts the APs for each country from getManufacturerCountryList and returns the one with the
     * highest count that is above zero, at most lessthan and not already in last. Strict > keeps
     * the earliest country on ties, and if nothing qualifies the initial guessed value comes back.
     * Example: counts A 4, B 7, C 7 with lessthan 7 and nothing excluded returns B.
     */
    private String getmostused(ArrayList<WifiAPs> APs,ArrayList<String> last,int lessthan) {
    	DBManager database = DBManager.instance();
    	String guessed = "";
    	String[] manufacturers = database.getManufacturerCountryList();
    	int bestguess = 0;
    	
    	for (int cnt=0; cnt<manufacturers.length; cnt++)
    	{
    		Log.w("", "Manufacturer country: " + manufacturers[cnt]);
    		int val=0;
    		for (WifiAPs AP: APs) {
    			if (AP.getmanufacturercountry().equals(manufacturers[cnt]))
    				val++;
    		}
    		// equals and contains compare string values, so a country already in best is never
    		// picked again.
    		if ((val > bestguess) && (val <= lessthan) && (last.contains(manufacturers[cnt]) == false)) {
    			guessed = manufacturers[cnt];
    			bestguess = val;
    		}
    	}
    	
		return guessed;
    }
    
    
    private void drawChart() 
    {
    	DBManager database = DBManager.instance();
    	ArrayList<String> best = new ArrayList<String>();
    	ProgramSettings programsettings = ProgramSettings.instance();
    	
        ArrayList<WifiAPs> APs = new ArrayList<WifiAPs>();
        
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(18);
        mRenderer.setShowAxes(true);
        mRenderer.setStartAngle(180);
           
    	// statsfilter 1 keeps only points that pass filtersettings; statsview 1 restricts loading
    	// to latlngbounds.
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
    	// Starts high enough to admit any count; after each pick it drops to that pick's count.
    	int bestval = 1000000000;
    	
    	// Empty data returns before any division by APs.size(), leaving the container as it was.
    	if (APs.size()==0)
    		return;
    	
        for (int cnt=0; cnt<database.getManufacturerCountryList().length; cnt++) {
        			// The newest entry of best is the current pick, and passing best back excludes
        			// every earlier pick.
        			best.add(getmostused(APs,best,bestval));
        			
        			int catcount=0;
        			Iterator<WifiAPs> itr1 = APs.iterator();
        		    while(itr1.hasNext()) {
        		    	WifiAPs ap = itr1.next();
        		    	if (ap.getmanufacturercountry().equals(best.get(best.size()-1)))
        		    		catcount++; 
        		    	// Assigned on each element, so after the loop it holds the full count of
        		    	// the current pick.
        		    	bestval = catcount;
        		    }
        		    
        		    overallcount  += catcount;
        			if (catcount!=0) {
        				// Share of all loaded points, e.g. 45 of 300 gives 4500/300 = 15.0%.
        				String str = String.format("%.1f", ((float)(catcount*100)/APs.size()));
        			    mSeries.add(best.get(best.size()-1) + " (" + str + "%)", catcount);
        			    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
        			    renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
        			    renderer.setDisplayChartValues(true);
                        renderer.setChartValuesTextSize(20);
        			    mRenderer.addSeriesRenderer(renderer);
        			}
        		    
        		    // The tenth pick closes the chart with Others, whose integer percent
        		    // truncates, e.g. 31 of 300 gives 10%. With fewer than ten countries there is
        		    // no Others slice.
        		    if (cnt==9) {
        		    	String.format("%.1f", ((float)((APs.size() - overallcount))*100/APs.size()));
        		    	mSeries.add("Others (" + ((APs.size() - overallcount)*100/APs.size()) + "%)", APs.size() - overallcount);
          		    	SimpleSeriesRenderer renderer1 = new SimpleSeriesRenderer();
            		    renderer1.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            		    renderer1.setDisplayChartValues(true);
                        renderer1.setChartValuesTextSize(20);
            		    mRenderer.addSeriesRenderer(renderer1);
        		    	break;
        		    }
                }
             
        mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);   
        // Clearing chart8 first makes repeated resumes replace the previous chart rather than
        // stack a new one.
        LinearLayout chart_container = (LinearLayout) getActivity().findViewById(R.id.chart8);
        chart_container.removeAllViews();
        chart_container.addView(mChartView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
