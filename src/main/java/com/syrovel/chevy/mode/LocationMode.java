/*
 * Holds a place's address, district and city with its latitude and longitude.
 */
package com.syrovel.chevy.mode;

public class LocationMode {
	
	public String address;
	public String district;
	public String city;
	
	public double lat;
	public double lng;

}
