/*
 * Loads numeric program settings from the settings table into public int fields, one query per
 * name, and writes the same fourteen values back with Commit. Each value is fetched as a string
 * and parsed with Integer.parseInt, so a non-numeric value makes the constructor throw. Callers
 * share one instance from instance(), read or change its fields directly, then call Commit to
 * persist them in a single transaction.
 */
package com.obsazo.wifitrack;

import android.database.Cursor;

public class ProgramSettings {
	
	public int wifi_int_still,wifi_int_walk,wifi_int_drive,gps_int,voice_int,exit_battery,imperial,play_tts,play_sound,run_service,sound_map,tts_map,gps_threshold,wifi_threshold,map_type,wifilock;
	/**
	 * statsfilter and statsview start at 0 and 1 and keep those values when their rows are absent;
	 * the other loaded fields default to 0.
	 */
	public int scan_if_fix,profile,statsfilter=0,statsview=1;
	/**
	 * Never read from or written to the database, so it lasts only as long as this instance.
	 */
	public boolean scanning=false;
	public static ProgramSettings sInstance = null;
	public ProgramSettings()
	{	
		DBManager database=DBManager.instance();
		
		// If a name has several rows the last one wins; with none, the field keeps its default.
		Cursor res = database.select("SELECT value from settings where name='profile'");
		while (res.moveToNext()) {
        	profile = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='wifi_int_still'");
		while (res.moveToNext()) {
        	wifi_int_still = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='wifi_int_walk'");
		while (res.moveToNext()) {
        	wifi_int_walk = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='wifi_int_drive'");
		while (res.moveToNext()) {
        	wifi_int_drive = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='gps_int'");
		while (res.moveToNext()) {
        	gps_int = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='run_service'");
		while (res.moveToNext()) {
        	run_service = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='play_tts'");
		while (res.moveToNext()) {
        	play_tts = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='play_sound'");
		while (res.moveToNext()) {
        	play_sound = Integer.parseInt(res.getString(0));
        }
		res.close();

		res = database.select("SELECT value from settings where name='map_type'");
		while (res.moveToNext()) {
        	map_type = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='voice_int'");
		while (res.moveToNext()) {
        	voice_int = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='exit_battery'");
		while (res.moveToNext()) {
        	exit_battery = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='wifilock'");
		while (res.moveToNext()) {
        	wifilock = Integer.parseInt(res.getString(0));
        }
		res.close();		
		
		res = database.select("SELECT value from settings where name='statsview'");
		while (res.moveToNext()) {
        	statsview = Integer.parseInt(res.getString(0));
        }
		res.close();
		
		res = database.select("SELECT value from settings where name='statsfilter'");
		while (res.moveToNext()) {
        	statsfilter = Integer.parseInt(res.getString(0));
        }
		res.close();
	}
	
	/**
	 * Builds the instance on the first call, which reads the database; later calls return that
	 * object without rereading.
	 */
	public static ProgramSettings instance()
	{
		if (sInstance==null) {
			sInstance = new ProgramSettings();
		}
		return sInstance;
	}
	
	public void Commit()
	{
		DBManager database=DBManager.instance();
		database.beginTransaction();
		// UPDATE only changes existing rows, so a setting whose row is missing is not created
		// here.
		database.sqlCommand("UPDATE settings SET value="+profile+" WHERE name='profile'");
		database.sqlCommand("UPDATE settings SET value="+wifi_int_still+" WHERE name='wifi_int_still'");
		database.sqlCommand("UPDATE settings SET value="+wifi_int_walk+" WHERE name='wifi_int_walk'");
		database.sqlCommand("UPDATE settings SET value="+wifi_int_drive+" WHERE name='wifi_int_drive'");
		database.sqlCommand("UPDATE settings SET value="+gps_int+" WHERE name='gps_int'");
		database.sqlCommand("UPDATE settings SET value="+voice_int+" WHERE name='voice_int'");
		database.sqlCommand("UPDATE settings SET value="+exit_battery+" WHERE name='exit_battery'");
		database.sqlCommand("UPDATE settings SET value="+run_service+" WHERE name='run_service'");
		database.sqlCommand("UPDATE settings SET value="+play_sound+" WHERE name='play_sound'");
		database.sqlCommand("UPDATE settings SET value="+play_tts+" WHERE name='play_tts'");
		database.sqlCommand("UPDATE settings SET value="+map_type+" WHERE name='map_type'");
		database.sqlCommand("UPDATE settings SET value="+wifilock+" WHERE name='wifilock'");
		database.sqlCommand("UPDATE settings SET value="+statsfilter+" WHERE name='statsfilter'");
		database.sqlCommand("UPDATE settings SET value="+statsview+" WHERE name='statsview'");
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
}
