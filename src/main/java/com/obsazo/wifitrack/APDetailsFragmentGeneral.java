package com.obsazo.wifitrack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * General page of the network details: name, address and who made the access point.
 */
public class APDetailsFragmentGeneral extends SherlockFragment {
    private String SSID;
    private String BSSID;

    public void setInfo(String ssid,String bssid)
    {
        SSID=ssid;
        BSSID=bssid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_apdetails1, null);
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

        text = (TextView) getActivity().findViewById(R.id.textView111);
        text.setTextSize(18);
        text.setText("SSID");
        text1 = (TextView) getActivity().findViewById(R.id.textView112);
        text1.setTextSize(18);
        text1.setText(AP.getSSID());

        text = (TextView) getActivity().findViewById(R.id.textView121);
        text.setTextSize(18);
        text.setText("BSSID");
        text1 = (TextView) getActivity().findViewById(R.id.textView122);
        text1.setTextSize(18);
        text1.setText(AP.getBSSID());

        text = (TextView) getActivity().findViewById(R.id.textView131);
        text.setTextSize(18);
        text.setText("Manufacturer");
        text1 = (TextView) getActivity().findViewById(R.id.textView132);
        text1.setTextSize(18);
        text1.setText(AP.getmanufacturer());

        text = (TextView) getActivity().findViewById(R.id.textView141);
        text.setTextSize(18);
        text.setText("Manufacturer based in");
        text1 = (TextView) getActivity().findViewById(R.id.textView142);
        text1.setTextSize(18);
        text1.setText(AP.getmanufacturercountry());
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
