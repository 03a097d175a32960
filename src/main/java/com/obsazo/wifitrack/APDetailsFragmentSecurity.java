/*
 * Shows the security details of one access point as label and value pairs, ending with a 0 to 10
 * rating. On every resume it loads the access point from the database by BSSID and fills TextViews
 * looked up through the host activity. The rating comes from rateSecurity and is colored by band.
 * Which rows hold which fields depends on the encryption type. The BSSID arrives through setInfo,
 * or is restored in onCreate from the state that onSaveInstanceState wrote.
 */
package com.obsazo.wifitrack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class APDetailsFragmentSecurity extends SherlockFragment {
    private String SSID;
    private String BSSID;

    /**
     * Starts at 10 and scales by factors. Encryption type 0 gives 0, 1 divides by 3, 2 keeps 80%,
     * 3 keeps 90%, and other types such as 4 keep the full 10. WPA type 0 keeps 80% and type 2
     * keeps 90%, auth 0 keeps 80%, and features 0 (shown as WPS Enabled) divides by 2.5. Example:
     * type 3, WPA type 1, auth 0, features 0 gives 9, then 7.2, then 2.88.
     */
    private float rateSecurity(WifiAPs AP)
    {
        float security = (float) 10.0;
        if (AP.getenctype() == 0)
            security = 0;
        else if (AP.getenctype() == 1)
            security = security / 3;
        else if (AP.getenctype() == 2)
            security = security * 8 / 10;
        else if (AP.getenctype() == 3)
            security = security * 9 / 10;

        if (AP.getwpatype() == 0)
            security = security * 8 / 10;
        else if (AP.getwpatype() == 2)
            security = security * 9 / 10;

        if (AP.getauth()== 0)
            security = security * 8 / 10;

        if (AP.getfeatures()== 0)
            security = (float) (security / 2.5);

        return security;
    }

    public void setInfo(String ssid,String bssid)
    {
        SSID=ssid;
        BSSID=bssid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the views are later found through getActivity(), which works
        // only once this view is attached, as it is by onResume.
        View rootView = inflater.inflate(R.layout.fragment_apdetails2, null);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TextView text,text1;

        DBManager database = DBManager.instance();
        // Reloaded on every resume, so the page shows the data stored at that time rather than at
        // creation.
        WifiAPs AP = database.loadAPByBSSID(BSSID);

        text = (TextView) getActivity().findViewById(R.id.textView211);
        text.setTextSize(18);
        text.setText("Type");
        text1 = (TextView) getActivity().findViewById(R.id.textView212);
        text1.setTextSize(18);
        // Codes outside 0 to 4 leave the value view with whatever text it already had.
        switch (AP.getenctype())
        {
            case 0:
                text1.setText("Open");
                break;
            case 1:
                text1.setText("WEP");
                break;
            case 2:
                text1.setText("WPA");
                break;
            case 3:
                text1.setText("WPA2");
                break;
            case 4:
                text1.setText("WPA/WPA2 Mixed Mode");
                break;
        }
        // Only types above 1 (WPA, WPA2, mixed) get the protocol and authentication rows; open and
        // WEP networks skip them.
        if (AP.getenctype()>1)
        {
            text = (TextView) getActivity().findViewById(R.id.textView221);
            text.setTextSize(18);
            text.setText("Protocol");
            text1 = (TextView) getActivity().findViewById(R.id.textView222);
            text1.setTextSize(18);
            switch (AP.getwpatype()){
                case 0:
                    text1.setText("TKIP");
                    break;
                case 1:
                    text1.setText("CCMP");
                    break;
                case 2:
                    text1.setText("TKIP+CCMP");
                    break;
            }
            text = (TextView) getActivity().findViewById(R.id.textView231);
            text.setTextSize(18);
            text.setText("Authentication");
            text1 = (TextView) getActivity().findViewById(R.id.textView232);
            text1.setTextSize(18);
            switch (AP.getauth()){
                case 0:
                    text1.setText("Preshared Key (PSK)");

                    break;
                case 1:
                    text1.setText("Enterprise (EAP)");

                    break;
            }
        }

        // WPA-family networks put WPS and the rating in rows 5 and 7, below protocol and
        // authentication.
        if (AP.getenctype() > 1)
        {
            text = (TextView) getActivity().findViewById(R.id.textView251);
            text.setTextSize(18);
            text.setText("WPS");
            text1 = (TextView) getActivity().findViewById(R.id.textView252);
            text1.setTextSize(18);
            switch (AP.getfeatures()){
                case 0:
                    text1.setText("Enabled");
                    break;
                case 1:
                    text1.setText("Disabled");
                    break;
            }

            text = (TextView) getActivity().findViewById(R.id.textView271);
            text.setTextSize(18);
            text.setText("Security Rating");
            text1 = (TextView) getActivity().findViewById(R.id.textView272);
            text1.setTextSize(18);
        }
        else
        {
            // Open and WEP networks reuse rows 3 and 5 for WPS and the rating, so no empty rows
            // are left between them.
            text = (TextView) getActivity().findViewById(R.id.textView231);
            text.setTextSize(18);
            text.setText("WPS");
            text1 = (TextView) getActivity().findViewById(R.id.textView232);
            text1.setTextSize(18);
            switch (AP.getfeatures()){
                case 0:
                    text1.setText("Enabled");
                    break;
                case 1:
                    text1.setText("Disabled");
                    break;
            }
            text = (TextView) getActivity().findViewById(R.id.textView251);
            text.setTextSize(18);
            text.setText("Security Rating");
            text1 = (TextView) getActivity().findViewById(R.id.textView252);
            text1.setTextSize(18);
        }
        // text1 now refers to the rating value view chosen by whichever branch ran above.
        text1.setTextSize(18);
        // Bands: above 7 is green, above 4.5 yellow, above 2.4 orange, and anything else red; the
        // 2.88 example lands in orange.
        if (rateSecurity(AP) > 7)
            text1.setTextColor(0xff00cc00);
        else if (rateSecurity(AP) > 4.5)
            text1.setTextColor(0xffcccc00);
        else if (rateSecurity(AP) > 2.4)
        {
            text1.setTextColor(0xffcc8833);
        }
        else
            text1.setTextColor(0xffcc0000);

        // Formatted with the default locale, so the decimal separator can be a comma; 2.88 shows
        // as "2.9/10".
        String ratingText = String.format("%.1f",rateSecurity(AP))+"/10";
        text1.setText(ratingText);


    }

    /**
     * Restores the identifiers before super.onCreate. A saved bundle overrides what setInfo gave,
     * and a null bundle keeps the setInfo values.
     */
    public void onCreate(Bundle bundle) {
        if(bundle != null) {
            SSID = bundle.getString("SSID");
            BSSID = bundle.getString("BSSID");
        }

        super.onCreate(bundle);
    }

    /**
     * Saves the identifiers so a recreated fragment, which gets no setInfo call, can still load
     * its access point.
     */
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("SSID",SSID);
        bundle.putString("BSSID",BSSID);

        super.onSaveInstanceState(bundle);
    }
}
