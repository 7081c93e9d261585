/*
 * Registers a new user's phone number in two stages before handing off to RegisterActivity.
 * Tapping the tip text validates the number and asks the server, on a worker thread, whether it is
 * already taken. If the reply's status is "0", it requests an SMS code through SMSSDK and starts a
 * 30-second countdown. Tapping Next submits the typed code with the stored number, and on success
 * RegisterActivity opens with the number as the "phone" extra. Worker and SDK callbacks report
 * back through mHandler with message codes 0 to 3, while the tel and map fields carry state
 * between those steps.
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

public class RegisterTelActivity extends Activity {
	/**
	 * 返回
	 */
	private ImageView backImage;
	/**
	 * 手机
	 */
	private EditText telEdit;
	/**
	 * 下一步
	 */
	private Button nextButton;
	/**
	 * 提示的文本，包括30s的倒计时
	 */
	private TextView tipText;
	/**
	 * Set only when the tip text is tapped, so Next and the SMS calls use the number captured on
	 * that tap, not whatever telEdit holds later.
	 */
	private String tel;// 获得手机号
	/**
	 * Parsed server reply to the phone check; the worker assigns it before sending message 2, and
	 * mHandler then reads it.
	 */
	private Map<String, String> map;
	private String code;// 验证码
	private ProgressDialog pd;
	private EditText codeEditText;
	private EventHandler submitCodeHandler;// 验证码提交的回调，只注册一个
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping every SMSSDK handler and stopping the countdown keeps callbacks and ticks from
		// reaching this activity's views after it is gone.
		SMSSDK.unregisterAllEventHandler();
		timer.cancel();
	}
	/**
	 * 初始化
	 */
	private void init() {
		map = new HashMap<String, String>();
		backImage = (ImageView) findViewById(R.id.register_back);
		telEdit = (EditText) findViewById(R.id.register_tel);
		nextButton = (Button) findViewById(R.id.register_telbtn);
		tipText = (TextView) findViewById(R.id.register_info_tip);
		codeEditText=(EditText)findViewById(R.id.register_code);
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				code=codeEditText.getText().toString();
				if(TextUtils.isEmpty(code)){
					Toast.makeText(RegisterTelActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// "86" is passed as the country code for every SMS call in this activity.
					SMSSDK.submitVerificationCode("86", tel, code);
					// The previous submit handler is removed before a new one is registered, so
					// repeated taps on Next leave one listener rather than several reacting to the
					// same result.
					SMSSDK.unregisterEventHandler(submitCodeHandler);
					submitCodeHandler = new EventHandler() {
						@Override
						public void afterEvent(int event, int result, Object data) {
							if(result==SMSSDK.RESULT_COMPLETE){//回调完成
								if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){//验证码验证成功
									//提交验证码成功
									startActivity(new Intent(RegisterTelActivity.this,RegisterActivity.class).putExtra("phone", tel));
									finish();
								}
							}else{
								((Throwable)data).printStackTrace();
								// Any failed result, including a wrong code, posts message 0,
								// which shows the wrong-code toast.
								Message msg=new Message();
								msg.what=0;
								mHandler.sendMessage(msg);
							}
						}
					};
					SMSSDK.registerEventHandler(submitCodeHandler);
				}
			}
		});
		tipText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tel = telEdit.getText().toString();
				if(TextUtils.isEmpty(tel))
					Toast.makeText(RegisterTelActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				else if(CheckNum(tel)){
					pd=new ProgressDialog(RegisterTelActivity.this);
					pd.setMessage("正在提交信息…");
					pd.setCancelable(true);
					pd.show();
				HasPhone();
				}
				else
					Toast.makeText(RegisterTelActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 验证手机是否已经注册
	 */
	private void HasPhone() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = null;
				String response = null;
				try {
					// The number is inserted without quotes, so 15000000000 yields
					// {"account":15000000000}.
					String InputData = "{\"account\":"+tel+"}";
					String myImei = MyUtils.getIMET(RegisterTelActivity.this);
					param = RequestData.getBase64ZipXml(myImei, TransCode.VERIFY_PHONE, "1",
							tel, InputData);
					response = CustomerHttpClient.sendPost(param);
					Message msg=new Message();
					// An empty reply and any thrown exception both end as message 1, the
					// server-busy toast.
					if (TextUtils.isEmpty(response)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else// 返回数据
					{
						MsgUnit info = new MsgUnit(response);
						Element element = info.getOutputDataNode();
						String res = element.getText();
						if(map!=null)
							map.clear();
						map = parseJsonUtils.QueryPhone(res);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * 处理提交过来的信息
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 wrong SMS code, 1 empty or failed server call, 2 phone check parsed, 3 SMS
			// sent. Because it is created while the activity is constructed, it runs these on the
			// main thread.
			switch (msg.what) {
			case 0:
				Toast.makeText(RegisterTelActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				//服务器忙，请稍后
				pd.dismiss();
				Toast.makeText(RegisterTelActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				pd.dismiss();
				// A "0" key marks a successful reply. A "status" of "0" is the only case that
				// requests an SMS code, and any other status shows the account-exists toast. A
				// reply without "0" shows the text stored under "-1".
				if (map.containsKey("0")) {
					String status = map.get("status");
					if ("0".equals(status)) {
						//发送验证码
						SMSSDK.getVerificationCode("86", tel);
						//获取验证码的回调
						EventHandler getCodeHandler = new EventHandler() {
							@Override
							public void afterEvent(int event, int result, Object data) {
								if(result==SMSSDK.RESULT_COMPLETE){//回调完成
									   if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){//验证码已发送
										   Message msg=new Message();
										   msg.what=3;
										   mHandler.sendMessage(msg);
									   }
								}else{
									((Throwable)data).printStackTrace();
								}
							}
						};
						// Registered after the code request; a completed send posts message 3 to
						// start the countdown.
						SMSSDK.registerEventHandler(getCodeHandler);
					} else {
						//该账号已存在
						Toast.makeText(RegisterTelActivity.this,"该账号已存在", Toast.LENGTH_SHORT).show();
					}
				} else {
					pd.dismiss();
					Toast.makeText(RegisterTelActivity.this, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:
				//开始倒计时
				timer.start();
				// Blocking taps during the countdown stops repeated code requests, and onFinish
				// makes the text clickable again.
				tipText.setClickable(false);
				break;
			}
		}
	};
	/**
	 * 验证手机号码是否是正确
	 */
	private boolean CheckNum(String num) {
		// Eleven digits, starting with 1 and then 3, 5, 8 or 7: 15000000000 passes, 12000000000
		// fails on the second digit, and a ten-digit number fails on length.
		String telRegex = "[1][3587]\\d{9}";
		if (TextUtils.isEmpty(num))
			return false;
		else
			return num.matches(telRegex);
	}
	/**
	 * 设置定时器
	 */
	private CountDownTimer timer = new CountDownTimer(30000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so 29999 ms left shows 29.
			tipText.setText(millisUntilFinished / 1000 + "秒后可重发");
		}

		@Override
		public void onFinish() {
			tipText.setClickable(true);
			tipText.setText("获取短信验证码");
		}
	};
}
