// Part of the backend stand-in: the student accounts (register, log in, log out, passwords, the
// payment password, the profile).
package backend;

import org.json.JSONObject;

import com.example.beibeistudent.base64.StringUtil;

final class Accounts {

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10001: is the phone registered (the message is shown when a reset finds no account)
		server.on("10001", r -> store.find("users", "account", r.in("account")) == null
				? Reply.ok("该账号未注册", json("status", "0")) : Reply.ok("该账号已注册", json("status", "1")));
		// 10002/1: register
		server.on("10002/1", r -> {
			if (r.in("account").isEmpty() || r.in("password").isEmpty()) {
				return Reply.fail("账号和密码不能为空");
			}
			if (store.find("users", "account", r.in("account")) != null) {
				return Reply.fail("该账号已存在");
			}
			String userid = store.newId();
			store.insert("users", "userid", userid, "account", r.in("account"),
					"password", r.in("password"), "userName", r.in("nickName"),
					"invitationCode", r.in("invitationCode"),
					"code", StringUtil.getCharAndNumr(6), "headPicture", "",
					"balance", "0", "payPd", "false", "payPassword", "", "points", "0",
					"sex", "", "birthday", "", "email", "",
					"latitude", r.in("latitude"), "longitude", r.in("longitude"),
					"location", r.in("location"), "createtime", Store.now());
			return Reply.ok("注册成功", null);
		});
		// 10002/2: reset the password of a registered account
		server.on("10002/2", r -> {
			JSONObject user = store.find("users", "account", r.in("account"));
			if (user == null) {
				return Reply.fail("该账号未注册");
			}
			Store.set(user, "password", r.in("password"));
			return Reply.ok("密码重置成功", null);
		});
		// 10003: log in
		server.on("10003", r -> {
			JSONObject user = store.find("users", "account", r.in("account"));
			if (user == null) {
				return Reply.fail("该账号未注册");
			}
			if (!user.optString("password").equals(r.in("password"))) {
				return Reply.fail("密码错误");
			}
			JSONObject data = json("url", server.base(), "orderStatus", "0", "orderId", "");
			for (String key : new String[] { "balance", "headPicture", "payPd", "userid",
					"userName", "account", "code", "points" }) {
				Store.set(data, key, user.optString(key));
			}
			for (JSONObject order : store.where("orders", "userid", user.optString("userid"))) {
				if ("3".equals(order.optString("status"))) {
					Store.set(data, "orderStatus", "1");
					Store.set(data, "orderId", order.optString("orderid"));
				}
			}
			return Reply.ok("登录成功", data);
		});
		// 10004: change the login password
		server.on("10004", r -> {
			JSONObject user = store.find("users", "account", r.in("account"));
			if (user == null || !user.optString("password").equals(r.in("oldPassword"))) {
				return Reply.fail("原密码错误");
			}
			Store.set(user, "password", r.in("newPassword"));
			return Reply.ok("密码修改成功", null);
		});
		// 10019: the profile
		server.on("10019", r -> {
			JSONObject user = user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			JSONObject data = json("username", user.optString("userName"), "phone", user.optString("account"),
					"url", server.base());
			for (String key : new String[] { "sex", "birthday", "email", "headPicture", "userid", "id", "star",
					"creator", "createtime", "field1", "field2" }) {
				Store.set(data, key, user.optString(key));
			}
			return Reply.ok("查询成功", data);
		});
		// 10020: change the profile
		server.on("10020", r -> {
			JSONObject user = user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			if (r.in("username").isEmpty()) {
				return Reply.fail("昵称不能为空");
			}
			Store.set(user, "userName", r.in("username"));
			for (String key : new String[] { "sex", "birthday", "email" }) {
				Store.set(user, key, r.in(key));
			}
			return Reply.ok("保存成功", null);
		});
		// 10037: log out; its input is built by hand and may not parse, so the account is the envelope's
		server.on("10037", r -> store.find("users", "account", r.userName) == null
				? Reply.fail("该账号未注册") : Reply.ok("退出成功", null));
		// 10053: check the payment password
		server.on("10053", r -> {
			JSONObject user = user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			if (!"true".equals(user.optString("payPd")) || user.optString("payPassword").isEmpty()) {
				return Reply.fail("请先设置支付密码");
			}
			if (!user.optString("payPassword").equals(r.in("password"))) {
				return Reply.fail("支付密码错误");
			}
			return Reply.ok("验证成功", null);
		});
		// 10054: set the payment password
		server.on("10054", r -> {
			JSONObject user = user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			if (r.in("password").isEmpty()) {
				return Reply.fail("支付密码不能为空");
			}
			Store.set(user, "payPassword", r.in("password"));
			Store.set(user, "payPd", "true");
			return Reply.ok("支付密码设置成功", null);
		});
	}

	/** The user of that userid, or null. */
	static JSONObject user(Store store, String userid) {
		return userid.isEmpty() ? null : store.find("users", "userid", userid);
	}

	static JSONObject json(String... fieldsAndValues) {
		JSONObject row = new JSONObject();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Store.set(row, fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return row;
	}

	private Accounts() {
	}
}
