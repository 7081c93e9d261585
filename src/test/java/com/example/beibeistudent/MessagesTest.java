/*
 * Follows order-status messages from the main screen's unread badge to the message list, then
 * through opening one, marking all read and deleting one. The test books one order and flips its
 * status sixteen times, so the store holds sixteen messages for the user. rows turns each adapter
 * row into one text line, so paging, unread stars and deletions can be compared as strings.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** Each row as shown: "id title orderid" and a "*" when marked unread. */
	private static List<String> rows(ListView list) {
		// The list's adapter is the header-and-footer wrapper. Taking the wrapped adapter keeps
		// only message rows, and getView with a null convertView renders each row from current
		// data.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((Map<?, ?>) adapter.getItem(i)).get("id") + " "
					+ ((TextView) row.findViewById(R.id.msg_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.msg_orderid)).getText()
					+ (row.findViewById(R.id.msg_new).getVisibility() == View.VISIBLE ? " *" : ""));
		}
		return rows;
	}

	@Test
	public void mainsRowListsTheMessagesAndTheyAreReadOpenedAndDeleted() throws Exception {
		Store store = TestBackend.start().store;
		String userid = TestBackend.loggedIn("13800000087", "pw1234");
		JSONObject order = TestBackend.bookOrder("13800000087", userid, "2030-05-01 09:00", "8006");
		String orderid = order.getString("orderid");
		// Alternating 0 and 1 makes consecutive calls differ. The last one, i = 15, is odd and
		// sets 1, whose title is the one expected on the newest row.
		for (int i = 0; i < 16; i++) {
			Orders.setStatus(store, order, i % 2 == 0 ? "0" : "1");
		}
		// Index 15 is the sixteenth message of this user in the store's list. The test treats it
		// as the newest, and the screen must show it first.
		String newest = store.where("messages", "userId", userid).get(15).getString("id");

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View badge = main.get().findViewById(R.id.message_framelayout);
		TestBackend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// The badge counts all 16 unread messages, although the list's first page holds 15.
		assertEquals("16", ((TextView) main.get().findViewById(R.id.message_account)).getText().toString());
		main.get().findViewById(R.id.rl_main_msg).performClick();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.msg_listview);
		// The first page shows 15 rows, and the footer click below loads the 16th.
		TestBackend.waitFor(() -> rows(list).size() == 15);
		assertEquals(newest + " 订单状态变更：等待教师上课 " + orderid + " *", rows(list).get(0));
		// The last adapter position is the footer, which asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		TestBackend.waitFor(() -> rows(list).size() == 16);

		// Position 1 is the first message row, because position 0 is the header.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderid, detail.getStringExtra("orderid"));
		TestBackend.waitFor(() -> "1".equals(store.find("messages", "id", newest).getString("isRead")));
		// Opening a message marks only that one read; the next older message, index 14, stays
		// unread.
		assertEquals("0", store.where("messages", "userId", userid).get(14).getString("isRead"));

		messages.findViewById(R.id.activity_msg_all).performClick();
		// Marking all read reloads the first page of 15 rows with no star left.
		TestBackend.waitFor(() -> rows(list).size() == 15 && !String.join("", rows(list)).contains("*"));
		main.pause().resume();
		// The badge is expected to hide only after main has been paused and resumed.
		TestBackend.waitFor(() -> badge.getVisibility() == View.GONE);

		TestBackend.waitFor(() -> list.getChildCount() > 1);
		// Child 1 is the first message row on screen, the newest one after the reload.
		list.getChildAt(1).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认删除该消息?", ((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).getText());
		dialog.getWindow().findViewById(R.id.tv_confirm).performClick();
		// The deletion shows as a page of 15 again whose first row is no longer the deleted
		// message.
		TestBackend.waitFor(() -> rows(list).size() == 15 && !rows(list).get(0).startsWith(newest + " "));
		assertNull(store.find("messages", "id", newest));
	}
}
