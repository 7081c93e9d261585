// Stand-in for the AMap POI keyword search: a working replacement that searches the place list
// shipped beside it (places.json) for the keyword, off the calling thread, and reports on the
// main thread with code 1000 on success, as the service does.
package com.amap.api.services.poisearch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {
	public static final int SUCCESS = 1000;
	private static final int MISSING_PARAMETER = 1201;
	private static final int IO_ERROR = 1902;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		final String keyword;
		final String city;

		/** type is a POI category filter; the place list has none */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.city = city;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				PoiResult result = null;
				int code;
				if (query.keyword == null || query.keyword.trim().isEmpty()) {
					code = MISSING_PARAMETER;
				} else {
					try {
						result = new PoiResult(search(query.keyword.trim(), query.city));
						code = SUCCESS;
					} catch (IOException | JSONException e) {
						code = IO_ERROR;
					}
				}
				final PoiResult found = result;
				final int rCode = code;
				main.post(new Runnable() {
					public void run() {
						listener.onPoiSearched(found, rCode);
					}
				});
			}
		}).start();
	}

	/**
	 * Every match comes back in one list, unlike the real search, which returns one page of
	 * results per call.
	 */
	private static ArrayList<PoiItem> search(String keyword, String city) throws IOException, JSONException {
		JSONArray places = new JSONArray(placeList());
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			boolean inCity = city == null || city.isEmpty() || p.getString("city").startsWith(city);
			if (inCity && (p.getString("title").contains(keyword) || p.getString("snippet").contains(keyword))) {
				found.add(new PoiItem(p.getString("title"), p.getString("snippet"), p.getString("province"),
						p.getString("city"), p.getString("district"),
						new LatLonPoint(p.getDouble("latitude"), p.getDouble("longitude"))));
			}
		}
		return found;
	}

	private static String placeList() throws IOException {
		try (InputStream in = PoiSearch.class.getResourceAsStream("places.json")) {
			if (in == null) {
				throw new IOException("no place list");
			}
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
