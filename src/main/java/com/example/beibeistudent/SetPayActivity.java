/*
 * Lets the signed-in user set a withdrawal password after proving control of the phone number
 * stored as "account" in the "localusers" preferences. A tap on the send text requests an SMS code
 * and starts a 30-second countdown, and Next submits the typed code. A verified code opens two
 * dialogs in turn that collect a six-digit password and its repeat. ResetPwd then sends the MD5 of
 * the password, along with the stored location and userid, from a worker thread. SMSSDK callbacks
 * and the worker report to mHandler with codes 0 to 3, and a successful reply marks "payPd" as
 * "true" and returns result code 111 to the caller.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置提现密码
 */
public class SetPayActivity extends Activity {
	/**
	 * 返回
	 */
	private ImageView backImageView;
	/**
	 * 用户名
	 */
	private TextView accountTextView;
	/**
	 * 发送验证码
	 */
	private TextView sendSMSTextView;
	/**
	 * 下一步
	 */
	private Button nextButton;
	/**
	 * 验证码编辑框
	 */
	private EditText codeEditText;
	/**
	 * 用户名
	 */
	private String account;
	/**
	 * Opened in onCreate, where the stored location, account and userid are each read once with an
	 * empty-string default.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Map<String, String> map;
	private ProgressDialog pd;
	private String code;// 验证码
	/**
	 * 来源页面的标记
	 */
	private String flag;
	private String longitude;
	private String latitude;
	private String location;
	/**
	 * Holds the first entry; ResetPwd later replaces it with its MD5 form.
	 */
	private String password;
	/**
	 * Holds the repeat entry, compared against password in the second dialog.
	 */
	private String password1;
	private String userid;
	/**
	 * Shared by both password dialogs; each dialog method replaces it with a new dialog.
	 */
	private AlertDialog dialog;
	private EventHandler getCodeHandler;// 获取验证码的回调，只注册一个
	private EventHandler submitCodeHandler;// 验证码提交的回调，只注册一个
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setpaypassword);
		// Only whether this extra is null matters: it decides between PayActivity and
		// AllPwdActivity in the returned intent.
		flag = getIntent().getStringExtra("flag");
		preferences=getSharedPreferences("localusers", MODE_PRIVATE);
		longitude=preferences.getString("longitude", "");
		latitude=preferences.getString("latitude", "");
		location=preferences.getString("location", "");
		account = preferences.getString("account", "");
		userid=preferences.getString("userid", "");
		init();
	}
	private void init(){
		backImageView=(ImageView)findViewById(R.id.activity_setpaypassword_back);
		accountTextView=(TextView)findViewById(R.id.activity_setpaypassword_account);
		sendSMSTextView=(TextView)findViewById(R.id.activity_setpaypassword_sendsms);
		nextButton=(Button)findViewById(R.id.activity_setpaypassword_next);
		codeEditText=(EditText)findViewById(R.id.activity_setpaypassword_code);
		accountTextView.setText(account);
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendSMSTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pd = new ProgressDialog(SetPayActivity.this);
				pd.setMessage("正在获取信息…");
				// Not cancelable, so the user waits until message 2 or message 0 dismisses it.
				pd.setCancelable(false);
				pd.show();
				// The stored account serves as the phone number for both the code request and the
				// code submission.
				SMSSDK.getVerificationCode("86", account);
				SMSSDK.unregisterEventHandler(getCodeHandler);
				getCodeHandler = new EventHandler() {

					@Override
					public void afterEvent(int event, int result, Object data) {
						if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 验证码已发送
								Message msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							((Throwable) data).printStackTrace();
							// Only a failed code request posts message 0 here; other failed events
							// post nothing from this handler.
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
								mHandler.sendEmptyMessage(0);
						}
					}
				};
				SMSSDK.registerEventHandler(getCodeHandler);
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				code = codeEditText.getText().toString();
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(SetPayActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					SMSSDK.submitVerificationCode("86", account, code);
					// The old submit handler is removed first, so repeated taps keep a single
					// listener.
					SMSSDK.unregisterEventHandler(submitCodeHandler);
					submitCodeHandler = new EventHandler() {
						@Override
						public void afterEvent(int event, int result, Object data) {
							if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成
								if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 验证码验证成功
									//验证码验证通过
									Message msg=new Message();
									msg.what=3;
									mHandler.sendMessage(msg);
								}
							} else {
								((Throwable) data).printStackTrace();
								// A rejected code also lands on message 0, so it shows the same
								// server-busy toast as a network failure.
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					};
					SMSSDK.registerEventHandler(submitCodeHandler);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterAllEventHandler();
		timer.cancel();
	}
	/**
	 * 处理提交过来的信息
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 a failed SMS step or server call, 1 the parsed password reply, 2 the SMS
			// code sent, 3 the code verified.
			switch (msg.what) {
			case 0:
				// 服务器忙，请稍后
				if (pd != null)
					pd.dismiss();
				Toast.makeText(SetPayActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				//提交成功
				if(map.containsKey("0")){
					//设置成功
					Toast.makeText(SetPayActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					//已经设置提现密码
					editor=preferences.edit();
					// commit writes synchronously, so the flag is stored before finish runs.
					editor.putString("payPd", "true");
					editor.commit();
					// With no "tixian" extra, the intent names TiXianActivity. With one, a
					// non-null flag names PayActivity, and otherwise AllPwdActivity. The intent
					// only travels back to the caller's onActivityResult with code 111; nothing is
					// launched.
					if(TextUtils.isEmpty(getIntent().getStringExtra("tixian")))
						setResult(111, new Intent(SetPayActivity.this,TiXianActivity.class));
					else{
						if(flag!=null)
							setResult(111, new Intent(SetPayActivity.this,PayActivity.class));
						else
							setResult(111, new Intent(SetPayActivity.this,AllPwdActivity.class));
					}
					finish();
				}else {
					Toast.makeText(SetPayActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				// Each tick replaces the send label with the seconds left until onFinish restores
				// it.
				timer.start();
				break;
			case 3:
				//验证码验证通过弹框 设置密码
				SetPwdDialog();
				break;
			}
		}
	};
	/**
	 * 设置定时器
	 */
	private CountDownTimer timer = new CountDownTimer(30000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			sendSMSTextView.setText(millisUntilFinished / 1000 + "秒后可重发");
		}

		@Override
		public void onFinish() {
			sendSMSTextView.setEnabled(true);
			sendSMSTextView.setText("获取短信验证码");
		}
	};
	int i = 0;
	List<EditText> list;
	/**
	 * 设置提现密码
	 */
	private void SetPwdDialog() {
		// The window's content is set after show() because an AlertDialog fills its window when
		// first shown, which would replace a layout set earlier.
		dialog = new AlertDialog.Builder(SetPayActivity.this)
		.create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.resetpwddialog);
		final EditText editText1 = (EditText) window.findViewById(R.id.pwd1);
		editText1.setHint("请输入六位数字密码");
		TextView tv_confirm = (TextView) window.findViewById(R.id.resetpwd_ensure);
		TextView tv_cancel = (TextView) window.findViewById(R.id.resetpwd_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password=editText1.getText().toString();
				// Only the length is checked: "123456" moves on to the repeat dialog, while
				// "12345" clears the field and keeps this dialog open.
				if(password.length()==6){
					dialog.dismiss();
					SetPwd2Dialog();
				}
				else{
					editText1.setText("");
					Toast.makeText(SetPayActivity.this, "密码为6位数字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text field, which
		// would keep the soft keyboard from appearing for the custom EditText; clearing it lets
		// the user type.
		dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	/**
	 * 设置提现密码2
	 */
	private void SetPwd2Dialog() {
		// Uses the same layout as the first dialog with a new title, and replaces the dialog
		// field.
		dialog = new AlertDialog.Builder(SetPayActivity.this)
		.create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.resetpwddialog);
		TextView tv_text=(TextView)window.findViewById(R.id.resetpwd_title);
		tv_text.setText("请再次输入您的密码");
		final EditText editText1 = (EditText) window.findViewById(R.id.pwd1);
		editText1.setHint("请输入六位数字密码");
		TextView tv_confirm = (TextView) window.findViewById(R.id.resetpwd_ensure);
		TextView tv_cancel = (TextView) window.findViewById(R.id.resetpwd_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				password1=editText1.getText().toString();
				if(password.length()==6){
					// On a mismatch, the first dialog opens again, so the user re-enters both
					// values from the start.
					if(password.equals(password1)){
						//密码一致 点击确定后发送请求
						dialog.dismiss();
						ResetPwd();
					}else{
						//密码不一致提示，再次输入
						dialog.dismiss();
						Toast.makeText(SetPayActivity.this, "两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
						SetPwdDialog();
					}
				}
				else{
					editText1.setText("");
					Toast.makeText(SetPayActivity.this, "密码为6位数字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	/**
	 * 设置提现密码
	 */
	private void ResetPwd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = null;
				String response = null;
				String InputData = null;
				// Field values are read when the thread runs, after both dialogs have closed.
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("longitude",longitude);
					jsonObject.put("latitude",latitude);
					jsonObject.put("location",location);
					try {
						// The hash overwrites the field, so password holds the MD5 string from
						// here on.
						password=MD5Builder.getMD5(password);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					jsonObject.put("password", password);
					jsonObject.put("userid",  userid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Built even after a JSONException, from whatever keys were added before it.
				InputData=jsonObject.toString();
				try {
					String myImei = MyUtils.getIMET(SetPayActivity.this);
					// The account goes alongside the request code, while userid travels inside
					// InputData.
					param = RequestData.getBase64ZipXml(myImei, TransCode.RESET_PAY_PD, "1",
							account, InputData);
					response = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply and an IOException both post message 0.
					if (TextUtils.isEmpty(response))// 返回数据为空
					{
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else// 返回数据
					{
						MsgUnit info = new MsgUnit(response);
						Element element = info.getOutputDataNode();
						String res = element.getText();
						// map is assigned before message 1 is sent, so the handler reads this
						// reply; a "0" key marks success, and "-1" carries the error text.
						map = parseJsonUtils.Register(res);
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
