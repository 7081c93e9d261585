package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import backend.BackendServer;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.data.Data;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.RequestData;

/** Starts the backend replacement with only its seed data and points the app at it. */
public class TestBackend {
	public static BackendServer server;

	public static BackendServer start() throws IOException {
		server = BackendServer.start();
		server.store.reset();
		Data.URL = server.serviceUrl();
		return server;
	}

	/** One transaction through the app's own envelope and transport; the reply's JSON. */
	public static JSONObject call(String code, String sub, String userName, String input) throws Exception {
		String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml("test", code, sub, userName, input));
		return new JSONObject(new MsgUnit(result).getOutputDataNode().getText());
	}

	/** Registers an account through 10002 and stores it in prefs as a log-in would; its userid. */
	public static String loggedIn(String account, String password) throws Exception {
		String md5 = MD5Builder.getMD5(password);
		call("10002", "1", account, new JSONObject().put("account", account).put("nickName", "学生" + account.substring(7))
				.put("password", md5).put("invitationCode", "").toString());
		JSONObject login = call("10003", "1", account,
				new JSONObject().put("account", account).put("password", md5).toString());
		String userid = login.getJSONObject("data").getString("userid");
		prefs().edit().putString("userid", userid).putString("account", account).putString("userpwd", md5)
				.putString("url", server.base()).putString("payPd", "false").putString("balance", "0").commit();
		return userid;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("localusers", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out waiting");
	}

	/** Books an order through 10006 as the booking screen does (teacherid null: open to applicants); its row. */
	public static JSONObject bookOrder(String account, String userid, String start, String teacherid) throws Exception {
		JSONObject reply = call("10006", "1", account, new JSONObject().put("userid", userid).put("grade", "初二")
				.put("subject", "数学").put("location", "科技路1号").put("address", "3栋").put("predictStartTime", start)
				.put("duration", "2").put("totalMoney", "200").put("teacherid", teacherid).toString());
		return server.store.find("orders", "orderid", reply.getJSONObject("data").getString("orderid"));
	}

	/** An order of this user waiting for payment (status 0): booked (10006), teacher 8001 applied and was taken (10036). */
	public static String orderToPay(String account, String userid, String totalMoney) throws Exception {
		String orderid = call("10006", "1", account, new JSONObject().put("userid", userid).put("grade", "高中三年级")
				.put("subject", "数学").put("location", "人民路1号").put("predictStartTime", "2030-01-05 10:00")
				.put("duration", "1").put("totalMoney", totalMoney).toString()).getJSONObject("data").getString("orderid");
		backend.Orders.addApplicant(server.store, server.store.find("orders", "orderid", orderid),
				server.store.find("teachers", "userid", "8001"));
		call("10036", "1", account, new JSONObject().put("userid", userid).put("orderid", orderid).put("serviceid", "8001").toString());
		return orderid;
	}

	/** The next screen the given one started (as getNextStartedActivity gives it), created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Opens the screen that the activity started last, after checking which screen it is. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void back(Activity to, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** What a TextView of the screen shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into an EditText of the screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the screen's next button, then waits until every handler registered by then has heard the code checked. */
	public static void checkCode(Activity screen, int next) throws Exception {
		screen.findViewById(next).performClick();
		final List<Integer> results = new CopyOnWriteArrayList<Integer>();
		SMSSDK.registerEventHandler(new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					results.add(result);
				}
			}
		});
		waitFor(() -> !results.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
