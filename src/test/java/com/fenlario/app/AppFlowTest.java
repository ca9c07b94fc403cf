package com.fenlario.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.brivofen.icm.IcmServerWait;
import com.brivofen.icm.IcmServicesHelper;
import com.brivofen.icm.SharedPrefsHelper;
import com.brivofen.icm.utils.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void awaitServer() throws Exception {
		IcmServerWait.await();
	}

	/** Waits for the background registration that MainActivity starts to set its flag. */
	private boolean awaitRegistration() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("IsGcmRegIDSentToServer", false)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void launchRegistersInBackground() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(awaitRegistration());
		assertFalse(SharedPrefsHelper.getInstance(ctx).getGCMRegistrationID().isEmpty());
		assertEquals("YOUR_ICM_API_KEY", SharedPrefsHelper.getInstance(ctx).getApiSecret());
	}

	@Test
	public void notificationClickURLOpensBrowser() throws Exception {
		Intent intent = new Intent(ctx, MainActivity.class).putExtra("NotificationClickURL", "https://example.org/news");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.org/news"), browser.getData());
		assertTrue(awaitRegistration());
	}

	@Test
	public void messageIsShownAsNotificationAndBadMessageIsSwallowed() {
		AppListenerService service = Robolectric.buildService(AppListenerService.class).create().get();
		Bundle message = new Bundle();
		message.putString("title", "Sale");
		message.putString("description", "Half price today");
		message.putString("url", "https://example.org/sale");
		service.onMessageReceived("sender", message);
		service.onMessageReceived("sender", null);

		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("Sale", shadowOf(notification).getContentTitle());
		assertEquals("Half price today", shadowOf(notification).getContentText());
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
		assertEquals("https://example.org/sale", click.getStringExtra("NotificationClickURL"));
	}

	@Test
	public void tokenRefreshSubscribesAgainOnlyWithPlayServices() {
		assertEquals(100, new IcmServicesHelper().registerForGcm("YOUR_GCM_SENDER_ID", 3, "YOUR_ICM_API_ID", "YOUR_ICM_API_KEY", "device-1"));
		SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(ctx);
		prefs.save(Constants.PREF_GCM_REG_ID, "old-token");
		AppInstanceIDListenerService service = Robolectric.buildService(AppInstanceIDListenerService.class).create().get();

		service.onTokenRefresh();
		assertEquals("old-token", prefs.getGCMRegistrationID());

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(ctx.getPackageManager()).installPackage(playServices);
		service.onTokenRefresh();
		assertNotEquals("old-token", prefs.getGCMRegistrationID());
		assertEquals("device-1", prefs.getDeviceID());
	}
}
