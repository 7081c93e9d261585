/*
 * Checks the invite-sharing screen, opened from the main screen's share entry, for a freshly
 * registered user whose invite code is copied from the store into prefs. chooser taps share, waits
 * until the latest dialog is no longer a progress dialog, and returns the choice dialog. One test
 * picks the first item and checks the send intent and the success toast; the other cancels the
 * dialog.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ShareGiftTest {
	private String code;
	private ShareGiftActivity share;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		String userid = TestBackend.loggedIn("13800000065", "pw1234");
		code = TestBackend.server.store.find("users", "userid", userid).getString("code");
		// The code is written to prefs before any screen is built, and the first test expects it
		// in the code field.
		TestBackend.prefs().edit().putString("code", code).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_main_share).performClick();
		share = Robolectric.buildActivity(ShareGiftActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private AlertDialog chooser() throws Exception {
		share.findViewById(R.id.share_gift_to_other).performClick();
		// A progress dialog comes up before the chooser, and waiting until the latest dialog is
		// some other kind avoids returning the progress dialog.
		TestBackend.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sharingSendsTheTextAndTheLinkWithTheUsersCode() throws Exception {
		assertEquals(code, ((TextView) share.findViewById(R.id.share_gift_code)).getText().toString());
		shadowOf(chooser()).clickOnItem(0);
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is a fixed message, a space, and the invite page under the server base,
		// with the user's code as the query parameter.
		assertEquals("好老师上门辅导，注册填写我的邀请码，一起领优惠券！ " + TestBackend.server.base() + "pages/invite.html?code=" + code,
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backingOutOfTheChooserIsToldAsCancelled() throws Exception {
		chooser().cancel();
		// String.valueOf turns a missing toast into the text null, so the wait keeps polling
		// instead of throwing.
		TestBackend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" 分享取消了"));
		assertNull(shadowOf(share).getNextStartedActivity());
	}
}
