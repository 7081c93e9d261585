// Part of the backend stand-in: its state, in memory. Tables of rows whose values are all text.
// What the app creates comes from its own requests; what other parties make (teachers, banners,
// prices, ...) comes from seed.json, and tests may add to it here.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId;

	Store() {
		reset();
	}

	/** Back to the seed data alone. */
	public synchronized void reset() {
		tables.clear();
		files.clear();
		lastId = 1000;
		try {
			JSONObject seed = new JSONObject(new String(resource("seed.json"), "UTF-8"));
			Iterator<String> names = seed.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					rows(name).add(rows.getJSONObject(i));
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	public synchronized List<JSONObject> rows(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The first row whose field holds the value, or null. */
	public synchronized JSONObject find(String table, String field, String value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	public synchronized List<JSONObject> where(String table, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.optString(field).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	/** Adds a row, its field "id" made when it has none; values are given as field, value, ... */
	public synchronized JSONObject insert(String table, String... fieldsAndValues) {
		JSONObject row = new JSONObject();
		try {
			row.put("id", newId());
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		rows(table).add(row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** A file as GET /ZJJ/<path> serves it: one put here, else one shipped in files/; no folders. */
	public synchronized byte[] file(String path) {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		try {
			return path.contains("..") || path.isEmpty() || path.endsWith("/") ? null : resource("files/" + path);
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void putFile(String path, byte[] content) {
		files.put(path, content);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The rows from start, at most size of them. */
	public static JSONArray page(List<JSONObject> rows, String start, String size) {
		int from = Math.max(0, parse(start, 0));
		int to = Math.min(rows.size(), from + parse(size, rows.size()));
		JSONArray page = new JSONArray();
		for (int i = from; i < to; i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	static int parse(String number, int otherwise) {
		try {
			return Integer.parseInt(number.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("/backend/" + name)) {
			if (in == null) {
				throw new IOException("no " + name);
			}
			return in.readAllBytes();
		}
	}

	static void set(JSONObject row, String field, String value) {
		try {
			row.put(field, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
