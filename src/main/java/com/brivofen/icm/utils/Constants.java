/*
 * Holds the form field names, the two HTTPS endpoint URLs and the preference keys that the service
 * helper uses; each field is URL-encoded in UTF-8 and joined with & in the order the helper puts
 * it into its map.
 */
package com.brivofen.icm.utils;

public class Constants {

	public static final int SUCCESS = 1;
	
	// Names of GCM API parameters
	public static final String API_ID_PARAMETER ="ApiID";
	
	public static final String API_KEY_PARAMETER ="ApiKey";
	
	public static final String API_SECRET_PARAMETER ="ApiSecret";
	
	public static final String GCM_REG_ID_PARAMETER = "regId";
	
	public static final String DEVICE_ID_PARAMETER = "deviceid";
	
	public static final String APP_ID_PARAMETER = "appid";
	
	public static final String OS_PARAMETER = "os";
	
	public static final String OS_VALUE = "android";
	
	//Success tag of GCM subscription
	public static final String GCM_REG_SUCCESS_TAG = "success";
	
	//Prefs names
	public static final String PREF_APP_VERSION = "AppVersion";
	
	public static final String PREF_GCM_REG_ID = "GcmRegID";
	
	public static final String PREF_DEVICE_ID = "DeviceID";
	
	/**
	 * The API key and secret are saved under these keys with their characters reversed, and only
	 * after the server answers with the exact success text.
	 */
	public static final String PREF_API_KEY = "ApiKey";
	
	public static final String PREF_API_ID = "ApiID";
	
	public static final String PREF_API_SECRET = "ApiSecret";
	
	public static final String PREF_APP_ID = "AppID";
	
	//API urls
	public static final String GCM_REG_API = "https://www.service-host.example/api/registerappuser.php";	
	
	public static final String BLOB_DETAILS_API = "https://www.service-host.example/api/getblobdetails.php";
	
	//Blob detail API parameter
	public static final String BLOB_ID_PARAMETER = "blobid";
	
} // End of Constants
