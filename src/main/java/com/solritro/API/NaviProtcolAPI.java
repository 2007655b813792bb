/*
 * Turns map positions from the map SDK into short KML-like text messages for a Bluetooth link.
 * Each point first goes through DecodeBaiduGeoPoint, then its E6 integer coordinates are divided
 * by 1e6 and written as longitude, then latitude, with six decimals. Map-center messages also
 * carry a scale code, found by passing the map level through mapLevelToMeter and then GetScale;
 * place messages always carry a fixed 1. The set/Post methods send the text through the shared
 * Bluetooth service and return its boolean result, while the Get...Result methods build the same
 * text and only return it.
 */
package com.solritro.API;

import cn.safetrip.u.ll;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.LOG.LOG;
import com.solritro.bluetooth.BlueTooth;

public class NaviProtcolAPI
{
	/**
	 * map level单位转换米
	 */
	private int[] level2Meter = { 
			1000000, 500000, 200000, 100000, 50000,  30000,  20000,  // 3-9
			10000,    5000,   2000,   1000,   500,    200,    100,    // 10-16
			50, 25,  10, 5
		};		     
	//  17 18 19 20


	public NaviProtcolAPI(){
		
	}
	
	/**
	 * Maps a meter value to a scale code from 0 to 9, and several meter values share a code. For
	 * example, 200 gives 2, and both 2000 and 5000 give 5. Any value not listed, including the
	 * table's last entry of 5, falls to 0.
	 */
	private int GetScale(int nScale){
        int nScaleResult;

        switch (nScale)
        {
            case 10:
                nScaleResult = 0;
                break;
            case 25:
                nScaleResult = 0;
                break;
            case 50:
                nScaleResult = 0;
                break;
            case 100:
                nScaleResult = 1;
                break;
            case 200:
                nScaleResult = 2;
                break;
            case 500:
                nScaleResult = 3;
                break;
            case 1000:
                nScaleResult = 4;
                break;
            case 2000:
                nScaleResult = 5;
                break;
            case 5000:
                nScaleResult = 5;
                break;
            case 10000:
                nScaleResult = 6;
                break;
            case 20000:
                nScaleResult = 6;
                break;
            case 30000:
                nScaleResult = 7;
                break;
            case 50000:
                nScaleResult = 7;
                break;
            case 100000:
                nScaleResult = 8;
                break;
            case 200000:
                nScaleResult = 8;
                break;
            case 500000:
                nScaleResult = 9;
                break;
            case 1000000:
                nScaleResult = 9;
                break;
            default:
                nScaleResult = 0;
                break;
        }
        return nScaleResult;
		
		
	}
	
	
	
	
	
	
	public boolean setMapCenter(GeoPoint point,int level) {
		LOG.d("set map center "+ point.getLatitudeE6() + "  " + point.getLongitudeE6());
		GeoPoint geopoint = DecodeBaiduGeoPoint(point);
		// Level 15 reads table entry 12, which is 200 meters, and GetScale turns that into code 2.
		// A level outside 3..20 yields 500 meters and so code 3.
		int scale = GetScale(mapLevelToMeter(level));
		// <kml><L>84.061,34.061,10</L></kml>
		String mapCenter = String.format("<kml><L>%.6f,%.6f,%d</L></kml>", (float)geopoint.getLongitudeE6()/1e6, (float)geopoint.getLatitudeE6()/1e6, scale);
		// The return value is whatever sendMessage reports, and nothing is retried here.
		return BlueTooth.getShareBTService().sendMessage(mapCenter);
	}
	/**
	 * 解析百度地图点的经纬度
	 */
	private GeoPoint DecodeBaiduGeoPoint(GeoPoint geopoint) {
		// A null point gives null, and the formatting callers then dereference the result, so they
		// need a non-null point.
		if(geopoint == null)
			return null;
		
		// The two ints returned by ll.d become, in that order, the latitude and longitude E6
		// values of the new point.
		int lonlat[] = ll.d(
				geopoint.getLatitudeE6(), 
				geopoint.getLongitudeE6()
		);
		
		geopoint = new GeoPoint(lonlat[0], lonlat[1]);
		
		return geopoint;
	}
	/**
	 * map level 转米
	 * @param level
	 */
	private int mapLevelToMeter(int level) {
		
		// Levels 3..20 index the 18-entry table at level - 3, so level 20 reads index 17. Any
		// other level gets 500 meters rather than an index outside the array.
		if((level < 3) || (level > 20)) {
			return 500;
		}
		
		LOG.d("level " + level + " " + level2Meter[level - 3]);
		
		return level2Meter[level - 3];
	}
	
	/**
	 * 用户当前位置以及搜索结果点
	 */
	public boolean PostPlaceInfo(MKPoiInfo item) {
		LOG.d("pt lon:" + item.pt.getLongitudeE6() + " lat:" + item.pt.getLatitudeE6());
		// item.pt is already read for the log line above, so both item and its point must be
		// non-null before this call.
		GeoPoint geopoint = DecodeBaiduGeoPoint(item.pt);
		//<kml><P>lon,lat,1</P></kml>
		String postPlaceInfo = String.format("<kml><P>%.6f,%.6f,%d</P></kml>", (float)geopoint.getLongitudeE6()/1e6, (float)geopoint.getLatitudeE6()/1e6, 1);
		
		return BlueTooth.getShareBTService().sendMessage(postPlaceInfo);
	}
	
	
	
	
	/**
	 * Builds exactly the text that setMapCenter sends, but returns it instead of sending it.
	 */
	public String GetMapCenterResult(GeoPoint point,int level) {
		LOG.d("set map center "+ point.getLatitudeE6() + "  " + point.getLongitudeE6());
		GeoPoint geopoint = DecodeBaiduGeoPoint(point);
		int scale = GetScale(mapLevelToMeter(level));
		// <kml><L>84.061,34.061,10</L></kml>
		String mapCenter = String.format("<kml><L>%.6f,%.6f,%d</L></kml>", (float)geopoint.getLongitudeE6()/1e6, (float)geopoint.getLatitudeE6()/1e6, scale);
		return mapCenter;		
	}
	
	
	/**
	 * Builds exactly the text that PostPlaceInfo sends, but returns it instead of sending it.
	 */
	public String GetPostPlaceInfoResult(MKPoiInfo item) {
		LOG.d("pt lon:" + item.pt.getLongitudeE6() + " lat:" + item.pt.getLatitudeE6());
		GeoPoint geopoint = DecodeBaiduGeoPoint(item.pt);
		//<kml><P>lon,lat,1</P></kml>
		String postPlaceInfo = String.format("<kml><P>%.6f,%.6f,%d</P></kml>", (float)geopoint.getLongitudeE6()/1e6, (float)geopoint.getLatitudeE6()/1e6, 1);
		
		return postPlaceInfo;		
	}
	
}
