package com.brivofen.icm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Re-registers with GCM and re-subscribes to ICM when the instance ID token is refreshed.
 * Subclasses supply the GCM sender ID.
 */
public abstract class IcmInstanceIDListenerService extends InstanceIDListenerService {
	
	
	public abstract String getSenderId();


	@Override
	public void onTokenRefresh() {
		
		// Nothing is re-registered when Play Services are unavailable, so the refreshed token is
		// dropped.
		GooglePlayServicesHelper playServicesHelper = new GooglePlayServicesHelper();
		if(playServicesHelper.checkPlayServicesAvailable()) {
			
			IcmServicesHelper icmHelper = new IcmServicesHelper();
			// Uses the application context rather than this service. The stored API credentials
			// and IDs are reused with the new registration ID.
			String gcmRegistrationId = icmHelper.registerGCM(getSenderId(), IcmApp.getInstance());
			
			SharedPrefsHelper helper = SharedPrefsHelper.getInstance(IcmApp.getInstance());
			icmHelper.subscribeToGcm(gcmRegistrationId, 
											helper.getApiID(), 
											helper.getApiKey(), 
											helper.getApiSecret(), 
											helper.getDeviceID(), 
											IcmApp.getInstance(), 
											helper.getAppID());
		}
	}
}
