// Part of the backend stand-in: the money side: the wallet balance, coupons (codes on offer are seed
// data), paying an order from the balance, recharges, withdrawals, and WeChat prepay orders (the
// WeChat stand-in never pays them). Amounts are yuan as text with up to two decimals, "0" for none.
package backend;

import static backend.Accounts.json;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.example.beibeistudent.util.MD5Builder;

final class Money {
	/** The merchant number this service has with WeChat Pay. */
	static final String PARTNER = "10000001";

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10011: the balance
		server.on("10011", r -> {
			JSONObject user = Accounts.user(store, r.in("userid"));
			return user == null ? Reply.fail("用户不存在") : Reply.ok("查询成功", json("balance", user.optString("balance")));
		});
		// 10012: take a coupon on offer by its code
		server.on("10012", r -> {
			JSONObject user = Accounts.user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			JSONObject offer = null;
			for (JSONObject row : store.rows("couponOffers")) {
				if (!r.in("code").trim().isEmpty() && row.optString("code").equalsIgnoreCase(r.in("code").trim())) {
					offer = row;
				}
			}
			if (offer == null) {
				return Reply.fail("优惠码不存在");
			}
			for (JSONObject coupon : store.where("coupons", "userId", user.optString("userid"))) {
				if (coupon.optString("code").equals(offer.optString("code"))) {
					return Reply.fail("该优惠码已领取");
				}
			}
			if (offer.optString("endTime").compareTo(Store.now()) < 0) {
				return Reply.fail("该优惠码已过期");
			}
			store.insert("coupons", "userId", user.optString("userid"), "code", offer.optString("code"),
					"money", offer.optString("money"), "picture", offer.optString("picture"),
					"getWay", offer.optString("getWay"), "useType", offer.optString("useType"), "status", "0",
					"createTime", Store.now(), "getTime", Store.now(), "endTime", offer.optString("endTime"),
					"useTime", "", "creator", user.optString("account"));
			return Reply.ok("领取成功", null);
		});
		// 10013: the user's coupons still to use
		server.on("10013", r -> {
			JSONArray usable = new JSONArray();
			for (JSONObject coupon : store.where("coupons", "userId", r.in("userid"))) {
				if (usable(coupon)) {
					usable.put(coupon);
				}
			}
			return Reply.ok("查询成功", Reply.list(usable));
		});
		// 10056: use a coupon on an order waiting for payment
		server.on("10056", r -> {
			JSONObject coupon = store.find("coupons", "id", r.in("couponid"));
			if (coupon == null || !coupon.optString("userId").equals(r.in("userid")) || !usable(coupon)) {
				return Reply.fail("该优惠券不能使用");
			}
			JSONObject order = Orders.order(store, r);
			if (order == null || !isDue(order) || !order.optString("couponid").isEmpty()) {
				return Reply.fail("该订单不能使用优惠券");
			}
			BigDecimal pay = yuan(order.optString("payMoney")).subtract(yuan(coupon.optString("money")));
			Store.set(order, "couponid", coupon.optString("id"));
			Store.set(order, "couponMoney", text(yuan(coupon.optString("money"))));
			Store.set(order, "payMoney", text(pay.max(BigDecimal.ZERO)));
			Store.set(coupon, "status", "1");
			Store.set(coupon, "useTime", Store.now());
			return Reply.ok("优惠券使用成功", null);
		});
		// 10057: pay an order from the balance
		server.on("10057", r -> {
			JSONObject order = Orders.order(store, r);
			if (order == null || !isDue(order)) {
				return Reply.fail("该订单不需要支付");
			}
			JSONObject user = Accounts.user(store, r.in("userid"));
			BigDecimal balance = yuan(user.optString("balance")).subtract(due(order));
			if (balance.signum() < 0) {
				return Reply.fail("余额不足");
			}
			Store.set(user, "balance", text(balance));
			Store.set(order, "paidTime", Store.now());
			Store.set(order, "payid", store.newId());
			Store.set(order, "channel", "1");
			Store.set(order, "waitPay", "0");
			Orders.setStatus(store, order, "1");
			return Reply.ok("支付成功", json("balance", text(balance)));
		});
		// 10060: a recharge paid through Alipay, recorded once per trade number
		server.on("10060", r -> {
			JSONObject user = Accounts.user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			BigDecimal money = amount(r.in("money"));
			if (money == null || money.signum() <= 0) {
				return Reply.fail("充值金额有误");
			}
			if (r.in("tradeNo").isEmpty() || store.find("recharges", "tradeNo", r.in("tradeNo")) != null) {
				return Reply.fail("该交易已记录");
			}
			String balance = text(yuan(user.optString("balance")).add(money));
			Store.set(user, "balance", balance);
			store.insert("recharges", "userId", user.optString("userid"), "amount", text(money),
					"tradeNo", r.in("tradeNo"), "channel", r.in("channel"), "createTime", Store.now(),
					"creator", user.optString("account"));
			return Reply.ok("充值成功", json("balance", balance));
		});
		// 10063: withdraw to an Alipay account
		server.on("10063", r -> {
			JSONObject user = Accounts.user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			BigDecimal money = amount(r.in("money"));
			if (money == null || money.signum() <= 0) {
				return Reply.fail("提现金额有误");
			}
			if (r.in("account").isEmpty() || r.in("name").isEmpty()) {
				return Reply.fail("请选择提现账户");
			}
			BigDecimal balance = yuan(user.optString("balance")).subtract(money);
			if (balance.signum() < 0) {
				return Reply.fail("余额不足");
			}
			Store.set(user, "balance", text(balance));
			store.insert("withdrawals", "userId", user.optString("userid"), "amount", text(money),
					"account", r.in("account"), "name", r.in("name"), "status", "1", "createTime", Store.now(),
					"creator", user.optString("account"));
			return Reply.ok("提现申请已提交", json("balance", text(balance)));
		});
		// 10064: a WeChat prepay order, for an order (type 1, orderId = orderid + 4 characters) or a recharge (type 2)
		server.on("10064", r -> {
			JSONObject user = Accounts.user(store, r.in("userid"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			BigDecimal fen = amount(r.in("money"));
			String orderid = "";
			if ("1".equals(r.in("type"))) {
				String id = r.in("orderId");
				orderid = id.length() > 4 ? id.substring(0, id.length() - 4) : "";
				JSONObject order = store.find("orders", "orderid", orderid);
				if (order == null || !order.optString("userid").equals(user.optString("userid")) || !isDue(order)) {
					return Reply.fail("该订单不需要支付");
				}
				if (fen == null || fen.compareTo(due(order).movePointRight(2)) != 0) {
					return Reply.fail("支付金额有误");
				}
			} else if ("2".equals(r.in("type"))) {
				if (fen == null || fen.signum() <= 0 || fen.stripTrailingZeros().scale() > 0) {
					return Reply.fail("充值金额有误");
				}
			} else {
				return Reply.fail("支付类型有误");
			}
			JSONObject pay = json("partnerid", PARTNER, "prepayid", "wx" + store.newId() + System.currentTimeMillis(),
					"noncestr", UUID.randomUUID().toString().replace("-", ""),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			try {
				// The sign covers only these four fields with no key appended, unlike the WeChat
				// Pay app signature, which also covers appid and package, sorts the fields and
				// appends the merchant key before hashing.
				Store.set(pay, "sign", MD5Builder.getMD5("partnerid=" + pay.optString("partnerid") + "&prepayid="
						+ pay.optString("prepayid") + "&noncestr=" + pay.optString("noncestr") + "&timestamp="
						+ pay.optString("timestamp")).toUpperCase());
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			JSONObject prepay = store.insert("prepays", "userId", user.optString("userid"), "type", r.in("type"),
					"orderid", orderid, "outTradeNo", r.in("orderId"), "body", r.in("body"), "money", r.in("money"),
					"ip", r.in("ip"), "status", "0", "createTime", Store.now());
			for (String key : new String[] { "partnerid", "prepayid", "noncestr", "timestamp", "sign" }) {
				Store.set(prepay, key, pay.optString(key));
			}
			return Reply.ok("下单成功", pay);
		});
		// 10074: the user's withdrawals, newest first
		server.on("10074", r -> {
			List<JSONObject> records = new ArrayList<JSONObject>(store.where("withdrawals", "userId", r.in("userid")));
			Collections.reverse(records);
			return Reply.ok("查询成功", Store.page(records, r.in("pageStartRow"), r.in("pageSize")));
		});
	}

	/** Yuan as text ("1,200.5" too), or null. */
	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.replace(",", "").trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A stored amount; nothing when it is not one. */
	static BigDecimal yuan(String text) {
		BigDecimal amount = amount(text);
		return amount == null ? BigDecimal.ZERO : amount;
	}

	/** Yuan as text with up to two decimals; "0" for none. */
	static String text(BigDecimal amount) {
		BigDecimal yuan = amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return yuan.signum() == 0 ? "0" : yuan.toPlainString();
	}

	/** What the order still asks: waitPay when it is not "0" (more lessons), else payMoney. */
	static BigDecimal due(JSONObject order) {
		String waitPay = order.optString("waitPay");
		return yuan(waitPay.isEmpty() || "0".equals(waitPay) ? order.optString("payMoney") : waitPay);
	}

	private static boolean isDue(JSONObject order) {
		return "0".equals(order.optString("status")) || "3".equals(order.optString("status"));
	}

	private static boolean usable(JSONObject coupon) {
		return "0".equals(coupon.optString("status")) && coupon.optString("endTime").compareTo(Store.now()) >= 0;
	}

	private Money() {
	}
}
