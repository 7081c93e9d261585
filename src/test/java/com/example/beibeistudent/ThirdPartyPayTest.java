/*
 * Tests the payment screen's two third-party routes for an order left waiting for payment at
 * 19.99. setUp waits until the total is shown, so the order has loaded before any tap.
 * PayTask.setPaid switches the Alipay test double between refusing and accepting, and tearDown
 * turns it back off so later tests start unpaid.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPayTest {
	private String orderid;
	private PayActivity pay;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		String userid = TestBackend.loggedIn("13800000010", "pw1234");
		orderid = TestBackend.orderToPay("13800000010", userid, "19.99");
		pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("orderid", orderid)).setup().get();
		TestBackend.waitFor(() -> "￥ 19.99".equals(TestBackend.text(pay, R.id.pay_way_totalmoney)));
	}

	@After
	public void tearDown() {
		PayTask.setPaid(false);
	}

	/**
	 * Reads the order's status fresh from the store on each call; orderToPay leaves it at 0,
	 * unpaid.
	 */
	private String status() {
		return TestBackend.server.store.find("orders", "orderid", orderid).optString("status");
	}

	@Test
	public void alipayUnpaidShowsTheFailureAndPaidAnswers333() throws Exception {
		pay.findViewById(R.id.pay_way_alipay).performClick();
		pay.findViewById(R.id.pay_way_ensure).performClick();
		// An unpaid Alipay attempt toasts a failure, keeps the screen open and leaves the status
		// at 0.
		TestBackend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals("0", status());

		PayTask.setPaid(true);
		pay.findViewById(R.id.pay_way_ensure).performClick();
		TestBackend.waitFor(() -> pay.isFinishing());
		// After a paid result the screen finishes with result code 333.
		assertEquals(333, shadowOf(pay).getResultCode());
	}

	@Test
	public void wechatGetsAPrepayForTheOrderAndPaysNothing() throws Exception {
		pay.findViewById(R.id.pay_way_wxpay).performClick();
		pay.findViewById(R.id.pay_way_ensure).performClick();
		TestBackend.waitFor(() -> pay.isFinishing());
		List<JSONObject> prepays = TestBackend.server.store.where("prepays", "orderid", orderid);
		assertEquals(1, prepays.size());
		// The prepay amount is in cents: 19.99 becomes 1999.
		assertEquals("1999", prepays.get(0).optString("money"));
		// The WeChat route records payflag 1 in prefs while the order stays unpaid.
		assertEquals(1, TestBackend.prefs().getInt("payflag", 0));
		assertEquals("0", status());
	}
}
