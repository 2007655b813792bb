/*
 * isNull treats null and empty Collections as empty. Any other object counts as not empty,
 * including an empty String, an empty array and a Map, since none of these is a Collection.
 */
package com.syrovel.chevy.util;

import java.util.Collection;

public class Util {

	/**
	 * null 和空集合都算空
	 */
	public static boolean isNull(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		return false;
	}
}
