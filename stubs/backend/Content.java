// Part of the backend stand-in: what the service publishes (seed data): the home-page banners and
// the text, picture and link of the invitation share. Pages and pictures are files under files/.
package backend;

import static backend.Accounts.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class Content {

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10018: the banners; the picture path is relative to the login's url, the page is a whole URL
		server.on("10018", r -> {
			List<JSONObject> banners = new ArrayList<JSONObject>();
			for (JSONObject banner : store.rows("banners")) {
				try {
					JSONObject row = new JSONObject(banner.toString());
					Store.set(row, "pictureUrl", server.base() + banner.optString("pictureUrl"));
					banners.add(row);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			return Reply.ok("查询成功", Reply.list(Store.page(banners, r.in("pageStartRow"), r.in("pageSize"))));
		});
		// 10066: the share text, its picture as a whole URL, and the link carrying the user's invitation code
		server.on("10066", r -> {
			JSONObject user = Accounts.user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			if (store.rows("shares").isEmpty()) {
				return Reply.fail("暂无分享内容");
			}
			JSONObject share = store.rows("shares").get(0);
			return Reply.ok("查询成功", json("picture", server.base() + share.optString("picture"),
					"description", share.optString("description"),
					"url", server.base() + share.optString("url") + "?code=" + user.optString("code")));
		});
	}

	private Content() {
	}
}
