/*
 * Tests paying a 100 order from the balance, for an account that setUp gives a balance of 150. The
 * first test goes from order detail through coupons (skipped) to payment and chooses the balance.
 * It is sent to set a payment password with an SMS code and two entries, and payment then
 * completes: the balance is 50 on the server and in prefs, the order status is 1, and the detail
 * screen shows it waiting for the teacher. The second test sets the password through the backend,
 * then checks an unchosen method, an empty password, a wrong password and a short balance, and
 * finally a successful payment.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class BalancePayTest {
	private static final String ACCOUNT = "13800000009";
	private String userid, orderid;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		userid = TestBackend.loggedIn(ACCOUNT, "pw1234");
		orderid = TestBackend.orderToPay(ACCOUNT, userid, "100");
		// 150 covers the order's 100, leaving the 50 that the first test checks.
		user().put("balance", "150");
	}

	private JSONObject user() {
		// The row is looked up on each call, so every check sees the store's current data.
		return TestBackend.server.store.find("users", "userid", userid);
	}

	private String order(String key) {
		return TestBackend.server.store.find("orders", "orderid", orderid).optString(key);
	}

	/** Types into the dialog's pwd1 and taps 确定. */
	private static void enter(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.pwd1)).setText(password);
		dialog.findViewById(R.id.resetpwd_ensure).performClick();
	}

	private PayActivity payBy(PayActivity pay, int way) throws Exception {
		// Waits until the order total has loaded before tapping. A way of 0 taps confirm without
		// choosing a payment method.
		TestBackend.waitFor(() -> "￥ 100".equals(text(pay, R.id.pay_way_totalmoney)));
		if (way != 0) {
			pay.findViewById(way).performClick();
		}
		pay.findViewById(R.id.pay_way_ensure).performClick();
		return pay;
	}

	@Test
	public void paysFromTheBalanceAfterSettingThePaymentPassword() throws Exception {
		ActivityController<OrderDetailActivity> detail = Robolectric
				.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderid", orderid)).setup();
		TestBackend.waitFor(() -> "等待付款".equals(text(detail.get(), R.id.orderdetail_orderstatus)));
		detail.get().findViewById(R.id.orderdetail_gopay).performClick();
		AddCouponsActivity coupons = TestBackend.next(detail.get());
		assertEquals("未使用优惠券", text(coupons, R.id.coupons_tips));
		coupons.findViewById(R.id.coupons_skip).performClick();
		// Skipping leaves the coupon screen open, so the later back steps return through it to the
		// detail screen.
		assertFalse(coupons.isFinishing());
		PayActivity pay = payBy(TestBackend.next(coupons), R.id.pay_way_balance);
		assertEquals(orderid, text(pay, R.id.pay_way_orderId));

		// no payment password yet: the prompt leads to SetPayActivity
		ShadowDialog.getLatestDialog().findViewById(R.id.onebtn_dialog_ensure).performClick();
		SetPayActivity set = TestBackend.next(pay);
		set.findViewById(R.id.activity_setpaypassword_sendsms).performClick();
		// The code last sent to the account is typed in, as a user would copy it from the SMS.
		type(set, R.id.activity_setpaypassword_code, SMSSDK.lastCode(ACCOUNT));
		set.findViewById(R.id.activity_setpaypassword_next).performClick();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pwd1) != null);
		// The first entry sets the password and the second confirms it in a new dialog.
		enter(ShadowDialog.getLatestDialog(), "123456");
		enter(ShadowDialog.getLatestDialog(), "123456");
		TestBackend.waitFor(() -> set.isFinishing());
		// The server stores the MD5 of the password, not the digits.
		assertEquals(MD5Builder.getMD5("123456"), user().optString("payPassword"));

		// Handing the set-password result back to the payment screen lets it go on with the
		// payment.
		shadowOf(pay).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		TestBackend.waitFor(() -> pay.isFinishing());
		// 333 is the result code the payment screen finishes with on success; the second test
		// checks it again.
		assertEquals(333, shadowOf(pay).getResultCode());
		assertEquals("50", user().optString("balance"));
		// The new balance is also written to the app's local prefs.
		assertEquals("50", TestBackend.prefs().getString("balance", null));
		assertEquals("1", order("status"));

		TestBackend.back(coupons, pay);
		TestBackend.back(detail.get(), coupons);
		TestBackend.waitFor(() -> "等待教师上课".equals(text(detail.get(), R.id.orderdetail_orderstatus)));
	}

	@Test
	public void checkedMistakesThenThePasswordPays() throws Exception {
		// Sets the payment password straight through a backend call and marks it set in prefs,
		// skipping the SMS screens.
		TestBackend.call("10054", "1", ACCOUNT, new JSONObject().put("userid", userid)
				.put("password", MD5Builder.getMD5("123456")).toString());
		TestBackend.prefs().edit().putString("payPd", "true").commit();
		user().put("balance", "60");
		synchronized (TestBackend.server.store) {// keys before the order's detail arrives
			PayActivity early = Robolectric.buildActivity(PayActivity.class,
					new Intent().putExtra("orderid", orderid)).setup().get();
			// Back is consumed, returning true, even while the order detail has not arrived.
			assertTrue(early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		}
		PayActivity pay = payBy(Robolectric.buildActivity(PayActivity.class,
				new Intent().putExtra("orderid", orderid)).setup().get(), 0);
		// Confirming without choosing a payment method only shows a toast.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		payBy(pay, R.id.pay_way_balance);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The empty check happens on the click, with no wait, and the dialog stays open.
		enter(dialog, "");
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		enter(dialog, "654321");
		TestBackend.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the same dialog showing, so the next entries go into it.
		assertTrue(dialog.isShowing());
		assertTrue("Back still leaves an order that owes nothing more",
				pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		enter(dialog, "123456");
		// 60 is less than the order's 100, so the payment is refused and neither the balance nor
		// the order status changes.
		TestBackend.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals("60", user().optString("balance"));
		assertEquals("0", order("status"));
		pay.findViewById(R.id.pay_way_back).performClick();
		assertTrue(pay.isFinishing());

		// With 160, paying 100 leaves the 60 checked below.
		user().put("balance", "160");
		pay = payBy(Robolectric.buildActivity(PayActivity.class,
				new Intent().putExtra("orderid", orderid)).setup().get(), R.id.pay_way_balance);
		enter(ShadowDialog.getLatestDialog(), "123456");
		// An effectively final copy, so the lambda can read the current payment screen.
		PayActivity paid = pay;
		TestBackend.waitFor(() -> paid.isFinishing());
		assertEquals(333, shadowOf(pay).getResultCode());
		assertEquals("60", user().optString("balance"));
		assertEquals("1", order("status"));
	}
}
