/*
 * Holds one scanned access point: identifiers, signal level, location, first and last sighting
 * times, and the counters used for statistics. setcapabilities takes the capability string apart
 * into numeric codes for encryption, cipher, auth, mode and features. setchannel turns a channel
 * number or a frequency in MHz into a channel plus a band flag. setcoord keeps any attached map
 * marker and marker options at the same position as the stored coordinate.
 */
package com.obsazo.wifitrack;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class WifiAPs 
{
	private String SSID;
	private String BSSID;
	private String capabilities;
	/**
	 * Starts as "Unknown"; getmanufacturer also maps a null set later back to "Unknown".
	 */
	private String manufacturer="Unknown";
	private String manufacturercountry;
	private int level;
	private int count;
	private double dist;
	private double score;
	
	private int enctype;
	private int wpatype;
	private int auth;
	private int mode;
	private int features;
	private int channel;

	/**
	 * Band flag: 0 for 2.4 GHz and 1 for 5 GHz, as set by setchannel.
	 */
	private int ghz;
	private LatLng coord;
	private long firstseen;
	private long lastseen;
	private Marker marker;
	private MarkerOptions markeropts;

	
	public void setSSID(String SSID)
	{
		this.SSID=SSID;
	}
	
	public void setBSSID(String BSSID)
	{
		this.BSSID=BSSID;
	}
	
	/**
	 * A null string is stored as "", so getcapabilities never returns null once this has been
	 * called, and the codes are then decoded from the empty string.
	 */
	public void setcapabilities(String capabilities)
	{
		if (capabilities!=null)
		{
			this.capabilities=capabilities;
			setenctype(capabilities);
		}
		else
		{
			this.capabilities="";
			setenctype("");
		}
	}

	public void setmanufacturer(String manufacturer)
	{
		this.manufacturer=manufacturer;
	}

	public void setlevel(int level)
	{
		this.level=level;
	}

	public void setcount(int count)
	{
		this.count=count;
	}

	public int getcount()
	{
		return count;
	}

	public void setdist(double dist)
	{
		this.dist=dist;
	}

	public double getdist()
	{
		return dist;
	}

	public void setscore(double score)
	{
		this.score=score;
	}

	public double getscore()
	{
		return score;
	}
	
	public void setauth(int auth)
	{
		this.auth=auth;
	}
	
	public void setghz(int ghz)
	{
		this.ghz=ghz;
	}

	public int getghz()
	{
		return this.ghz;
	}
	

	/**
	 * Values below 20 are taken as 2.4 GHz channel numbers and values from 20 to 165 as 5 GHz
	 * channel numbers. Larger values are read as frequencies in MHz.
	 */
	public void setchannel(int channelfr)
	{
		if (channelfr<20)
		{
			this.ghz=0;
			this.channel=channelfr;
		}
		else
		if (channelfr<166)
		{
			this.ghz=1;
			this.channel=channelfr;
		}
		else
		if (channelfr>2400 && channelfr<3000)
		{		
			this.ghz=0;
			// 2412 gives 5/5 = 1 and 2437 gives 30/5 = 6; 2484 gives 15, which the next lines
			// clamp to 13.
			this.channel = ((channelfr+5-2412)/5);
			if (this.channel<=0) this.channel=1;
			if (this.channel>13) this.channel=13;
		}
		else if (channelfr >= 5170 && channelfr <= 5320) 
		{
			this.ghz=1;
			Log.w("","5GHZ found!");
			// 5180 gives 10/10*2+34 = 36, and 5320 gives 64.
			this.channel = (channelfr - 5170) / 10 * 2 + 34;
		}
		else if (channelfr >= 5500 && channelfr <= 5700) 
		{
			this.ghz=1;
			Log.w("","5GHZ found!");
			// 5520 gives 20/20*4+100 = 104.
			this.channel = (channelfr - 5500) / 20 * 4 + 100;
		}
		else if (channelfr >= 5745 && channelfr <= 5825) 
		{
			this.ghz=1;
			Log.w("","5GHZ found!");
			// 5765 gives 20/20*4+149 = 153.
			this.channel = (channelfr - 5745) / 20 * 4 + 149;
		}
		else
		{
			// Any frequency outside the ranges above falls back to 2.4 GHz channel 13.
			this.ghz=0;
			this.channel=13;
		}
	}
	
	/**
	 * Moves the live marker and the stored marker options too, so the map stays in line with the
	 * coordinate.
	 */
	public void setcoord(LatLng coord)
	{
		this.coord=coord;
		if (this.marker!=null)
			this.marker.setPosition(coord);
		if (this.markeropts!=null)
			this.markeropts.position(coord);
	}

	public void setmarker(Marker marker)
	{
		this.marker=marker;
	}

	/**
	 * Seconds since the epoch, not milliseconds, as with setlastseen().
	 */
	public void setfirstseen()
	{
		this.firstseen=System.currentTimeMillis()/1000;
	}
	
	public void setfirstseen(long time)
	{
		this.firstseen=time;
	}

	public void setlastseen(long time)
	{
		this.lastseen=time;
	}
	
	public void setlastseen()
	{
		this.lastseen=System.currentTimeMillis()/1000;
	}
	
	public void setmarkeropts(MarkerOptions markeropts)
	{
		this.markeropts=markeropts;
	}
	
	public long getfirstseen()
	{
		return this.firstseen;
	}
	
	public long getlastseen()
	{
		return this.lastseen;
	}
	
	public String getSSID()
	{
		return this.SSID;
	}
	
	public String getBSSID()
	{
		return this.BSSID;
	}
	
	public int getlevel()
	{
		return this.level;
	}
	
	public int getauth()
	{
		return this.auth;
	}

	public LatLng getcoord()
	{
		return this.coord;
	}

	public Marker getmarker()
	{
		return this.marker;
	}
	public MarkerOptions getmarkeropts()
	{
		return this.markeropts;
	}

	public String getcapabilities()
	{
		return this.capabilities;
	}

	public String getmanufacturer()
	{
		return this.manufacturer==null?"Unknown":this.manufacturer;
	}

	public String getmanufacturercountry()
	{
		return this.manufacturercountry==null?"Unknown":this.manufacturercountry;
	}

	public void setmanufacturercountry(String manufacturercountry)
	{
		this.manufacturercountry=manufacturercountry;
	}

	public void setenctype(int enctype)
	{
		this.enctype=enctype;
	}
	
	public void setwpatype(int wpatype)
	{
		this.wpatype=wpatype;
	}
	

	public void setmode(int mode)
	{
		this.mode=mode;
	}

	public void setfeatures(int features)
	{
		this.features=features;
	}
	
	public int getenctype()
	{
		return this.enctype;
	}
	
	public int getwpatype()
	{
		return this.wpatype;
	}
	
	public int getmode()
	{
		return this.mode;
	}

	public int getfeatures()
	{
		return this.features;
	}

	public int getchannel()
	{
		return this.channel;
	}
	
	
	/**
	 * Decodes by substring tests in this order. For "[WPA2-PSK-CCMP][ESS]" it sets enctype 3,
	 * wpatype 1, auth 0, mode 1 and features 1.
	 */
	private void setenctype(String input)
	{
		if (input==null || input=="")
		{
			this.enctype=0;
			this.wpatype=-1;
			this.auth=-1;
			this.mode=0;
			this.features=0;
		}
		// The combined WPA-/WPA2 test has to come first, or a string with both would stop at the
		// WPA- branch and get 2 instead of 4.
		if (input.contains("WPA-") && input.contains("WPA2"))
			this.enctype=4;
		else if (input.contains("WPA-"))
			this.enctype=2;
		else if (input.contains("WPA2"))
			this.enctype=3;
		else if (input.contains("WEP"))
			this.enctype=1;
		else
			this.enctype=0;
		
		// "TKIP+CCMP" also contains "CCMP", so it has to be tested before the single-cipher
		// checks.
		if (input.contains("TKIP+CCMP"))
			this.wpatype=2;
		else if (input.contains("CCMP"))
			this.wpatype=1;
		else if (input.contains("TKIP"))
			this.wpatype=0;
		else
			this.wpatype=-1;
		
		if (input.contains("EAP"))
			this.auth=1;
		else if (input.contains("PSK"))
			this.auth=0;
		else
			this.auth=-1;
		
		if (input.contains("ESS"))
			this.mode=1;
		else
			this.mode=0;
		
		// The flag is inverted: 0 means WPS is present and 1 means it is absent.
		if (input.contains("WPS"))
			this.features=0;
		else
			this.features=1;
	}
	
}
