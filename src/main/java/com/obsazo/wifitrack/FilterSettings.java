/*
 * Keeps the user's access-point filter in memory: for each category (2.4 GHz and 5 GHz channels,
 * encryption, WPA, authentication, modes, features, manufacturers) it holds a name array read from
 * the database beside a parallel array of enabled flags. Setters replace an enabled array and mark
 * its category changed. Commit writes only the changed categories back in one transaction, and
 * restore rereads everything, dropping unsaved edits. checkFilter reads these arrays and the SSID
 * match settings to decide whether one access point passes. One shared instance is handed out by
 * instance.
 */
package com.obsazo.wifitrack;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;

public class FilterSettings {
	/**
	 * Each name array lines up by index with its _enabled array below, and checkFilter and Commit
	 * both rely on that pairing.
	 */
	private String[] channels,channels5;
	private String[] encryption;
	private String[] manufacturers;
	private String[] features;
	private String[] modes,wpa,auth;
	/**
	 * Set by the matching setter and cleared by Commit or restore; only categories with this flag
	 * set are written by Commit.
	 */
	private boolean channels_changed;
	private boolean channels5_changed;
	private boolean encryption_changed;
	private boolean manufacturers_changed;
	private boolean features_changed;
	private boolean modes_changed;
	private boolean wpa_changed;
	private boolean auth_changed;
	private boolean[] modes_enabled;
	private boolean[] channels_enabled;
	private boolean[] channels5_enabled;
	/**
	 * The 5 GHz channel numbers in the order of channels5_enabled, so a channel's position here is
	 * its flag index; for example, channel 100 sits at index 11.
	 */
	private Integer[] fchannels = new Integer[] { 34, 36, 38, 40, 42, 44, 46, 48, 52, 56, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165 }; 
	private boolean[] encryption_enabled;
	private boolean[] wpa_enabled;
	private boolean[] auth_enabled;
	private boolean[] manufacturers_enabled;
	private boolean[] features_enabled;
	private DBManager database;
	private LatLngBounds latlngbounds;
	/**
	 * Kept only in memory; restore and Commit leave it untouched.
	 */
	private int map_type = 1;
	private boolean matchexact=false;
	private boolean matchcase=false;
	/**
	 * An empty string turns SSID matching off in checkFilter.
	 */
	private String matchstring="";
	private static FilterSettings sInstance = null;
	
