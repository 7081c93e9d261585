/*
 * Covers the login screen: the launcher entry and application class, a good login that stores the
 * session and starts the main screen, and refusals for empty fields and a wrong password. setUp
 * sends request 10002 with an account, a nickname and an MD5-hashed password, and every login
 * below relies on it. login fills both fields and presses the button. Each test goes through it.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity screen;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// The password is sent hashed, so the successful test can compare the stored userpwd to
		// the same MD5 value.
		TestBackend.call("10002", "1", "13900000001", new JSONObject().put("account", "13900000001")
				.put("nickName", "小红").put("password", MD5Builder.getMD5("pw1234")).toString());
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void login(String account, String password) {
		type(screen, R.id.activity_login_account, account);
		type(screen, R.id.activity_login_pwd, password);
		screen.findViewById(R.id.activity_login_login).performClick();
	}

	@Test
	public void theLaunchIntentOpensLoginWithTheApplicationCreated() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		// Resolves the package's launcher activity from the manifest, so this fails if another
		// activity becomes the launch entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void aRegisteredUserLogsInAndMainStarts() throws Exception {
		login("13900000001", "pw1234");
		TestBackend.waitFor(() -> screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The user id is assigned by the backend, so only its presence is checked.
		assertFalse(TestBackend.prefs().getString("userid", "").isEmpty());
		assertEquals("13900000001", TestBackend.prefs().getString("account", null));
		assertEquals(MD5Builder.getMD5("pw1234"), TestBackend.prefs().getString("userpwd", null));
	}

	@Test
	public void anEmptyFieldSendsNothingAndAWrongPasswordIsRefused() throws Exception {
		// Each empty field must be caught on the screen itself: a toast only.
		login("", "pw1234");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		login("13900000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No dialog of any kind was shown by the two empty-field attempts.
		assertNull(ShadowDialog.getLatestDialog());

		login("13900000001", "wrong");
		TestBackend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the screen open and stores no password.
		assertFalse(screen.isFinishing());
		assertNull(TestBackend.prefs().getString("userpwd", null));
	}
}
