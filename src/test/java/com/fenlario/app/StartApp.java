package com.fenlario.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brivofen.icm.IcmServerWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric (not a test): mvn -q test -Dtest=StartApp [-Durl=URL].
 * Waits for the stand-in ICM server, launches MainActivity, waits for its background registration and prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		IcmServerWait.await();
		ShadowLog.stream = System.out;
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(ctx, MainActivity.class);
		if (System.getProperty("url") != null) {
			intent.putExtra("NotificationClickURL", System.getProperty("url"));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		String code = null;
		for (int i = 0; i < 600 && code == null; i++) {
			Thread.sleep(100);
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Utilities")) {
				if (item.msg.startsWith("Response code: ")) {
					code = item.msg.substring("Response code: ".length());
				}
			}
		}
		System.out.println("Response code: " + code);
		System.out.println("IsGcmRegIDSentToServer: "
				+ ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("IsGcmRegIDSentToServer", false));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		System.out.println("Browser intent: " + (browser == null ? "none" : browser.getAction() + " " + browser.getData()));
	}
}
