/*
 * Sends requests through the app's own request builder and HTTP client, or through
 * TestBackend.call, and checks how the replies read back. The cases cover hand-built JSON with
 * unquoted values, reply text holding markup and Chinese, an escaped user name in the envelope,
 * and a port with no server.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.TextUtils;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.data.Data;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.RequestData;

/** The request and reply envelope, both ways through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	@Test
	public void handBuiltInputWithUnquotedValuesIsReadAsText() throws Exception {
		// as RegisterActivity and RegisterTelActivity build it
		String md5 = MD5Builder.getMD5("123456");
		// Service 10002 registers the account with the MD5 password so that the hand-built login
		// below has a user to match.
		TestBackend.call("10002", "1", "13800000002", new JSONObject().put("account", "13800000002")
				.put("nickName", "小明").put("password", md5).toString());
		// Account and password are left unquoted in the hand-built JSON, yet the login succeeds
		// and the account comes back as text.
		JSONObject login = TestBackend.call("10003", "1", "13800000002",
				"{\"account\":13800000002,\"password\":" + md5 + "}");
		assertEquals("0", login.getJSONObject("result").getString("flag"));
		assertEquals("13800000002", login.getJSONObject("data").getString("account"));
		// The account-check service 10001 reports status "1" for the account just registered.
		assertEquals("1", TestBackend.call("10001", "1", "13800000002", "{\"account\":13800000002}")
				.getJSONObject("data").getString("status"));
	}

	@Test
	public void replyTextComesBackIntactWithChineseAndMarkup() throws Exception {
		// The name mixes Chinese, a tag, an entity, quotes and a CDATA end marker, all of which
		// must survive the round trip unchanged.
		String name = "张三 <b>&amp; \"引号\" ]]> 李四";
		TestBackend.call("10002", "1", "13800000003", new JSONObject().put("account", "13800000003")
				.put("nickName", name).put("password", "x").toString());
		JSONObject login = TestBackend.call("10003", "1", "13800000003",
				new JSONObject().put("account", "13800000003").put("password", "x").toString());
		assertEquals(name, login.getJSONObject("data").getString("userName"));
		assertEquals("登录成功", login.getJSONObject("result").getString("msg"));
	}

	@Test
	public void baseInfoWithMarkupCharactersComesBackReadable() throws Exception {
		// the request carries the user name "李&四 <1>" escaped, as well-formed XML does
		String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml("test", "10001", "1",
				"李&amp;四 &lt;1&gt;", "{\"account\":13800000005}"));
		// MsgUnit parses the raw reply, and its output node holds the JSON text.
		MsgUnit reply = new MsgUnit(result);
		// The escaped name in the request comes back unescaped in the reply's user name.
		assertEquals("李&四 <1>", reply.UserName);
		assertEquals("0", new JSONObject(reply.getOutputDataNode().getText()).getJSONObject("result").getString("flag"));
	}

	@Test
	public void noServerGivesAnEmptyResult() throws Exception {
		// Port 0 takes a free port, and closing the socket right away leaves no listener on it.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		Data.URL = "http://127.0.0.1:" + closedPort + "/ZJJ/callServiceAndroid.do";
		String request = RequestData.getBase64ZipXml("test", "10001", "1", "13800000004", "{\"account\":13800000004}");
		// A failed connection gives an empty result, not an exception.
		assertTrue(TextUtils.isEmpty(CustomerHttpClient.sendPost(request)));
	}
}
