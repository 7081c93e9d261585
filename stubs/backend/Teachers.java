// Part of the backend stand-in: the teachers (seed data) as the students see them: the list, one
// teacher by userid or by phone, a teacher's reviews, and the teachers who applied to an order.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class Teachers {

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10068: the teachers, a page at a time
		server.on("10068", r -> Reply.ok("查询成功",
				Reply.list(Store.page(store.rows("teachers"), r.in("pageStartRow"), r.in("pageSize")))));
		// 10048: one teacher
		server.on("10048", r -> {
			JSONObject teacher = r.in("teacherid").isEmpty() ? null : store.find("teachers", "userid", r.in("teacherid"));
			return teacher == null ? Reply.fail("没有该老师") : Reply.ok("查询成功", detail(teacher));
		});
		// 10038: the teacher with that phone
		server.on("10038", r -> {
			JSONObject teacher = r.in("phone").trim().isEmpty() ? null : store.find("teachers", "phone", r.in("phone").trim());
			return teacher == null ? Reply.fail("对不起，没有该与号码匹配的老师") : Reply.ok("查询成功", detail(teacher));
		});
		// 10059: a teacher's reviews, newest first
		server.on("10059", r -> {
			List<JSONObject> comments = new ArrayList<JSONObject>(store.where("comments", "serviceId", r.in("uid")));
			Collections.reverse(comments);
			return Reply.ok("查询成功", Store.page(comments, r.in("pageStartRow"), r.in("pageSize")));
		});
		// 10047: the teachers who applied to one of the user's orders
		server.on("10047", r -> {
			JSONObject order = Orders.order(store, r);
			if (order == null) {
				return Reply.fail("订单不存在");
			}
			return Reply.ok("查询成功", Reply.list(Store.page(
					store.where("applicants", "orderId", order.optString("orderid")), r.in("pageStartRow"), r.in("pageSize"))));
		});
	}

	/** The teacher's row and its account, the phone the teacher logs in with. */
	private static JSONObject detail(JSONObject teacher) {
		try {
			JSONObject detail = new JSONObject(teacher.toString());
			if (detail.optString("account").isEmpty()) {
				Store.set(detail, "account", teacher.optString("phone"));
			}
			return detail;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Teachers() {
	}
}
