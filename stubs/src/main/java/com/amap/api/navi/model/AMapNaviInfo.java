/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi.model): a type of AMapNaviListener's
 * callbacks that the stand-in AMapNavi never sends.
 */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
