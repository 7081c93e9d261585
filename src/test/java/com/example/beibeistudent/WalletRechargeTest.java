package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

@RunWith(RobolectricTestRunner.class)
public class WalletRechargeTest {
	@After
	public void tearDown() {
		// setPaid is a static call whose flag outlives the test, so it is reset here to keep a
		// paying state out of later tests.
		PayTask.setPaid(false);
	}

	@Test
	public void theDrawerOpensTheWalletAndAPaidRechargeRaisesIt() throws Exception {
		TestBackend.start();
		String userid = TestBackend.loggedIn("13800000012", "pw1234");
		JSONObject user = TestBackend.server.store.find("users", "userid", userid);
		user.put("balance", "12.5");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_leftmenu_wallet).performClick();
		WalletActivity wallet = TestBackend.next(main);
		TextView money = (TextView) wallet.findViewById(R.id.wallet_money);
		// The server holds "12.5", but the wallet shows two decimals, so the wait is for "12.50".
		TestBackend.waitFor(() -> "12.50".equals(money.getText().toString()));

		wallet.findViewById(R.id.wallet_charge_layout).performClick();
		ChargeActivity charge = TestBackend.next(wallet);
		type(charge, R.id.user_balance_chargeMoney, "20");
		charge.findViewById(R.id.user_balance_chargealipay).performClick();
		charge.findViewById(R.id.user_balance_chargeBtn).performClick();
		TestBackend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(charge.isFinishing());
		// A refused payment leaves the charge screen open and the server balance unchanged.
		assertEquals("12.5", user.optString("balance"));

		PayTask.setPaid(true);
		charge.findViewById(R.id.user_balance_chargeBtn).performClick();
		TestBackend.waitFor(() -> charge.isFinishing());
		assertEquals(222, shadowOf(charge).getResultCode());
		// Robolectric does not hand the result back by itself, so the wallet gets code 222 by
		// hand; 12.5 plus 20 then shows as 32.50, while the server and the preferences keep
		// "32.5".
		shadowOf(wallet).receiveResult(charge.getIntent(), 222, null);
		TestBackend.waitFor(() -> "32.50".equals(money.getText().toString()));
		assertEquals("32.5", user.optString("balance"));
		assertEquals("32.5", TestBackend.prefs().getString("balance", null));
	}
}
