/*
 * Changes the logged-in user's password through the ChangePwd screen and checks the result by
 * logging in directly against the backend. The type helper fills the old password and both new
 * ones and then taps ensure, and login reads the server's flag for a given password.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
	private ChangePwd screen;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.loggedIn("13800000001", "old123");
		// The screen is built after login so that it can show the stored phone number.
		screen = Robolectric.buildActivity(ChangePwd.class).setup().get();
	}

	private void type(String old, String new1, String new2) {
		TestBackend.type(screen, R.id.user_set_changepwd_old, old);
		TestBackend.type(screen, R.id.user_set_changepwd_1, new1);
		TestBackend.type(screen, R.id.user_set_changepwd_2, new2);
		screen.findViewById(R.id.user_set_changepwd_ensure).performClick();
	}

	private String login(String password) throws Exception {
		// Service 10003 is the login, sent with the MD5 of the password; its result flag is "0" on
		// success and "-1" on failure.
		return TestBackend.call("10003", "1", "13800000001", new JSONObject().put("account", "13800000001")
				.put("password", MD5Builder.getMD5(password)).toString()).getJSONObject("result").getString("flag");
	}

	@Test
	public void changesThePasswordOnTheServer() throws Exception {
		assertEquals("13800000001", text(screen, R.id.user_set_changepwd_tel));
		type("old123", "new456", "new456");
		TestBackend.waitFor(() -> screen.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", login("new456"));
		// Once the change succeeds the old password no longer logs in.
		assertEquals("-1", login("old123"));
	}

	@Test
	public void differentNewPasswordsAreNotSentAndAWrongOldOneIsRefused() throws Exception {
		type("old123", "new456", "new789");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// Mismatched new passwords clear both fields, and the server still accepts the old
		// password.
		assertEquals("", text(screen, R.id.user_set_changepwd_1));
		assertEquals("", text(screen, R.id.user_set_changepwd_2));
		assertEquals("0", login("old123"));

		type("wrong", "new456", "new456");
		// A wrong old password is rejected by the server, so the toast is waited for and the
		// screen stays open.
		TestBackend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("0", login("old123"));
	}
}
