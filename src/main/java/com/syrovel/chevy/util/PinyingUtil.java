/*
 * Turns Chinese text into toneless lowercase pinyin to sort and search city names, either as whole
 * pinyin or as one capital initial per character. The first character of a name can take a fixed
 * reading from CITY_HEAD. Other characters take the first reading the pinyin4j library lists, and
 * characters without a reading are kept as they are, in lowercase.
 */
package com.syrovel.chevy.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音(城市排序与搜索用)
 */
public class PinyingUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	/** 多音字在城市名开头时的读音: 重庆, 长沙, 厦门, 六安, 蚌埠 */
	private static final Map<Character, String> CITY_HEAD = new HashMap<Character, String>();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With this setting ü is written as v in the output.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
		CITY_HEAD.put('重', "chong");
		CITY_HEAD.put('长', "chang");
		CITY_HEAD.put('厦', "xia");
		CITY_HEAD.put('六', "lu");
		CITY_HEAD.put('蚌', "beng");
	}

	/**
	 * 每个字的拼音(小写无声调), 非汉字原样(小写)
	 */
	private static String[] toPinyin(String text) {
		if (text == null) {
			return new String[0];
		}
		String[] result = new String[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The override applies only at index 0, so the same characters later in a name use the
			// library's first reading. "重庆" starts with "chong" whatever the library lists first.
			String pinyin = i == 0 ? CITY_HEAD.get(c) : null;
			if (pinyin == null) {
				try {
					String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
					if (all != null && all.length > 0) {
						pinyin = all[0];
					}
				} catch (Exception e) {
					ALog.e(e);
				}
			}
			// A character with no reading, such as a digit or a Latin letter, is kept as itself in
			// lowercase: "A" becomes "a".
			result[i] = pinyin == null ? String.valueOf(c).toLowerCase() : pinyin;
		}
		return result;
	}

	/**
	 * 每个字拼音的首字母(大写), 如 "北京" → {"B", "J"}
	 */
	public static String[] getHeadByString(String text) {
		String[] pinyins = toPinyin(text);
		String[] heads = new String[pinyins.length];
		for (int i = 0; i < pinyins.length; i++) {
			// A reading is never empty in practice. The check still keeps substring from throwing
			// on an empty string.
			heads[i] = pinyins[i].length() > 0 ? pinyins[i].substring(0, 1).toUpperCase() : "";
		}
		// Null or empty text gives a single empty initial instead of an empty array, so callers
		// can always read index 0.
		if (heads.length == 0) {
			return new String[] { "" };
		}
		return heads;
	}

	/**
	 * 全拼(小写无声调), 如 "北京" → "beijing"
	 */
	public static String hanziToPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (String each : toPinyin(text)) {
			sb.append(each);
		}
		return sb.toString();
	}
}
