package com.brivofen.icm;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivofen.icm.utils.Constants;

/**
 * Reads and writes the library's private preferences store under the Constants' PREF_* keys.
 * The API key and secret are stored reversed, so their getters reverse them back.
 */
public class SharedPrefsHelper {

	private static final String PREFS_NAME = "IcmPreferences";

	private final SharedPreferences prefs;


	private SharedPrefsHelper(Context context) {
		
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}


	public static SharedPrefsHelper getInstance(Context context) {
		
		return new SharedPrefsHelper(context);
	}


	public void save(String key, String value) {
		
		prefs.edit().putString(key, value).commit();
	}


	public void save(String key, int value) {
		
		prefs.edit().putInt(key, value).commit();
	}


	/**
	 * @return the saved app version, or Integer.MIN_VALUE (no version code) when none is saved
	 */
	public int getAppVersion() {
		
		return prefs.getInt(Constants.PREF_APP_VERSION, Integer.MIN_VALUE);
	}


	public String getGCMRegistrationID() {
		
		return prefs.getString(Constants.PREF_GCM_REG_ID, "");
	}


	public String getDeviceID() {
		
		return prefs.getString(Constants.PREF_DEVICE_ID, "");
	}


	public String getApiID() {
		
		return prefs.getString(Constants.PREF_API_ID, "");
	}


	public String getApiKey() {
		
		return new StringBuilder(prefs.getString(Constants.PREF_API_KEY, "")).reverse().toString();
	}


	public String getApiSecret() {
		
		return new StringBuilder(prefs.getString(Constants.PREF_API_SECRET, "")).reverse().toString();
	}


	public String getAppID() {
		
		return prefs.getString(Constants.PREF_APP_ID, "");
	}
}
