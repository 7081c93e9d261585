package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.TextView;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
	private ChangePwd screen;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.loggedIn("13800000001", "old123");
		screen = Robolectric.buildActivity(ChangePwd.class).setup().get();
	}

	private void type(String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.user_set_changepwd_old)).setText(old);
		((EditText) screen.findViewById(R.id.user_set_changepwd_1)).setText(new1);
		((EditText) screen.findViewById(R.id.user_set_changepwd_2)).setText(new2);
		screen.findViewById(R.id.user_set_changepwd_ensure).performClick();
	}

	private String login(String password) throws Exception {
		return TestBackend.call("10003", "1", "13800000001", new JSONObject().put("account", "13800000001")
				.put("password", MD5Builder.getMD5(password)).toString()).getJSONObject("result").getString("flag");
	}

	@Test
	public void changesThePasswordOnTheServer() throws Exception {
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.user_set_changepwd_tel)).getText().toString());
		type("old123", "new456", "new456");
		TestBackend.waitFor(() -> screen.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", login("new456"));
		assertEquals("-1", login("old123"));
	}

	@Test
	public void differentNewPasswordsAreNotSentAndAWrongOldOneIsRefused() throws Exception {
		type("old123", "new456", "new789");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) screen.findViewById(R.id.user_set_changepwd_1)).getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.user_set_changepwd_2)).getText().toString());
		assertEquals("0", login("old123"));

		type("wrong", "new456", "new456");
		TestBackend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("0", login("old123"));
	}
}
