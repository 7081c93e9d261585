/*
 * First step of a password reset: checks that a phone number is registered, sends it an SMS code
 * and verifies that code. Tapping the tip text validates the number, then HasPhone queries the
 * server on a worker thread and posts message 0 with the parsed map. Handler case 0 asks SMSSDK to
 * send a code only when status is "1", and the SDK callback posts 3, which starts a 30-second
 * countdown that disables the tip. The next button submits the typed code to SMSSDK, and a
 * completed verification event opens FindDetailActivity with the phone number. Server and SDK
 * failures arrive as message 1; onDestroy removes every SDK handler and stops the timer.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * 忘记密码第一步
 * 
 */
public class FindPwdTelActivity extends Activity {

	private EditText codeEditText;
	private ImageView backImageView;
	private Button nextButton;
	private EditText telEditText;
	/**
	 * Assigned only in the tip's click listener, so verification uses the number last sent for a
	 * code, not the current text of the phone field.
	 */
	private String tel;
	private ProgressDialog pd;
	private String code;
	private TextView tipsTextView;
	private Map<String, String> map;
	/**
	 * The previous instance is unregistered before a new one is made, so repeated taps on the next
	 * button keep at most one of these registered.
	 */
	private EventHandler submitCodeHandler;// 验证码提交的回调，只注册一个

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwdtel);
		init();
	}

	private void init() {

		// Created up front so the map.clear() in HasPhone and any earlier lookups have an object;
		// HasPhone then replaces it.
		map = new HashMap<String, String>();
		tipsTextView = (TextView) findViewById(R.id.findpwdtel_tip);
		telEditText = (EditText) findViewById(R.id.findpwdtel_tel);
		codeEditText = (EditText) findViewById(R.id.findpwdtel_code);
		backImageView = (ImageView) findViewById(R.id.findpwdtel_back);
		nextButton = (Button) findViewById(R.id.findpwdtel_btn);

		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				code = codeEditText.getText().toString();

				if (TextUtils.isEmpty(code)) {
					Toast.makeText(FindPwdTelActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The first argument is the country code, and tel is the number validated
					// earlier.
					SMSSDK.submitVerificationCode("86", tel, code);
					SMSSDK.unregisterEventHandler(submitCodeHandler);
					submitCodeHandler = new EventHandler() {

						@Override
						public void afterEvent(int event, int result, Object data) {

							// On a completed verification the next screen opens with the number in
							// the "phone" extra; any other result is treated as a failure and
							// reported through message 1 on the UI thread.
							if (result == SMSSDK.RESULT_COMPLETE) {
								if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
									startActivity(new Intent(FindPwdTelActivity.this,
											FindDetailActivity.class).putExtra("phone", tel));
									finish();
								}
							} else {
								((Throwable) data).printStackTrace();
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					};
					SMSSDK.registerEventHandler(submitCodeHandler);
				}
			}
		});
		tipsTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tel = telEditText.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					Toast.makeText(FindPwdTelActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				} else {
					// Only numbers that pass CheckNum show the progress dialog and reach the
					// server query.
					if (CheckNum(tel)) {// 校验手机号码
						// 弹出进度条
						pd = new ProgressDialog(FindPwdTelActivity.this);
						pd.setMessage("正在提交信息…");
						// Cancelable here, unlike the reset screen, so the user can dismiss it
						// while waiting.
						pd.setCancelable(true);
						pd.show();
						HasPhone();
					} else {
						Toast.makeText(FindPwdTelActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The map comes from parseJsonUtils.QueryPhone: key "0" with status "1" requests
				// an SMS code, "0" with another status shows the "0" message, and no "0" shows the
				// "-1" message. The dialog stays open only on the SMS path, until message 3 or 1.
				if (map.containsKey("0")) {
					if (map.get("status").equals("1")) {
						SMSSDK.getVerificationCode("86", tel);
						// Each successful lookup registers another local handler like this; they
						// are removed only by unregisterAllEventHandler in onDestroy.
						EventHandler getCodeHandler = new EventHandler() {
							@Override
							public void afterEvent(int event, int result, Object data) {
								if (result == SMSSDK.RESULT_COMPLETE) {
									// 回调完成

									if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
										// 短信已发送，开始倒计时
										Message msg = new Message();
										msg.what = 3;
										mHandler.sendMessage(msg);

									}

								} else {
									((Throwable) data).printStackTrace();
									// Only failures of the get-code event are reported here, so a
									// failed submit event is left to submitCodeHandler.
									if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
										mHandler.sendEmptyMessage(1);
								}
							}
						};
						SMSSDK.registerEventHandler(getCodeHandler);
					} else {
						pd.dismiss();
						Toast.makeText(FindPwdTelActivity.this, map.get("0"), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					pd.dismiss();
					Toast.makeText(FindPwdTelActivity.this, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 1:
				// Message 1 can come from the code-submit callback when no progress dialog was
				// ever created, hence the null check.
				if (pd != null)
					pd.dismiss();
				Toast.makeText(FindPwdTelActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				pd.dismiss();
				// The tip stays unclickable until onFinish re-enables it, which blocks new code
				// requests during the countdown.
				tipsTextView.setClickable(false);
				timer.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 倒计时，参数分别为总时长和间隔时间
	 */
	private CountDownTimer timer = new CountDownTimer(30000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tipsTextView.setText(millisUntilFinished / 1000 + "秒后可重发");

		}

		@Override
		public void onFinish() {
			tipsTextView.setClickable(true);
			tipsTextView.setText("获取短信验证码");
		}

	};

	/**
	 * 查询有没有注册
	 */
	private void HasPhone() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param;
				try {
					// The number is concatenated without quotes, so the account is sent as a JSON
					// number, for example {"account":13912345678}.
					param = "{\"account\":" + tel + "}";
					String result = CustomerHttpClient.sendPost(RequestData.getBase64ZipXml(
							MyUtils.getIMET(FindPwdTelActivity.this), TransCode.VERIFY_PHONE, "1", tel, param));

					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// The old map is emptied and then replaced by the new map before message 0
						// is sent, so case 0 reads this reply's entries.
						if (map != null)
							map.clear();
						map = parseJsonUtils.QueryPhone(response);
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception, including a parse failure, is reported as message 1, the same
					// as an empty reply.
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 校验手机号码是否合法
	 */
	private boolean CheckNum(String num) {
		// Matches only whole strings of 11 digits that start with 1 followed by 3, 5, 8 or 7; for
		// example "13912345678" passes and "12912345678" fails.
		String regex = "[1][3587]\\d{9}";
		if (TextUtils.isEmpty(num)) {
			return false;
		} else {
			return num.matches(regex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK handler registered by this screen and stops the countdown, so no
		// callback or tick touches a destroyed activity.
		SMSSDK.unregisterAllEventHandler();
		timer.cancel();
	}
}
