/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search): a place.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String uid;
	public GeoPoint pt;
	public int ePoiType;
}
