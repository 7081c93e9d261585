/*
 * Lets the signed-in user change the password: the three fields are checked in order, then
 * ChangedPwd hashes the old and new passwords with MD5 and posts them on a worker thread, together
 * with the account, user id and location from the "localusers" preferences. The worker fills map
 * from the reply and signals mHandler, which dismisses the progress dialog and shows either the
 * success text under key "0", then closes, or the text under "-1". An empty reply or an
 * IOException gives a server-busy toast instead.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd extends Activity {
	private ImageView back;// 返回
	private EditText pwd, pwd1, pwd2;// 输入旧密码和新密码
	private Button ensure;// 确认修改
	private SharedPreferences preferences;// 存储用户信息
	private String userid, phone, oldpwd, newpwd, newpwd2, latitude, longitude, location;
	private ProgressDialog pd;// 进度条
	private TextView account;// 账号
	/**
	 * Filled by the worker thread from the server reply; a "0" key marks success and "-1" carries
	 * the failure text.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepwd);
		preferences = getSharedPreferences("localusers", ChangePwd.MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		phone = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
	}

	private void init() {
		map = new HashMap<String, String>();
		pwd = (EditText) findViewById(R.id.user_set_changepwd_old);
		pwd1 = (EditText) findViewById(R.id.user_set_changepwd_1);
		pwd2 = (EditText) findViewById(R.id.user_set_changepwd_2);
		back = (ImageView) findViewById(R.id.user_changepwd_back);
		ensure = (Button) findViewById(R.id.user_set_changepwd_ensure);//确认按钮
		account = (TextView) findViewById(R.id.user_set_changepwd_tel);
		account.setText(phone);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				finish();
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {//点击确认按钮
			public void onClick(View paramView) {

				// 验证修改密码
				oldpwd = pwd.getText().toString();
				newpwd = pwd1.getText().toString();
				newpwd2 = pwd2.getText().toString();
				// Only the first failing check is reported; on a mismatch both new-password fields
				// are cleared while the old one is kept.
				if (TextUtils.isEmpty(oldpwd)) {
					Toast.makeText(ChangePwd.this, "请输入旧密码", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(newpwd)) {
					Toast.makeText(ChangePwd.this, "请输入新密码", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(newpwd2)) {
					Toast.makeText(ChangePwd.this, "请再次输入新密码",
							Toast.LENGTH_SHORT).show();
				} else if (newpwd.equals(newpwd2)) {

					// 联网修改密码
					ChangedPwd();
				} else {
					Toast.makeText(ChangePwd.this, "两次输入的新密码不一致",
							Toast.LENGTH_SHORT).show();
					pwd1.setText("");
					pwd2.setText("");
				}
			}
		});

	}

	/**
	 * 联网修改密码
	 */
	private void ChangedPwd() {
		try {
			// The fields are overwritten with their hashes, but each tap of confirm reads them
			// again from the inputs first, so a retry never hashes a hash.
			oldpwd = MD5Builder.getMD5(oldpwd);
			newpwd = MD5Builder.getMD5(newpwd);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Created before the thread starts so that mHandler has a dialog to dismiss in both case 1
		// and case 2.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 输入数据
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", phone);
					jsonObject.put("newPassword", newpwd);
					jsonObject.put("oldPassword", oldpwd);
					jsonObject.put("userid", userid);
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					// 预处理请求数据(Base64/Zip/Xml)
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(ChangePwd.this),
							TransCode.UPDATE_PASSWORD, "1", phone, InputData);
					// 向服务器发送POST请求
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					} else {
						
						// 处理返回数据(Base64/Zip/Xml)
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map = new HashMap<String, String>();
						// Replaced by the parser's map, which case 1 of mHandler reads after this
						// message reaches the main thread.
						map = parseJsonUtils.Register(response);
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	Handler mHandler = new Handler() {// 异步更新ui
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// Any reply without key "0" counts as a failure and shows the text stored under
				// "-1", and the screen stays open.
				if (map.containsKey("0")) {
					Toast.makeText(ChangePwd.this, map.get("0"),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ChangePwd.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached for an empty reply or an IOException; the screen stays open so the user can
			// try again.
			case 2:
				pd.dismiss();
				Toast.makeText(ChangePwd.this, "亲，服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
