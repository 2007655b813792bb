/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search): the answer of a geocode.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public GeoPoint geoPt;
}
