/*
 * Lets the user rate a teacher for an order and send an optional text comment. The order and
 * teacher ids arrive as intent extras and the user and location from the "localusers" preferences;
 * the rating bar keeps score current, and the commit button shows a progress dialog and runs
 * Comment on a worker thread. Comment posts the JSON under TransCode.COMMENT_U2T and passes the
 * parsed reply to mHandler, which shows the reply text and, on success, returns result code 124
 * and closes.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComment extends Activity {
	private SharedPreferences preferences;
	private ImageView back;
	private RatingBar ratingBar;
	private TextView gradeText;
	private EditText commentEdit;
	private Button commitBtn;
	private String userid, account, latitude, longitude, location;
	private String orderid, teacherid;
	/**
	 * Sent as the rating bar's float in text form, e.g. 3.5 gives "3.5"; stays "5.0" if the user
	 * never moves the bar.
	 */
	private String score = "5.0";
	private String content;
	/**
	 * Written by the worker thread just before it sends message 1 and read by the handler; a "0"
	 * key is taken as success and its value shown, otherwise the "-1" value is shown.
	 */
	private Map<String, String> map;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycomment);
		// Either extra may be null; a null value, like a missing preference, is dropped from the
		// JSON because JSONObject.put with null removes the key.
		orderid = getIntent().getStringExtra("orderid");
		teacherid = getIntent().getStringExtra("teacherid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
	}

	private void init() {
		map = new HashMap<String, String>();
		back = (ImageView) findViewById(R.id.mycomment_back);
		ratingBar = (RatingBar) findViewById(R.id.MyLargeRatingBar);
		gradeText = (TextView) findViewById(R.id.mycomment_grade);
		commentEdit = (EditText) findViewById(R.id.mycomment_content);
		commitBtn = (Button) findViewById(R.id.mycomment_comimt);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				gradeText.setText("评分:" + rating);
				score = String.valueOf(rating);
			}
		});
		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read on the main thread at click time, before the worker thread starts, so later
				// edits are not sent.
				content = commentEdit.getText().toString();
				// 显示进度对话框
				pd = new ProgressDialog(MyComment.this);
				pd.setMessage("正在提交信息…");
				pd.setCancelable(true);// 设置进度条是否可以按退回键取消
				pd.show();
				Comment();
			}
		});
	}

	private void Comment() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("longitude", longitude);
					jsonObject.put("orderid", orderid);
					jsonObject.put("score", score);
					jsonObject.put("teacherid", teacherid);
					// An empty comment is sent as "" so the content key is always present.
					if (TextUtils.isEmpty(content)) {
						jsonObject.put("content", "");
					} else {
						jsonObject.put("content", content);
					}
					String InputData = jsonObject.toString();
					try {
						String param = RequestData.getBase64ZipXml(MyUtils
								.getIMET(MyComment.this), TransCode.COMMENT_U2T, "1",
								account, InputData);
						String result = CustomerHttpClient.sendPost(param);
						Message msg = new Message();
						if (TextUtils.isEmpty(result)) {
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else {
							MsgUnit info = new MsgUnit(result);
							Element element = info.getOutputDataNode();
							String response = element.getText();
							// The map is replaced before the message is queued, so the handler
							// sees this reply.
							map = parseJsonUtils.Register(response);
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				if (map.containsKey("0")) {
					Toast.makeText(MyComment.this, map.get("0"),
							Toast.LENGTH_SHORT).show();
					// The intent only carries the result code 124 back to the calling screen;
					// setResult does not start OrderDetailActivity.
					setResult(124, new Intent(MyComment.this,
							OrderDetailActivity.class));
					finish();
				} else {
					Toast.makeText(MyComment.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(MyComment.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
}
