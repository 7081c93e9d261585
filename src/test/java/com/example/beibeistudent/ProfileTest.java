/*
 * Edits the profile from the settings screen and checks that the change is stored. The test seeds
 * sex and email in the backend's user record, then opens the info screen. It changes sex through
 * UpdateSexActivity, passing that screen's result back by hand, then renames the user and saves. A
 * second info screen built from the same intent must read everything back.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Test
	public void theNameAndSexAreChangedAndStayChanged() throws Exception {
		TestBackend.start();
		TestBackend.loggedIn("13500000004", "pw1234");
		// Written straight into the backend store, so the first load shows a non-default sex and
		// an email that saving must keep.
		TestBackend.server.store.find("users", "account", "13500000004").put("sex", "女").put("email", "a@b.cn");
		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		set.findViewById(R.id.user_set_info).performClick();
		Intent open = shadowOf(set).getNextStartedActivity();
		SetUserInfomationActivity info = Robolectric.buildActivity(SetUserInfomationActivity.class, open).setup().get();
		// The name field is empty until the profile has loaded, so a non-empty name shows the load
		// has finished.
		TestBackend.waitFor(() -> text(info, R.id.user_infomation_usernametext).length() > 0);
		assertEquals("学生0004", text(info, R.id.user_infomation_usernametext));
		assertEquals("女", text(info, R.id.user_infomation_sextext));
		assertEquals("a@b.cn", text(info, R.id.user_infomation_email));

		info.findViewById(R.id.user_infomation_sex).performClick();
		ShadowActivity.IntentForResult forSex = shadowOf(info).getNextStartedActivityForResult();
		UpdateSexActivity sex = Robolectric.buildActivity(UpdateSexActivity.class, forSex.intent).setup().get();
		sex.findViewById(R.id.updatesex_item1).performClick();
		// Separately built Robolectric activities do not pass results to each other, so the sex
		// screen's code and intent are handed over with receiveResult.
		shadowOf(info).receiveResult(forSex.intent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		// Picking the first item replaces the seeded 女 with 男.
		assertEquals("男", text(info, R.id.user_infomation_sextext));
		type(info, R.id.user_infomation_usernametext, "小明");
		info.findViewById(R.id.user_infomation_save).performClick();
		TestBackend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// A new screen from the same intent loads again from the backend. The name and sex must
		// show the saved values, and the email, never edited, must survive.
		SetUserInfomationActivity again = Robolectric.buildActivity(SetUserInfomationActivity.class, open).setup().get();
		TestBackend.waitFor(() -> text(again, R.id.user_infomation_usernametext).length() > 0);
		assertEquals("小明", text(again, R.id.user_infomation_usernametext));
		assertEquals("男", text(again, R.id.user_infomation_sextext));
		assertEquals("a@b.cn", text(again, R.id.user_infomation_email));
	}
}
