package com.fenlario.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Starts the background ICM registration, and opens the URL of a clicked notification.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Utilities.getGCMRegistrationToken(this);
		
		String notificationClickURL = getIntent().getStringExtra("NotificationClickURL");
		if(notificationClickURL != null)
			Utilities.openURLInBrowser(notificationClickURL, this);
	}
}