	public void restore()
	{
		try
	    {
			// The enabled arrays are cleared before rereading and every changed flag is reset, so
			// edits not yet committed are thrown away.
			database.beginTransaction();
			wpa_enabled=null;
			modes_enabled=null;
			manufacturers_enabled=null;
			features_enabled=null;
			encryption_enabled=null;
			channels5_enabled=null;
			channels_enabled=null;
			channels=database.getChannels();
			channels_enabled = database.getChannelsEnabled();
			channels_changed=false;
			channels5 = database.getChannels5();
			channels5_enabled = database.getChannels5Enabled();
			channels5_changed=false;
			encryption = database.getEncryption();
			encryption_enabled = database.getEncryptionEnabled();
			encryption_changed=false;
			manufacturers = database.getManufacturers();
			manufacturers_enabled = database.getManufacturersEnabled();
			manufacturers_changed=false;
			features = database.getFeatures();
			features_enabled = database.getFeaturesEnabled();
			features_changed=false;
			modes = database.getModes();
			modes_enabled = database.getModesEnabled();
			modes_changed=false;
			wpa = database.getWPA();
			wpa_enabled = database.getWPAEnabled();
			wpa_changed=false;
			auth_changed=false;
			auth_enabled = database.getAuthEnabled();
			auth = database.getAuth();
			database.setTransactionSuccessful();
	   	}
		 catch (Exception e)
		 {
		 }
		 finally
		 {
			 database.endTransaction();
		 }
	}
	
	
	/**
	 * Loads the same fields as restore, but without wrapping the reads in a transaction.
	 */
	public FilterSettings(DBManager db)
	{
		database = db;
		channels = database.getChannels();
		channels_enabled = database.getChannelsEnabled();
		channels_changed=false;
		channels5 = database.getChannels5();
		channels5_enabled = database.getChannels5Enabled();
		channels5_changed=false;
		encryption = database.getEncryption();
		encryption_enabled = database.getEncryptionEnabled();
		encryption_changed=false;
		manufacturers = database.getManufacturers();
		manufacturers_enabled = database.getManufacturersEnabled();
		manufacturers_changed=false;
		features = database.getFeatures();
		features_enabled = database.getFeaturesEnabled();
		features_changed=false;
		modes = database.getModes();
		modes_enabled = database.getModesEnabled();
		modes_changed=false;
		wpa = database.getWPA();
		wpa_enabled = database.getWPAEnabled();
		wpa_changed=false;
		auth_changed=false;
		auth_enabled = database.getAuthEnabled();
		auth = database.getAuth();
	}
	
	
	/**
	 * Creates the shared instance on the first call only; later calls return it and ignore their
	 * db argument.
	 */
	public static FilterSettings instance(DBManager db)
	{
		if(sInstance == null) {
            sInstance = new FilterSettings(db);
        }
        return sInstance;
	}
	
	
	/**
	 * Writes only the categories whose changed flag is set, all inside one transaction. A
	 * category's flag is cleared as soon as one of its rows is written, and set again for every
	 * category when the transaction fails.
	 */
	public void Commit()
	{
	   try
	   {
		int value;
	 	int cnt,fcnt;
		database.beginTransaction();
		if (channels_changed) {
		// 2.4 GHz channels 1 to 13 map to flags 0 to 12 and to rows named 'Channel n'; for
		// example, channel 6 writes channels_enabled[5].
		for(cnt=1;cnt <= 13;cnt++)
		{
			value = (channels_enabled[cnt-1]) ? 1 : 0;
			database.sqlCommand("UPDATE channels SET enabled="+value+" WHERE channel='Channel "+cnt+"'");
			channels_changed=false;
		}}
		if (channels5_changed) {
		// Walks every number from 34 to 165 but writes only those listed in fchannels, using the
		// list position as the flag index; channel 149 gives index 22 and row 'Channel 149'.
		for(cnt=34;cnt <= 165;cnt++)
		{
			if (Arrays.asList(fchannels).contains(cnt))
			{
				fcnt = Arrays.asList(fchannels).indexOf(cnt);
				value = (channels5_enabled[fcnt]) ? 1 : 0;
				database.sqlCommand("UPDATE channels5 SET enabled="+value+" WHERE channel='Channel "+cnt+"'");
				channels5_changed=false;
			}
		}}
		if (encryption_changed)		
		for(cnt=0;cnt < encryption.length;cnt++)
		{
			value = (encryption_enabled[cnt]) ? 1 : 0;
			database.sqlCommand("UPDATE encryption SET enabled="+value+" WHERE encryption='"+encryption[cnt]+"'");
			encryption_changed=false;
		}
		if (manufacturers_changed)		
		for(cnt=0;cnt < manufacturers.length;cnt++)
		{
			value = (manufacturers_enabled[cnt]) ? 1 : 0;
			database.sqlCommand("UPDATE manufacturers SET enabled="+value+" WHERE manufacturer='"+manufacturers[cnt]+"'");
			manufacturers_changed=false;
		}
		if (features_changed)
		for(cnt=0;cnt < features.length;cnt++)
		{
			value = (features_enabled[cnt]) ? 1 : 0;
			database.sqlCommand("UPDATE features SET enabled="+value+" WHERE feature='"+features[cnt]+"'");
			features_changed=false;
		}
		if (modes_changed)
		for(cnt=0;cnt < modes.length;cnt++)
		{
			value = (modes_enabled[cnt]) ? 1 : 0;
			database.sqlCommand("UPDATE mode SET enabled="+value+" WHERE mode='"+modes[cnt]+"'");
			modes_changed=false;
		}
		if (wpa_changed)
		for(cnt=0;cnt < wpa.length;cnt++)
		{
			value = (wpa_enabled[cnt]) ? 1 : 0;
			database.sqlCommand("UPDATE wpa SET enabled="+value+" WHERE wpa='"+wpa[cnt]+"'");
			wpa_changed=false;
		}
		if (auth_changed)
		for(cnt=0;cnt < auth.length;cnt++)
		{
			value = (auth_enabled[cnt]) ? 1 : 0;
			database.sqlCommand("UPDATE auth SET enabled="+value+" WHERE auth='"+auth[cnt]+"'");
			auth_changed=false;
		}
		database.setTransactionSuccessful();
	   } 
	   catch (Exception e)
	   {
		   // Nothing was kept, so every category is written again by the next commit.
		   channels_changed = channels5_changed = encryption_changed = manufacturers_changed = features_changed = modes_changed = wpa_changed = auth_changed = true;
	   }
	   finally
	   {
		   database.endTransaction();
	   }
	}
	
