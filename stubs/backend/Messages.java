// Part of the backend stand-in: the user's messages, which the stand-in writes itself when one of
// the user's orders changes status (Orders.setStatus); a message's content is that order's orderid.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

final class Messages {

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 10077: the number of unread messages and a page of the messages, newest first
		server.on("10077", r -> {
			List<JSONObject> messages = new ArrayList<JSONObject>(store.where("messages", "userId", r.in("userid")));
			Collections.reverse(messages);
			int unread = 0;
			for (JSONObject message : messages) {
				unread += "0".equals(message.optString("isRead")) ? 1 : 0;
			}
			JSONObject data = Reply.list(Store.page(messages, r.in("pageStartRow"), r.in("pageSize")));
			Store.set(data, "sum", String.valueOf(unread));
			return Reply.ok("查询成功", data);
		});
		// 10078: one message read
		server.on("10078", r -> {
			JSONObject message = store.find("messages", "id", r.in("id"));
			if (message == null) {
				return Reply.fail("消息不存在");
			}
			Store.set(message, "isRead", "1");
			return Reply.ok("已读", null);
		});
		// 10079: all the user's messages read
		server.on("10079", r -> {
			for (JSONObject message : store.where("messages", "userId", r.in("userid"))) {
				Store.set(message, "isRead", "1");
			}
			return Reply.ok("全部已读", new JSONObject());
		});
		// 10080: delete a message
		server.on("10080", r -> {
			JSONObject message = store.find("messages", "id", r.in("id"));
			if (message == null) {
				return Reply.fail("消息不存在");
			}
			store.rows("messages").remove(message);
			return Reply.ok("删除成功", null);
		});
	}

	private Messages() {
	}
}
