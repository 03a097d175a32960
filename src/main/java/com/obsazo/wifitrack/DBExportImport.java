/*
 * Moves stored Wi-Fi access points between the DBManager database and JSON-shaped .wft text files
 * in a wifitrack folder on external storage. exportAll and exportView each ask for confirmation,
 * then on a worker thread write a header object (zeroed bounds, count, timestamp) followed by an
 * "aps" array with one record per point. importFile reads such a file back on a worker thread and
 * saves each record. It does not parse the file as a whole: it relies on exactly where the writers
 * put line breaks, so the writers and the reader must change together. Progress updates from the
 * workers are posted through a Handler created on the calling thread.
 */
package com.obsazo.wifitrack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class DBExportImport {

	/**
	 * Shared instance, created lazily by instance() without locking.
	 */
	private static DBExportImport sInstance = null;
	/**
	 * Static and assigned only in instance(), on every call; the export click handlers read it to
	 * load points.
	 */
	private static DBManager database;
	
	/**
	 * Creates the shared object on the first call and refreshes the static database reference from
	 * DBManager.instance() on every call.
	 */
	public static DBExportImport instance() {
		if (sInstance == null) {
			sInstance = new DBExportImport();
		}
		database = DBManager.instance();
		return sInstance;
	}
	
	/**
	 * Reads a file in the layout written by exportAll or exportView and saves each record through
	 * DBManager.saveAPService. The dialog and Handler are created here, on the calling thread, so
	 * the progress Runnables posted by the worker run on that thread; filename is opened as a path
	 * exactly as given.
	 */
	@SuppressWarnings("deprecation")
	public void importFile(Context context, final String filename) {
		final String innerfilename = filename;
		final ProgressDialog progressbar = new ProgressDialog(context);
		final Handler progressBarHandler = new Handler();
		Toast.makeText(context, "Loading "+filename, Toast.LENGTH_SHORT).show();
		progressbar.setCancelable(true);     
		progressbar.setMessage("Importing...");      
		progressbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressbar.setProgress(0);         
		// The real maximum is set from the header's count once the worker has parsed the header.
		progressbar.setMax(1);
		progressbar.show();
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	Log.w("", "Start importing "+innerfilename);
		    	FileInputStream in = null;
		    	BufferedReader bufferedReader;
		    	boolean headerend;

	            try {
		    		in = new FileInputStream(innerfilename);
		    		InputStreamReader inputStreamReader = new InputStreamReader(in);
			    	bufferedReader = new BufferedReader(inputStreamReader);
			    	StringBuilder sb = new StringBuilder();
			    	JSONObject headjson;
	            	Log.w("", "In Try");

			    	String receiveString;
	    	    	headerend = false;
			        // Keeps header lines up to the one containing "aps", which is not kept;
			        // "\"aa\":0}" is appended instead to close the object, because the timestamp
			        // line before it ends with a comma. For example, the text becomes
			        // {"exportType" : "global", ... "timestamp" : 5,"aa":0}. After the "aps" line
			        // one more line is read before the break; in the writers' layout that is the
			        // blank line before the first record's "{".
			        while ( (receiveString = bufferedReader.readLine()) != null ) {
			        	if (headerend == false) {
				        	if (receiveString.contains("\"aps\"") == false) sb.append(receiveString);
				        	else {
				        		headerend = true;
				        		sb.append("\"aa\":0}");
				        	}
			        	}
			        	else break;
			        }
		    		headjson = new JSONObject(sb.toString());
		    		// The header's count bounds the record loop below; a header that is not valid
		    		// JSON, or has no count, ends the worker in the catch.
		    		progressbar.setMax(headjson.getInt("count"));
	            	Log.w("", "max: "+headjson.getInt("count"));

			    }
	            catch (Exception e) {
	            	e.printStackTrace();
	            	if (in != null) try { in.close(); } catch (IOException f) {}
	            	return;
	            }
			    int counter=0;

		        // One pass per record, until count records are read or one fails to parse.
		        while (counter < progressbar.getMax()) {         
	            	try {
	            		StringBuilder sb = new StringBuilder();
	            		headerend = false;
	            		// The first record's "{" line has not been read yet and is appended by the
	            		// loop below. For later records that line was read and dropped by the
	            		// previous pass, so the brace is supplied here.
	            		if (counter>0) sb.append("{ ");

		    	        String receiveString;
				        // Gathers lines until one starting with "}", which only the record's closing
				        // line does: a "}" inside a name stays in its field. The following line is
				        // then read and dropped, which is how the next record's "{" line gets
				        // consumed.
				        while ( (receiveString = bufferedReader.readLine()) != null ) {
				        	if (headerend == false) {
					        	if (receiveString.startsWith("}") == false) sb.append(receiveString + " ");
					        	else {
					        		headerend = true;
					        		sb.append(" }\n");
					        	}
				        	}
				        	else break;
				        }
				        
				        Log.w("", "SB="+sb.toString());
	            		// A missing field or malformed text throws to the outer catch, which stops
	            		// the import at this record, leaving counter below count.
	            		JSONObject apjson = new JSONObject(sb.toString());
	            		WifiAPs AP = new WifiAPs();
			
						/* Create appropriate AP objects and add them */
						AP.setSSID(apjson.getString("ssid"));
						AP.setBSSID(apjson.getString("bssid"));
						AP.setmanufacturer(apjson.getString("manufacturer"));
						AP.setmanufacturercountry(apjson.getString("manufacturercountry"));
						AP.setlevel(apjson.getInt("level"));
						double lat = apjson.getDouble("lat");
						double lng = apjson.getDouble("long");
						LatLng latlng = new LatLng(lat,lng);
						AP.setcoord(latlng);
						AP.setenctype(apjson.getInt("enctype"));
						AP.setwpatype(apjson.getInt("wpatype"));
						AP.setmode(apjson.getInt("mode"));
						AP.setfeatures(apjson.getInt("features"));
						AP.setchannel(apjson.getInt("channel"));
						AP.setauth(apjson.getInt("auth"));
						AP.setghz(apjson.getInt("ghz"));
						AP.setfirstseen(apjson.getLong("firstseen"));
						AP.setlastseen(apjson.getLong("lastseen"));
						// Counted before saving, so a record that fails in saveAPService still
						// advances progress and the import continues with the next record.
						counter++;
						DBManager database = DBManager.instance();
						try {
							database.saveAPService(AP);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
	            		
	            	}
	            	catch (Exception e) { 
	                	e.printStackTrace();
	                	break;
	            	}

			    try {
			        Thread.sleep(1);
			    } catch (InterruptedException e) {
			    	e.printStackTrace();
			    } 	

			    // Copied to a final local for the posted Runnable, which runs later on the
			    // Handler's thread.
			    final int outstatus = counter;
			    progressBarHandler.post(new Runnable() {
			        public void run() {
			        	progressbar.setProgress(outstatus);
			        }
			    });
	        } 
		    try { bufferedReader.close(); } catch (IOException e) {}
		    // The dialog is closed, after a 2 second pause, only when all count records were read
		    // and there was at least one; with a count of 0 the loop never runs and this branch is
		    // skipped.
		    if (counter >= progressbar.getMax() && counter>=1) {
		    	try {
			        Thread.sleep(2000);
			    } catch (InterruptedException e) {
			        e.printStackTrace();
			    }
		    	progressbar.dismiss(); 
		    }
		  }
		}).start();		
	}
	
	/**
	 * Shows an export error and closes its dialog, both on the thread that made the dialog: the
	 * export's worker thread has no looper for a Toast.
	 */
	private static void showError(Handler handler, final Context context, final ProgressDialog progressbar, final String message) {
		handler.post(new Runnable() {
			public void run() {
				progressbar.dismiss();
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks for confirmation, then writes every stored point to wifitrack/wifitrack_all_<date>.wft
	 * under the external storage directory.
	 */
	public void exportAll(final Context context) {
		//Export all APs
		final Context innercontext = context;
		// Seconds since the epoch; the header stores it as is, and the file name uses it
		// multiplied back to milliseconds.
		final long timestamp = System.currentTimeMillis()/1000;
		
        // Minute resolution, so two exports in the same minute get the same file name, and
        // FileOutputStream then overwrites the earlier file.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
		final String date = formatter.format(new Date(timestamp*1000));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Data export");
		builder.setMessage("Data will be saved as wifitrack/wifitrack_all_"+date+".wft on SD card");
		builder.setCancelable(true);		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});          
		builder.setPositiveButton("Export", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			final ProgressDialog progressbar = new ProgressDialog(innercontext);
			progressbar.setCancelable(true);     
			progressbar.setMessage("Exporting...");      
			progressbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressbar.setProgress(0);         
			// Loaded in the click handler on the UI thread, before the worker starts; its size is
			// both the progress maximum and the header's count.
			final ArrayList<WifiAPs> WAPs = database.loadAllAPs();
			progressbar.setMax(WAPs.size());
			progressbar.show();
			// Created on the UI thread, so progress and error Runnables posted by the worker run
			// there.
			final Handler progressBarHandler = new Handler();
	        
	        new Thread(new Runnable() {
			    @Override
			    public void run() {
				    	
		            FileOutputStream fout = null;
		            OutputStreamWriter outwriter;
		            try
		            {

		            	/* Create new local files */
			    		File mydir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wifitrack/" );
			    		// If the folder cannot be created, opening the file below throws, and the
			    		// catch reports the error.
			    		mydir.mkdirs();
			    		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wifitrack/wifitrack_all_" + date + ".wft");
			    		file.createNewFile();
			    		fout = new FileOutputStream(file);

			    		outwriter = new OutputStreamWriter(fout);
			    		/* Export file header */
			    		outwriter.append("{\n");
			    		outwriter.append("\"exportType\" : \"global\",\n");
			    		outwriter.append("\"ne_lat\" : 0,\n");
			    		outwriter.append("\"ne_long\" : 0,\n");
			    		outwriter.append("\"sw_lat\" : 0,\n");
			    		outwriter.append("\"sw_long\" : 0,\n");
			    		outwriter.append("\"count\" : " + WAPs.size() + ",\n");
			    		outwriter.append("\"timestamp\" : " + timestamp + ",\n");
			    		outwriter.append("\"aps\" : [\n");
			        }
		            catch (Exception e) {
		            	if (fout != null) try { fout.close(); } catch (IOException f) {}
		            	showError(progressBarHandler, innercontext, progressbar, e.getMessage());
		            	return;
		            }
			        
			        int counter = 0;
			        while (counter < WAPs.size()) {         
			        	try {
				    		// Each record after the first starts with ",\n{\n" following the
				    		// previous "}", so every record but the last ends on a line "}," and
				    		// the last ends on "}". importFile looks for lines starting with "}"
				    		// and then drops the next line, which is the following "{" or the "]".
				    		if (counter == 0) outwriter.append("\n{\n");
				    		else outwriter.append(",\n{\n");
				    		// Backslashes are doubled before quotes are escaped, so the
				    		// backslashes added for quotes are not doubled again: a"b\ becomes
				    		// a\"b\\.
				    		outwriter.append("\"ssid\" : \""+WAPs.get(counter).getSSID().replace("\\", "\\\\").replace("\"", "\\\"")+"\",\n");
				    		outwriter.append("\"bssid\" : \""+WAPs.get(counter).getBSSID()+"\",\n");
				    		outwriter.append("\"level\" : "+WAPs.get(counter).getlevel()+",\n");
				    		outwriter.append("\"lat\" : "+WAPs.get(counter).getcoord().latitude+",\n");
				    		outwriter.append("\"long\" : "+WAPs.get(counter).getcoord().longitude+",\n");
				    		outwriter.append("\"enctype\" : "+WAPs.get(counter).getenctype()+",\n");
				    		outwriter.append("\"wpatype\" : "+WAPs.get(counter).getwpatype()+",\n");
				    		outwriter.append("\"mode\" : "+WAPs.get(counter).getmode()+",\n");
				    		outwriter.append("\"features\" : "+WAPs.get(counter).getfeatures()+",\n");
				    		outwriter.append("\"channel\" : "+WAPs.get(counter).getchannel()+",\n");
				    		outwriter.append("\"auth\" : "+WAPs.get(counter).getauth()+",\n");
				    		outwriter.append("\"firstseen\" : "+WAPs.get(counter).getfirstseen()+",\n");
				    		outwriter.append("\"lastseen\" : "+WAPs.get(counter).getlastseen()+" ,\n");
				    		outwriter.append("\"ghz\" : "+WAPs.get(counter).getghz()+",\n");
				    		// Always 0; importFile does not read this field.
				    		outwriter.append("\"type\" : "+0+",\n");
				    		outwriter.append("\"manufacturer\" : \""+WAPs.get(counter).getmanufacturer()+"\",\n");
				    		// The last field has no trailing comma, since importFile writes the
				    		// closing " }" itself when it reaches this record's "}" line.
				    		outwriter.append("\"manufacturercountry\" : \""+WAPs.get(counter).getmanufacturercountry()+"\" \n");
				    		outwriter.append("}");
				    		counter++;
			        	}
			        	catch (IOException e) {
			        		showError(progressBarHandler, innercontext, progressbar, e.getMessage());
			        		try {
			        			// On a write error the file is closed without its closing "]}".
			        			// The counter then stays below the size, so no footer is written.
			        			fout.close();
			        			outwriter.close();
			        		}
			        		catch (Exception f) {}
			        		break;
			        	}

			    		try {
					        Thread.sleep(1);
					    } catch (InterruptedException e) {
					        e.printStackTrace();
					    } 	

					    final int outstatus = counter;
					    progressBarHandler.post(new Runnable() {
					        public void run() {
					        	progressbar.setProgress(outstatus);
					        }
					    });
			        } 
			        // Reached only when every record was written. The writer is closed before the
			        // stream, so text the writer still buffers is flushed into the file.
			        if (counter >=WAPs.size()) {
			        	try {
			        		outwriter.append("\n]\n}"); 
				    		outwriter.close();
				    		fout.close();
							} catch (IOException e) {
								showError(progressBarHandler, innercontext, progressbar, e.getMessage());
								return;
							}
						    	
			        	try {
					        Thread.sleep(2000);
					    } catch (InterruptedException e) {
					        e.printStackTrace();
					    }
				    	progressbar.dismiss();    
			        }
			      } 
			    }).start();    
			
			}
		});   
		
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Works like exportAll but writes only the points DBManager.loadAPs returns for the given
	 * bounds. The header fields, record layout and file name pattern are the same, so importFile
	 * reads the file the same way.
	 */
	public void exportView(final Context context, final LatLngBounds latlngbounds) {
		//And here we export all visible
		final Context innercontext = context;
		final long timestamp = System.currentTimeMillis()/1000;
		final LatLngBounds innerlatlngbounds = latlngbounds;
		
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
		final String date = formatter.format(new Date(timestamp*1000));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Data export");
		builder.setMessage("Data will be saved as wifitrack/wifitrack_all_"+date+".wft on SD card");
		builder.setCancelable(true);		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});          
		builder.setPositiveButton("Export", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			final ProgressDialog progressbar = new ProgressDialog(innercontext);
			progressbar.setCancelable(true);     
			progressbar.setMessage("Exporting...");      
			progressbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressbar.setProgress(0);         
			// Points within the bounds, loaded on the UI thread; the header's count is this list's
			// size.
			final ArrayList<WifiAPs> WAPs = database.loadAPs(innerlatlngbounds);
			progressbar.setMax(WAPs.size());
			progressbar.show();
			final Handler progressBarHandler = new Handler();
	        
	        new Thread(new Runnable() {
			    @Override
			    public void run() {
			    	// Size taken once; both the write loop and the footer check compare against
			    	// it.
			    	int wcount = WAPs.size();
		            FileOutputStream fout = null;
		            OutputStreamWriter outwriter;
		            try
		            {
			    		// Creates the wifitrack directory if needed, as exportAll does.
			    		new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wifitrack/").mkdirs();
			    		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wifitrack/wifitrack_all_" + date + ".wft");
			    		file.createNewFile();
			    		fout = new FileOutputStream(file);

			    		outwriter = new OutputStreamWriter(fout);

			    		/* Export file header */
			    		outwriter.append("{\n");
			    		outwriter.append("\"exportType\" : \"global\",\n");
			    		outwriter.append("\"ne_lat\" : 0,\n");
			    		outwriter.append("\"ne_long\" : 0,\n");
			    		outwriter.append("\"sw_lat\" : 0,\n");
			    		outwriter.append("\"sw_long\" : 0,\n");
			    		outwriter.append("\"count\" : " + WAPs.size() + ",\n");
			    		outwriter.append("\"timestamp\" : " + timestamp + ",\n");
			    		outwriter.append("\"aps\" : [\n");
			        }
		            catch (Exception e) {
		            	if (fout != null) try { fout.close(); } catch (IOException f) {}
						showError(progressBarHandler, innercontext, progressbar, e.getMessage());
						return;
					}
			        
			        int counter = 0;
			        while (counter <wcount) {         
			        	try {
				    		if (counter == 0) outwriter.append("\n{\n");
				    		else outwriter.append(",\n{\n");
				    		outwriter.append("\"ssid\" : \""+WAPs.get(counter).getSSID().replace("\\", "\\\\").replace("\"", "\\\"")+"\",\n");
				    		outwriter.append("\"bssid\" : \""+WAPs.get(counter).getBSSID()+"\",\n");
				    		outwriter.append("\"level\" : "+WAPs.get(counter).getlevel()+",\n");
				    		outwriter.append("\"lat\" : "+WAPs.get(counter).getcoord().latitude+",\n");
				    		outwriter.append("\"long\" : "+WAPs.get(counter).getcoord().longitude+",\n");
				    		outwriter.append("\"enctype\" : "+WAPs.get(counter).getenctype()+",\n");
				    		outwriter.append("\"wpatype\" : "+WAPs.get(counter).getwpatype()+",\n");
				    		outwriter.append("\"mode\" : "+WAPs.get(counter).getmode()+",\n");
				    		outwriter.append("\"features\" : "+WAPs.get(counter).getfeatures()+",\n");
				    		outwriter.append("\"channel\" : "+WAPs.get(counter).getchannel()+",\n");
				    		outwriter.append("\"auth\" : "+WAPs.get(counter).getauth()+",\n");
				    		outwriter.append("\"firstseen\" : "+WAPs.get(counter).getfirstseen()+",\n");
				    		outwriter.append("\"lastseen\" : "+WAPs.get(counter).getlastseen()+" ,\n");
				    		outwriter.append("\"ghz\" : "+WAPs.get(counter).getghz()+",\n");
				    		outwriter.append("\"type\" : "+0+",\n");
				    		outwriter.append("\"manufacturer\" : \""+WAPs.get(counter).getmanufacturer()+"\",\n");
				    		outwriter.append("\"manufacturercountry\" : \""+WAPs.get(counter).getmanufacturercountry()+"\" \n");
				    		outwriter.append("}");
				    		counter++;
			        	}
			        	catch (IOException e) {
							showError(progressBarHandler, innercontext, progressbar, e.getMessage());
			        		try {
			        			fout.close();
			        			outwriter.close();
			        		}
			        		catch (Exception f) {}
			        		break;
			        	}

			    		try {
					        Thread.sleep(1);
					    } catch (InterruptedException e) {
					        e.printStackTrace();
					    } 	

					    final int outstatus = counter;
					    progressBarHandler.post(new Runnable() {
					        public void run() {
					        	progressbar.setProgress(outstatus);
					        }
					    });
			        } 
			        if (counter >=wcount) {
			        	try {
			        		outwriter.append("\n]\n}"); 
				    		outwriter.close();
				    		fout.close();
							} catch (IOException e) {
								showError(progressBarHandler, innercontext, progressbar, e.getMessage());
								return;
							}
						    	
			        	try {
					        Thread.sleep(2000);
					    } catch (InterruptedException e) {
					        e.printStackTrace();
					    }
				    	progressbar.dismiss();    
			        }
			      } 
			    }).start();    
			
			}
		});   
		
	    AlertDialog alert = builder.create();
	    alert.show();		
	}
	
}
