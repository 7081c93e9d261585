/*
 * Exercises the teacher detail screen and the review list it opens, against the seeded backend
 * with a logged-in student. The helpers build a screen and then wait: detail until the name field
 * is filled, comments until the latest dialog has closed. rows subtracts the two non-data entries
 * these lists carry. The tests cover opening a teacher from the main list, dialling from a
 * phone-search entry, an unknown teacher, and a teacher without reviews.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class TeacherDetailTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.loggedIn("13800000063", "pw1234");
	}

	private static TeacherDetailActivity detail(Intent intent) throws Exception {
		TeacherDetailActivity d = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
		TestBackend.waitFor(() -> !text(d, R.id.teacher_detailinfo_name).isEmpty());
		return d;
	}

	private static int rows(ListView list) {
		// Both lists carry two entries besides the data rows, so with 10 teacher rows getCount
		// returns 12. The last of these entries is what the first test taps to load more.
		return list.getAdapter().getCount() - 2;
	}

	private static CommentActivity comments(Intent intent) throws Exception {
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// The screen shows a dialog while loading, so the first page has arrived once that dialog
		// is no longer showing.
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return c;
	}

	@Test
	public void aListRowShowsTheTeacherTheirReviewsPictureAndBooking() throws Exception {
		// Sixteen reviews go to teacher 8001 and one to 8002, so 8001's first page should show
		// fifteen, and loading more should bring the sixteenth.
		for (int i = 1; i <= 16; i++) {
			TestBackend.server.store.insert("comments", "serviceId", "8001", "content", "评价" + i, "createTime", "2024-10-01");
		}
		TestBackend.server.store.insert("comments", "serviceId", "8002", "content", "别人的评价");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the main looper's clock by two seconds, running anything posted with a delay up
		// to then, before polling for the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = (ListView) main.findViewById(R.id.lv_main);
		TestBackend.waitFor(() -> rows(list) == 10);
		// Position 1 is the first data row after the extra entry at position 0; the intent it
		// starts carries flag 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(0, open.getIntExtra("flag", -1));

		TeacherDetailActivity d = detail(open);
		assertEquals("王晓明", text(d, R.id.teacher_detailinfo_name));
		assertEquals("♂", text(d, R.id.teacher_detailinfo_sex));
		assertEquals("华东师范大学", text(d, R.id.teacher_detailinfo_schoolname));
		assertEquals("数学与应用数学", text(d, R.id.teacher_detailinfo_majortext));
		assertEquals("数学", text(d, R.id.teacher_detailinfo_goodattext));
		assertEquals("校级奖学金", text(d, R.id.teacher_detailinfo_getpride));
		assertEquals("王晓明，华东师范大学数学与应用数学专业，擅长数学辅导。", text(d, R.id.teacher_detailinfo_introduction));

		d.findViewById(R.id.teacher_detailinfo_comment).performClick();
		CommentActivity c = comments(shadowOf(d).getNextStartedActivity());
		ListView reviews = (ListView) c.findViewById(R.id.comment_listview);
		assertEquals(15, rows(reviews));
		// The first data row is the last review inserted.
		assertEquals("评价16", ((TextView) reviews.getAdapter().getView(1, null, reviews)
				.findViewById(R.id.comment_content)).getText().toString());
		ListAdapter a = reviews.getAdapter();
		// Tapping the last adapter entry, after the data rows, loads the next page, and the count
		// grows to sixteen.
		a.getView(a.getCount() - 1, null, reviews).performClick();
		TestBackend.waitFor(() -> rows(reviews) == 16);

		d.findViewById(R.id.teacher_detailinfo_head).performClick();
		Intent large = shadowOf(d).getNextStartedActivity();
		assertEquals(LargeActivity.class.getName(), large.getComponent().getClassName());
		// The picture location comes in two extras, a base and a path, which joined give the
		// teacher's head image on the server.
		assertEquals(TestBackend.server.base() + "head/t1.png", large.getStringExtra("url") + large.getStringExtra("picture"));

		d.findViewById(R.id.teacher_detailinfo_order).performClick();
		Intent book = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(SpecifiedMatchActivity.class.getName(), book.getComponent().getClassName());
		// Booking from the detail screen passes the teacher's id, 8001, as the teacherid extra.
		assertEquals("8001", book.getStringExtra("teacherid"));
	}

	@Test
	public void fromThePhoneSearchTheContactRowDials() throws Exception {
		// flag 3 opens the screen as from a phone search. The contact row then shows the number in
		// three dash-separated groups, and confirming dials the bare digits.
		TeacherDetailActivity d = detail(new Intent().putExtra("teacherid", "8002").putExtra("flag", 3));
		d.findViewById(R.id.teacher_detailinfo_contactlayout).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("139-0000-1015", ((TextView) call.getWindow().findViewById(R.id.phonecall_tel)).getText().toString());
		call.getWindow().findViewById(R.id.phonecall_ensure).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900001015", dial.getDataString());
	}

	@Test
	public void theContactRowWaitsForTheNumberAndShowsAShortOneWhole() throws Exception {
		// Teacher 8999 is not in the store, so the screen shows the no-such-teacher toast and
		// tapping its contact row leaves no dialog showing.
		TeacherDetailActivity none = Robolectric.buildActivity(TeacherDetailActivity.class,
				new Intent().putExtra("teacherid", "8999").putExtra("flag", 3)).setup().get();
		TestBackend.waitFor(() -> "没有该老师".equals(ShadowToast.getTextOfLatestToast()));
		none.findViewById(R.id.teacher_detailinfo_contactlayout).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Teacher 8002's phone becomes a five-digit number before the screen loads, and it is
		// shown unchanged, with no dashes.
		TestBackend.server.store.find("teachers", "userid", "8002").put("phone", "95105");
		TeacherDetailActivity d = detail(new Intent().putExtra("teacherid", "8002").putExtra("flag", 3));
		d.findViewById(R.id.teacher_detailinfo_contactlayout).performClick();
		assertEquals("95105", ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.phonecall_tel)).getText().toString());
	}

	@Test
	public void aTeacherWithoutReviewsHasAnEmptyList() throws Exception {
		// 8003 has no reviews, so only the two non-data entries remain.
		CommentActivity c = comments(new Intent().putExtra("userid", "8003"));
		assertEquals(0, rows((ListView) c.findViewById(R.id.comment_listview)));
	}
}
