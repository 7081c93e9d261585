/*
 * Checks the timetable screen reached from the main screen's left menu: its month title, the
 * arrows that move one month at a time, and tapping a calendar day to list that day's orders. One
 * order is booked for day 10 of the current month, or day 11 if today is the 10th. The test taps
 * that day and then the next, expecting one row and then none.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	private static String title(Calendar month) {
		return new SimpleDateFormat("yyyy年MM月").format(month.getTime());
	}

	/** Taps that day of this month where the calendar draws it: a week-day row, then six rows, Sunday first. */
	private static void tap(View calendar, int day) {
		// The weekday of the 1st of this month sets where day cells begin in the grid.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The cell index counts from the grid's first cell. If the 1st falls on a Tuesday
		// (DAY_OF_WEEK 3), day 10 gives 10-1+3-1 = 11: grid row 1, column 4.
		int cell = day - 1 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
		// Taps the cell's centre. The height is split into seven equal rows with the week-day
		// names on top, so grid row r sits r+1.5 sevenths down.
		float y = (cell / 7 + 1.5f) * calendar.getHeight() / 7;
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theDrawerOpensThisMonthTheArrowsMoveAndADayTapListsThatDaysOrders() throws Exception {
		TestBackend.start();
		String userid = TestBackend.loggedIn("13800000086", "pw1234");
		Calendar now = Calendar.getInstance();
		// Picks day 10, or 11 when today is the 10th. Either has two digits, so appending it to
		// yyyy-MM- gives a full date.
		int day = now.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
		String date = new SimpleDateFormat("yyyy-MM-").format(now.getTime()) + day;
		// A null teacherid books the order open to applicants.
		JSONObject order = TestBackend.bookOrder("13800000086", userid, date + " 15:30", null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_leftmenu_timetable).performClick();
		TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView month = (TextView) timetable.findViewById(R.id.tv_timetable_month);
		assertEquals(title(now), month.getText().toString());
		// Moved to the 1st before adding months, so the day stays valid in every month it passes
		// through.
		Calendar other = (Calendar) now.clone();
		other.set(Calendar.DAY_OF_MONTH, 1);
		other.add(Calendar.MONTH, 1);
		timetable.findViewById(R.id.rl_timetable_rightarrow).performClick();
		assertEquals(title(other), month.getText().toString());
		// Two months back from next month is last month, matching the two left taps; one right tap
		// then returns to this month.
		other.add(Calendar.MONTH, -2);
		timetable.findViewById(R.id.rl_timetable_leftarrow).performClick();
		timetable.findViewById(R.id.rl_timetable_leftarrow).performClick();
		assertEquals(title(other), month.getText().toString());
		timetable.findViewById(R.id.rl_timetable_rightarrow).performClick();
		assertEquals(title(now), month.getText().toString());

		View calendar = timetable.findViewById(R.id.calendar_timetable);
		ListView list = (ListView) timetable.findViewById(R.id.activity_timetable_listview);
		// Waits until the list has an adapter and the calendar has been laid out, since tap takes
		// its positions from the calendar's width and height.
		TestBackend.waitFor(() -> list.getAdapter() != null && calendar.getWidth() > 0);
		tap(calendar, day);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_listview_item_time);
		assertEquals("预约时间:" + date + " 15:30", time.getText().toString());
		// A null view is enough for performItemClick to reach the item listener at position 0,
		// which opens that order's detail.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(timetable).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order.getString("orderid"), detail.getStringExtra("orderid"));

		// The following day, 11 or 12, has no order, so the list becomes empty.
		tap(calendar, day + 1);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 0);
	}
}
