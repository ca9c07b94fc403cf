/*
 * Static helpers shared across the app: HTTP GET and POST calls returned as text, image downloads
 * to a private file or a byte array, an MD5 hex digest, a connectivity check, a device identifier,
 * background GCM registration and a status-bar notification. Each method catches and logs its own
 * exceptions and falls back to a default such as an empty string, false or null, so callers must
 * check results rather than catch errors. sendHTTPSRequest first asks isNetworkAvailable,
 * sendHttpPOSTRequest builds its form body with getPostQuery, and the registration thread takes
 * its ID from getUniqueDeviceID.
 */
package com.fenlario.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.brivofen.icm.IcmServicesHelper;
import com.brivofen.icm.utils.IcmResponseCode;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class Utilities {

	
	private static String TAG = "Utilities";
	
	
	/**
	 * Returns the body of a GET to requestURL, or an empty string when no network is reported, the
	 * status is not 200, or any step throws; because of the HttpsURLConnection cast, a plain http
	 * URL also ends as an empty string.
	 */
	protected static String sendHTTPSRequest(String requestURL, Context ctx) {
		
		String response = "";
			
		try {
			if (isNetworkAvailable(ctx)) {

				URL url = new URL(requestURL);
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

				// getResponseCode sends the request; any status other than 200, including other
				// 2xx codes, leaves response empty and the body unread.
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					// The body is decoded once after the last read, so a multi-byte character
					// split across two reads stays whole.
					byte[] data = new byte[1024];
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();

					int len = 0;
					while ((len = is.read(data, 0, data.length)) != -1) {

						body.write(data, 0, len);
					}
					// toString() decodes with the platform default charset.
					response = body.toString();
				} 
			}
		}
		catch(Exception e) {

			Log.e(TAG, "sendHTTPSRequest()"+e.getMessage());
		}
		
		return response;
	}
	
	
	/**
	 * Downloads imageUrl into the app-private file fileName and returns true only on a 200 reply.
	 */
	protected static boolean saveInterstitialAdImage(String imageUrl, String fileName, Context ctx) {

		boolean saveResult = false;
		try {
			// The file is created or truncated before the request is made, so a non-200 reply
			// leaves an empty file behind while the method returns false.
			FileOutputStream outputStream = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			
			URL url = new URL(imageUrl);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				byte[] data = new byte[1024];
				InputStream is = connection.getInputStream();

				int len = 0;
				while ((len = is.read(data, 0, data.length)) != -1) {

					outputStream.write(data, 0, len);
				}
			}
			
			// Flush and close run for both outcomes, so the file is closed whether or not data was
			// written.
			outputStream.flush();
			outputStream.close();

			// True only when the status was 200 and the image was written.
			saveResult = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} 
		catch(Exception e) {

			Log.e(TAG, "saveInterstitialAdImage()" + e.toString());
		}

		return saveResult;
	}
	
	
	/**
	 * Returns the image as bytes: the full body on 200, an empty array on any other status, and
	 * null if connecting or reading throws, so callers must handle both empty and null.
	 */
	protected static byte[] getBitmapAdBytesArray(String imageUrl) {
		
		byte byteImageContent[] = null;
		
		try {
			URL url = new URL(imageUrl);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			int responseCode = connection.getResponseCode();
			
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);

			if (responseCode == HttpURLConnection.HTTP_OK) {

				// Reads in 10 KB chunks; the output buffer starts at 1 KB and grows as needed.
				byte[] data = new byte[1024 * 10];
				InputStream is = connection.getInputStream();

				int len = 0;
				while ((len = is.read(data, 0, data.length)) != -1) {

					os.write(data, 0, len);
				}
			}
			
			byteImageContent = os.toByteArray(); 
		} 
		catch(Exception e) {

			Log.e(TAG, "getBitmapAdBytesArray()"+e.getMessage());
		}
		
		return byteImageContent;
	}
	
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits; a null input or a hashing failure returns an empty string.
	 */
	protected static String getMD5(String inputString) {
		
		String md5Hash = "";
		try {
			
			MessageDigest digester = MessageDigest.getInstance("MD5");
			
			digester.update(inputString.getBytes());

			byte[] messageDigest = digester.digest();

			// Signum 1 makes the digest read as positive.
			BigInteger number = new BigInteger(1, messageDigest);
			// BigInteger drops leading zeros, so a digest starting 0x0a would print as 31 digits;
			// %032x pads it back to 32 with the leading 0.
			md5Hash = String.format("%032x", number);
		}
		catch(Exception e) {
			
			System.out.println("Exception: "+e+" PDFViewActivity : getMD5()");
		}
		
		return md5Hash;
	}
	
	
	/**
	 * Asks the system to show url through ACTION_VIEW; failures such as no app able to handle it
	 * are only logged, so the caller gets no signal.
	 */
	protected static void openURLInBrowser(String url, Context ctx) {
		
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ctx.startActivity(browserIntent);
		}
		catch(Exception e) {
			
			Log.e(TAG, "openURLInBrowser(): "+e.toString());
		}
	}
	

	protected static boolean isNetworkAvailable(Context ctx) {
		
		boolean result = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
			.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// No active network gives null and counts as offline; a network still connecting
			// already counts as available, so a request made right after may still fail.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				result = true;
			}
		}
		catch(Exception e) {

			Log.e(TAG, "isNetworkAvailable(): "+e.toString() );
		}

		return result;	
	}
	
	
	/**
	 * Returns at once; registration runs on a new thread and records success only in the
	 * Preferences file under IsGcmRegIDSentToServer, so callers learn the outcome by reading that
	 * flag later.
	 */
	protected static void getGCMRegistrationToken(final Context ctx) {
		
		try {
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					
					try {
						
						String uniqueDeviceID = getUniqueDeviceID(ctx);
						IcmServicesHelper icmServicesHelper = new IcmServicesHelper();
						
						int responseCode = icmServicesHelper.registerForGcm("YOUR_GCM_SENDER_ID", 3, "YOUR_ICM_API_ID", "YOUR_ICM_API_KEY", uniqueDeviceID);
						Log.d(TAG, "Response code: "+responseCode);
						
						// Any other response code leaves the flag as it was, so an earlier true is
						// not reset by a later failure.
						if(responseCode == IcmResponseCode.SUCCESS_REGISTRATION) {
							
							SharedPreferences sharedPreferences = ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
				            editor.putBoolean("IsGcmRegIDSentToServer", true);
				            // commit() writes synchronously and blocks only this background
				            // thread.
				            editor.commit();
						}
					}
					catch(Exception e) {

						Log.e(TAG, "getGCMRegistrationToken(): "+e.toString(), e);
					}
				}
			});
			
			t.start();
		}
		catch(Exception e) {

			Log.e(TAG, "getGCMRegistrationToken(): "+e.toString(), e);
		}
	}
	
	
	/**
	 * Uses the hardware serial when it is non-empty, otherwise the secure ANDROID_ID; if the
	 * lookup throws, the empty or null serial is returned as is.
	 */
	protected static String getUniqueDeviceID(Context ctx) {
		
		String uniqueDeviceID = "";
		
		try {
			uniqueDeviceID = Build.SERIAL;
			
			// TextUtils.isEmpty treats null and an empty serial alike.
			if(TextUtils.isEmpty(uniqueDeviceID))
				uniqueDeviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception e) {
			
			Log.e(TAG, "getUniqueDeviceID(): "+e.toString(), e);
		}
		
		return uniqueDeviceID;
	}
	
	
	/**
	 * POSTs the pairs as a form body and returns the reply text, or an empty string on failure.
	 */
	protected static String sendHttpPOSTRequest(String urlStr, List<NameValuePair> nameValuePairs) {
		
		String response = "";
		
		try {
			
			InputStream responseStream = null;
			
			// API 22 and above use HttpURLConnection; API 21 and below use the Apache
			// DefaultHttpClient.
			if(Build.VERSION.SDK_INT > 21) {
				
				URL url = new URL(urlStr);
	            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
	            // Both timeouts are 20000 ms, that is 20 seconds, one for connecting and one for
	            // waiting on data.
	            httpConn.setReadTimeout(20000); 
	            httpConn.setRequestMethod("POST");
	            httpConn.setConnectTimeout(20000); 
	            httpConn.setDoOutput(true);
	            
	            //Open up a connection and send the data
	            OutputStream os = httpConn.getOutputStream();
	            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	            writer.write(getPostQuery(nameValuePairs));
	            writer.flush();
	            writer.close();
	            os.close();
	            
	            // On this path a non-200 status leaves responseStream null and the result empty,
	            // while the older path reads the body whatever the status.
	            if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					
					responseStream = httpConn.getInputStream();
				}
			}
			else {
				
				// This path sets no timeouts and encodes the form with UrlEncodedFormEntity rather
				// than getPostQuery.
				HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(urlStr);
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        HttpResponse httpResponse = httpclient.execute(httppost);
		        responseStream = httpResponse.getEntity().getContent();
			}
	        
	        if(responseStream != null) {
	        
		        byte[] data = new byte[1024];
		        int length;
		        ByteArrayOutputStream body = new ByteArrayOutputStream();
		        while((length = responseStream.read(data, 0, data.length)) != -1) {
		
		        	body.write(data, 0, length);
		        }
		        // Decodes the whole body once, with the platform default charset.
		        response = body.toString();
	        }
		}
		catch(Exception e) {

			Log.e(TAG, "sendHttpPOSTRequest(): "+e.toString(), e);
		}
		
		return response;
	}
	
	
	
	/**
	 * Joins pairs as name=value with & between them, each part URL-encoded in UTF-8; for (a, "x
	 * y") and (b, "1&2") it yields a=x+y&b=1%262. An empty list gives an empty string, and if
	 * encoding throws, the pairs appended so far are returned.
	 */
	private static String getPostQuery(List<NameValuePair> params) {

		StringBuilder result = new StringBuilder();
		
		try {
			
			boolean first = true;

			for (NameValuePair pair : params) {
			    
			    // first keeps an & from preceding the first pair.
			    if (first)
			        first = false;
			    else
			        result.append("&");

			    result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			    result.append("=");
			    result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} 
		catch(Exception e) {

			Log.e(TAG, "getPostQuery(): "+e.toString(), e);
		}

		return result.toString();
	}
	
	
	
	/**
	 * Posts a notification that opens MainActivity carrying notificationClickURL in the
	 * NotificationClickURL extra.
	 */
	protected static void showNotification(Context ctx, String notificationTitle, String notificationDesc, String notificationClickURL) {
		
		try {
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			
			// API 21 and above get a separate small icon.
			if(Build.VERSION.SDK_INT >= 21)
				builder.setSmallIcon(R.drawable.ic_notification_small_lollipop);
			else
				builder.setSmallIcon(R.drawable.ic_notification_small_pre_lollipop);
			
			builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));
				
			builder.setContentTitle(notificationTitle);
			builder.setContentText(notificationDesc);
			
			Intent notificationIntent = new Intent(ctx, MainActivity.class);
			notificationIntent.putExtra("NotificationClickURL", notificationClickURL);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent, so only
			// the latest click URL is delivered.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Uri soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Sound is set only when a default notification sound exists.
			if(soundURI != null)
				builder.setSound(soundURI);
			builder.setContentIntent(contentIntent);
			Notification notification = builder.build();
			// FLAG_AUTO_CANCEL removes the notification once tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
					
			NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed ID 1 makes each call replace the notification already shown rather than add
			// another.
			manager.notify(1, notification);
		}
		catch(Exception e) {

			Log.e(TAG, "showNotification(): " + e, e);
		}
	}
	

}
