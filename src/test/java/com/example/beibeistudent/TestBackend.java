package com.example.beibeistudent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import backend.BackendServer;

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

	/** Opens the screen that the activity started last, with the intent it started it with. */
	public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void back(android.app.Activity to, android.app.Activity child) {
		org.junit.Assert.assertTrue(child.isFinishing());
		shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
