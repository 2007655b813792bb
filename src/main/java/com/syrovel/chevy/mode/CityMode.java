/*
 * One row of the city list: a group header, a city name and its pinyin, which is computed once
 * from the name when not supplied. letters gives the group order and hotCityNames the cities of
 * the first group. toString yields the lowercase text that search matches against.
 */
package com.syrovel.chevy.mode;

import com.syrovel.chevy.util.PinyingUtil;

/**
 * 城市列表的一行: header 为分组("热" 或字母), pinyin 为空时按需计算
 */
public class CityMode {

	/** 分组顺序: 热门城市, 然后 A-Z */
	public static String[] letters = { "热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public static String[] hotCityNames = { "北京", "上海", "广州", "深圳", "天津", "重庆", "成都", "杭州", "南京", "武汉",
			"西安", "沈阳" };

	private String header;
	private String cityName;
	private String pinyin;

	public CityMode() {
	}

	public CityMode(String header, String cityName, String pinyin) {
		this.header = header;
		this.cityName = cityName;
		this.pinyin = pinyin;
	}

	public String getHeader() {
		return header;
	}

	public String getCityName() {
		return cityName;
	}

	public String getPinyin() {
		if (pinyin == null && cityName != null) {
			pinyin = PinyingUtil.hanziToPinyin(cityName);
		}
		return pinyin;
	}

	/**
	 * 搜索用: 城市名 + 全拼 + 首字母, 小写
	 */
	@Override
	public String toString() {
		if (cityName == null) {
			return "";
		}
		// If hanziToPinyin gives "beijing" and getHeadByString gives "B" and "J", the city 北京
		// yields 北京beijingbj.
		StringBuilder sb = new StringBuilder(cityName).append(getPinyin());
		for (String head : PinyingUtil.getHeadByString(cityName)) {
			sb.append(head);
		}
		return sb.toString().toLowerCase();
	}
}
