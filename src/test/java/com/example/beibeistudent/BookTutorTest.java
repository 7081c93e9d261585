/*
 * Books a tutor through the match screen and checks what the backend stored as the user's
 * unfinished order. Four static helpers are also used by BookTeacherTest: one logs in a user with
 * one saved address, one drives the subject chooser, one takes the first address and one drives
 * the date and time pickers. Each test starts a fresh backend and logs in before the screens are
 * built, so the order list starts empty.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.back;
import static com.example.beibeistudent.TestBackend.next;
import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.example.beibeistudent.util.parseJsonUtils;

@RunWith(RobolectricTestRunner.class)
public class BookTutorTest {
	/**
	 * Set in setUp for each test and used to query that user's orders afterwards.
	 */
	private String userid;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		userid = withAnAddress("13800000072");
	}

	/** Logs in a user whose address book holds one place; the userid. */
	static String withAnAddress(String account) throws Exception {
		String userid = TestBackend.loggedIn(account, "pw1234");
		// Service 10023 stores one address for the user, so the address screen later has a first
		// row to pick.
		TestBackend.call("10023", "1", account, new JSONObject().put("userid", userid).put("location", "上海市上海市浦东新区滨江花园")
				.put("address", "2号楼301").put("latitude1", "31.2304").put("longitude1", "121.506").toString());
		return userid;
	}

	/** Chooses on the subject screen the row opens: the level, grade and subject buttons. */
	static void subject(MatchActivity match, int row, int... buttons) {
		// The row opens ChooseSubjectActivity, and each listed button is tapped in order, usually
		// level, then grade, then subject.
		match.findViewById(row).performClick();
		ChooseSubjectActivity choose = next(match, ChooseSubjectActivity.class);
		for (int button : buttons) {
			choose.findViewById(button).performClick();
		}
		choose.findViewById(R.id.choosesubject_ensure).performClick();
		// Returns to the calling screen so that its result is delivered to it.
		back(match, choose);
	}

	/** Takes the first place of the address book the row opens. */
	static void address(MatchActivity match, int row) throws Exception {
		match.findViewById(row).performClick();
		MyAdressActivity book = next(match, MyAdressActivity.class);
		ListView list = (ListView) book.findViewById(R.id.myaddress_listview);
		// The adapter is set only after the addresses load, so a null adapter means the list isn't
		// ready yet.
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// A real row view is built and passed because the click handler may read from the view it
		// receives.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		back(match, book);
	}

	/** Sets the start through the date picker, then the time picker. */
	static void startAt(MatchActivity match, int row, int year, int month, int day, int hour, int minute) {
		match.findViewById(row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as the DatePicker API uses it.
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date dialog's confirm run and open the time picker, which then becomes
		// the latest dialog.
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The user's unfinished orders (10031), as Bill's first tab reads them. */
	static List<Map<String, String>> unfinished(String account, String userid) throws Exception {
		// Asks for the first page of up to ten unfinished orders and parses the reply with the
		// app's own parser.
		JSONObject reply = TestBackend.call("10031", "1", account, new JSONObject().put("userid", userid)
				.put("pageStartRow", "0").put("pageSize", "10").toString());
		return parseJsonUtils.getAllOrder(reply.toString());
	}

	@Test
	public void aTutorIsBookedFromMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_main_match).performClick();
		MatchActivity match = next(main, MatchActivity.class);

		subject(match, R.id.ll_match_subject, R.id.chooseschool_highschool, R.id.chooseschool_grade1, R.id.chooseschool_shuxue);
		assertEquals("高中一年级 数学", text(match, R.id.tv_subject));
		// Once the subject is chosen the price comes from the server at ￥90 per hour, which the
		// money field shows for the default duration.
		TestBackend.waitFor(() -> "￥90".equals(text(match, R.id.tv_money)));
		address(match, R.id.ll_match_location);
		assertEquals("上海市上海市浦东新区滨江花园2号楼301", text(match, R.id.tv_location));

		match.findViewById(R.id.ll_match_sex).performClick();
		UpdateSexActivity sex = next(match, UpdateSexActivity.class);
		sex.findViewById(R.id.updatesex_item2).performClick();
		back(match, sex);
		assertEquals("女", text(match, R.id.tv_sex));

		match.findViewById(R.id.ll_match_school).performClick();
		// The latest alert dialog is at first a progress dialog with no list, so the wait goes on
		// until the school list dialog replaces it.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null); // not the progress dialog
		AlertDialog schools = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, schools.getListView().getAdapter().getCount());
		// Item 1 is the second of the five schools, which the tutor-school field then shows.
		shadowOf(schools).clickOnItem(1);
		assertEquals("复旦大学", text(match, R.id.tv_school));

		// Month 0 is January, hence 2030-01-15.
		startAt(match, R.id.ll_start_time, 2030, 0, 15, 18, 30);
		assertEquals("2030-01-15 18:30", text(match, R.id.tv_start_time));
		match.findViewById(R.id.tv_addtime).performClick();
		assertEquals("2", text(match, R.id.tv_time));
		// Two hours at ￥90 each gives ￥180.
		assertEquals("￥180", text(match, R.id.tv_money));

		match.findViewById(R.id.match_order).performClick();
		TestBackend.waitFor(() -> match.isFinishing());
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> orders = unfinished("13800000072", userid);
		assertEquals(1, orders.size());
		Map<String, String> order = orders.get(0);
		// Status "-1" is what a match order is stored with here, while a teacher booking gets
		// "-2".
		assertEquals("-1", order.get("status"));
		// The joined fields put longitude before latitude, so 121.506 comes ahead of 31.2304.
		assertEquals("高中一年级 数学 女 复旦大学 2030-01-15 18:30 2 180 上海市上海市浦东新区滨江花园 2号楼301 121.506 31.2304",
				String.join(" ", order.get("grade"), order.get("subject"), order.get("sex"), order.get("university"),
						order.get("predictStartTime"), order.get("duration"), order.get("totalMoney"), order.get("location"),
						order.get("address"), order.get("longitude"), order.get("latitude")));
	}

	@Test
	public void aMissingChoiceIsToldAndNothingIsSent() throws Exception {
		// The match screen is built on its own, so no subject, address or time has been chosen
		// yet.
		MatchActivity match = Robolectric.buildActivity(MatchActivity.class).setup().get();
		match.findViewById(R.id.match_order).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		match.findViewById(R.id.ll_match_subject).performClick();
		// Result code 111 with grade and subject extras is fed in directly, the same reply
		// ChooseSubjectActivity returns, so only the address stays missing.
		shadowOf(match).receiveResult(shadowOf(match).getNextStartedActivity(), 111,
				new Intent().putExtra("grade", "小学一年级").putExtra("subject", "语文"));
		match.findViewById(R.id.match_order).performClick();
		assertEquals("请选择上课地址", ShadowToast.getTextOfLatestToast());
		assertFalse(match.isFinishing());
		// Neither refused tap reached the server.
		assertTrue(unfinished("13800000072", userid).isEmpty());
	}
}