	public void setMapType (int type)
	{
		map_type = type;
	}
	
	public int getMapType ()
	{
		return map_type;
	}
	
	public String[] getChannels()
	{
		return channels;
	}
	
	/**
	 * Getters return the stored arrays themselves: editing a returned enabled array changes the
	 * filter at once, but Commit writes it only after the matching setter marks the category
	 * changed.
	 */
	public boolean[] getChannelsEnabled()
	{
		return channels_enabled;
	}
	
	/**
	 * Stores the caller's array as is; Commit reads indexes 0 to 12 of it, so it needs at least 13
	 * entries.
	 */
	public void	setChannelsEnabled(boolean[] channels)
	{
		channels_enabled = channels;
		channels_changed=true;
	}
	
	public String[] getChannels5()
	{
		return channels5;
	}
	
	public boolean[] getChannels5Enabled()
	{
		return channels5_enabled;
	}
	
	/**
	 * Indexed by position in fchannels, so it needs one flag per entry there, 27 in all.
	 */
	public void	setChannels5Enabled(boolean[] channels5)
	{
		channels5_enabled = channels5;
		channels5_changed=true;
	}
	
	
	public String[] getEncryptionModes()
	{
		return encryption;
	}
	
	public boolean[] getEncryptionModesEnabled()
	{
		return encryption_enabled;
	}
	
	public void setEncryptionModesEnabled(boolean[] encryptions)
	{
		encryption_enabled = encryptions;
		encryption_changed=true;
	}
	
	public String[] getManufacturers()
	{
		return manufacturers;
	}
	
	public boolean[] getManufacturersEnabled()
	{
		return manufacturers_enabled;
	}
	
	public void setManufacturersEnabled(boolean[] manuf)
	{
		manufacturers_enabled = manuf;
		manufacturers_changed=true;
	}
	
	public String[] getFeatures()
	{
		return features;
	}
	
	public boolean[] getFeaturesEnabled()
	{
		return features_enabled;
	}
	
	public void setFeaturesEnabled(boolean[] features)
	{
		features_enabled = features;
		features_changed=true;
	}
	
	public String[] getModes()
	{
		return modes;
	}

	public boolean[] getModesEnabled()
	{
		return modes_enabled;
	}
	
	public String[] getAuth()
	{
		return auth;
	}

	public boolean[] getAuthEnabled()
	{
		return auth_enabled;
	}
	
	public void setAuthEnabled(boolean[] auth)
	{
		auth_enabled = auth;
		auth_changed=true;
	}
	
	public void setModesEnabled(boolean[] modes)
	{
		modes_enabled = modes;
		modes_changed=true;
	}
	
	public String[] getWPA()
	{
		return wpa;
	}
	
	public boolean[] getWPAEnabled()
	{
		return wpa_enabled;
	}
	
