package com.fenlario.app;

import com.brivofen.icm.IcmInstanceIDListenerService;

public class AppInstanceIDListenerService extends IcmInstanceIDListenerService {

	/**
	 * @return the sender ID that Utilities.getGCMRegistrationToken registers with
	 */
	@Override
	public String getSenderId() {
		
		return "YOUR_GCM_SENDER_ID";
	}
}
