/*
 * Walks the forgot-password path: asking for an SMS code, checking it, setting a new password and
 * logging in with it. The refusals covered are an unregistered phone, a code with no phone and new
 * passwords that don't match. askCode opens the phone screen from login and requests a code,
 * SMSSDK.lastCode shows the code that was sent, and flagOfLogin checks a password against the
 * backend.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import cn.smssdk.SMSSDK;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// Clears every event handler on the static SMSSDK before this test's screens register
		// their own.
		SMSSDK.unregisterAllEventHandler();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private FindPwdTelActivity askCode(String phone) {
		login.findViewById(R.id.activity_login_forgetpwd).performClick();
		// The phone screen is built from the intent the login screen started, as the system would
		// build it.
		FindPwdTelActivity tel = Robolectric.buildActivity(FindPwdTelActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(tel, R.id.findpwdtel_tel, phone);
		tel.findViewById(R.id.findpwdtel_tip).performClick();
		return tel;
	}

	/**
	 * Logs in through service 10003 with the MD5 of the password and returns the flag, "0" when
	 * accepted and "-1" when refused.
	 */
	private String flagOfLogin(String account, String password) throws Exception {
		return TestBackend.call("10003", "1", account, new JSONObject().put("account", account)
				.put("password", MD5Builder.getMD5(password)).toString()).getJSONObject("result").getString("flag");
	}

	@Test
	public void aRegisteredPhoneSetsANewPasswordThatLogsIn() throws Exception {
		TestBackend.call("10002", "1", "13600000001", new JSONObject().put("account", "13600000001")
				.put("nickName", "小明").put("password", MD5Builder.getMD5("old123")).toString());
		FindPwdTelActivity tel = askCode("13600000001");
		TestBackend.waitFor(() -> SMSSDK.lastCode("13600000001") != null);
		// Types a code that always differs from the one sent: "1111" if the sent code is "0000",
		// otherwise "0000".
		type(tel, R.id.findpwdtel_code, SMSSDK.lastCode("13600000001").equals("0000") ? "1111" : "0000");
		TestBackend.checkCode(tel, R.id.findpwdtel_btn);
		assertEquals("服务器好像不给力，请稍等", ShadowToast.getTextOfLatestToast());
		assertFalse(tel.isFinishing());
		type(tel, R.id.findpwdtel_code, SMSSDK.lastCode("13600000001"));
		TestBackend.checkCode(tel, R.id.findpwdtel_btn);
		assertTrue(tel.isFinishing());
		Intent next = shadowOf(tel).getNextStartedActivity();
		assertEquals("13600000001", next.getStringExtra("phone"));
		// A single correct check starts the new-password screen exactly once.
		assertNull("the new password is asked once", shadowOf(tel).getNextStartedActivity());

		FindDetailActivity detail = Robolectric.buildActivity(FindDetailActivity.class, next).setup().get();
		type(detail, R.id.finddetailpwd_newpwd, "new456");
		type(detail, R.id.finddetailpwd_newpwd1, "new456");
		detail.findViewById(R.id.finddetailpwd_ensure).performClick();
		TestBackend.waitFor(() -> detail.isFinishing());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		next = shadowOf(detail).getNextStartedActivity();
		// After the reset the screen returns to login, and the new password then leads on to the
		// main screen.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(again, R.id.activity_login_account, "13600000001");
		type(again, R.id.activity_login_pwd, "new456");
		again.findViewById(R.id.activity_login_login).performClick();
		TestBackend.waitFor(() -> again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("-1", flagOfLogin("13600000001", "old123"));
	}

	@Test
	public void anUnregisteredPhoneOrACodeWithNoPhoneIsToldAndDifferentPasswordsAreNotSent() throws Exception {
		askCode("13600000002");
		TestBackend.waitFor(() -> "该账号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// No code is sent to an unregistered phone.
		assertNull(SMSSDK.lastCode("13600000002"));

		FindPwdTelActivity tel = askCode("");
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		type(tel, R.id.findpwdtel_code, "1234");
		TestBackend.checkCode(tel, R.id.findpwdtel_btn);
		// A code typed with no phone is refused with the same message as a wrong code, and the
		// screen stays open.
		assertEquals("服务器好像不给力，请稍等", ShadowToast.getTextOfLatestToast());
		assertFalse(tel.isFinishing());

		TestBackend.call("10002", "1", "13600000003", new JSONObject().put("account", "13600000003")
				.put("nickName", "小红").put("password", MD5Builder.getMD5("old123")).toString());
		// The reset screen is built straight from a phone extra, skipping the code step, to test
		// the mismatch check alone.
		FindDetailActivity detail = Robolectric.buildActivity(FindDetailActivity.class,
				new Intent().putExtra("phone", "13600000003")).setup().get();
		type(detail, R.id.finddetailpwd_newpwd, "new456");
		type(detail, R.id.finddetailpwd_newpwd1, "new789");
		detail.findViewById(R.id.finddetailpwd_ensure).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// Mismatched new passwords are never sent, so the old password still logs in.
		assertEquals("0", flagOfLogin("13600000003", "old123"));
	}
}
