/*
 * Checks what the order detail screen shows for every order status code, and how cancelling
 * behaves. open builds the screen for one order id and waits until the status label has text.
 * shown joins six views into one pipe-separated line, with a dash for any GONE view, so a whole
 * status fits in one assert. Orders.setStatus changes the stored order directly, and each check
 * opens a fresh screen so the detail is read anew. cancelWith presses the action button and
 * submits the reason dialog; it serves the accepted, refused and empty-reason cases.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	/**
	 * The account every test logs in as and books orders for.
	 */
	private static final String ME = "13800000082";
	private Store store;
	private String userid;

	@Before
	public void setUp() throws Exception {
		store = TestBackend.start().store;
		userid = TestBackend.loggedIn(ME, "pw1234");
	}

	/**
	 * Returns "-" for a GONE view, so hidden views still keep their place in shown's line. Every
	 * other view is cast to TextView, so only text views may be passed.
	 */
	private static String text(OrderDetailActivity screen, int id) {
		View view = screen.findViewById(id);
		return view.getVisibility() == View.GONE ? "-" : ((TextView) view).getText().toString();
	}

	/** The detail screen of that order once 10016 has answered. */
	static OrderDetailActivity open(String orderid) throws Exception {
		// Waiting for a non-empty status label means the returned screen already holds the answer.
		OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderid", orderid)).setup().get();
		TestBackend.waitFor(() -> text(screen, R.id.orderdetail_orderstatus).length() > 0);
		return screen;
	}

	/** Status label | action | pay button | teacher row | duration | real start. */
	private static String shown(OrderDetailActivity screen) {
		// Example: a new order with no teacher gives 等待接单|取消订单|-|暂无接单|2个小时|订单未开始, because the pay
		// button is GONE.
		int[] ids = { R.id.orderdetail_orderstatus, R.id.orderdetail_order, R.id.orderdetail_gopay,
				R.id.orderdetail_teacher_name, R.id.orderdetail_duration, R.id.orderdetail_really_starttime };
		StringBuilder line = new StringBuilder();
		for (int id : ids) {
			// A separator goes before every value but the first, so six values give five pipes.
			line.append(line.length() == 0 ? "" : "|").append(text(screen, id));
		}
		return line.toString();
	}

	private Dialog cancelWith(OrderDetailActivity screen, String reason) {
		screen.findViewById(R.id.orderdetail_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.reason_edittext)).setText(reason);
		dialog.getWindow().findViewById(R.id.reason_dialog_ensure).performClick();
		return dialog;
	}

	@Test
	public void showsEachStatusAsTheCodeSetsAndCancelsAnOpenOrderWithAReason() throws Exception {
		// A null teacher books an order with no teacher, shown as 暂无接单 in the teacher row.
		JSONObject order = TestBackend.bookOrder(ME, userid, "2030-05-01 09:00", null);
		String orderid = order.getString("orderid");
		OrderDetailActivity screen = open(orderid);
		assertEquals(orderid, text(screen, R.id.orderdetail_orderid));
		assertEquals("初二　数学", text(screen, R.id.orderdetail_subject));
		assertEquals("科技路1号3栋", text(screen, R.id.orderdetail_address));
		assertEquals("2030-05-01 09:00", text(screen, R.id.orderdetail_starttime));
		// The total is 200 and the coupon 0, so the amount actually paid equals the total.
		assertEquals("￥ 200|￥ 0|￥ 200", text(screen, R.id.orderdetail_totalmoney) + "|"
				+ text(screen, R.id.orderdetail_coupons) + "|" + text(screen, R.id.orderdetail_really_pay));
		assertEquals("等待接单|取消订单|-|暂无接单|2个小时|订单未开始", shown(screen));

		JSONObject booked = TestBackend.bookOrder(ME, userid, "2030-05-02 09:00", "8002");
		String name = store.find("teachers", "userid", "8002").getString("teacherName");
		// Each pair is a status code and its expected line. START is replaced below with the
		// order's startTime, which the real-start view shows from 2 through 7. Durations read 0分钟
		// from 3 through 7, 4 and 6 show the same line, and so do 5 and 7.
		String[][] statuses = { { "-2", "等待接单|取消订单|-|" + name + "|2个小时|订单未开始" },
				{ "0", "等待付款|取消订单|去支付|" + name + "|2个小时|订单未开始" },
				{ "1", "等待教师上课|取消订单|-|" + name + "|2个小时|订单未开始" },
				{ "2", "正在上课中|-|-|" + name + "|2个小时|START" },
				{ "3", "超时未支付|-|去支付|" + name + "|0分钟|START" },
				{ "4", "等待评价|评价|-|" + name + "|0分钟|START" },
				{ "5", "已结束|-|-|" + name + "|0分钟|START" },
				{ "6", "等待评价|评价|-|" + name + "|0分钟|START" },
				{ "7", "已结束|-|-|" + name + "|0分钟|START" },
				{ "8", "订单已取消|-|-|" + name + "|2个小时|订单未开始" } };
		// The table is applied in order to one order, and rows after 2 depend on the start and end
		// recorded around 2.
		for (String[] status : statuses) {
			Orders.setStatus(store, booked, status[0]);
			// the service records the lesson's start (2) and end (leaving 2) itself
			assertEquals(status[1].replace("START", booked.getString("startTime")),
					shown(open(booked.getString("orderid"))));
		}

		// The first order, still open, is cancelled with a reason.
		cancelWith(screen, "时间有变");
		TestBackend.waitFor(() -> screen.isFinishing());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// 8 is the code whose row in the table reads 订单已取消.
		assertEquals("8", order.getString("status"));
		assertEquals("时间有变", order.getString("reason"));
		// The status-change message is found through the order id held in its content field.
		JSONObject message = store.where("messages", "content", orderid).get(0);
		assertEquals("订单状态变更：订单已取消", message.getString("title"));
		// After cancelling, the teacher view is empty rather than GONE, so two pipes sit with
		// nothing between them.
		assertEquals("订单已取消|-|-||2个小时|订单未开始", shown(open(orderid)));
	}

	@Test
	public void aRefusedCancelLeavesTheTeacherRowOpeningThatTeacher() throws Exception {
		JSONObject order = TestBackend.bookOrder(ME, userid, "2030-05-01 09:00", "8002");
		OrderDetailActivity screen = open(order.getString("orderid"));
		// the lesson starts before the user confirms the cancel
		Orders.setStatus(store, order, "2");
		// The cancel is sent after the status moved to 2, so the refusal can only come from the
		// service's answer.
		cancelWith(screen, "时间有变");
		TestBackend.waitFor(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
		// Even after a refused cancel, the teacher row still opens that teacher.
		screen.findViewById(R.id.orderdetail_teacher_layout).performClick();
		assertEquals("8002", shadowOf(screen).getNextStartedActivity().getStringExtra("teacherid"));
	}

	@Test
	public void anEmptyReasonIsToldAndNothingSent() throws Exception {
		JSONObject order = TestBackend.bookOrder(ME, userid, "2030-05-01 09:00", null);
		OrderDetailActivity screen = open(order.getString("orderid"));
		Dialog dialog = cancelWith(screen, "");
		// An empty reason closes the dialog with a toast and sends nothing.
		assertEquals("请填写取消理由", ShadowToast.getTextOfLatestToast());
		assertEquals(false, dialog.isShowing());
		// -1 is the status this freshly booked order had, so it shows that no change was made.
		assertEquals("-1", order.getString("status"));
		assertNull(store.find("messages", "content", order.getString("orderid")));
		assertEquals(false, screen.isFinishing());
	}
}
