// Part of the backend stand-in: the user's address book. A row keeps the request's location as
// "filed3", latitude1 as "filed2", longitude1 as "field1" and phone as "phoneNum": the names the
// app's parsers read.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Addresses {
	/** Request key, row key. */
	private static final String[] FIELDS = { "name", "name", "sex", "sex", "phone", "phoneNum", "provice", "provice",
			"city", "city", "district", "district", "address", "address", "location", "filed3",
			"latitude1", "filed2", "longitude1", "field1" };

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10023: add an address
		server.on("10023", r -> {
			if (Accounts.user(store, r.in("userid")) == null) {
				return Reply.fail("用户不存在");
			}
			if (r.in("location").isEmpty()) {
				return Reply.fail("请选择地址");
			}
			write(store.insert("addresses", "userid", r.in("userid")), r);
			return Reply.ok("保存成功", null);
		});
		// 10024: change an address; written anew as 10023 writes it, so a field the request leaves
		// out is emptied (the app resends the coordinates 10026 gave it for that reason)
		server.on("10024", r -> {
			JSONObject address = address(store, r);
			if (address == null) {
				return Reply.fail("地址不存在");
			}
			if (r.in("location").isEmpty()) {
				return Reply.fail("请选择地址");
			}
			write(address, r);
			return Reply.ok("保存成功", null);
		});
		// 10025: the user's addresses
		server.on("10025", r -> Reply.ok("查询成功",
				new JSONArray(store.where("addresses", "userid", r.in("userid")))));
		// 10026: one address
		server.on("10026", r -> {
			JSONObject address = address(store, r);
			return address == null ? Reply.fail("地址不存在") : Reply.ok("查询成功", address);
		});
		// 10027: delete an address; its input holds the id alone, the account is the envelope's
		server.on("10027", r -> {
			JSONObject address = store.find("addresses", "id", r.in("id"));
			JSONObject user = store.find("users", "account", r.userName);
			if (address == null || user == null || !address.optString("userid").equals(user.optString("userid"))) {
				return Reply.fail("地址不存在");
			}
			store.rows("addresses").remove(address);
			return Reply.ok("删除成功", null);
		});
	}

	/** The address named by the input's id if it is the input user's, or null. */
	private static JSONObject address(Store store, Request r) {
		JSONObject address = store.find("addresses", "id", r.in("id"));
		return address == null || !address.optString("userid").equals(r.in("userid")) ? null : address;
	}

	/** The request's fields, under the row's names. */
	private static void write(JSONObject address, Request r) {
		for (int i = 0; i < FIELDS.length; i += 2) {
			Store.set(address, FIELDS[i + 1], r.in(FIELDS[i]));
		}
	}

	private Addresses() {
	}
}
