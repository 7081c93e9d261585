// Part of the backend stand-in: the orders (booking, the price table and schools it uses, lists,
// detail, cancelling, choosing an applicant, reviews), the teachers' applications to them, and a
// message to the user on every status change. Statuses as the app reads them: -2 waiting for the
// booked teacher, -1 open to applicants, 0 to pay, 1 paid, 2 in class, 3 overdue unpaid,
// 4/6 to review, 5/7 ended, 8 cancelled.
package backend;

import static backend.Accounts.json;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Orders {
	/** Every order row carries these keys, as text. */
	static final String[] KEYS = { "sex", "paidTime", "location", "subject", "userid", "teacherid", "endTime",
			"type", "teacherName", "people", "creator", "createtime", "startTime", "id", "field2", "predictEndTime",
			"waitPay", "userName", "grade", "longitude", "field1", "university", "status", "couponMoney", "payid",
			"payMoney", "duration", "address", "additional", "predictStartTime", "couponid", "account", "orderid",
			"latitude", "channel", "totalMoney", "teacherMoney" };
	private static final List<String> UNFINISHED = Arrays.asList("-2", "-1", "0", "1", "2", "3");
	private static final List<String> FINISHED = Arrays.asList("4", "5", "6", "7", "8");
	private static final Map<String, String> LABELS = new HashMap<String, String>();
	static {
		String[] labels = { "-2", "等待接单", "-1", "等待接单", "0", "等待付款", "1", "等待教师上课", "2", "正在上课中",
				"3", "超时未支付", "4", "等待评价", "5", "已结束", "6", "等待评价", "7", "已结束", "8", "订单已取消" };
		for (int i = 0; i < labels.length; i += 2) {
			LABELS.put(labels[i], labels[i + 1]);
		}
	}

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10006: book a tutor, open to applicants, or a given teacher
		server.on("10006", r -> book(store, r));
		// 10042: the price per hour of a grade
		server.on("10042", r -> {
			JSONObject price = store.find("prices", "grade", r.in("grade"));
			return price == null ? Reply.fail("暂无该年级的价格") : Reply.ok("查询成功", price.optString("price"));
		});
		// 10067: the schools
		server.on("10067", r -> {
			JSONArray schools = new JSONArray();
			for (JSONObject school : store.rows("schools")) {
				schools.put(json("place", school.optString("place"), "properties", school.optString("properties"),
						"name", school.optString("name")));
			}
			return Reply.ok("查询成功", schools);
		});
		// 10015: the user's orders in one status
		server.on("10015", r -> Reply.ok("查询成功",
				Store.page(mine(store, r.in("userid"), Arrays.asList(r.in("status"))), r.in("pageStartRow"), r.in("pageSize"))));
		// 10031, 10032: the user's unfinished and finished orders
		server.on("10031", r -> Reply.ok("查询成功",
				Store.page(mine(store, r.in("userid"), UNFINISHED), r.in("pageStartRow"), r.in("pageSize"))));
		server.on("10032", r -> Reply.ok("查询成功",
				Store.page(mine(store, r.in("userid"), FINISHED), r.in("pageStartRow"), r.in("pageSize"))));
		// 10021: the user's orders starting on one day
		server.on("10021", r -> {
			String day = day(r.in("date"));
			if (day == null) {
				return Reply.fail("日期格式错误");
			}
			JSONArray found = new JSONArray();
			for (JSONObject order : mine(store, r.in("userid"), null)) {
				if (order.optString("predictStartTime").startsWith(day)) {
					found.put(order);
				}
			}
			return Reply.ok("查询成功", found);
		});
		// 10016: one order
		server.on("10016", r -> {
			JSONObject order = order(store, r);
			return order == null ? Reply.fail("订单不存在") : Reply.ok("查询成功", order);
		});
		// 10033: cancel an open order
		server.on("10033", r -> {
			JSONObject order = order(store, r);
			if (order == null) {
				return Reply.fail("订单不存在");
			}
			if (!Arrays.asList("-2", "-1", "0", "1").contains(order.optString("status"))) {
				return Reply.fail("该订单不能取消");
			}
			if (r.in("reason").isEmpty()) {
				return Reply.fail("请填写取消原因");
			}
			Store.set(order, "reason", r.in("reason"));
			setStatus(store, order, "8");
			return Reply.ok("订单已取消", null);
		});
		// 10036: the user takes one of the teachers who applied
		server.on("10036", r -> {
			JSONObject order = order(store, r);
			if (order == null) {
				return Reply.fail("订单不存在");
			}
			if (!"-1".equals(order.optString("status"))) {
				return Reply.fail("该订单已不能选择老师");
			}
			JSONObject teacher = null;
			for (JSONObject applicant : store.where("applicants", "orderId", order.optString("orderid"))) {
				if (applicant.optString("serviceId").equals(r.in("serviceid"))) {
					teacher = store.find("teachers", "userid", r.in("serviceid"));
				}
			}
			if (teacher == null) {
				return Reply.fail("该老师没有接这个订单");
			}
			assign(order, teacher);
			setStatus(store, order, "0");
			return Reply.ok("已选择该老师，请付款", null);
		});
		// 10029: the user reviews the teacher of a finished lesson
		server.on("10029", r -> {
			JSONObject order = order(store, r);
			if (order == null) {
				return Reply.fail("订单不存在");
			}
			String status = order.optString("status");
			if (!"4".equals(status) && !"6".equals(status)) {
				return Reply.fail("该订单不能评价");
			}
			if (!order.optString("teacherid").equals(r.in("teacherid"))) {
				return Reply.fail("不是该订单的老师");
			}
			JSONObject user = Accounts.user(store, r.in("userid"));
			store.insert("comments", "orderId", order.optString("orderid"), "serviceId", r.in("teacherid"),
					"userId", r.in("userid"), "score", r.in("score"), "content", r.in("content"), "type", "1",
					"createTime", Store.now(), "creator", user.optString("userName"));
			setStatus(store, order, "4".equals(status) ? "5" : "7");
			return Reply.ok("评价成功", null);
		});
	}

	private static String book(Store store, Request r) {
		JSONObject user = Accounts.user(store, r.in("userid"));
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		for (JSONObject order : store.where("orders", "userid", user.optString("userid"))) {
			if ("3".equals(order.optString("status"))) {
				return Reply.fail("您有订单超时还未支付,请先完成支付");
			}
		}
		for (String key : new String[] { "grade", "subject", "location", "predictStartTime", "duration" }) {
			if (r.in(key).trim().isEmpty()) {
				return Reply.fail("请填写完整的预约信息");
			}
		}
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		minutes.setLenient(false);
		Date start;
		try {
			start = minutes.parse(r.in("predictStartTime").trim());
		} catch (ParseException e) {
			return Reply.fail("上课时间格式错误");
		}
		int hours = Store.parse(r.in("duration"), 0);
		if (hours <= 0) {
			return Reply.fail("上课时长有误");
		}
		BigDecimal total = Money.amount(r.in("totalMoney"));
		if (total == null || total.signum() < 0) {
			return Reply.fail("订单金额有误");
		}
		JSONObject order = store.insert("orders");
		for (String key : KEYS) {
			if (!order.has(key)) {
				Store.set(order, key, "");
			}
		}
		String orderid = "O" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
		String[] values = { "orderid", orderid, "userid", user.optString("userid"),
				"userName", user.optString("userName"), "account", user.optString("account"),
				"creator", user.optString("account"), "grade", r.in("grade"), "subject", r.in("subject"),
				"sex", r.in("sex"), "university", r.in("university"), "location", r.in("location"),
				"address", r.in("address"), "latitude", r.in("latitude"), "longitude", r.in("longitude"),
				"predictStartTime", minutes.format(start), "duration", String.valueOf(hours),
				"predictEndTime", minutes.format(new Date(start.getTime() + hours * 3600000L)),
				"totalMoney", Money.text(total), "payMoney", Money.text(total), "couponMoney", "0", "waitPay", "0",
				"people", "0", "type", "1", "status", "-1", "createtime", Store.now() };
		for (int i = 0; i < values.length; i += 2) {
			Store.set(order, values[i], values[i + 1]);
		}
		JSONObject teacher = r.in("teacherid").isEmpty() ? null : store.find("teachers", "userid", r.in("teacherid"));
		if (teacher != null) {
			assign(order, teacher);
			Store.set(order, "status", "-2");
		}
		return Reply.ok("下单成功", json("orderid", orderid));
	}

	/**
	 * Changes an order's status and tells its user with a message whose content is the orderid. The
	 * lesson starts when the order goes in class (2) and ends when it leaves it: both times are recorded.
	 */
	public static void setStatus(Store store, JSONObject order, String status) {
		synchronized (store) {
			if ("2".equals(status)) {
				Store.set(order, "startTime", Store.now());
			} else if ("2".equals(order.optString("status"))) {
				Store.set(order, "endTime", Store.now());
			}
			Store.set(order, "status", status);
			String label = LABELS.containsKey(status) ? LABELS.get(status) : status;
			store.insert("messages", "userId", order.optString("userid"), "orderId", order.optString("orderid"),
					"title", "订单状态变更：" + label, "content", order.optString("orderid"), "type", "1",
					"isRead", "0", "createTime", Store.now(), "creator", "系统");
		}
	}

	/** The order goes to the teacher. */
	private static void assign(JSONObject order, JSONObject teacher) {
		Store.set(order, "teacherid", teacher.optString("userid"));
		Store.set(order, "teacherName", teacher.optString("teacherName"));
		Store.set(order, "university", teacher.optString("university"));
	}

	/** A teacher applies to an order (done in the teachers' program); the applicant row. */
	public static JSONObject addApplicant(Store store, JSONObject order, JSONObject teacher) {
		synchronized (store) {
			JSONObject applicant = store.insert("applicants", "orderId", order.optString("orderid"),
					"serviceId", teacher.optString("userid"), "userId", order.optString("userid"),
					"contact", teacher.optString("teacherName"), "phone", teacher.optString("phone"),
					"content", teacher.optString("headPicture"), "status", "0", "push", "0",
					"startTime", Store.now(), "endTime", "", "createTime", Store.now(),
					"creator", teacher.optString("teacherName"), "cancelReason", "", "cancelTime", "");
			people(store, order);
			return applicant;
		}
	}

	/** The order named by the input's orderid if it is the input user's, or null. */
	static JSONObject order(Store store, Request r) {
		JSONObject order = store.find("orders", "orderid", r.in("orderid"));
		if (order == null || r.in("userid").isEmpty() || !order.optString("userid").equals(r.in("userid"))) {
			return null;
		}
		return people(store, order);
	}

	/** The user's orders in those statuses (all when null), newest first. */
	private static List<JSONObject> mine(Store store, String userid, List<String> statuses) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (userid.isEmpty()) {
			return found;
		}
		for (JSONObject order : store.where("orders", "userid", userid)) {
			if (statuses == null || statuses.contains(order.optString("status"))) {
				found.add(people(store, order));
			}
		}
		Collections.reverse(found);
		return found;
	}

	/** Keeps "people" equal to the number of teachers who applied. */
	private static JSONObject people(Store store, JSONObject order) {
		Store.set(order, "people", String.valueOf(store.where("applicants", "orderId", order.optString("orderid")).size()));
		return order;
	}

	/** The day as yyyy-MM-dd, or null. */
	private static String day(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return format.format(format.parse(text.trim()));
		} catch (ParseException e) {
			return null;
		}
	}

	private Orders() {
	}
}
