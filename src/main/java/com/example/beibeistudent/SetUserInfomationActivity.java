/*
 * Loads the user's profile from the server when the screen opens, and saves edits back. onCreate
 * shows a progress dialog and requests the details, and the reply fills name, sex, birthday and
 * email. Sex is chosen on UpdateSexActivity and the birthday in a date dialog. Save sends the four
 * displayed values as they stand. request runs on a worker thread, adds the user's id and stored
 * location, keeps the parsed reply in map, and posts message 1, 2, or 0 for no reply to mHandler
 * on the UI thread.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//个人资料
public class SetUserInfomationActivity extends Activity {
	private ImageView backImageView;
	private TextView saveTextView, sexTextView, brithTextView;
	private EditText nameEditText, emailEditText;
	private LinearLayout sexLayout, brithLayout;
	private SharedPreferences preferences;
	private String userid, account, latitude, longitude, location;
	private ProgressDialog pd;
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setuserinfo);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		location = preferences.getString("location", "");
		// init runs before the request, so the views exist by the time the handler fills them.
		init();
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		// An empty body, so request adds userid and location. The reply arrives as message 1.
		request(TransCode.USER_DETAIL, new JSONObject(), 1);
	}

	private void init() {
		map = new HashMap<String, String>();
		backImageView = (ImageView) findViewById(R.id.user_infomation_back);
		saveTextView = (TextView) findViewById(R.id.user_infomation_save);
		nameEditText = (EditText) findViewById(R.id.user_infomation_usernametext);
		sexLayout = (LinearLayout) findViewById(R.id.user_infomation_sex);
		sexTextView = (TextView) findViewById(R.id.user_infomation_sextext);
		brithLayout = (LinearLayout) findViewById(R.id.user_infomation_brith);
		brithTextView = (TextView) findViewById(R.id.user_infomation_brithtext);
		emailEditText = (EditText) findViewById(R.id.user_infomation_email);
		// One listener serves all four views and dispatches by view id.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.user_infomation_back:
					finish();
					break;
				case R.id.user_infomation_sex:
					startActivityForResult(new Intent(SetUserInfomationActivity.this, UpdateSexActivity.class)
							.putExtra("sex", sexTextView.getText().toString()), 1);
					break;
				case R.id.user_infomation_brith:
					ChooseBrith();
					break;
				case R.id.user_infomation_save:
					Save();
					break;
				}
			}
		};
		backImageView.setOnClickListener(listener);
		sexLayout.setOnClickListener(listener);
		brithLayout.setOnClickListener(listener);
		saveTextView.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2: 选了性别; 3: 直接返回
		if (requestCode == 1 && resultCode == 2) {
			sexTextView.setText(data.getStringExtra("sex"));
		}
	}

	private void ChooseBrith() {
		Calendar c = Calendar.getInstance();
		// The dialog opens ten years before today's date. month + 1 is needed because DatePicker
		// months count from 0.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				brithTextView.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR) - 10, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void Save() {
		// Sends whatever the fields show, including loaded values left unchanged. Nothing is
		// checked before sending.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", nameEditText.getText().toString());
			jsonObject.put("sex", sexTextView.getText().toString());
			jsonObject.put("birthday", brithTextView.getText().toString());
			jsonObject.put("email", emailEditText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.setMessage("正在保存…");
		pd.show();
		request(TransCode.SET_UPDATE_USER_DETAIL, jsonObject, 2);
	}

	/**
	 * 10019 查询资料(1), 10020 保存资料(2)
	 */
	private void request(final String code, final JSONObject jsonObject, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fields are added to the caller's object on the worker thread, after onCreate
					// or Save has built it.
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(SetUserInfomationActivity.this),
							code, "1", account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						// 1 parses the profile details, and 2 parses a save reply.
						map = what == 1 ? parseJsonUtils.DetailUser(response) : parseJsonUtils.Register(response);
						msg.what = what;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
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
			case 0:
				Toast.makeText(SetUserInfomationActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A "0" key marks success, and the returned fields fill the form; otherwise the
				// "-1" value is shown.
				if (map.containsKey("0")) {
					nameEditText.setText(map.get("username"));
					sexTextView.setText(map.get("sex"));
					brithTextView.setText(map.get("birthday"));
					emailEditText.setText(map.get("email"));
				} else {
					Toast.makeText(SetUserInfomationActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Shows the success message under "0" or the error under "-1". The screen stays
				// open either way.
				Toast.makeText(SetUserInfomationActivity.this, map.containsKey("0") ? map.get("0") : map.get("-1"),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