	public void setWPAEnabled(boolean[] modes)
	{
		wpa_enabled = modes;
		wpa_changed=true;
	}
	
	/**
	 * Only stored here; checkFilter does not use the bounds.
	 */
	public LatLngBounds getLatLngBounds()
	{
		return latlngbounds;
	}
	
	public void setLatLngBounds(LatLngBounds bnds)
	{
		latlngbounds = bnds;
	}
	
	public boolean getMatchExact()
	{
		return matchexact;
	}
	
	public boolean getMatchCase()
	{
		return matchcase;
	}
	
	public void setMatchExact (boolean mexact)
	{
		matchexact = mexact;
	}

	public void setMatchCase (boolean mcase)
	{
		matchcase = mcase;
	}
	
	public String getMatchString()
	{
		return matchstring;
	}
	
	public void setMatchString (String mstring)
	{
		matchstring = mstring;
	}

	/**
	 * Returns true when the access point passes every category and the SSID test, and false
	 * otherwise. A 2.4 GHz point on channels 1 to 13 is rejected when its flag at channel-1 is
	 * off. Values from the access point are used directly as positions in the enabled arrays. For
	 * encryption, WPA, mode and authentication, a negative value means unknown and skips that
	 * test.
	 */
	public boolean checkFilter (WifiAPs AP)
	{
		int cnt;
		boolean allowed;
		// 2.4GHz filter
		if ( !(AP.getghz()==0 && AP.getchannel()>0 && AP.getchannel()<14 && !channels_enabled[AP.getchannel()-1]) )
		{
			// 5GHz filter; a channel missing from fchannels counts as filtered out
			try 
			{
				// indexOf returns -1 for an unlisted channel such as 37, so the array access
				// throws, and the catch turns that into false.
				if (AP.getghz()==1 && AP.getchannel()>0 && AP.getchannel()<166 && !channels5_enabled[Arrays.asList(fchannels).indexOf(AP.getchannel())])
				{
					return false;
				}
			}
			catch (Exception e)
			{
				return false;
			}
			// WPA flags are consulted only when the encryption type is 2 or more. The features
			// flag is always checked, and feature 0 is accepted only with encryption type 2 or
			// more.
			if ( 
					(AP.getenctype()<=-1 || encryption_enabled[AP.getenctype()]) &&
					(AP.getwpatype()<=-1 || AP.getenctype()<=1 || wpa_enabled[AP.getwpatype()]) && features_enabled[AP.getfeatures()] && (AP.getfeatures()!=0 || AP.getenctype()>=2)
					&& (AP.getmode()<=-1 || modes_enabled[AP.getmode()]) && (AP.getauth()<=-1 || auth_enabled[AP.getauth()]))
			{
				allowed=true;
				// Any list entry whose name equals the point's manufacturer and is disabled blocks
				// the point; manufacturers missing from the list pass.
				for (cnt = 0;cnt < manufacturers.length;cnt++)
				{
					if (manufacturers[cnt].equals(AP.getmanufacturer()) && !manufacturers_enabled[cnt])
						allowed=false;
				}
				if (allowed)
				{
					// With a non-empty match string, the result rests only on the SSID: an exact
					// or substring match, made case-insensitive by uppercasing both sides. For
					// example, 'home' matches 'MyHome' when neither exact nor case matching is on.
					if (!"".equals(matchstring))
					{
						if (matchexact)
						{
							if (matchcase)
							{
								return (AP.getSSID().equals(matchstring));
							}
							else
							{
								return (AP.getSSID().toUpperCase().equals(matchstring.toUpperCase()));
							}
						}
						else
						{
							if (matchcase)
							{
								return (AP.getSSID().contains(matchstring));
							}
							else
							{
								return (AP.getSSID().toUpperCase().contains(matchstring.toUpperCase()));
							}
						}
					}
					return true;
				}
			}
		}
		return false;
	}
	
}
