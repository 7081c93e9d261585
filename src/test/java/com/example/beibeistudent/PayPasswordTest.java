/*
 * Tests setting a six-digit pay password through an SMS code check and a confirm-twice dialog.
 * setUp logs a user in and moves from the passwords screen to SetPayActivity. There it sends a
 * code, types the code SMSSDK.lastCode reports, presses next, and ends with the password dialog
 * showing. enter fills whichever dialog is latest and confirms it. check asks the backend, through
 * request 10053, whether a password matches and returns its flag. The tests cover success, a short
 * or mismatched entry, and a second code check.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static com.example.beibeistudent.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
	private String userid;
	private SetPayActivity pay;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// Clears every SMS event handler before this test's screens are built.
		SMSSDK.unregisterAllEventHandler();
		userid = TestBackend.loggedIn("13500000003", "pw1234");
		AllPwdActivity all = Robolectric.buildActivity(AllPwdActivity.class).setup().get();
		all.findViewById(R.id.allpwd_set_loginpwd).performClick();
		// The login-password row starts ChangePwd plainly, while the pay-password row below starts
		// for a result.
		assertEquals(ChangePwd.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
		all.findViewById(R.id.allpwd_set_paypwd).performClick();
		Intent next = shadowOf(all).getNextStartedActivityForResult().intent;
		pay = Robolectric.buildActivity(SetPayActivity.class, next).setup().get();
		assertEquals("13500000003",
				text(pay, R.id.activity_setpaypassword_account));
		pay.findViewById(R.id.activity_setpaypassword_sendsms).performClick();
		// The code is read back from SMSSDK.lastCode only once it is present for this number.
		TestBackend.waitFor(() -> SMSSDK.lastCode("13500000003") != null);
		type(pay, R.id.activity_setpaypassword_code, SMSSDK.lastCode("13500000003"));
		pay.findViewById(R.id.activity_setpaypassword_next).performClick();
		// setUp returns only when the latest dialog is the one with the pwd1 field.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.pwd1) != null);
	}

	/** Types into the password dialog now showing and presses its confirm button; the dialog. */
	private Dialog enter(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.pwd1)).setText(password);
		dialog.getWindow().findViewById(R.id.resetpwd_ensure).performClick();
		return dialog;
	}

	private String check(String password) throws Exception {
		// The password is sent as its MD5 hash. In the tests below, flag "0" means it matched and
		// "-1" that it did not.
		return TestBackend.call("10053", "1", "13500000003", new JSONObject().put("userid", userid)
				.put("password", MD5Builder.getMD5(password)).toString()).getJSONObject("result").getString("flag");
	}

	@Test
	public void aSixDigitPasswordIsSetAndChecked() throws Exception {
		enter("246810");
		// The same six digits go in twice, as first entry and as confirmation.
		enter("246810");
		TestBackend.waitFor(() -> pay.isFinishing());
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("true", TestBackend.prefs().getString("payPd", null));
		// 111 is the result code handed back to the passwords screen that started this one for a
		// result.
		assertEquals(111, shadowOf(pay).getResultCode());
		assertEquals("0", check("246810"));
		assertEquals("-1", check("135790"));
	}

	@Test
	public void aShortPasswordOrTwoDifferentOnesAreToldAndAskedAgain() throws Exception {
		// A four-digit entry is refused in place: the same dialog stays latest, with its field
		// cleared.
		Dialog first = enter("1234");
		assertEquals("密码为6位数字", ShadowToast.getTextOfLatestToast());
		assertEquals(first, ShadowDialog.getLatestDialog());
		assertEquals("", ((EditText) first.getWindow().findViewById(R.id.pwd1)).getText().toString());

		enter("246810");
		Dialog second = enter("246811");
		assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		Dialog again = ShadowDialog.getLatestDialog();
		// A mismatch on confirmation closes that dialog and opens a fresh, empty one, so again is
		// a different dialog.
		assertTrue(again != second && again.isShowing() && !second.isShowing());
		assertEquals("", ((EditText) again.getWindow().findViewById(R.id.pwd1)).getText().toString());
		// After a mismatch the flag stays "false" and the backend holds no password.
		assertEquals("false", TestBackend.prefs().getString("payPd", null));
		assertEquals("-1", check("246810"));
	}

	@Test
	public void aNewCodeCheckedAgainOpensOnePasswordDialog() throws Exception {
		// Cancels the open dialog, then goes through sending and checking a code a second time.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.resetpwd_cancel).performClick();
		pay.findViewById(R.id.activity_setpaypassword_sendsms).performClick();
		TestBackend.waitFor(() -> SMSSDK.lastCode("13500000003") != null);
		type(pay, R.id.activity_setpaypassword_code, SMSSDK.lastCode("13500000003"));
		TestBackend.checkCode(pay, R.id.activity_setpaypassword_next);
		// Exactly one showing dialog may have a pwd1 field after the second check.
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && d.getWindow().findViewById(R.id.pwd1) != null).count());
	}
}
