package com.fenlario.app;

import android.os.Bundle;

import com.brivofen.icm.IcmListenerService;

/**
 * Shows each ICM message as a notification: its "title", "description" and click "url".
 */
public class AppListenerService extends IcmListenerService {

	@Override
	public void processIcmMessage(String from, Bundle message) {
		
		Utilities.showNotification(this, message.getString("title"), message.getString("description"), message.getString("url"));
	}
}
