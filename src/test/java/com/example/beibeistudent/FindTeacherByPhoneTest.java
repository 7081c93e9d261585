/*
 * Drives the main screen's find-by-phone dialog against the test backend and checks both outcomes.
 * A known teacher number starts the teacher detail screen for a result, while an empty field or an
 * unknown number only shows toasts. setUp starts the backend and logs a user in before building
 * MainActivity, so the screen opens with a session. search is the shared path: it clicks the phone
 * row, fills the dialog's field and presses confirm.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class FindTeacherByPhoneTest {
	/**
	 * Rebuilt by setUp for each test, after the backend already has a logged-in user.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.loggedIn("13800000062", "pw1234");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void search(String phone) {
		main.findViewById(R.id.rl_main_phone).performClick();
		// Takes the dialog from getLatestDialog, so it relies on the click just above having shown
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.reason_edittext)).setText(phone);
		dialog.getWindow().findViewById(R.id.reason_dialog_ensure).performClick();
	}

	@Test
	public void aTeachersPhoneOpensThatTeacher() throws Exception {
		search("13900001008");
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the matched teacher's id, not the number that was typed.
		assertEquals("8001", detail.getStringExtra("teacherid"));
		assertEquals(3, detail.getIntExtra("flag", -1));
	}

	@Test
	public void anEmptyFieldIsToldAndNotSentAnUnknownNumberIsTold() throws Exception {
		// The empty search is asserted straight away, with no waitFor, because it must be refused
		// before any request goes out.
		search("");
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		search("13900009999");
		TestBackend.waitFor(() -> "对不起，没有该与号码匹配的老师".equals(ShadowToast.getTextOfLatestToast()));
		// Two toasts in total shows that neither search raised any other toast.
		assertEquals(2, ShadowToast.shownToastCount());
		// Neither search may start a detail screen.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
