package com.brivofen.icm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

	/**
	 * @return the app's versionCode from the package manager
	 */
	public static int getAppVersion(Context context) {
		
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e) {
			
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
