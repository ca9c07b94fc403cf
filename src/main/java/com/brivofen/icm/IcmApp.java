/*
 * Stores the Application in onCreate so getInstance can return it; null before onCreate runs.
 */
package com.brivofen.icm;

import android.app.Application;

public class IcmApp extends Application {

	private static IcmApp instance;

	@Override
	public void onCreate() {
		
		super.onCreate();
		instance = this;
	}

	public static synchronized IcmApp getInstance(){
		
		return instance;
	}

}
