/*
 * Stand-in for the AMap search SDK (com.amap.api.services.poisearch): the detail of a place, which
 * the stand-in PoiSearch never gives.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
