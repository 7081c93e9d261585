/*
 * Redeems coupon codes on the coupon screen and pays an order with a coupon, checking both the
 * screens and the backend store. The redeem helper handles the button's two roles, and count
 * treats a missing adapter as an empty list. PayTask has a static paid flag, which one test sets
 * and tearDown resets.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
	private static final String ACCOUNT = "13800000011";
	private String userid;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		userid = TestBackend.loggedIn(ACCOUNT, "pw1234");
	}

	@After
	public void tearDown() {
		// Resetting the static flag keeps a paid state from leaking into later tests.
		PayTask.setPaid(false);
	}

	private static ListView list(AddCouponsActivity screen) {
		return (ListView) screen.findViewById(R.id.coupons_listview);
	}

	private static int count(AddCouponsActivity screen) {
		// No adapter is set until coupons load, so null counts as zero rows.
		return list(screen).getAdapter() == null ? 0 : list(screen).getAdapter().getCount();
	}

	/** The first tap on 添加优惠码 shows the field, the next one sends the code. */
	private static void redeem(AddCouponsActivity screen, String code) {
		EditText edit = (EditText) screen.findViewById(R.id.coupons_edit);
		if (edit.getVisibility() != View.VISIBLE) {
			// While the field is hidden, the first tap only reveals it.
			screen.findViewById(R.id.coupons_btn).performClick();
		}
		edit.setText(code);
		screen.findViewById(R.id.coupons_btn).performClick();
	}

	@Test
	public void aRedeemedCodeJoinsTheWalletsListOnce() throws Exception {
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		wallet.findViewById(R.id.wallet_coupons_layout).performClick();
		AddCouponsActivity coupons = TestBackend.next(wallet);
		redeem(coupons, "NEW10");
		TestBackend.waitFor(() -> count(coupons) == 1);
		View row = list(coupons).getAdapter().getView(0, null, list(coupons));
		assertEquals("2036年12月31日  到期", ((TextView) row.findViewById(R.id.coupons_listitem_time)).getText().toString());

		// Redeeming the same code again is refused, and both the list and the store keep a single
		// coupon.
		redeem(coupons, "NEW10");
		TestBackend.waitFor(() -> "该优惠码已领取".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, count(coupons));
		assertEquals(1, TestBackend.server.store.where("coupons", "userId", userid).size());
	}

	@Test
	public void anEmptyCodeIsToldAndAnUnknownOneRefused() throws Exception {
		AddCouponsActivity coupons = Robolectric.buildActivity(AddCouponsActivity.class).setup().get();
		redeem(coupons, "");
		// An empty code is refused on the screen before any request is sent.
		assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
		redeem(coupons, "NOSUCH");
		TestBackend.waitFor(() -> "优惠码不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, TestBackend.server.store.where("coupons", "userId", userid).size());
	}

	@Test
	public void payingWithACouponLowersTheAmountAndUsesIt() throws Exception {
		// Service 10012 redeems WELCOME20 directly, so the coupon screen opened from the order
		// lists it.
		TestBackend.call("10012", "1", ACCOUNT, new JSONObject().put("userid", userid).put("code", "WELCOME20").toString());
		// Creates an unpaid order of 100 for this user and returns its id.
		String orderid = TestBackend.orderToPay(ACCOUNT, userid, "100");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderid", orderid)).setup().get();
		// The pay button becomes visible only after the order detail loads.
		TestBackend.waitFor(() -> detail.findViewById(R.id.orderdetail_gopay).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.orderdetail_gopay).performClick();
		AddCouponsActivity coupons = TestBackend.next(detail);
		TestBackend.waitFor(() -> count(coupons) == 1);
		list(coupons).performItemClick(null, 0, 0);
		// Choosing the coupon shows how much it takes off and keeps the coupon screen open, which
		// then starts the pay screen.
		TestBackend.waitFor(() -> "已使用20元优惠券".equals(text(coupons, R.id.coupons_tips)));
		assertFalse(coupons.isFinishing());

		PayActivity pay = TestBackend.next(coupons);
		// 100 minus the 20-yuan coupon leaves 80, and the order's payMoney and the coupon's status
		// "1" are stored at once.
		TestBackend.waitFor(() -> "￥ 80".equals(text(pay, R.id.pay_way_totalmoney)));
		assertEquals("已使用20元优惠券", text(pay, R.id.pay_way_coupons));
		JSONObject order = TestBackend.server.store.find("orders", "orderid", orderid);
		assertEquals("80", order.optString("payMoney"));
		assertEquals("1", TestBackend.server.store.find("coupons", "userId", userid).optString("status"));

		// the payment's 333 is passed on to the order's detail
		PayTask.setPaid(true);
		pay.findViewById(R.id.pay_way_alipay).performClick();
		pay.findViewById(R.id.pay_way_ensure).performClick();
		TestBackend.waitFor(() -> pay.isFinishing());
		// Returning from the finished pay screen hands its result to the coupon screen, which
		// finishes with the same code.
		TestBackend.back(coupons, pay);
		assertTrue(coupons.isFinishing());
		assertEquals(333, shadowOf(coupons).getResultCode());
	}
}
