/*
 * Books a chosen teacher, starting from the main list and going through that teacher's detail
 * screen and the booking screen, and checks the order the backend stored. The list load and the
 * price update are waited for with TestBackend, and screens are moved between with next and back.
 * The subject, address and start-time steps use BookTutorTest's static helpers, so both tests
 * drive those screens the same way.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static com.example.beibeistudent.TestBackend.back;
import static com.example.beibeistudent.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class BookTeacherTest {

	@Test
	public void aGivenTeacherIsBookedFromTheMainList() throws Exception {
		TestBackend.start();
		String userid = BookTutorTest.withAnAddress("13800000073");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView teachers = (ListView) main.findViewById(R.id.lv_main);
		// Advances the main looper's clock by two seconds so that posted and delayed work runs
		// before the list is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waits for at least one real teacher row, since the adapter count also includes header
		// and footer views.
		TestBackend.waitFor(() -> teachers.getAdapter().getCount() > teachers.getHeaderViewsCount() + teachers.getFooterViewsCount());
		// The first data row sits right after the header views, so its position equals the header
		// count.
		teachers.performItemClick(null, teachers.getHeaderViewsCount(), 0);
		TeacherDetailActivity detail = next(main, TeacherDetailActivity.class);
		String teacherid = detail.getIntent().getStringExtra("teacherid");
		// The name is filled in asynchronously, so it is read only once it is non-empty.
		TestBackend.waitFor(() -> !text(detail, R.id.teacher_detailinfo_name).isEmpty());
		String name = text(detail, R.id.teacher_detailinfo_name);
		assertEquals("预约", text(detail, R.id.teacher_detailinfo_order));

		detail.findViewById(R.id.teacher_detailinfo_order).performClick();
		SpecifiedMatchActivity book = next(detail, SpecifiedMatchActivity.class);
		BookTutorTest.subject(book, R.id.specifiedmatch_subject_ll, R.id.chooseschool_smallschool, R.id.chooseschool_grade3,
				R.id.chooseschool_yinyu);
		assertEquals("小学三年级 英语", text(book, R.id.specified_subject_tv));
		BookTutorTest.address(book, R.id.specifiedmatch_location_ll);
		assertEquals("上海市上海市浦东新区滨江花园2号楼301", text(book, R.id.specified_location_tv));
		// DatePicker months count from zero, so month 5 with day 1 becomes 2030-06-01 in the
		// stored order.
		BookTutorTest.startAt(book, R.id.specifiedmatch_starttime_ll, 2030, 5, 1, 9, 0);
		// One tap on add-time raises the duration to the 2 hours seen in the order, and the shown
		// price follows as ￥110.
		book.findViewById(R.id.specified_addtime_tv).performClick();
		TestBackend.waitFor(() -> "￥110".equals(text(book, R.id.specified_money_tv)));

		book.findViewById(R.id.specifiedmatch_order).performClick();
		TestBackend.waitFor(() -> book.isFinishing());
		List<Map<String, String>> orders = BookTutorTest.unfinished("13800000073", userid);
		assertEquals(1, orders.size());
		Map<String, String> order = orders.get(0);
		// Status, teacher id, name, subject, start, duration and money are joined with spaces and
		// compared in one go, so a mismatch shows every field at once.
		assertEquals("-2 " + teacherid + " " + name + " 小学三年级 英语 2030-06-01 09:00 2 110",
				String.join(" ", order.get("status"), order.get("teacherid"), order.get("teacherName"), order.get("grade"),
						order.get("subject"), order.get("predictStartTime"), order.get("duration"), order.get("totalMoney")));

		// Going back to the main screen leaves a one-button dialog open, and tapping its ensure
		// button has to close it.
		back(detail, book);
		back(main, detail);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		tip.getWindow().findViewById(R.id.onebtn_dialog_ensure).performClick();
		assertFalse(tip.isShowing());
	}
}
