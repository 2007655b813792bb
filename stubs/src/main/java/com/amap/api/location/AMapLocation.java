/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a fix with its place names.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String province;
	private final String city;
	private final String district;
	private final String address;

	public AMapLocation(double latitude, double longitude, String province, String city, String district, String address) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}
