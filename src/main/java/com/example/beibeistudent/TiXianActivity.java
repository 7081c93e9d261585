/*
 * Withdraws wallet balance to the user's Alipay account. onCreate loads the user, balance,
 * location and bound Alipay account from the "localusers" preferences, and init wires the views. A
 * commit tap validates the amount. If no pay password is set, the user is offered a trip to
 * SetPayActivity; otherwise the password is checked by PaypwdIfRight on a worker thread, then
 * handler case 3 runs getTiXian on another worker thread, and handler case 1 stores the new
 * balance and closes the screen. Each worker thread writes the shared map field before posting its
 * message code, and the handler reads that map on the main thread.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class TiXianActivity extends Activity {

	private ImageView backImageView;// 返回按钮
	private TextView commitTextView;// 提交
	private TextView usernameTextView;// 用户名
	private TextView accountTextView;// 账号
	private EditText moneyEditText;// 提现金额
	private LinearLayout accountLayout;// 账户选择容器
	private TextView unexistTextView;// 账号不存在
	private LinearLayout existLayout;// 账号存在容器
	private String userid;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String account;
	private String balance;
	// 经度
	private String longitude;
	// 纬度
	private String latitude;
	// 地点
	private String location;
	private String alipayname;
	private String alipayaccount;
	private String money;
	private Map<String, String> map;
	private ProgressDialog pd;
	private AlertDialog dialog;
	private String password;

	/**
	 * Message codes: 0 means an empty reply or an IOException from either request, 1 means the
	 * withdrawal reply is in map, and 3 means the password check reply is in map.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (pd != null)
					pd.dismiss();
				Toast.makeText(TiXianActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// pd is created in case 3 just before getTiXian, and getTiXian is the only sender
				// of code 1 that carries a reply, so pd is set here.
				pd.dismiss();
				// The parsed map holds the server message under key "0" on success and under "-1"
				// on failure.
				if (map.containsKey("0")) {
					Toast.makeText(TiXianActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					// The balance returned by the server replaces the stored one, so the next
					// screen that reads "balance" sees the reduced amount.
					editor.putString("balance", map.get("balance"));
					editor.commit();
					// Result code 3 tells the calling screen that a withdrawal went through.
					setResult(3, new Intent(TiXianActivity.this, WalletActivity.class));
					finish();
				} else {
					Toast.makeText(TiXianActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// On failure the password dialog stays open, so the user can type the password
				// again and retry.
				if (map.containsKey("0")) {
					dialog.dismiss();
					pd = new ProgressDialog(TiXianActivity.this);
					pd.setMessage("正在获取信息…");
					pd.setCancelable(true);
					pd.show();
					getTiXian();
				} else {
					Toast.makeText(TiXianActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian);

		// Every value defaults to an empty string when its key was never saved.
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		balance = preferences.getString("balance", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		account = preferences.getString("account", "");
		alipayname = preferences.getString("alipay_name", "");
		alipayaccount = preferences.getString("alipay_account", "");
		editor = preferences.edit();
		init();
	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.activity_tixian_back);
		commitTextView = (TextView) findViewById(R.id.activity_tixian_commit);
		usernameTextView = (TextView) findViewById(R.id.activity_tixian_username);
		accountTextView = (TextView) findViewById(R.id.activity_tixian_account);
		moneyEditText = (EditText) findViewById(R.id.activity_tixian_moneyEdit);
		accountLayout = (LinearLayout) findViewById(R.id.activity_tixian_accountlayout);
		unexistTextView = (TextView) findViewById(R.id.activity_tixian_unexist);
		existLayout = (LinearLayout) findViewById(R.id.activity_tixian_exist);
		// The commit listener is attached only when the balance is positive; otherwise tapping
		// commit does nothing and only the hint explains why.
		if (Double.valueOf(balance) > 0) {
			moneyEditText.setHint("本次可转出" + balance + "元");
			commitTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					money = moneyEditText.getText().toString();
					TiXianDataIfEmpty();
				}
			});
		} else {
			moneyEditText.setHint("您当前没有余额可供提现");
		}
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (TextUtils.isEmpty(alipayname)) {
			unexistTextView.setVisibility(View.VISIBLE);
		} else {
			existLayout.setVisibility(View.VISIBLE);
			// The first character of the name is masked, so a two-character name shows as "*"
			// followed by its second character, and a one-character name shows as just "*".
			usernameTextView.setText("*" + alipayname.substring(1, alipayname.length()));
			accountTextView.setText(alipayaccount);
		}
		accountLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AlipayAccountActivity is expected to answer with result code 123 and the extras
				// "name" and "account", which onActivityResult checks for.
				startActivityForResult(new Intent(TiXianActivity.this, AlipayAccountActivity.class), 123);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no account was bound before, the "no account" text is swapped for the account
		// layout. The new account is then shown and persisted, so it is still there next time.
		if (requestCode == 123 && resultCode == 123) {
			if (TextUtils.isEmpty(alipayname)) {
				existLayout.setVisibility(View.VISIBLE);
				unexistTextView.setVisibility(View.GONE);
			}
			alipayname = data.getStringExtra("name");
			alipayaccount = data.getStringExtra("account");
			usernameTextView.setText("*" + alipayname.substring(1, alipayname.length()));
			accountTextView.setText(alipayaccount);
			editor.putString("alipay_name", alipayname);
			editor.putString("alipay_account", alipayaccount);
			editor.commit();
		} else if (requestCode == 111 && resultCode == 111) {
			InputPwdDialog();

		}

	}

	// 提现信息是否正确
	private void TiXianDataIfEmpty() {
		// Checks run in this order. The regex has to pass before either Double.valueOf runs, and
		// the zero check has to come before the leading-zero check, because "0" alone would make
		// substring(1, 2) go out of range.
		if (TextUtils.isEmpty(alipayaccount)) {
			Toast.makeText(TiXianActivity.this, "请选择支付宝账号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(money)) {
			Toast.makeText(TiXianActivity.this, "请输入您要提现的金额", Toast.LENGTH_SHORT).show();
		} else if (!CheckMoney(money)) {
			Toast.makeText(TiXianActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(balance) - Double.valueOf(money.replace(",", "")) < 0) {
			Toast.makeText(TiXianActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(money.replace(",", "")) == 0) {
			Toast.makeText(TiXianActivity.this, "提现金额不能为0", Toast.LENGTH_SHORT).show();
		} else if (money.startsWith("0") && !money.substring(1, 2).equals(".")) {
			Toast.makeText(TiXianActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
		} else {
			// Only the literal "false" is treated as "no pay password yet"; any other value,
			// including a missing key, goes to password entry.
			if ("false".equals(preferences.getString("payPd", ""))) {
				BalancePwdDialog();
			} else {
				InputPwdDialog();
			}
		}
	}

	// 金额正则，最多两位小数
	private boolean CheckMoney(String string) {
		// The regex accepts either plain digits or comma groups of three, each with an optional
		// one or two decimals. "12,345.67" and "12345.6" match, but "1234,567" and "1.234" do not.
		String moneyRegex = "^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(\\.[0-9]{1,2})?$";
		if (TextUtils.isEmpty(string) || string.equals(".")) {
			return false;
		} else {
			return string.matches(moneyRegex);
		}
	}

	// 提交提现请求
	private void getTiXian() {
		// Network work runs off the main thread. The results go back only through mHandler, which
		// also writes map before posting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					// The amount is sent exactly as typed, commas included.
					jsonObject.put("money", money);
					jsonObject.put("account", alipayaccount);
					jsonObject.put("name", alipayname);
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String strXml;
				try {
					strXml = RequestData.getBase64ZipXml(MyUtils.getIMET(TiXianActivity.this), TransCode.TIXIAN, "1", account, InputData);
					// 提交请求给服务器,获得返回结果
					String result;
					result = CustomerHttpClient.sendPost(strXml);
					Message msg = new Message();
					// An empty reply is reported the same way as an IOException, through code 0.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						// 获得加密的字符串
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						// 获得解析后的字符串
						String response = element.getText();
						map = parseJsonUtils.QuerySubjectPrice(response);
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

	private TextView tv_confirm;
	private TextView tv_cancel;

	// 提现密码框
	private void InputPwdDialog() {
		// The dialog field is replaced on each call, and handler case 3 dismisses whichever dialog
		// is current.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.resetpwddialog);
		((TextView) window.findViewById(R.id.resetpwd_title)).setText("请输入您的支付密码");
		final EditText editText = (EditText) window.findViewById(R.id.pwd1);
		tv_confirm = (TextView) window.findViewById(R.id.resetpwd_ensure);
		tv_cancel = (TextView) window.findViewById(R.id.resetpwd_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The password is re-read from the field on every confirm tap, so a retry after a
				// failed check starts from the typed text.
				password = editText.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(TiXianActivity.this, "支付密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					PaypwdIfRight();
				}

			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
		// soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	// 判断支付密码是否正确
	private void PaypwdIfRight() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					// 密码需要md5加密
					try {
						// The password field is overwritten with its MD5 hash before it is put in
						// the request, so only the hash is sent.
						password = MD5Builder.getMD5(password);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					jsonObject.put("password", password);
					jsonObject.put("userid", userid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String strXml;
				try {
					strXml = RequestData.getBase64ZipXml(MyUtils.getIMET(TiXianActivity.this), TransCode.CHECK_PAY_PD, "1", account, InputData);
					// 提交请求给服务器,获得返回结果
					String result;
					result = CustomerHttpClient.sendPost(strXml);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						// 获得加密的字符串
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						// 获得解析后的字符串
						String response = element.getText();
						// The reply goes through the same "0"/"-1" map convention, and code 3
						// routes it to the step that submits the withdrawal.
						map = parseJsonUtils.Register(response);
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	// 设置支付密码
	private void BalancePwdDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// The dialog can be cancelled by touching outside it. Its only button dismisses it and
		// opens SetPayActivity with request code 111, which onActivityResult matches.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.onebtn_dialog);

		((TextView) window.findViewById(R.id.onebtn_dialog_title)).setText("乐听家教");
		((TextView) window.findViewById(R.id.onebtn_dialog_text)).setText("您还没有设置余额支付密码，是否立即前往进行设置？");
		Button ensure = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
		ensure.setText("立即前往");
		ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivityForResult(new Intent(TiXianActivity.this, SetPayActivity.class).putExtra("tixian", "111"), 111);
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

	}

}
