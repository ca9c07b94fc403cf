/*
 * Stand-in for Google Play services' InstanceID (not on any registry reachable here): only the
 * members the project calls. A token is made from the sender ID and an id kept for this install.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {

	private final String installId;


	private InstanceID(String installId) {
		
		this.installId = installId;
	}


	public static InstanceID getInstance(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new InstanceID(id);
	}


	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
		
		if (TextUtils.isEmpty(authorizedEntity)) {
			throw new IOException("INVALID_SENDER");
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update((installId + "/" + authorizedEntity + "/" + scope).getBytes(StandardCharsets.UTF_8));
			return installId.substring(0, 8) + ":" + new BigInteger(1, digest.digest()).toString(36);
		}
		catch(NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
