package com.obsazo.wifitrack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Others page of the network details: mode, first and last time seen (stored in epoch seconds)
 * and the estimated position.
 */
public class APDetailsFragmentOthers extends SherlockFragment {
    private String SSID;
    private String BSSID;

    public void setInfo(String ssid,String bssid)
    {
        SSID=ssid;
        BSSID=bssid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_apdetails4, null);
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

        DateFormat format = DateFormat.getDateTimeInstance();
        text = (TextView) getActivity().findViewById(R.id.textView411);
        text.setTextSize(18);
        text.setText("Mode");
        text1 = (TextView) getActivity().findViewById(R.id.textView412);
        text1.setTextSize(18);
        text1.setText(AP.getmode()==1 ? "Infrastructure" : "Ad-Hoc");

        text = (TextView) getActivity().findViewById(R.id.textView421);
        text.setTextSize(18);
        text.setText("First seen");
        text1 = (TextView) getActivity().findViewById(R.id.textView422);
        text1.setTextSize(18);
        text1.setText(format.format(new Date(AP.getfirstseen()*1000)));

        text = (TextView) getActivity().findViewById(R.id.textView431);
        text.setTextSize(18);
        text.setText("Last seen");
        text1 = (TextView) getActivity().findViewById(R.id.textView432);
        text1.setTextSize(18);
        text1.setText(format.format(new Date(AP.getlastseen()*1000)));

        text = (TextView) getActivity().findViewById(R.id.textView441);
        text.setTextSize(18);
        text.setText("Position");
        text1 = (TextView) getActivity().findViewById(R.id.textView442);
        text1.setTextSize(18);
        text1.setText(String.format("%.6f, %.6f", AP.getcoord().latitude, AP.getcoord().longitude));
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
