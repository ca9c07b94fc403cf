package com.brivofen.icm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.brivofen.icm.utils.Constants;
import com.brivofen.icm.utils.IcmResponseCode;
import com.brivofen.icm.utils.VersionUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class IcmServicesHelper {

    private final String TAG = "IcmServicesHelper";

    private int registerForGcmResponseCode;

    /**
     * This method is used to register app for gcm service.
     *
     * @param gcmProjectNumber
     * @return response code from IcmResponseCode
     */
    public int registerForGcm(String gcmProjectNumber, int apiID, String apiKey, String apiSecret, String deviceId) {
    	// A stored id counts only while the stored app version matches the running one; after an
    	// upgrade it reads as empty, which forces a fresh token and a new subscription.
    	String gcmRegId=getGcmRegIdFromPreferences(IcmApp.getInstance());
        if (TextUtils.isEmpty(gcmRegId)) {
            gcmRegId = registerGCM(gcmProjectNumber, IcmApp.getInstance());

            if (!TextUtils.isEmpty(gcmRegId)) {
                // The outcome of this call is read from registerForGcmResponseCode, not from
                // its return value, which is always 0.
                subscribeToGcm(gcmRegId,  apiID + "", apiKey, apiSecret, deviceId, IcmApp.getInstance(), IcmApp.getInstance().getPackageName());
                // The version is saved only after a successful subscription, so a failed one is
                // tried again on the next call instead of reusing an older saved id.
                if (registerForGcmResponseCode == IcmResponseCode.SUCCESS_REGISTRATION) {
                    SharedPrefsHelper.getInstance(IcmApp.getInstance()).save(Constants.PREF_APP_VERSION, VersionUtils.getAppVersion(IcmApp.getInstance()));
                }
            } else {
                registerForGcmResponseCode = IcmResponseCode.ERROR_GCM_REGISTRATION;
            }
        } else {
            // An id saved for the running version is taken as a finished registration, so the
            // server is not contacted again.
            registerForGcmResponseCode = IcmResponseCode.SUCCESS_REGISTRATION;
        }
        return registerForGcmResponseCode;
    }

    
	/**
	 * Method to get GCM registration id.
	 * @param GCMSenderID Project Id
	 * @return regId
	 */
    protected String registerGCM(String GCMSenderID, Context context) {
		String regId = null;
		try {
			InstanceID instanceID = InstanceID.getInstance(context);
			regId = instanceID.getToken(GCMSenderID,
					"GCM", null);
		} catch (IOException ex) {
			Log.e(TAG, ex.toString(), ex);
    		// This sets the code here, and registerForGcm sets the same code again when it sees
    		// the null id.
    		registerForGcmResponseCode = IcmResponseCode.ERROR_GCM_REGISTRATION;
		}
		return regId;
	}

	/**
	 * Get the GCM registration id from shared preference. If the app version is changed then return an empty string
	 * @param context
	 * @return the registration id
	 */
	protected String getGcmRegIdFromPreferences(Context context) {
	    int registeredVersion = SharedPrefsHelper.getInstance(context).getAppVersion();
	    int currentVersion = VersionUtils.getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed.");
	        return "";
	    }
		return SharedPrefsHelper.getInstance(context).getGCMRegistrationID();
	}
	
    /**
     * This method is used to subscribe (register) app for GCM service
     *
     * @param gcmRegId
     * @param api_id
     * @param api_key
     * @param api_secret
     * @param device_id
     * @param context
     * @param appid
     * @return always 0; the result is kept in registerForGcmResponseCode
     */
    protected int subscribeToGcm(String gcmRegId, String api_id, String api_key, String api_secret, String device_id, Context context, String appid) {
        try {
            LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put(Constants.GCM_REG_ID_PARAMETER, gcmRegId);
            nameValuePairs.put(Constants.API_ID_PARAMETER, api_id);
            nameValuePairs.put(Constants.API_KEY_PARAMETER, api_key);
            nameValuePairs.put(Constants.API_SECRET_PARAMETER, api_secret);
            nameValuePairs.put(Constants.DEVICE_ID_PARAMETER, device_id);
            nameValuePairs.put(Constants.OS_PARAMETER, Constants.OS_VALUE);
            nameValuePairs.put(Constants.APP_ID_PARAMETER, appid);
            
            String response = sendHttpsPOSTRequest(Constants.GCM_REG_API, nameValuePairs);
            if (!TextUtils.isEmpty(response)) {
                Log.d(TAG, "Response: " + response);
                if (response.equals(IcmResponseCode.SUCCESS_RESPONSE)) {
                    registerForGcmResponseCode = IcmResponseCode.SUCCESS_REGISTRATION;
                    // Nothing is saved unless the server answers exactly with SUCCESS_RESPONSE.
                    // The comparison is case-sensitive and does not trim.
                    SharedPrefsHelper.getInstance(context).save(Constants.PREF_GCM_REG_ID, gcmRegId);
                    SharedPrefsHelper.getInstance(context).save(Constants.PREF_DEVICE_ID, device_id);
                    // The key and secret are stored with their characters reversed, so anything
                    // reading them back has to reverse them again.
                    SharedPrefsHelper.getInstance(context).save(Constants.PREF_API_KEY, new StringBuilder(api_key).reverse().toString());
                    SharedPrefsHelper.getInstance(context).save(Constants.PREF_API_ID, api_id);
                    SharedPrefsHelper.getInstance(context).save(Constants.PREF_API_SECRET, new StringBuilder(api_secret).reverse().toString());
                    SharedPrefsHelper.getInstance(context).save(Constants.PREF_APP_ID, appid);
                } else if (response.equals(IcmResponseCode.API_AUTHENTICATION_FAILED_RESPONSE)) {
                    registerForGcmResponseCode = IcmResponseCode.ERROR_API_AUTHENTICATION_FAILED;
                } else if (response.equals(IcmResponseCode.DETAILS_MISSING_RESPONSE)) {
                    registerForGcmResponseCode = IcmResponseCode.ERROR_DETAILS_MISSING;  
                } else {
                    registerForGcmResponseCode = IcmResponseCode.ERROR_SUBSCRIBE;
                }
            } else {
                // An empty body covers a transport failure, a non-200 status and a real empty
                // reply alike, because sendHttpsPOSTRequest returns "" in all three cases.
                registerForGcmResponseCode = IcmResponseCode.ERROR_IN_SERVER_COMMUNICATION;
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribeToGcm(): " + e.toString(), e);
            // This is also reached when a caller passes a null key or secret, since StringBuilder
            // rejects null.
            registerForGcmResponseCode = IcmResponseCode.ERROR_SUBSCRIBE;
        }
        
        return 0;
    } // End of subscribeToGcm()

    
    /**
     * Method to send HTTPS POST requests
     * @param requestURL
     * @param postParams
     * @return response
     */
    private String sendHttpsPOSTRequest(String requestURL, LinkedHashMap<String, String> postParams) {
    	// The method never returns null. On any failure or non-200 status the result is "", and
    	// callers test for that with TextUtils.isEmpty.
    	String response = "";
    	
    	URL url;
    	InputStream stream = null;
    	try {
    		url = new URL(requestURL);
    		HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    		connection.setReadTimeout(20000);
    		connection.setRequestMethod("POST");
        	connection.setConnectTimeout(20000);
        	connection.setDoOutput(true);
        	
        	OutputStream os = connection.getOutputStream();
        	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        	// The form body is written in the map's insertion order, so the order of the put calls
        	// is the order of the fields on the wire.
        	writer.write(getPostQuery(postParams));
        	writer.flush();
        	writer.close();
        	os.close();        	        	

        	int responseCode = connection.getResponseCode();
        	if (responseCode == HttpURLConnection.HTTP_OK) {
        		stream = connection.getInputStream();
        	}
        	
        	if (stream != null) {
        		byte[] data = new byte[1024];
        		int read = 0;
        		// The whole body is decoded at once, so a multibyte character split across two
        		// reads stays whole.
        		ByteArrayOutputStream body = new ByteArrayOutputStream();
        		while ((read = stream.read(data, 0, data.length)) != -1) {
        			body.write(data, 0, read);
        		}
        		response = body.toString();
        	}
    	} catch (Exception e) {
    		Log.e(TAG, "sendHttpPOSTRequest(): " + e.toString(), e);
    	}
    	
    	return response;
    }

    
    /**
     * Method to send HTTPS request
     * @param requestURL
     * @return response stream, or null if the request failed
     */
    private InputStream sendHTTPSRequest(String requestURL) {
    	InputStream is = null;
    	try {
    		URL url = new URL(requestURL);
    		HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
    		// Only status 200 yields a stream. Other statuses and exceptions both give null, and
    		// callers cannot tell the two apart.
    		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
    			is = conn.getInputStream();
    		}
    	} catch (Exception e) {
    		Log.e(TAG, "sendHTTPRequest()" + e.getMessage());
    	}
        	
    	return is;
    }
    

    /**
     * Method to get blob information
     * @param api_id
     * @param api_key
     * @param api_secret
     * @param blobId
     */
    public BlobInfo getBlobInfo(int api_id, String api_key, String api_secret, String blobId) {
    	BlobInfo blobInfo = null;
    	try {
            LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put(Constants.BLOB_ID_PARAMETER, blobId);
            nameValuePairs.put(Constants.API_ID_PARAMETER, api_id + "");
            nameValuePairs.put(Constants.API_KEY_PARAMETER, api_key);
            nameValuePairs.put(Constants.API_SECRET_PARAMETER, api_secret);
            
            String response = sendHttpsPOSTRequest(Constants.BLOB_DETAILS_API, nameValuePairs);
            // A non-JSON body makes the JSONObject constructor throw, and the method then returns
            // null. Missing fields fall back to "" or 0 through optString and optInt.
            if (!TextUtils.isEmpty(response)) {
				JSONObject blobObj = new JSONObject(response);
            	
            	blobInfo = new BlobInfo();
            	blobInfo.setFileType(blobObj.optString(BlobInfo.BLOB_TYPE_TAG));
                blobInfo.setFileName(blobObj.optString(BlobInfo.FILE_NAME_TAG));
                blobInfo.setFileURL(blobObj.optString(BlobInfo.FILE_URL_TAG));
                blobInfo.setFileSize(blobObj.optInt(BlobInfo.FILE_SIZE_TAG));
            }
        } catch (Exception e) {
        	Log.e(TAG, "getBlobInfo(): " + e.toString(), e);
        }
    	return blobInfo;
    }
    
    
    /**
     * Method to download BLOB from the server
     * @param blobURL
     * @return Array of byte[]
     */
    public byte[] downloadBlobData(String blobURL) {
    	byte[] response = null;
    	try {    		
    		InputStream blobStream = sendHTTPSRequest(blobURL);
    		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        	
        	// When the request fails, no stream comes back and the result is an empty array, not
        	// null.
        	if (blobStream != null) {
        		byte[] data = new byte[10240];
        		int read = 0;
        		while ((read = blobStream.read(data, 0, data.length)) != -1) {
        			os.write(data, 0, read);
        		}
        	}
        	
        	response = os.toByteArray();
    	} catch (Exception e) {
    		Log.e(TAG, "getBlobInfo(): " + e.toString(), e);
        }
    	
    	return response;
    }

    
    /**
     * Method to save BLOB to the storage. Note that the app must have privilege to save BLOB to the storage.
     * @param blobURL
     * @param fileFullPath, including file name
     * @return true if the BLOB was saved
     */
    public boolean downloadAndSave(String blobURL, String fileFullPath) {
    	boolean saveResult = false;
    	try {   	    	
    		InputStream blobStream = sendHTTPSRequest(blobURL);
    		
    		if (blobStream != null) {
    			File saveFile = new File(fileFullPath);
    			// An existing file is overwritten from the start, because FileOutputStream
    			// truncates it.
    			if (!saveFile.exists()) {
    				File dir = saveFile.getParentFile();
    				// mkdirs returns false when the directory already exists, and in that case the
    				// mkdir call is harmless. A path with no parent makes getParentFile return
    				// null, and the exception is logged with a result of false.
    				if (!dir.mkdirs()) {
    					dir.mkdir();
    				}
    				saveFile.createNewFile();
    			}
    			
    			FileOutputStream fos = new FileOutputStream(saveFile);
    			byte[] data = new byte[1024];
        		int read = 0;
        		while ((read = blobStream.read(data, 0, data.length)) != -1) {
        			fos.write(data, 0, read);
        		}
        		fos.flush();        		
    			fos.close();
    			// The result turns true only after the whole stream has been copied. An exception
    			// partway through leaves a partial file on disk.
    			saveResult = true;
        	}        	        	
    	} catch (Exception e) {
    		Log.e(TAG, "downloadAndSave(): " + e.toString(), e);
        }
    	
    	return saveResult;
    }
    
    
    /**
     * Method to convert HTTP POST parameters to a string to be posted.
     * @param params
     * @return query string
     */
    private String getPostQuery(LinkedHashMap<String, String> params) {
    	StringBuilder result = new StringBuilder();
    	boolean first = true;
    	try {
    	
    	Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry<String, String> e = iterator.next();

    		if (first) {
    			first = false;
    		} else {
    			result.append("&");
    		}
    		
    		result.append(URLEncoder.encode(e.getKey(), "UTF-8"));
    		result.append("=");
    		// Keys and values are form-encoded, so a space becomes "+". For example, {a: "x y", b:
    		// "1&2"} gives "a=x+y&b=1%262". A null value throws and is caught, which cuts the
    		// query short at that entry.
    		result.append(URLEncoder.encode(e.getValue(), "UTF-8"));
    	}
    	
    	} catch (Exception e) {
    		Log.e(TAG, "getPostQuery(): " + e.toString(), e);
    	}
    		
    	return result.toString();
    }
   

} // End of IcmServicesHelper
