/*
 * Runs a foreground service that logs nearby Wi-Fi access points against the GPS position. Startup
 * takes an optional Wi-Fi lock, starts scanning and asks for location updates. It also starts a
 * thread that speaks the distance travelled and the new-network count, and posts a repeating
 * handler task that merges scan results into the APs list and the database. onLocationChanged sets
 * the shared state the task reads: global_location, the distance total and speedmode, which picks
 * the delay before the next scan. Clearing serviceactive in onDestroy stops both loops, and a low
 * battery level stops the service.
 */
package com.obsazo.wifitrack;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BGService extends Service implements TextToSpeech.OnInitListener,LocationListener {
    private ArrayList<WifiAPs> APs;
    private LocationManager locationManager;
    private String provider;
    private static final String TAG = "BGService";
    private Location global_location;
    private WifiManager wifi;
    private ProgramSettings programsettings;
    private TextToSpeech tts;
    /**
     * Counts location fixes; every 100th fix saves the whole list.
     */
    private int locationchanges=0;
    /**
     * 0 means still, 1 walking and 2 driving, set from the measured speed in onLocationChanged.
     */
    private int speedmode=0;
    private LatLng lastpos = null;
    /**
     * Volatile because the speech thread reads it while the main thread clears it.
     */
    private volatile boolean serviceactive = true;
    private String speechText;
    private DBManager database;
    /**
     * Number of access points added since the service started; it is spoken and never reset.
     */
    private int newaps;
    /**
     * Total distance travelled, in meters, summed from consecutive fixes.
     */
    private double distance = 0;
    /**
     * Battery percentage from the last broadcast, or -1 when the broadcast lacked level data.
     */
    private int batterylevel=100;

    protected WifiManager.WifiLock wl = null;

    @Override
    public void onInit(int status) {
        // Language failures are only logged; later speak calls still go ahead.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.v(TAG, "Language is not available.");
            }
        } else {
            // Initialization failed.
            Log.v(TAG, "Could not initialize TextToSpeech.");
        }
    }

    private void ttsPlay(String text)
    {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onCreate() {
        tts = new TextToSpeech(this, this);
        tts.setSpeechRate((float) 1.0);
        Log.w("","In service,starting...");
        super.onCreate();
        serviceMainThread();
    }

    /**
     * Registers a receiver that removes itself on its first delivery. onReceive runs later on the
     * main thread, so the check that follows this call in the scan task sees a level from an
     * earlier delivery.
     */
    private void batteryLevel() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes each receiver react once; the exception is swallowed
                // if it is already gone.
                try {
                    context.unregisterReceiver(this);
                }
                catch (Exception e)
                {

                }
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                if (rawlevel >= 0 && scale > 0) {
                    // Scales to a percentage; for example, raw 45 on scale 50 gives 90.
                    level = (rawlevel * 100) / scale;
                }
                // Missing data stores -1, which is at or below any non-negative exit threshold and
                // so stops the service.
                batterylevel = level;
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }


    private void serviceMainThread()
    {
        APs = new ArrayList<WifiAPs>();
        database = DBManager.instance();
        programsettings = ProgramSettings.instance();
        Criteria criteria = new Criteria();
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The lock keeps the Wi-Fi radio active; onDestroy releases it under the same setting.
        if (programsettings.wifilock==1)
        {
            wl = wifi.createWifiLock("wifilock");
            wl.acquire();
        }
        wifi.startScan();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        provider = locationManager.getBestProvider(criteria, true);
        // With every provider turned off, the best of them all is asked; its fixes start
        // arriving once it is turned on.
        if (provider == null)
            provider = locationManager.getBestProvider(criteria, false);
        // Without location updates global_location stays null, and the scan task then skips every
        // result.
        if (programsettings.scanning)
            locationManager.requestLocationUpdates(provider, programsettings.gps_int,0, this);
        Runnable tts_task = new Runnable()
        {
            @Override
            public void run() {
                // The thread ends at once when speech is off or the interval is 0.
                if (programsettings.play_tts==0 || programsettings.voice_int==0)
                    return;
                while (serviceactive)
                {
                    Log.w("","TTS interval: "+(programsettings.voice_int*60000)+" ms");
                    // voice_int is given in minutes; for example, 5 gives 300000 ms. Clearing
                    // serviceactive ends the loop when the current sleep ends, before it speaks.
                    SystemClock.sleep(programsettings.voice_int*60000);
                    // The engine is shut down once the service is gone.
                    if (!serviceactive)
                        break;
                    int idistance = (int) distance;
                    speechText = "";
                    // Example: 12345.6 m truncates to 12345 and is read as "12 kilometers"; 4200 m
                    // is read as "4200 meters".
                    if (distance > 5000)
                        speechText+="Travelled: "+(idistance/1000)+ " kilometers. ";
                    else
                        speechText+="Travelled: "+idistance+ " meters. ";
                    speechText+=newaps+ " networks detected";
                    ttsPlay(speechText);
                }
            }
        };
        // Runs on its own thread because the loop sleeps for minutes at a time.
        Thread thread = new Thread(tts_task);
        thread.start();
        // Created in onCreate on the main thread, so the scan task runs on the main looper.
        final Handler mHandler = new Handler();

        // Create runnable for posting
        final Runnable mUpdateUITimerTask = new Runnable() {
            public void run() {
                int state = wifi.getWifiState();

                // When inactive the task does not repost itself, which ends the chain.
                if (serviceactive)
                {
                if (programsettings.scanning && state==WifiManager.WIFI_STATE_ENABLED && global_location!=null)
                {
                    List<ScanResult> results = wifi.getScanResults();
                    if (results!=null)
                    for (final ScanResult result : results) {
                        boolean found=false;
                        for (WifiAPs AP : APs)
                        {
                            // An entry matches only when both BSSID and SSID agree.
                            if (AP.getBSSID().equals(result.BSSID.toString()) && AP.getSSID().equals(result.SSID.toString()))
                            {
                                int level;
                                found = true;
                                level = AP.getlevel();
                                // Levels are negative dBm. When a reading is weaker than the
                                // stored best, the estimate moves toward the current fix by
                                // 3/(100-|best|). For example, a best of -40 moves it 5% of the
                                // way.
                                if (level > result.level)
                                {
                                    LatLng apcoord;
                                    apcoord = AP.getcoord();
                                    LatLng newapcoord = new LatLng(apcoord.latitude+3.0*(global_location.getLatitude()-apcoord.latitude)/(100-Math.abs(AP.getlevel())),apcoord.longitude+3.0*(global_location.getLongitude()-apcoord.longitude)/(100-Math.abs(AP.getlevel())));
                                    AP.setcoord(newapcoord);
                                }
                                // Keeps the strongest level seen.
                                if (result.level > AP.getlevel())
                                    AP.setlevel(result.level);
                                AP.setlastseen();
                                AP.setcapabilities(result.capabilities);
                                AP.setchannel(result.frequency);
                                DBManager db = DBManager.instance();
                                db.saveAP(AP);
                                Log.w("","Already found "+AP.getSSID());
                            }
                        }
                        // A network counts as new only if unmatched, stronger than -75 dBm, and
                        // has a non-empty SSID and BSSID.
                        if (global_location != null && found==false && result.level>-75 && result.SSID!=null && result.BSSID!=null && !result.SSID.equals("") && !result.BSSID.equals(""))
                        {
                            WifiAPs newAP = new WifiAPs();
                            newAP.setSSID(result.SSID.toString());
                            newAP.setBSSID(result.BSSID.toString());
                            newAP.setchannel(result.frequency);
                            newAP.setlevel(result.level);
                            newAP.setmanufacturer(database.getManufacturerString(result.BSSID));
                            newAP.setmanufacturercountry(database.getManufacturerCountryString(newAP.getmanufacturer()));
                            newAP.setcapabilities(result.capabilities);
                            newAP.setlastseen();
                            newAP.setfirstseen();
                            Log.w("","Channel: "+newAP.getchannel());
                            // Adds random jitter that shrinks for weak signals: the offset is up
                            // to ±0.5/((100-|level|)*100+1000) degrees, so -50 dBm gives ±1/12000
                            // degree.
                            LatLng latlng = new LatLng(global_location.getLatitude()+(0.5-Math.random())/((100-Math.abs(result.level))*100+1000),global_location.getLongitude()+(0.5-Math.random())/((100-Math.abs(result.level))*100+1000));
                            // Marker options carry the position that saveAP and saveAPs store.
                            newAP.setmarkeropts(new MarkerOptions());
                            newAP.setcoord(latlng);
                            DBManager db = DBManager.instance();
                            db.saveAPService(newAP);
                            APs.add(newAP);
                            Log.w("","Adding "+newAP.getSSID());
                            newaps++;
                            if (programsettings.play_sound==1)
                            {
                                MediaPlayer mp = MediaPlayer.create(ApplicationContextProvider.getContext(), R.raw.beep);
                                // Each beep's player is let go once it has played.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                        }
                    }
                    // Requests the next scan so fresh results are ready at the next tick.
                    wifi.startScan();
                }
                batteryLevel();
                if (batterylevel<=programsettings.exit_battery)
                {
                    Log.w("","Stopping service..."+batterylevel+" "+programsettings.exit_battery);
                    BGService.this.stopSelf();
                }
                // Re-run again
                switch (speedmode) {
                    case 0:
                        mHandler.postDelayed(this, programsettings.wifi_int_still);
                        break;
                    case 1:
                        mHandler.postDelayed(this, programsettings.wifi_int_walk);
                        break;
                    case 2:
                        mHandler.postDelayed(this, programsettings.wifi_int_drive);
                        break;
                    default:
                        break;
                }
                }
            }
        };

        // The notification cannot be cleared, and tapping it brings MainActivity to the front
        // without stacking a new copy.
        Notification note = new Notification(R.drawable.ic_launcher,"Scanning wifi networks in the background", System.currentTimeMillis());
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        note.setLatestEventInfo(this, "WiFi Track","Scan service enabled",pi);
        note.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1337, note);


        // The first tick always waits the driving interval, whatever the speed.
        mHandler.postDelayed(mUpdateUITimerTask, programsettings.wifi_int_drive);
    }

    public void clearAPs() {
        for(WifiAPs AP : APs)
        {
        }
        APs = null;
        APs = new ArrayList<WifiAPs>();
    }

    /**
     * Haversine distance in meters; for example, 0.001 degree of latitude gives about 111 m.
     */
    private double calcDistance(LatLng from_pos, LatLng to_pos)
    {
        double earthRadius = 6371; //kilometers
        double dLat = to_pos.latitude-from_pos.latitude;
        dLat = Math.toRadians(dLat);
        double dLng = to_pos.longitude - from_pos.longitude;
        dLng = Math.toRadians(dLng);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.sin(dLng/2) * Math.sin(dLng/2) *
                        Math.cos(Math.toRadians(from_pos.latitude)) * Math.cos(Math.toRadians(to_pos.latitude));
        double c = 2 * Math.asin(Math.sqrt(a));
        double dist = earthRadius * c;
        return dist*1000.0;
    }

    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        LatLng latLng = new LatLng(lat, lng);
        if (lastpos != null)
        {
            distance+=calcDistance(lastpos,latLng);
            // Speed is meters per gps_int seconds, which assumes fixes arrive one interval apart.
            // Up to 0.5 m/s is still, up to 2.5 walking, and faster is driving. Example: 10 m over
            // 5000 ms is 2 m/s, which is walking and logs as 7.2 km/h.
            Log.w("","Speed: "+ calcDistance(lastpos,latLng)/(programsettings.gps_int/1000.0)*3.6+"km/h");
            if (calcDistance(lastpos,latLng)/(programsettings.gps_int/1000.0) <= 0.5)
                speedmode = 0;
            else if (calcDistance(lastpos,latLng)/(programsettings.gps_int/1000.0) <= 2.5)
                speedmode = 1;
            else
                speedmode = 2;
        }
        lastpos = latLng;
        // Setting this allows the scan task to start processing results.
        global_location = location;
        locationchanges++;
        if (locationchanges%100==0)
            database.saveAPs(APs);
    }

    public void onProviderDisabled(String arg0) {
    }

    public void onProviderEnabled(String arg0) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed; all setup happens in
     * onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag stops the scan task at its next tick. The speech thread stops when its
        // current sleep ends, which can be up to voice_int minutes later.
        serviceactive = false;
        locationManager.removeUpdates(this);
        if (programsettings.wifilock==1)
            wl.release();
        tts.stop();
        tts.shutdown();
        Log.w("","In service,stopping...");
        stopForeground(true);
    }
}
