/*
 * Exercises the bill screen's two order lists, unfinished and finished, reached from the main
 * screen's drawer, and the drawer's mark for unfinished orders. rows maps each shown order id to
 * its two status labels, so labels are checked per order whatever the row order. The first test
 * books 23 orders and gives four of them distinct states. It then checks paging at 20 rows, the
 * labels, item clicks and the second tab. The second test checks that lists whose screen is
 * destroyed before the replies arrive still fill in.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	/**
	 * The account both tests log in as and book orders for.
	 */
	private static final String ME = "13800000081";
	private Store store;
	private String userid;

	@Before
	public void setUp() throws Exception {
		store = TestBackend.start().store;
		userid = TestBackend.loggedIn(ME, "pw1234");
	}

	/** The rows a list shows (header and footer left out): orderid to "top label/bottom label". */
	static Map<String, String> rows(ListView list) {
		// The list's adapter wraps header and footer, and the wrapped adapter holds only order
		// rows.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Keyed by order id, so row order does not matter, though a repeated id would count once.
		Map<String, String> rows = new HashMap<String, String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.put(((Map<?, ?>) adapter.getItem(i)).get("orderid").toString(),
					((TextView) row.findViewById(R.id.order_listview_item_status)).getText() + "/"
							+ ((TextView) row.findViewById(R.id.order_listview_item_status1)).getText());
		}
		return rows;
	}

	@Test
	public void theDrawerMarksUnfinishedOrdersAndItsRowOpensBothListsPagedWithTheirLabels() throws Exception {
		// 23 orders: orders 2 and 3 become finished, leaving 21 unfinished. That is one more than
		// a first page of 20.
		JSONObject[] orders = new JSONObject[23];
		for (int i = 0; i < orders.length; i++) {
			orders[i] = TestBackend.bookOrder(ME, userid, "2030-05-01 09:00", null);
		}
		// One applicant on order 0 gives it the one-applicant label checked below.
		Orders.addApplicant(store, orders[0], store.find("teachers", "userid", "8001"));
		Orders.setStatus(store, orders[1], "0");
		Orders.setStatus(store, orders[2], "4");
		Orders.setStatus(store, orders[3], "8");

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View mark = main.get().findViewById(R.id.ll_leftmenu_img_new);
		TestBackend.waitFor(() -> mark.getVisibility() == View.VISIBLE);
		main.get().findViewById(R.id.ll_leftmenu_historybill).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(BillActivity.class.getName(), started.getComponent().getClassName());

		BillActivity bill = Robolectric.buildActivity(BillActivity.class, started).setup().get();
		ListView unfinished = (ListView) bill.findViewById(R.id.bill_listview);
		// The first page holds 20 of the 21 unfinished orders.
		TestBackend.waitFor(() -> rows(unfinished).size() == 20);
		// the footer asks for the next page
		unfinished.getAdapter().getView(unfinished.getAdapter().getCount() - 1, null, unfinished).performClick();
		TestBackend.waitFor(() -> rows(unfinished).size() == 21);
		Map<String, String> shown = rows(unfinished);
		assertEquals("待接单/已有1人接单", shown.get(orders[0].getString("orderid")));
		assertEquals("等待付款/订单已确认", shown.get(orders[1].getString("orderid")));
		// orders[4] was never changed, so its labels are those of a plain new booking.
		assertEquals("待接单/暂无接单", shown.get(orders[4].getString("orderid")));

		// Position 1 is the first order row after the header. It is expected to be orders[22], the
		// last one booked.
		unfinished.performItemClick(null, 1, 1);
		Intent detail = shadowOf(bill).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orders[22].getString("orderid"), detail.getStringExtra("orderid"));

		bill.findViewById(R.id.tv_bill_btn2).performClick();
		// The second tab button moves the pager to page 1.
		assertEquals(1, ((ViewPager) bill.findViewById(R.id.vp_bill_list)).getCurrentItem());
		ListView finished = (ListView) bill.findViewById(R.id.bill_listview2);
		// Only orders 2 (status 4) and 3 (status 8) are in the finished list.
		TestBackend.waitFor(() -> rows(finished).size() == 2);
		assertEquals("待评价/订单已确认", rows(finished).get(orders[2].getString("orderid")));
		assertEquals("已取消/订单已取消", rows(finished).get(orders[3].getString("orderid")));

		for (JSONObject order : orders) {
			// With every order at 7 nothing is unfinished, and the mark must hide once main has
			// been paused and resumed.
			Orders.setStatus(store, order, "7");
		}
		main.pause().resume();
		TestBackend.waitFor(() -> mark.getVisibility() == View.GONE);
	}

	@Test
	public void listsLeftBeforeTheirRepliesArriveStillTakeThem() throws Exception {
		// One finished and one unfinished order, so each list expects exactly one row.
		Orders.setStatus(store, TestBackend.bookOrder(ME, userid, "2030-05-01 09:00", null), "4");
		TestBackend.bookOrder(ME, userid, "2030-05-02 09:00", null);
		ListView unfinished, finished;
		// The screen is built, paused, stopped and destroyed inside a block synchronized on the
		// store. Any backend work that takes the same lock waits until the screen is gone.
		synchronized (store) {
			ActivityController<BillActivity> bill = Robolectric.buildActivity(BillActivity.class).setup();
			unfinished = (ListView) bill.get().findViewById(R.id.bill_listview);
			finished = (ListView) bill.get().findViewById(R.id.bill_listview2);
			bill.pause().stop().destroy();
		}
		// Both lists are read after destroy, and each must still have taken its reply.
		TestBackend.waitFor(() -> rows(unfinished).size() == 1 && rows(finished).size() == 1);
	}
}
