package com.brivofen.icm;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Tells whether Google Play services is installed on the device.
 */
public class GooglePlayServicesHelper {

	private static final String TAG = "GooglePlayServicesHelper";

	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";


	public boolean checkPlayServicesAvailable() {
		
		try {
			IcmApp.getInstance().getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e) {
			
			Log.i(TAG, "Google Play services is not installed.");
			return false;
		}
	}
}
