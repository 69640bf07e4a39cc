/*
 * Keeps the app's settings in one private SharedPreferences file through a single lazily created
 * instance. The settings are ad counters and unit ids, cached menu data and its update time, the
 * display language, a first-run flag, and free-form strings under prefixed keys. Each setter opens
 * a fresh editor and commits synchronously before it returns. The first getInstance call fixes the
 * context for the rest of the process and must pass an Activity.
 */
package com.mobile.android.siamsport.news.shares;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("deprecation")
public class AppSharedPreferences {
	private static final String STATE_PREFIX_KEY = "com.mobile.android.siamsport.news.";
	public static final String APP_SETTING_MENU = "com.mobile.android.siamsport.news.shares.appmenu";
	public static final String APP_ADS_COUNT = "com.mobile.android.siamsport.news.ads_count";
	public static final String APP_ADS_COUNT_LIMIT = "com.mobile.android.siamsport.news.ads_count_limit";
	public static final String APP_ADS_UTIT_ID = "com.mobile.android.siamsport.news.ads_unit_id";
	public static final String APP_ADS_INTERSTITIAL_ID = "com.mobile.android.siamsport.news.ads_interstitial_id";
	
	public static final String APP_SETTING_MENU_LASTUPDATE = "com.mobile.android.siamsport.news.shares.appmenu_lastupdate";
	public static final String APP_SETTING_GLOBAL = "com.mobile.android.siamsport.news.remember.app.global";
	public static final int TIMEOUT_APPMENU = 720; // 60 x 12
	
	public static final String STATE_SETTING_LANGUAGE = "com.mobile.android.siamsport.news.setting.language";
	public static final String STATE_FIRST = "com.mobile.android.siamsport.news.setting.firsttime";
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	private static AppSharedPreferences instance = null;
	private final Context ctx;

	/**
	 * Later calls return the first instance and ignore the context they pass.
	 */
	public static AppSharedPreferences getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppSharedPreferences(ctx);
		}
		return instance;
	}

	private AppSharedPreferences(Context ctx) {
		this.ctx = ctx;
		// The cast throws ClassCastException if the first caller passes a context that is not an
		// Activity.
		sharedPref = ((Activity) ctx).getSharedPreferences(APP_SETTING_GLOBAL,
				Context.MODE_PRIVATE);
	}
	
	/*
	 * ADS
	 * 
	 */
	public void setADSCountLimit(int limit) {
		// commit() writes before it returns; its boolean result is not checked.
		editor = sharedPref.edit();
		editor.putInt(APP_ADS_COUNT_LIMIT, limit);
		editor.commit();
	}
	
	public int getADSCountLimit() {
		// Falls back to 8 until setADSCountLimit stores a value.
		return sharedPref.getInt(APP_ADS_COUNT_LIMIT, 8); //Default 8 limit
	}
	
	public void setADSCount(int count) {
		editor = sharedPref.edit();
		editor.putInt(APP_ADS_COUNT, count);
		editor.commit();
	}
	
	public void incrADSCount() {
		editor = sharedPref.edit();
		// Reads and then writes: with no stored count, the default 0 is stored as 1.
		editor.putInt(APP_ADS_COUNT, getADSCount()+1);
		editor.commit();
	}
	
	public int getADSCount() {
		return sharedPref.getInt(APP_ADS_COUNT, 0);
	}

	/*
	 * GLOBALS
	 * 
	 */
	public void setAppMenuData(String result) {
		editor = sharedPref.edit();
		editor.putString(APP_SETTING_MENU, result);
		editor.commit();
	}
	
	public void setAppAdsUtitId(String id) {
		editor = sharedPref.edit();
		editor.putString(APP_ADS_UTIT_ID, id);
		editor.commit();
	}
	
	public void setAppAdsInterstitialId(String id) {
		editor = sharedPref.edit();
		editor.putString(APP_ADS_INTERSTITIAL_ID, id);
		editor.commit();
	}
	
	public String getAppAdsUtitId() {
		// An empty string means no id has been stored.
		return sharedPref.getString(APP_ADS_UTIT_ID, "");
	}
	
	public String getAppAdsInterstitialId() {
		return sharedPref.getString(APP_ADS_INTERSTITIAL_ID, "");
	}
	
	public String getAppMenuData() {
		// Returns an empty string when nothing is cached or after removeAppMenuData.
		return sharedPref.getString(APP_SETTING_MENU, "");
	}
	
	public void removeAppMenuData() {
		editor = sharedPref.edit();
		editor.remove(APP_SETTING_MENU);
		editor.commit();
	}
	
	public void setAppMenuLastupdateDate(long millisecond) {
		editor = sharedPref.edit();
		editor.putLong(APP_SETTING_MENU_LASTUPDATE, millisecond);
		editor.commit();
	}
	
	public void removeAppMenuLastupdateDate() {
		editor = sharedPref.edit();
		editor.remove(APP_SETTING_MENU_LASTUPDATE);
		editor.commit();
	}
	
	public long getAppMenuLastupdateDate() {
		// Returns 0, the epoch, when the value was never set or after removeAppMenuLastupdateDate.
		return sharedPref.getLong(APP_SETTING_MENU_LASTUPDATE, 0);
	}
	
	public void setLanguage(String language) {
		editor = sharedPref.edit();
		editor.putString(STATE_SETTING_LANGUAGE, language);
		editor.commit();
	}
	
	public String getLanguage() {
		// Defaults to "th", which MenuAdapter treats as Thai; any other value gives English
		// titles.
		return sharedPref.getString(STATE_SETTING_LANGUAGE, "th");
	}
	
	public void setFirstTime(boolean first) {
		editor = sharedPref.edit();
		editor.putBoolean(STATE_FIRST, first);
		editor.commit();
	}
	
	public boolean getFirstTime() {
		// Stays true until setFirstTime(false) is stored.
		return sharedPref.getBoolean(STATE_FIRST, true);
	}
	
	/*
	 * OBJECT...
	 * 
	 */
	public void setObjectbyKey(String key, String data) {
		editor = sharedPref.edit();
		// The key is appended to the shared prefix, so "news" is stored as
		// "com.mobile.android.siamsport.news.news", and a suffix such as "ads_count" lands on the
		// same name as APP_ADS_COUNT.
		editor.putString(STATE_PREFIX_KEY+key, data);
		editor.commit();
	}
	
	public String getObjectbyKey(String key) {
		// Returns an empty string when the key has never been set.
		return sharedPref.getString(STATE_PREFIX_KEY+key, "");
	}
	
}
