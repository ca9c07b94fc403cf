/*
 * Maps the plain-text bodies from the registration endpoint to the integer results of
 * registerForGcm, by exact case-sensitive match; any other body gives ERROR_SUBSCRIBE, and an
 * empty body gives ERROR_IN_SERVER_COMMUNICATION.
 */
package com.brivofen.icm.utils;

public class IcmResponseCode {

	public static final int SUCCESS_REGISTRATION = 100;
	
	public static final int ERROR_GCM_REGISTRATION = 101;
	
	public static final int ERROR_SUBSCRIBE = 102;
	
	public static final int ERROR_API_AUTHENTICATION_FAILED = 103;
	
	public static final int ERROR_DETAILS_MISSING = 104;
	
	public static final int ERROR_IN_SERVER_COMMUNICATION = 106;
	
	public static final String SUCCESS_RESPONSE = "Success";
	
	public static final String DETAILS_MISSING_RESPONSE = "Details Missing";
	
	public static final String API_DETAILS_MISSING_RESPONSE = "Api Details Missing";
	
	public static final String API_AUTHENTICATION_FAILED_RESPONSE = "Api Authentication Failed";
}
