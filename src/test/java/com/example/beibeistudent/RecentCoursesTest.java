/*
 * Checks that the timetable's recent-courses entry shows the first page of the user's paid
 * lessons. It books 21 orders with teacher 8005, sets each to status 1, and adds one order with no
 * teacher. It then opens the recent list from the timetable and expects 20 rows, each one of the
 * paid orders.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class RecentCoursesTest {

	@Test
	public void theTimetableOpensTheFirstPageOfTheUsersPaidLessons() throws Exception {
		Store store = TestBackend.start().store;
		String userid = TestBackend.loggedIn("13800000085", "pw1234");
		Set<String> paid = new HashSet<String>();
		// 21 paid orders are one more than the 20 rows expected, so the first page must be full.
		for (int i = 0; i < 21; i++) {
			JSONObject order = TestBackend.bookOrder("13800000085", userid, "2030-05-01 09:00", "8005");
			Orders.setStatus(store, order, "1");
			paid.add(order.getString("orderid"));
		}
		// An order left without a teacher or a status change, which must not be among the rows.
		TestBackend.bookOrder("13800000085", userid, "2030-05-03 09:00", null);

		TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		timetable.findViewById(R.id.it_timetable_courseing).performClick();
		RecentlyCourseActivity recent = Robolectric.buildActivity(RecentlyCourseActivity.class,
				shadowOf(timetable).getNextStartedActivity()).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recentlycourse_listview);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(20, list.getAdapter().getCount());
		for (int i = 0; i < 20; i++) {
			// Each row's order id must belong to the paid set, whatever their order.
			assertTrue(paid.contains(((Map<?, ?>) list.getAdapter().getItem(i)).get("orderid")));
		}
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mycourse_item_time);
		// The first row's time line shows the booked start after the 预约时间: prefix.
		assertEquals("预约时间:2030-05-01 09:00", first.getText().toString());
	}
}
