/*
 * Logs the user in. The button checks that account and password are filled, and Login hashes the
 * password with MD5 and posts both to the server on a worker thread. mHandler reacts on the UI
 * thread. On success the user data is saved through MyUtils.SaveUserToLocal, the hashed password
 * is stored under "userpwd", and the main screen replaces this one. The register and
 * forgot-password links open their own screens.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

//登录界面
public class LoginActivity extends Activity {
	private EditText accountEdit, pwdEdit;
	private Button loginButton;
	private TextView registerText, forgetText;
	private String account, pwd;
	private ProgressDialog pd;
	private SharedPreferences preferences;
	/**
	 * The worker thread fills this before posting its message, and the handler reads it only for
	 * message 2.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		init();
	}

	private void init() {
		map = new HashMap<String, String>();
		accountEdit = (EditText) findViewById(R.id.activity_login_account);
		pwdEdit = (EditText) findViewById(R.id.activity_login_pwd);
		loginButton = (Button) findViewById(R.id.activity_login_login);
		registerText = (TextView) findViewById(R.id.activity_login_register);
		forgetText = (TextView) findViewById(R.id.activity_login_forgetpwd);
		// 退出登录后账号还在, 直接填上
		accountEdit.setText(preferences.getString("account", ""));
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				account = accountEdit.getText().toString();
				// pwd is reread from the field on every tap. A retry after a failed login
				// therefore hashes the plain text again, not the previous hash.
				pwd = pwdEdit.getText().toString();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					Login();
				}
			}
		});
		registerText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterTelActivity.class));
			}
		});
		forgetText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPwdTelActivity.class));
			}
		});
	}

	/**
	 * 联网登录
	 */
	private void Login() {
		try {
			// If hashing throws, pwd keeps the plain text and is sent as it is.
			pwd = MD5Builder.getMD5(pwd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new dialog is created for each attempt, and the handler dismisses whichever one pd
		// refers to at that moment.
		pd = new ProgressDialog(this);
		pd.setMessage("正在登录…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", account);
					jsonObject.put("password", pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(LoginActivity.this),
							TransCode.LOGIN, "1", account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// 1 means no reply at all. 2 means a parsed reply, and the handler decides
					// whether it is a success.
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						map = parseJsonUtils.Login(element.getText());
						msg.what = 2;
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(LoginActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Login succeeded only when the parsed map has a "0" key; otherwise its "-1" value
				// is shown.
				if (map.containsKey("0")) {
					MyUtils.SaveUserToLocal(map, LoginActivity.this);
					// 主界面每次进入都用它查询有没有超时未支付的订单
					preferences.edit().putString("userpwd", pwd).commit();
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// finish removes the login screen from the back stack, so Back from the main
					// screen does not return here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
