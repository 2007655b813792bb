/*
 * Stand-in for the AMap search SDK (com.amap.api.services.poisearch): searches the place list
 * map_pois.tsv (on the class path) instead of a server. A place matches when its name or address
 * holds the keyword (or the keyword holds either) or its category is the keyword, and, if a category
 * is asked, its category is that one or its name holds it. The answer, on the main thread with code
 * 0, lists the matches in the query's city (all cities for a blank one) and within the bound if set
 * (nearest first when asked); when the city has none, the other cities that have some are suggested.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
	private static List<String[]> places;

	private final Query query;
	private OnPoiSearchListener listener;
	private SearchBound bound;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String category;
		private final String city;

		public Query(String query, String category, String city) {
			this.query = query == null ? "" : query.trim();
			this.category = category == null ? "" : category.trim();
			this.city = city == null ? "" : city.trim();
		}

		/**
		 * Both limits are ignored in this stub, where the AMap SDK keeps only places with
		 * discounts or group buys.
		 */
		public void setLimitDiscount(boolean limit) {
		}

		public void setLimitGroupbuy(boolean limit) {
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return query.equals(other.query) && category.equals(other.category) && city.equals(other.city);
		}

		@Override
		public int hashCode() {
			return (query.hashCode() * 31 + category.hashCode()) * 31 + city.hashCode();
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radiusInMeters;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
			this.distanceSort = distanceSort;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		// The search runs on the caller's thread and only the answer is posted, with code 0 every
		// time; the AMap SDK searches in the background and sends other codes when a search fails.
		final PoiResult result = search();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	private PoiResult search() {
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		final Map<PoiItem, Float> distances = new LinkedHashMap<PoiItem, Float>();
		Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
		for (String[] place : places()) {
			// id, city, category, name, address, latitude, longitude
			if ("城市".equals(place[2]) || !matches(place)) {
				continue;
			}
			if (query.city.length() > 0 && !query.city.startsWith(place[1]) && !place[1].startsWith(query.city)) {
				Integer count = otherCities.get(place[1]);
				otherCities.put(place[1], count == null ? 1 : count + 1);
				continue;
			}
			PoiItem item = new PoiItem(place[0], new LatLonPoint(Double.parseDouble(place[5]), Double.parseDouble(place[6])), place[3], place[4]);
			item.setCityName(place[1]);
			if (bound != null) {
				float[] distance = new float[1];
				Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), item.getLatLonPoint().getLatitude(),
						item.getLatLonPoint().getLongitude(), distance);
				if (distance[0] > bound.radiusInMeters) {
					continue;
				}
				distances.put(item, distance[0]);
			}
			pois.add(item);
		}
		if (bound != null && bound.distanceSort) {
			Collections.sort(pois, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(distances.get(a), distances.get(b));
				}
			});
		}
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (pois.isEmpty()) {
			for (Map.Entry<String, Integer> city : otherCities.entrySet()) {
				suggestions.add(new SuggestionCity(city.getKey(), city.getValue()));
			}
		}
		return new PoiResult(query, pois, suggestions);
	}

	private boolean matches(String[] place) {
		String keyword = query.query;
		String category = query.category;
		if (keyword.length() == 0 && category.length() == 0) {
			return false;
		}
		boolean keywordHit = keyword.length() == 0 || place[3].contains(keyword) || place[4].contains(keyword)
				|| keyword.contains(place[3]) || keyword.contains(place[4]) || place[2].equals(keyword);
		boolean categoryHit = category.length() == 0 || place[2].equals(category) || place[3].contains(category);
		return keywordHit && categoryHit;
	}

	/** The place list of map_pois.tsv, read once; the Baidu geocoding stand-in (MKSearch) reads it too. */
	public static synchronized List<String[]> places() {
		if (places == null) {
			List<String[]> rows = new ArrayList<String[]>();
			try {
				InputStream in = PoiSearch.class.getClassLoader().getResourceAsStream("map_pois.tsv");
				if (in == null) {
					throw new IOException("not on the class path");
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				try {
					for (String line; (line = reader.readLine()) != null;) {
						if (line.length() > 0 && !line.startsWith("#")) {
							rows.add(line.split("\t"));
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("map_pois.tsv", e);
			}
			places = rows;
		}
		return places;
	}
}
