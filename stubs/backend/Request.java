// Part of the backend stand-in: one decoded request. BaseInfo is read with the app's MsgUnit;
// InputData is taken as raw text (user text may hold '<' or '&') and read leniently, every
// value as text, since some screens build it by hand with unquoted values.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.beibeistudent.base64.MsgUnit;

public class Request {
	public final MsgUnit envelope;
	public final String code;
	public final String sub;
	public final String userName;
	public final JSONObject input;

	private Request(MsgUnit envelope, JSONObject input) {
		this.envelope = envelope;
		this.code = envelope.TransCode;
		this.sub = envelope.SubTransCode;
		this.userName = envelope.UserName;
		this.input = input;
	}

	static Request read(String xml) {
		int from = xml.indexOf("<InputData>") + "<InputData>".length();
		int to = xml.lastIndexOf("</InputData>");
		String data = xml.substring(from, to);
		MsgUnit envelope = new MsgUnit(xml.substring(0, from) + xml.substring(to));
		JSONObject input;
		try {
			input = new JSONObject(quoteBareValues(data));
		} catch (JSONException e) {
			input = new JSONObject();
		}
		return new Request(envelope, input);
	}

	/** The value of an input field as text, "" when it is absent. */
	public String in(String key) {
		return input.optString(key, "");
	}

	/** Puts quotes around every value written without them, so that all values read as text. */
	static String quoteBareValues(String json) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < json.length()) {
			char c = json.charAt(i);
			if (c == '"') {
				int end = endOfString(json, i);
				out.append(json, i, end);
				i = end;
			} else if (c == ':') {
				out.append(c);
				i++;
				while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
					i++;
				}
				char first = i < json.length() ? json.charAt(i) : '}';
				if (first != '"' && first != '{' && first != '[') {
					int end = i;
					while (end < json.length() && ",}]".indexOf(json.charAt(end)) < 0) {
						end++;
					}
					out.append(JSONObject.quote(json.substring(i, end).trim()));
					i = end;
				}
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static int endOfString(String json, int start) {
		int i = start + 1;
		while (i < json.length() && json.charAt(i) != '"') {
			i += json.charAt(i) == '\\' ? 2 : 1;
		}
		return Math.min(i + 1, json.length());
	}
}
