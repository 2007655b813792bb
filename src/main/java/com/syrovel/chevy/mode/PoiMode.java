/*
 * A saved destination row holding a name, an address, coordinates and a type, plus ids; after
 * construction only userId can be changed.
 */
package com.syrovel.chevy.mode;

/**
 * 收藏/常用的目的地(数据库表); type 见 Constants.POI_TYPE_*: 0 常用, 1 家, 2 公司, 3 服务站列表, 4 服务站详情
 */
public class PoiMode {

	/** 自增主键, 由数据库赋值 */
	private int id;
	/**
	 * The constructor does not set it; it stays 0 until setUserId is called.
	 */
	private int userId;
	private String pId;
	private String name;
	private String address;
	private double lat;
	private double lng;
	private int type;

	public PoiMode() {
	}

	public PoiMode(String pId, String name, String address, double lat, double lng, int type) {
		this.pId = pId;
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getType() {
		return type;
	}
}
