package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import backend.Orders;
import com.example.beibeistudent.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private String userid;
	private ActivityController<MainActivity> screen;
	private MainActivity main;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		userid = TestBackend.loggedIn("13800000061", "pw1234");
	}

	private void open() {
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		list = (XListView) main.findViewById(R.id.lv_main);
		later();
	}

	/** The list's 2 s delay before it loads or stops. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private int rows() {
		// The adapter holds two views besides the teacher rows; the last of them is the load-more
		// footer.
		return list.getAdapter().getCount() - 2;
	}

	private void loadMore() {
		ListAdapter a = list.getAdapter();
		// Clicking the footer, the last adapter position, asks for the next page; later() then
		// lets the 2 s delay pass.
		a.getView(a.getCount() - 1, null, list).performClick();
		later();
	}

	private void pullDown() {
		// All events share one timestamp; the finger drags from y 50 to 500 in 100 px steps, a 450
		// px pull, then lifts to trigger the refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 500; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		later();
	}

	/** Taps the banner shown (a page with a tap listener); the screen it starts. */
	private Intent tapBanner(ViewPager pager) {
		// Runs pending main-thread work first, so the pager's pages are attached before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first child with a click listener is tapped; null when no child has one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
				return shadowOf(main).getNextStartedActivity();
			}
		}
		return null;
	}

	@Test
	public void teachersPageInRefreshAndBannersOpenTheirPages() throws Exception {
		open();
		TestBackend.waitFor(() -> rows() == 10);
		// Child 0 is the list header, so the first teacher row is child 1 and must be laid out
		// first.
		TestBackend.waitFor(() -> list.getChildCount() > 1);
		View row = list.getChildAt(1);
		assertEquals("王晓明", ((TextView) row.findViewById(R.id.main_listview_item_name)).getText().toString());
		ImageView head = (ImageView) row.findViewById(R.id.main_listview_item_head);
		// Passes only once a 48 px wide bitmap has been set as the head's background by the
		// asynchronous image load.
		TestBackend.waitFor(() -> ((BitmapDrawable) head.getBackground()).getBitmap().getWidth() == 48);
		loadMore();
		// Loading more appends 2 rows to the 10; pulling down reloads the first page alone.
		TestBackend.waitFor(() -> rows() == 12);
		pullDown();
		TestBackend.waitFor(() -> rows() == 10);

		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		// One indicator dot per banner.
		TestBackend.waitFor(() -> dots.getChildCount() == 3);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals("新学期辅导季", TestBackend.text(main, R.id.newstitle));
		assertEquals("新学期辅导季", tapBanner(pager).getStringExtra("title"));
		pager.setCurrentItem(1);
		assertEquals("名校老师上门", TestBackend.text(main, R.id.newstitle));
		Intent page = tapBanner(pager);
		assertEquals(FunctionActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(8, page.getIntExtra("flag", 0));
		assertEquals("名校老师上门", page.getStringExtra("title"));
		assertEquals(TestBackend.server.base() + "pages/banner2.html", page.getStringExtra("pictureUrl"));
		// No toast appeared anywhere in this flow.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreStopsWhenNoTeachersAreLeft() throws Exception {
		open();
		TestBackend.waitFor(() -> rows() == 10);
		loadMore();
		TestBackend.waitFor(() -> rows() == 12);
		assertNull(ShadowToast.getTextOfLatestToast());
		loadMore();
		// The second load-more finds no teachers: it shows a toast and leaves the 12 rows.
		TestBackend.waitFor(() -> "没有更多的教师".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows());
	}

	@Test
	public void theBannerTimerEndsWithTheScreen() throws Exception {
		// Snapshots existing threads so that only a timer started by this screen matches below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		open();
		Thread timer = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getClass().getName().endsWith("MainActivity$TimeThread")) {
				timer = t;
			}
		}
		screen.pause().stop().destroy();
		// Waits at most 6 s for the timer to end after destroy; a timer still running fails the
		// test.
		timer.join(6000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void anOverdueOrderAsksToPayAndTheBadgeCountsUnreadMessages() throws Exception {
		JSONObject order = TestBackend.server.store.insert("orders", "orderid", "P0061", "userid", userid, "status", "1");
		// Status 3 is shown as overdue and unpaid; going through Orders.setStatus also writes one
		// status message, the one unread message the badge counts.
		Orders.setStatus(TestBackend.server.store, order, "3");
		open();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.onebtn_dialog_ensure).performClick();
		Intent pay = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("P0061", pay.getStringExtra("orderid"));

		View badge = main.findViewById(R.id.message_framelayout);
		TestBackend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.message_account));
		TestBackend.server.store.rows("messages").get(0).put("isRead", "1");
		// Pausing and resuming makes the screen count unread messages again, so the badge hides
		// once none is left.
		screen.pause().resume();
		TestBackend.waitFor(() -> badge.getVisibility() == View.GONE);
	}
}
