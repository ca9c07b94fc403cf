/*
 * Stand-in for Google Play services' GcmListenerService (not on any registry reachable here): a
 * plain service whose onMessageReceived(String, Bundle) subclasses override.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}


	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
}
