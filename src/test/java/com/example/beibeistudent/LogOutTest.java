/*
 * Checks that confirming log-out on the settings screen drops the stored password but keeps the
 * account. It also checks that login is started on a cleared task with the account already filled
 * in. The test logs a user in, clicks the log-out row, confirms the dialog, and waits for the
 * settings screen to finish before it reads preferences.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
	@Test
	public void loggingOutForgetsThePasswordAndKeepsTheAccount() throws Exception {
		TestBackend.start();
		TestBackend.loggedIn("13500000001", "pw1234");
		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		set.findViewById(R.id.user_set_loginout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否退出登陆?", ((TextView) confirm.getWindow().findViewById(R.id.dialog_title)).getText().toString());
		confirm.getWindow().findViewById(R.id.tv_confirm).performClick();
		// Preferences are read only after the screen finishes, once the log-out steps have run.
		TestBackend.waitFor(() -> set.isFinishing());

		assertNull(TestBackend.prefs().getString("userpwd", null));
		assertEquals("13500000001", TestBackend.prefs().getString("account", null));
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Masking with the union of both flags and comparing the result to that union fails if
		// either flag is missing.
		int task = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
		assertEquals("the main screen is cleared from the task", task, next.getFlags() & task);
		// The login screen is built from the very intent that was started, so it sees the extras a
		// real launch would get.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("13500000001",
				text(login, R.id.activity_login_account));
	}
}
