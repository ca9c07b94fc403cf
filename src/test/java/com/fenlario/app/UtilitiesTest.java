package com.fenlario.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brivofen.icm.IcmServerWait;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private static final String BLOBS = "https://www.service-host.example/blobs/";

	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void awaitServer() throws Exception {
		IcmServerWait.await();
	}

	@Test
	public void sendHTTPSRequestReadsTextAndAnswersEmptyWhenOffline() {
		assertEquals("Hello from the ICM blob store.\n", Utilities.sendHTTPSRequest(BLOBS + "hello.txt", ctx));
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("", Utilities.sendHTTPSRequest(BLOBS + "hello.txt", ctx));
	}

	@Test
	public void sendHttpPOSTRequestAnswersServerReply() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("regId", "token-1"));
		pairs.add(new BasicNameValuePair("ApiID", "3"));
		pairs.add(new BasicNameValuePair("ApiKey", "YOUR_ICM_API_ID"));
		pairs.add(new BasicNameValuePair("ApiSecret", "YOUR_ICM_API_KEY"));
		pairs.add(new BasicNameValuePair("os", "android"));
		pairs.add(new BasicNameValuePair("appid", "com.fenlario.app"));
		pairs.add(new BasicNameValuePair("deviceid", ""));
		assertEquals("Details Missing", Utilities.sendHttpPOSTRequest("https://www.service-host.example/api/registerappuser.php", pairs));
		pairs.set(6, new BasicNameValuePair("deviceid", "device-1"));
		assertEquals("Success", Utilities.sendHttpPOSTRequest("https://www.service-host.example/api/registerappuser.php", pairs));
	}

	@Test
	public void adImageIsSavedAndFetched() throws Exception {
		byte[] image = Files.readAllBytes(Paths.get("stubs/icm-server/blobs/logo.png"));
		assertArrayEquals(image, Utilities.getBitmapAdBytesArray(BLOBS + "logo.png"));
		assertTrue(Utilities.saveInterstitialAdImage(BLOBS + "logo.png", "ad.png", ctx));
		assertArrayEquals(image, Files.readAllBytes(ctx.getFileStreamPath("ad.png").toPath()));
		assertFalse(Utilities.saveInterstitialAdImage(BLOBS + "missing.png", "missing.png", ctx));
	}

	@Test
	public void getMD5KeepsLeadingZero() {
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Utilities.getMD5("a"));
	}
}
