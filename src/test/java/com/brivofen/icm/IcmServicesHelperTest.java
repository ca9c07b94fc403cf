package com.brivofen.icm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivofen.icm.utils.Constants;
import com.brivofen.icm.utils.IcmResponseCode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcmServicesHelperTest {

	private static final String BLOB_URL = "https://www.service-host.example/blobs/hello.txt";

	private final IcmServicesHelper helper = new IcmServicesHelper();

	@BeforeClass
	public static void awaitServer() throws Exception {
		IcmServerWait.await();
	}

	private SharedPrefsHelper prefs() {
		return SharedPrefsHelper.getInstance(IcmApp.getInstance());
	}

	private int register(String secret, String deviceId) {
		return helper.registerForGcm("YOUR_GCM_SENDER_ID", 3, "YOUR_ICM_API_ID", secret, deviceId);
	}

	@Test
	public void registerSavesIdsAndReversedCredentials() {
		assertEquals(IcmResponseCode.SUCCESS_REGISTRATION, register("YOUR_ICM_API_KEY", "device-1"));
		assertFalse(prefs().getGCMRegistrationID().isEmpty());
		assertEquals("device-1", prefs().getDeviceID());
		assertEquals("com.fenlario.app", prefs().getAppID());
		assertEquals("3", prefs().getApiID());
		assertEquals("YOUR_ICM_API_ID", prefs().getApiKey());
		assertEquals("YOUR_ICM_API_KEY", prefs().getApiSecret());
		SharedPreferences store = IcmApp.getInstance().getSharedPreferences("IcmPreferences", Context.MODE_PRIVATE);
		assertEquals("DI_IPA_MCI_RUOY", store.getString(Constants.PREF_API_KEY, null));
		assertEquals("YEK_IPA_MCI_RUOY", store.getString(Constants.PREF_API_SECRET, null));
	}

	@Test
	public void registerAnswersServerRefusals() {
		assertEquals(IcmResponseCode.ERROR_API_AUTHENTICATION_FAILED, register("wrong", "device-1"));
		assertEquals(IcmResponseCode.ERROR_DETAILS_MISSING, register("YOUR_ICM_API_KEY", ""));
		assertEquals("", prefs().getGCMRegistrationID());
	}

	@Test
	public void registerWithoutSenderIdAnswersNoTokenAndSavesNothing() {
		assertEquals(IcmResponseCode.ERROR_GCM_REGISTRATION, helper.registerForGcm("", 3, "YOUR_ICM_API_ID", "YOUR_ICM_API_KEY", "device-1"));
		assertEquals("", prefs().getGCMRegistrationID());
		assertEquals("", prefs().getApiID());
	}

	@Test
	public void savedIdIsReusedOnlyWhileVersionCodeIsUnchanged() {
		prefs().save(Constants.PREF_APP_VERSION, 1);
		prefs().save(Constants.PREF_GCM_REG_ID, "saved-token");
		// A wrong secret answers 103 only when the server is asked.
		assertEquals(IcmResponseCode.SUCCESS_REGISTRATION, register("wrong", "device-1"));

		shadowOf(IcmApp.getInstance().getPackageManager()).getInternalMutablePackageInfo("com.fenlario.app").versionCode = 2;
		assertEquals(IcmResponseCode.ERROR_API_AUTHENTICATION_FAILED, register("wrong", "device-1"));
		// The failed subscription keeps the old id from counting for the new version.
		assertEquals(IcmResponseCode.ERROR_API_AUTHENTICATION_FAILED, register("wrong", "device-1"));
	}

	@Test
	public void getBlobInfoDescribesKnownBlob() {
		BlobInfo info = helper.getBlobInfo(3, "YOUR_ICM_API_ID", "YOUR_ICM_API_KEY", "hello.txt");
		assertEquals("text/plain", info.getFileType());
		assertEquals("hello.txt", info.getFileName());
		assertEquals(BLOB_URL, info.getFileURL());
		assertEquals(31, info.getFileSize());
		assertNull(helper.getBlobInfo(3, "YOUR_ICM_API_ID", "wrong", "hello.txt"));
	}

	@Test
	public void downloadsBlobBytesAndSavesIntoNewFolder() throws Exception {
		byte[] expected = Files.readAllBytes(Paths.get("stubs/icm-server/blobs/hello.txt"));
		assertArrayEquals(expected, helper.downloadBlobData(BLOB_URL));
		assertEquals(0, helper.downloadBlobData(BLOB_URL + ".missing").length);

		File target = new File(IcmApp.getInstance().getFilesDir(), "new/folder/hello.txt");
		assertTrue(helper.downloadAndSave(BLOB_URL, target.getPath()));
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
		assertFalse(helper.downloadAndSave(BLOB_URL + ".missing", new File(target.getParentFile(), "missing").getPath()));
	}
}
