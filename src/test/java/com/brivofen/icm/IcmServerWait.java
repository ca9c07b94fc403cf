package com.brivofen.icm;

import com.brivofen.icm.utils.Constants;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

/** Waits until the stand-in ICM server that the build starts (stubs/icm-server) takes connections. */
public class IcmServerWait {

	public static void await() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket(new URL(Constants.GCM_REG_API).getHost(), 443)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(250);
			}
		}
	}
}
