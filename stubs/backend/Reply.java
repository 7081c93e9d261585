// Part of the backend stand-in: the reply JSON every parser of the app reads,
// {"result":{"flag":"0"|"-1","msg":...},"data":...}.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
	public static String ok(String msg, Object data) {
		return make("0", msg, data);
	}

	public static String fail(String msg) {
		return make("-1", msg, null);
	}

	/** The data of the list parsers that read data.list. */
	public static JSONObject list(JSONArray rows) {
		try {
			return new JSONObject().put("list", rows);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String make(String flag, String msg, Object data) {
		try {
			JSONObject reply = new JSONObject().put("result",
					new JSONObject().put("flag", flag).put("msg", msg));
			if (data != null) {
				reply.put("data", data);
			}
			return reply.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
