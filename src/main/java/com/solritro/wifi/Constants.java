/*
 * Command codes sent in the WIFI_SERVICE intent extra, the extra key for data to write, and the
 * action broadcast when the client connection changes.
 */
package com.solritro.wifi;

public class Constants {
	
	public static final int START = 0;
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int WRITE_BYTE = 3;
	public static final int STOP = 4;
	public static final String WIFI_SERVICE = "WIFI_SERVICE"; 
	public static final String WIFI_WRITE = "WIFI_WRITE"; 
	
	public static final class BroadCast{
		public static final String WIFI_SOCKET = "com.solritro.wifi.socket";
	};
	
}
