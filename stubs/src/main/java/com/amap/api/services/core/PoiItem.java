/*
 * Stand-in for the AMap search SDK (com.amap.api.services.core): a place. Parcelable, as lists of
 * places travel in intent extras.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String cityName;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeParcelable(point, flags);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(cityName);
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel source) {
			PoiItem item = new PoiItem(source.readString(), (LatLonPoint) source.readParcelable(LatLonPoint.class.getClassLoader()),
					source.readString(), source.readString());
			item.setCityName(source.readString());
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
