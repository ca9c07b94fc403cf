/*
 * Subclasses handle each GCM message in processIcmMessage; any Exception it throws is logged here
 * with its stack trace instead of propagating to GcmListenerService.
 */
package com.brivofen.icm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * This class handles GCM messages by passing them to processIcmMessage().
 */
public abstract class IcmListenerService extends GcmListenerService {

	private final String TAG = "IcmListenerService";
	
	public abstract void processIcmMessage(String from, Bundle message);
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		
		try {
			
			processIcmMessage(from, data);
		}
		catch(Exception e) {

			Log.e(TAG, "onMessageReceived(): "+e, e);
		}
	}
}
