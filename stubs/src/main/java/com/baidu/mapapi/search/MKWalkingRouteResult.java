/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search): a result type of MKSearchListener that
 * the stand-in MKSearch never gives.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
