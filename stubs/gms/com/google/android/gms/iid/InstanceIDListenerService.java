/*
 * Stand-in for Google Play services' InstanceIDListenerService (not on any registry reachable
 * here): a plain service whose onTokenRefresh() subclasses override.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	public void onTokenRefresh() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
}
