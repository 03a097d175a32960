/*
 * Draws a pie chart of access points grouped by manufacturer, counted over every loaded point.
 * drawChart runs on each resume: it loads points from DBManager, inside latlngbounds or all of
 * them, optionally filtered by filtersettings. It then ranks manufacturers by calling getmostused
 * repeatedly, each call excluding earlier picks and capped by the previous count. Up to ten
 * manufacturers become slices plus an Others slice, each with a renderer added in the same order.
 * The map bounds are written to and restored from the instance-state Bundle.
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

public class StatsFragmentManufacturer extends SherlockFragment {
    private CategorySeries mSeries;
    private DefaultRenderer mRenderer;
    private GraphicalView mChartView;
    private LatLngBounds latlngbounds;
	private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());
    
    /**
     * Slices take colours by series position modulo this array's eleven entries.
     */
    private static int[] COLORS = new int[] { Color.rgb(0, 180, 0), Color.rgb(0, 0, 200), Color.rgb(200, 0, 0), Color.rgb(200,200,0), Color.rgb(0,200,200), Color.rgb(200,100,50), Color.rgb(120,10,120), Color.rgb(50,100,100), Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160,160,160) };
    
    /**
     * Used for the statsview 1 query and saved in onSaveInstanceState, which needs them to be set.
     */
    public void setLatLngBounds(LatLngBounds lb) {
    	latlngbounds = lb;
    }
    
    /**
     * Takes the place of the default filter; drawChart uses it only when statsfilter is 1.
     */
    public void setFilterSettings(FilterSettings fs) {
    	filtersettings = fs;
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_stats3, null);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
	    	// The ne_ keys feed se, which becomes the north-east argument after sw.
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
    	// Redrawing here means each return to the fragment reflects the current data and settings.
    	drawChart();
    }


    /**
     * Returns the name from getManufacturerList with the most matching APs, provided its count is
     * above zero, no more than lessthan, and it is not already in last; otherwise the initial
     * guessed value. The earliest name wins ties because the comparison is strict. Example: counts
     * A 12, B 3, C 12 with lessthan 10 returns B.
     */
    private String getmostused(ArrayList<WifiAPs> APs,ArrayList<String> last,int lessthan) {
    	DBManager database = DBManager.instance();
    	String guessed = "";
    	String[] manufacturers = database.getManufacturerList();
    	int bestguess = 0;
    	
    	for (int cnt=0; cnt<manufacturers.length; cnt++)
    	{
    		int val=0;
    		for (WifiAPs AP: APs) {
    			if (AP.getmanufacturer().equals(manufacturers[cnt]))
    				val++;
    		}
    		// Exclusion goes by string value through contains, so each name can be picked only
    		// once per chart.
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
           
    	// With statsfilter 1 only points accepted by filtersettings are kept; statsview 1 loads
    	// within latlngbounds instead of everything.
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
    	// Large enough that the first pick is uncapped; it then tracks each pick's count.
    	int bestval = 1000000000;
    	
    	// No points means no chart and no division by zero; the old chart stays in place.
    	if (APs.size()==0)
    		return;
    	
        // The iteration count follows getManufacturersEnabled while candidates come from
        // getManufacturerList; the break at cnt 9 caps the picks at ten.
        for (int cnt=0; cnt<database.getManufacturersEnabled().length; cnt++) {
        			best.add(getmostused(APs,best,bestval));
        			
        			int catcount=0;
        			Iterator<WifiAPs> itr1 = APs.iterator();
        		    while(itr1.hasNext()) {
        		    	WifiAPs ap = itr1.next();
        		    	if (ap.getmanufacturer().equals(best.get(best.size()-1)))
        		    		catcount++; 
        		    	// Overwritten per element, so once the loop ends it equals the current
        		    	// pick's total.
        		    	bestval = catcount;
        		    }
        		    
        		    overallcount  += catcount;
        			if (catcount!=0) {
        				// Percent of all loaded points, e.g. 12 of 80 gives 1200/80 = 15.0%.
        				String str = String.format("%.1f", ((float)(catcount*100)/APs.size()));
        			    mSeries.add(best.get(best.size()-1) + " (" + str + "%)", catcount);
        			    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
        			    renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
        			    renderer.setDisplayChartValues(true);
                        renderer.setChartValuesTextSize(20);
        			    mRenderer.addSeriesRenderer(renderer);
        			}
        		    
        		    // At the tenth pick everything unranked becomes Others, with a truncated
        		    // integer percent, e.g. 7 of 80 shows 8%.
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
        // The container is emptied before adding, so only the newest chart is shown.
        LinearLayout chart_container = (LinearLayout) getActivity().findViewById(R.id.chart3);
        chart_container.removeAllViews();
        chart_container.addView(mChartView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
