/*
 * Stand-in for the AMap search SDK (com.amap.api.services.core): another city that has places for a
 * search, with how many.
 */
package com.amap.api.services.core;

public class SuggestionCity {
	private final String cityName;
	private final int suggestionNum;

	public SuggestionCity(String cityName, int suggestionNum) {
		this.cityName = cityName;
		this.suggestionNum = suggestionNum;
	}

	public String getCityName() {
		return cityName;
	}

	public int getSuggestionNum() {
		return suggestionNum;
	}
}
