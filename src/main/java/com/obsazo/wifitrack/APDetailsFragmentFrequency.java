package com.obsazo.wifitrack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Frequency page of the network details: band, channel and the strongest signal level seen.
 */
public class APDetailsFragmentFrequency extends SherlockFragment {
    private String SSID;
    private String BSSID;

    public void setInfo(String ssid,String bssid)
    {
        SSID=ssid;
        BSSID=bssid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_apdetails3, null);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TextView text,text1;

        DBManager database = DBManager.instance();
        // Views are looked up through the activity, so their ids differ from the other pages'.
        WifiAPs AP = database.loadAPByBSSID(BSSID);

        text = (TextView) getActivity().findViewById(R.id.textView311);
        text.setTextSize(18);
        text.setText("Band");
        text1 = (TextView) getActivity().findViewById(R.id.textView312);
        text1.setTextSize(18);
        text1.setText(AP.getghz()==1 ? "5 GHz" : "2.4 GHz");

        text = (TextView) getActivity().findViewById(R.id.textView321);
        text.setTextSize(18);
        text.setText("Channel");
        text1 = (TextView) getActivity().findViewById(R.id.textView322);
        text1.setTextSize(18);
        text1.setText(""+AP.getchannel());

        text = (TextView) getActivity().findViewById(R.id.textView331);
        text.setTextSize(18);
        text.setText("Signal level");
        text1 = (TextView) getActivity().findViewById(R.id.textView332);
        text1.setTextSize(18);
        text1.setText(AP.getlevel()+" dBm");
    }

    /**
     * Restores the identifiers when the system recreates the fragment, because setInfo is not
     * called again in that case.
     */
    public void onCreate(Bundle bundle) {
        if(bundle != null) {
            SSID = bundle.getString("SSID");
            BSSID = bundle.getString("BSSID");
        }

        super.onCreate(bundle);
    }

    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("SSID",SSID);
        bundle.putString("BSSID",BSSID);

        super.onSaveInstanceState(bundle);
    }
}
