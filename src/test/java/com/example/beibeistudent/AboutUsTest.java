/*
 * Robolectric tests of the about screen, run against the local test backend started before each
 * test. One test clicks each row in turn and builds FunctionActivity from the intent it starts,
 * checking the flag, title, loaded URL and which of the web view and the WeChat view is shown.
 * Another follows the contact dialog through to a dial intent. The third checks the version lookup
 * with the starting data, then again after a newer version.json is stored.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
	private AboutUsActivity about;

	@Before
	public void setUp() throws Exception {
		// The backend is started before the activity is built, so requests the screen makes reach
		// it.
		TestBackend.start();
		about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
	}

	@Test
	public void eachRowOpensItsPage() {
		int[] rows = { R.id.aboutus_function, R.id.aboutus_website, R.id.aboutus_weibo, R.id.aboutus_addus,
				R.id.aboutus_service, R.id.aboutus_cooperation, R.id.aboutus_weixin };
		// titles and urls are read in step with rows: row i must start the page with flag i + 1,
		// title i and URL i. The WeChat row, the last one, loads no URL, so it expects null.
		String[] titles = { "功能介绍", "官方网站", "官方微博", "加入我们", "服务条款", "商务合作", "微信公众号" };
		String[] urls = { "http://www.school-app.example/introduction/index.html", "http://www.school-app.example",
				"http://weibo.com/u/0000000000", "http://www.school-app.example/service/joinus.html",
				"http://www.school-app.example/service/index.html",
				"http://www.school-app.example/service/cooperation.html", null };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(i + 1, intent.getIntExtra("flag", 0));
			FunctionActivity page = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
			WebView web = (WebView) page.findViewById(R.id.activity_function_web);
			assertEquals(titles[i], text(page, R.id.activity_function_title));
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			// Only the seventh row (i == 6) shows the WeChat view, and it also hides the web view.
			assertEquals(i == 6 ? View.VISIBLE : View.GONE, page.findViewById(R.id.activity_function_weixin).getVisibility());
			assertEquals(i == 6 ? View.GONE : View.VISIBLE, web.getVisibility());
		}
	}

	@Test
	public void contactDialsTheServiceNumber() {
		about.findViewById(R.id.aboutus_contact).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("010-12345678", ((TextView) call.getWindow().findViewById(R.id.phonecall_tel)).getText().toString());
		call.getWindow().findViewById(R.id.phonecall_ensure).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dash in the shown number is dropped in the tel URI: 010-12345678 becomes
		// tel:01012345678.
		assertEquals("tel:01012345678", dial.getDataString());
	}

	@Test
	public void checkingForANewVersionSaysUpToDateOrOffersTheDownload() throws Exception {
		about.findViewById(R.id.aboutus_version).performClick();
		// With the backend's starting data the check reports up to date. The reply is
		// asynchronous, so the test polls for the toast.
		TestBackend.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Storing versionCode 2 makes the next check find a newer version. Its description becomes
		// the message of the offer dialog.
		TestBackend.server.store.putFile("update/version.json",
				"{\"versionCode\":\"2\",\"url\":\"update/app.apk\",\"description\":\"新版本\"}".getBytes("UTF-8"));
		about.findViewById(R.id.aboutus_version).performClick();
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background. The test waits until an activity is started, then
		// checks it has the APK install type.
		TestBackend.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());
	}
}
