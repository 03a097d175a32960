/*
 * Shows a pie chart of how stored access points spread over 5 GHz channels, redrawn each time the
 * fragment resumes. drawChart loads points inside latlngbounds or all points, depending on
 * ProgramSettings.statsview, and may keep only those passing filtersettings. It then calls
 * getmostused repeatedly to pick channels by descending AP count, mapping channel numbers to
 * indices through fchannels. Each pick becomes a slice, and after ten passes any remainder becomes
 * Others. The map bounds survive recreation through onSaveInstanceState and onCreate.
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
import java.util.Arrays;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class StatsFragmentChannels5 extends SherlockFragment {
	private DefaultRenderer mRenderer;
	private GraphicalView mChartView;
	private LatLngBounds latlngbounds;
    /**
     * Eleven slice colours; slice n gets COLORS[n % 11], so ten channels plus Others never repeat
     * a colour.
     */
    private static int[] COLORS = new int[] { Color.rgb(0,180, 0), Color.rgb(0,0,200), Color.rgb(200,0,0), Color.rgb(200,200,0), Color.rgb(0,200,200),  Color.rgb(200,100,50), Color.rgb(120,10,120), Color.rgb(50,100,100), Color.rgb(150,100,100), Color.rgb(150,150,30), Color.rgb(160, 160, 160) };
	/**
	 * Default filter, replaceable through setFilterSettings; used only when statsfilter is 1.
	 */
	private FilterSettings filtersettings = FilterSettings.instance(DBManager.instance());
	private CategorySeries mSeries;
	/**
	 * 5 GHz channel numbers whose positions serve as channel indices here and in getChannels5();
	 * 36 is index 1 and 165 is index 26, while an unlisted channel gives -1 and is never counted.
	 */
	private Integer [] fchannels = new Integer[] {34,36,38,40,42,44,46,48,52,56,64,100,104,108,112,116,120,124,128,132,136,140,149,153,157,161,165};

	public void setLatLngBounds (LatLngBounds _latlngbounds) {
		latlngbounds = _latlngbounds; 
	}
	
	public void setFilterSettings (FilterSettings fs) {
		filtersettings = fs;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 {
	  View rootView = inflater.inflate(R.layout.fragment_stats10, null);
	  return rootView;
 }

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
		// Redraws on every resume; the chart container is looked up through the activity, so the
		// inflated view must be attached by then.
		drawChart();
	}

    public void onCreate (Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads back the keys that onSaveInstanceState writes.
			LatLng ne = new LatLng(savedInstanceState.getDouble("ne_lat"), savedInstanceState.getDouble("ne_lng"));
	        LatLng sw = new LatLng(savedInstanceState.getDouble("sw_lat"), savedInstanceState.getDouble("sw_lng"));
			latlngbounds = new LatLngBounds (sw, ne); 
			Log.w ("", "Restored from settingsManufacturer" + latlngbounds.toString());
		}
		super.onCreate(savedInstanceState);
    }

	public void onSaveInstanceState (Bundle savedInstanceState) {
		// latlngbounds must already be set or restored, since its corners are read directly.
		savedInstanceState.putDouble("ne_lat", latlngbounds.northeast.latitude);
		savedInstanceState.putDouble("ne_lng", latlngbounds.northeast.longitude);
		savedInstanceState.putDouble("sw_lat", latlngbounds.southwest.latitude);
		savedInstanceState.putDouble("sw_lng", latlngbounds.southwest.longitude);
		super.onSaveInstanceState(savedInstanceState);		
	}
	
	// Index of the most used 5 GHz channel not picked yet, with at most mustbelower APs
	private int getmostused (ArrayList<WifiAPs> scanresult, int [] conditions, int mustbelower) {
		DBManager database = DBManager.instance();
		int max = -1;
		// Only the length matters: it limits which fchannels positions are scanned.
		int [] counts = new int[database.getChannels5Enabled().length];
		int cnt =0;
		int maxcount = -1;
		
		for (cnt = 0; cnt < counts.length; cnt++) {
			int chandefcount = 0;
			for (WifiAPs scanResult : scanresult) 
			{ 
				// Only APs with getghz() 1 count toward a 5 GHz index.
				if (scanResult.getghz() != 1) continue;
				if (Arrays.asList(fchannels).indexOf(scanResult.getchannel()) == cnt) { 
					chandefcount++;
				}
			}
			
			// Skip channels that were already picked
			boolean processed = false;
			// Earlier picks sit in conditions; unfilled slots are -2000 and match no index.
			for (int i = 0; i < conditions.length; i++) {
				if (conditions[i] == cnt) {
					processed = true;
				}
			}
			// Strict > keeps the lower index on ties, e.g. channels 36 and 44 with 3 APs each
			// return index 1. Returns -1 once every index has been picked.
			if (chandefcount > maxcount && chandefcount <= mustbelower && processed == false) {
				max = cnt;
				maxcount = chandefcount;
			}
		} 
		return max;
	}

	
		private void drawChart() {
			DBManager database = DBManager.instance();
			// Stores the index picked on each pass and is also the exclusion list for getmostused.
			int [] best = new int[database.getChannels5Enabled().length];
			ProgramSettings programsettings = ProgramSettings.instance();
			ArrayList<WifiAPs> scanresult = new ArrayList<WifiAPs>();

			mSeries = new CategorySeries("");
			mRenderer = new DefaultRenderer();
			
			mRenderer.setLabelsTextSize(18);
			mRenderer.setLegendTextSize(18);
			mRenderer.setShowAxes(true);
			mRenderer.setStartAngle(90);
			

			// With statsfilter 1 only APs passing filtersettings are kept; a null load returns and
			// leaves the old chart shown.
			if (programsettings.statsfilter == 1) {
				ArrayList<WifiAPs> tmp;
				
				if (programsettings.statsview == 1) {
					tmp = database.loadAPs(latlngbounds);
				}
				else
				{
					tmp = database.loadAllAPs();
				}
				
				if (tmp == null) return;
				for (WifiAPs AP : tmp) {
					if (filtersettings.checkFilter(AP)) scanresult.add(AP);
				}
			}
			else {
				if (programsettings.statsview == 1) scanresult = database.loadAPs(latlngbounds); 
				else scanresult = database.loadAllAPs();
			}
			int cnt = 0;
			int totalcount = 0;
			// No cap on the first pick; each pass lowers it to that pass's count so later picks
			// cannot exceed it.
			int bestval = 1000000000;
			int overallcount =0;
			
			for (cnt=0; cnt < database.getChannels5Enabled().length; cnt++) best[cnt] = -2000;
			// The base counts only 5 GHz APs, so percentages are shares of the 5 GHz points, and
			// having none returns without drawing.
			for (WifiAPs scanResult : scanresult) { if (scanResult.getghz() == 1) totalcount++; } 
			if (totalcount == 0) return;
			
			for (cnt=0; cnt < database.getChannels5Enabled().length; cnt++) {
				int catcount =0;
				best[cnt] = getmostused (scanresult, best, bestval);

				for (WifiAPs scanResult : scanresult) { 
					if (scanResult.getghz() !=1) continue;
					if (Arrays.asList(fchannels).indexOf(scanResult.getchannel()) == best[cnt]) { 
						catcount++;
					} 
					// Assigned on each iteration, so after the loop it equals this pass's
					// catcount.
					bestval = catcount;
				}
				
				overallcount += catcount;

				
				if (catcount != 0 && best[cnt] != -1) {
					// One decimal, e.g. 4 of 12 APs gives 33.3%.
					String percentage = String.format("%.1f", ((float)(catcount * 100) / (float)totalcount));
					// The label comes from getChannels5() at the picked index, with the AP count
					// as the slice value.
					mSeries.add(database.getChannels5()[best[cnt]] + " (" + percentage + "%)",catcount);
					SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
					renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
					renderer.setDisplayChartValues(true);
					renderer.setChartValuesTextSize(20);
					mRenderer.addSeriesRenderer(renderer);
				}
				if (cnt == 9) {
					// Others appears only if APs remain after ten picks, using a truncated integer
					// percent: 5 of 12 left gives 41%. With fewer than ten enabled indices the
					// loop ends before this point.
					if (overallcount != totalcount) {
						mSeries.add("Others (" + (((totalcount - overallcount) * 100) / totalcount) + "%)", totalcount - overallcount);
						SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
						renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
						renderer.setDisplayChartValues(true);
						renderer.setChartValuesTextSize(20);
						mRenderer.addSeriesRenderer(renderer);
					}
					break;
				}
			}
			
			// The new chart replaces the contents of R.id.chart10.
			mChartView = ChartFactory.getPieChartView(getActivity().getApplicationContext(), mSeries, mRenderer);
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.chart10);
			layout.removeAllViews();
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
}
