/*
 * Tests withdrawing from the wallet to an Alipay account. Before each test, setUp logs in, sets
 * the server balance to 100 and stores a payment password on the server and in the preferences.
 * The first test adds two accounts, deletes one, picks the other and withdraws 30 behind the
 * password dialog. It then checks the server row, the wallet, the preferences and the history row.
 * The second test feeds the withdraw screen bad input and checks that each case gets its toast and
 * that nothing reaches the server.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	private static final String ACCOUNT = "13800000013";
	/**
	 * The live server row for the test account, so its balance can be read after the app's calls
	 * change it.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		String userid = TestBackend.loggedIn(ACCOUNT, "pw1234");
		user = TestBackend.server.store.find("users", "userid", userid);
		user.put("balance", "100");
		// Transaction 10054 stores the MD5 digest of "123456" as the payment password directly on
		// the server; the withdraw dialog later types the plain "123456".
		TestBackend.call("10054", "1", ACCOUNT, new JSONObject().put("userid", userid)
				.put("password", MD5Builder.getMD5("123456")).toString());
		// The app's preferences are given payPd "true" to match the server row that 10054 just
		// marked.
		TestBackend.prefs().edit().putString("payPd", "true").commit();
	}

	/**
	 * Casts to TextView, so a view of any other kind throws ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Fills the name and account fields and presses add; each call adds one row, as the count of 2
	 * below shows.
	 */
	private static void add(AlipayAccountActivity screen, String name, String account) {
		type(screen, R.id.activity_alipayaccount_nameEdit, name);
		type(screen, R.id.activity_alipayaccount_accountEdit, account);
		screen.findViewById(R.id.activity_alipayaccount_addBtn).performClick();
	}

	private static void withdraw(TiXianActivity screen, String money) {
		type(screen, R.id.activity_tixian_moneyEdit, money);
		screen.findViewById(R.id.activity_tixian_commit).performClick();
	}

	@Test
	public void withdrawsToAPickedAlipayAccount() throws Exception {
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TestBackend.waitFor(() -> "100.00".equals(text(wallet.findViewById(R.id.wallet_money))));
		wallet.findViewById(R.id.wallet_tixian_layout).performClick();
		TiXianActivity tixian = TestBackend.next(wallet);
		// With no account picked yet, the "unexist" view is shown.
		assertEquals(View.VISIBLE, tixian.findViewById(R.id.activity_tixian_unexist).getVisibility());

		tixian.findViewById(R.id.activity_tixian_accountlayout).performClick();
		AlipayAccountActivity accounts = TestBackend.next(tixian);
		add(accounts, "张三", "zhangsan@example.com");
		add(accounts, "李四", "lisi@example.com");
		ListView list = (ListView) accounts.findViewById(R.id.activity_alipayaccount_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Long-pressing position 1 and confirming the dialog deletes the second account, leaving
		// only the first.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Clicking row 0 picks the first account, and the picker finishes with result code 123,
		// which is passed to the withdraw screen by hand along with the picker's result intent.
		list.performItemClick(null, 0, 0);
		assertEquals(123, shadowOf(accounts).getResultCode());
		shadowOf(tixian).receiveResult(accounts.getIntent(), 123, shadowOf(accounts).getResultIntent());
		// The first character of the name is masked, so 张三 shows as *三.
		assertEquals("*三", text(tixian.findViewById(R.id.activity_tixian_username)));
		assertEquals("zhangsan@example.com", text(tixian.findViewById(R.id.activity_tixian_account)));

		withdraw(tixian, "30");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwd1)).setText("123456");
		dialog.findViewById(R.id.resetpwd_ensure).performClick();
		TestBackend.waitFor(() -> tixian.isFinishing());
		// The server balance is 100 minus 30.
		assertEquals("70", user.optString("balance"));
		shadowOf(wallet).receiveResult(tixian.getIntent(), shadowOf(tixian).getResultCode(), null);
		TestBackend.waitFor(() -> "70.00".equals(text(wallet.findViewById(R.id.wallet_money))));
		assertEquals("70", TestBackend.prefs().getString("balance", null));

		wallet.findViewById(R.id.wallet_history).performClick();
		MyBalanceFetchActivity history = TestBackend.next(wallet);
		// Advancing the main looper two seconds lets work the history screen posted with a delay
		// run before its list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView records = (ListView) history.findViewById(R.id.mychargehistory_listview);
		// The list's adapter is a HeaderViewListAdapter, so the count is taken from the wrapped
		// adapter to leave out header or footer rows.
		TestBackend.waitFor(() -> ((HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter().getCount() == 1);
		// getView builds the first record's row so its fields can be read.
		View row = ((HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter().getView(0, null, records);
		assertEquals("¥30", text(row.findViewById(R.id.mychargehistory_money)));
		assertEquals("申请中", text(row.findViewById(R.id.mychargehistory_type)));
		assertEquals("zhangsan@example.com", text(row.findViewById(R.id.mychargehistory_tel)));
	}

	@Test
	public void noAccountNoAmountZeroAndMoreThanTheBalanceAreTold() throws Exception {
		// The preferences say 50 while the server holds 100, so the over-balance case below can
		// only be refused on the app's side.
		TestBackend.prefs().edit().putString("balance", "50").commit();
		TiXianActivity tixian = Robolectric.buildActivity(TiXianActivity.class).setup().get();
		withdraw(tixian, "10");
		assertEquals("请选择支付宝账号", ShadowToast.getTextOfLatestToast());

		tixian.findViewById(R.id.activity_tixian_accountlayout).performClick();
		// The picker is not started by Robolectric; its intent is taken and answered with code 123
		// and the name and account extras that AlipayAccountActivity returns.
		Intent picker = shadowOf(tixian).getNextStartedActivity();
		shadowOf(tixian).receiveResult(picker, 123, new Intent().putExtra("name", "张三").putExtra("account", "zs@example.com"));
		withdraw(tixian, "");
		assertEquals("请输入您要提现的金额", ShadowToast.getTextOfLatestToast());
		withdraw(tixian, "0");
		assertEquals("提现金额不能为0", ShadowToast.getTextOfLatestToast());
		// "1,000" is over the preferences balance of 50, so the insufficient-balance toast
		// appears.
		withdraw(tixian, "1,000");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// No password dialog was opened, and the next two lines show that the server balance and
		// the withdrawals table are unchanged.
		assertTrue(ShadowDialog.getLatestDialog() == null);
		assertEquals("100", user.optString("balance"));
		assertEquals(0, TestBackend.server.store.rows("withdrawals").size());
	}
}
