/*
 * Lets the user pay for one order by account balance, Alipay or WeChat Pay. On creation a worker
 * thread fetches the order detail, and the main-thread handler then wires the views and shows the
 * amount. The ensure button routes on the chosen method: balance goes through a password check, or
 * a password-setup screen, before the balance request; Alipay goes to the AliPay helper; WeChat
 * fetches prepay data and then sends a PayReq. Worker threads store each reply in the shared
 * fields map, wxMap or orderDetail and then post a what code to mHandler. The back key and back
 * image are blocked while the order still has an amount in waitPay.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.AliPay;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面,包含三种支付方式
 *
 */
public class PayActivity extends Activity {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Every value except ip and wxOrderId is read from the "localusers" preferences or the intent
	 * in onCreate; getIp sets ip, and requestServiceWX builds a new wxOrderId on each WeChat
	 * attempt.
	 */
	private String longitude, latitude, location, account, userid, orderid, PayPd, ip, wxOrderId;
	/**
	 * Replaced by BalancePay and by the WeChat branch, so the handler always dismisses whichever
	 * dialog was shown last.
	 */
	private ProgressDialog pd;
	/** 付款方式 0，未选择 1，余额支付 2，支付宝 3，微信 */
	private int way = 0;
	private ImageView backImg;
	private TextView orderidTextView, totalmoneyTextView, couponsTextView;
	private Button ensureButton;
	private RadioGroup group;
	private String money;// 订单应支付的金额
	private AlertDialog dialog;// 余额支付时弹出的
	private String password;// 支付密码
	/**
	 * map holds the latest reply from the detail, password-check or balance request, and wxMap
	 * holds the WeChat prepay reply; the handler treats key "0" as success and key "-1" as the
	 * error text.
	 */
	private Map<String, String> map, wxMap;
	private Map<String, String> orderDetail;// 订单详情(10016)的应答，waitPay 从这里读
	private IWXAPI msgApi;
	private PayReq request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_way_layout);
		// This dialog stays up until the handler receives message 0 or 1 from getOrderDetail.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();

		// Registered once here; WXpay later sends its PayReq through this same instance.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		request = new PayReq();
		// The order id sent in every request and shown on screen.
		orderid = getIntent().getStringExtra("orderid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		PayPd = preferences.getString("payPd", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		account = preferences.getString("account", "");
		userid = preferences.getString("userid", "");
		editor = preferences.edit();

		// The views are looked up and wired only later, in handler case 1, after the detail reply
		// arrives on the main thread.
		getOrderDetail();
	}

	/**
	 * Runs from handler case 1, so listeners exist only once the order detail has been received.
	 */
	private void init() {
		backImg = (ImageView) findViewById(R.id.pay_way_back);
		orderidTextView = (TextView) findViewById(R.id.pay_way_orderId);
		totalmoneyTextView = (TextView) findViewById(R.id.pay_way_totalmoney);
		couponsTextView = (TextView) findViewById(R.id.pay_way_coupons);
		group = (RadioGroup) findViewById(R.id.pay_way_group);
		ensureButton = (Button) findViewById(R.id.pay_way_ensure);

		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an order whose waitPay is "0" can be left with the back image; for any
				// other value the tap does nothing, so the user stays until payment finishes.
				if ("0".equals(orderDetail.get("waitPay")))
					finish();
				// 更多课程不支付不可以退出此界面
			}
		});

		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int arg1) {
				// arg1 is the id of the checked radio button; any other id leaves way as it was.
				switch (arg1) {
				case R.id.pay_way_balance:
					way = 1;
					break;
				case R.id.pay_way_alipay:
					way = 2;
					break;
				case R.id.pay_way_wxpay:
					way = 3;
					break;
				default:
					break;
				}
			}
		});

		ensureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (way) {
				case 0:
					Toast.makeText(PayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Only the exact stored string "false" opens the setup prompt; any other
					// value, including the empty default, asks for the existing password.
					if (PayPd.equals("false"))
						BalancePwdDialog();
					else
						InputPwdDialog();
					break;
				case 2:
					// With no "main" extra, or an empty one, AliPay gets type 1; otherwise it gets
					// type 3. This matches the two result codes used for balance payment.
					AliPay aliPay = null;
					if (TextUtils.isEmpty(getIntent().getStringExtra("main")))
						aliPay = new AliPay(PayActivity.this, orderid, money, 1);
					else
						aliPay = new AliPay(PayActivity.this, orderid, money, 3);
					aliPay.pay(v);
					break;
				case 3:
					// getIp runs synchronously before the worker starts, so ip is already set when
					// the thread reads it.
					pd = new ProgressDialog(PayActivity.this);
					pd.setMessage("正在获取微信支付信息…");
					pd.setCancelable(true);
					pd.show();
					getIp();
					requestServiceWX();//调起微信支付
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 调起微信支付
	 */
	public void WXpay() {
		// Copies the server-signed fields from wxMap into the PayReq, with the fixed package value
		// "Sign=WXPay". The screen closes right after the request is handed to WeChat.
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = wxMap.get("partnerId");
		request.prepayId = wxMap.get("prepayId");
		request.packageValue = "Sign=WXPay";
		request.nonceStr = wxMap.get("nonceStr");
		request.timeStamp = wxMap.get("timeStamp");
		request.sign = wxMap.get("sign");
		msgApi.sendReq(request);
		pd.dismiss();
		finish();
	}

	/**
	 * 请求微信支付的数据
	 */
	private void requestServiceWX() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					jsonObject.put("ip", ip);
					// Four random characters from MyUtils.randomCharsAndDigits are appended, so
					// each tap sends a different order id. The same string is also used as the
					// body.
					wxOrderId = orderid + MyUtils.randomCharsAndDigits(4);
					jsonObject.put("orderId", wxOrderId);//在原订单号后追加随机后缀
					jsonObject.put("type", "1");
					jsonObject.put("body", wxOrderId);
					// money is in yuan as text and is sent in whole fen, rounded to the nearest:
					// "19.99" * 100 gives 1998.99…, sent as 1999. A null or non-numeric money
					// throws here.
					jsonObject.put("money", (int) Math.round(Double.valueOf(money) * 100) + "");
					String InputData = jsonObject.toString();
					try {
						// As in the other requests, the JSON is wrapped by RequestData together
						// with the MyUtils.getIMET value, the transaction code and the account. It
						// is then posted, and the text of the reply's output-data node is parsed.
						String param = RequestData
								.getBase64ZipXml(
										MyUtils.getIMET(PayActivity.this),
										TransCode.WX_PAY, "1",
										account, InputData);
						String result = CustomerHttpClient.sendPost(param);
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// wxMap is written before message 2 is posted, so the handler reads the
						// new prepay data.
						wxMap = parseJsonUtils.getWXPayInfo(response);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取用户手机ip
	 */
	private void getIp() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
	}

	/**
	 * Requests the order detail for orderid. Success posts message 1, and an empty reply or an
	 * IOException posts message 0.
	 */
	private void getOrderDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("orderid", orderid);
					jsonObject.put("userid",userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(PayActivity.this),
							TransCode.ORDER_DETAIL, "1",
							account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply becomes message 0, which shows a toast; so does an IOException.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						Map<String, String> map = parseJsonUtils
								.getOrderDetail(response);
						// The password-check and balance-payment replies later overwrite the
						// map field; orderDetail keeps this reply for the waitPay checks.
						PayActivity.this.map = map;
						orderDetail = map;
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

	/**
	 * Charges the order to the account balance. It shows a fresh progress dialog, and its reply is
	 * parsed into map and handled as message 4. It is reached after a successful password check,
	 * or on result 111 from the setup screen without a check.
	 */
	private void BalancePay() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {// 余额支付的接口
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("orderid", orderid);
					jsonObject.put("userid", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData
							.getBase64ZipXml(
									MyUtils.getIMET(PayActivity.this),
									TransCode.PAY_BALANCE, "1",
									account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// Besides the success or error keys, this reply carries the new "balance"
						// that handler case 4 saves.
						map = parseJsonUtils.QueryPhone(response);
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Checks the typed payment password with the server and posts message 3 with the parsed result
	 * in map.
	 */
	private void PaypwdIfRight() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					try {
						// The password field is replaced by its MD5 hash before sending. Each
						// confirm tap reads the EditText again first, so a retry hashes the plain
						// text and not the previous hash.
						password = MD5Builder.getMD5(password);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					jsonObject.put("password", password);
					jsonObject.put("userid", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData
							.getBase64ZipXml(
									MyUtils.getIMET(PayActivity.this),
									TransCode.CHECK_PAY_PD,
									"1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// A success reply contains key "0", which lets handler case 3 go on to
						// BalancePay.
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

	@SuppressWarnings("deprecation")
	private void InputPwdDialog() {
		// The dialog stays open after confirm; only a successful check in handler case 3 dismisses
		// it, so the user can retype after a wrong password.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.resetpwddialog);

		TextView title = (TextView) window
				.findViewById(R.id.resetpwd_title);
		title.setText("请输入您的支付密码");
		final EditText editText = (EditText) window.findViewById(R.id.pwd1);
		final TextView tv_confirm = (TextView) window
				.findViewById(R.id.resetpwd_ensure);
		TextView tv_cancel = (TextView) window.findViewById(R.id.resetpwd_cancel);

		tv_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				password = editText.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(PayActivity.this, "支付密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					PaypwdIfRight();
				}
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		window.setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// An AlertDialog blocks the soft keyboard by default; clearing this flag lets it open for
		// the password EditText.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 111, the one requested by BalancePwdDialog, starts the balance payment.
		if (resultCode == 111) {
			BalancePay();
		}
	}

	@SuppressWarnings("deprecation")
	private void BalancePwdDialog() {
		// Offers to open SetPayActivity with extra flag "111" and request code 111.
		// onActivityResult starts BalancePay when that screen returns result 111.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.onebtn_dialog);

		TextView title = (TextView) window
				.findViewById(R.id.onebtn_dialog_title);
		title.setText("示例助学");
		TextView text = (TextView) window
				.findViewById(R.id.onebtn_dialog_text);
		text.setText("您还没有设置余额支付密码，是否立即前往进行设置？");
		Button ensure = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
		ensure.setText("立即前往");
		ensure.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivityForResult(new Intent(PayActivity.this,
						SetPayActivity.class).putExtra("flag", "111"), 111);
			}
		});

		window.setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Every network worker posts here by msg.what: 0 empty server reply or failed request, 1 order detail, 2 WeChat
	 * prepay data, 3 password check, 4 balance payment. All view updates run on the main thread
	 * through this handler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				Toast.makeText(PayActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.dismiss();
				init();
				// Key "0" marks a successful detail reply; otherwise the "-1" text is shown and
				// money stays unset.
				if (map.containsKey("0")) {
					// waitPay "0" means the full payMoney is charged. Any other value is itself
					// the amount owed, so waitPay "30" shows "￥ 30" and sends "30" to payment.
					if("0".equals(map.get("waitPay"))) {//正常订单
						money = map.get("payMoney");
						orderidTextView.setText(orderid);//订单号
						totalmoneyTextView.setText("￥ " + money);//订单金额
						// A couponMoney of "0" hides the coupon line; otherwise it reads, for
						// example, "已使用5元优惠券".
						if("0".equals(map.get("couponMoney")))//未使用优惠券
							couponsTextView.setVisibility(View.GONE);
						else
							couponsTextView.setText("已使用"+map.get("couponMoney")+"元优惠券");
					} else {//更多课程订单
						money = map.get("waitPay");
						orderidTextView.setText(orderid);//订单号
						totalmoneyTextView.setText("￥ " + money);//订单金额
						if("0".equals(map.get("couponMoney")))//未使用优惠券
							couponsTextView.setVisibility(View.GONE);
						else
							couponsTextView.setText("已使用"+map.get("couponMoney")+"元优惠券");
					}
				} else {
					Toast.makeText(PayActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// payflag 1 is committed before WXpay, because WXpay finishes this screen right
				// after sending the request.
				if (wxMap.containsKey("0")) {
					editor.putInt("payflag", 1);
					editor.commit();
					WXpay();
				} else {
					pd.dismiss();
					Toast.makeText(PayActivity.this, wxMap.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// A failed check keeps the password dialog open and shows the server's error text.
				if (map.containsKey("0")) {
					dialog.dismiss();
					BalancePay();
				} else {
					Toast.makeText(PayActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				pd.dismiss();
				if (map.containsKey("0")) {
					// The new balance is saved. The result code is 333 without a "main" extra and
					// 113 with one, and both paths finish the screen.
					editor.putString("balance", map.get("balance"));
					editor.commit();
					if(TextUtils.isEmpty(getIntent().getStringExtra("main"))) {
						setResult(333, new Intent(PayActivity.this,AddCouponsActivity.class));
						finish();
					} else {//主界面的选课进
						setResult(113, new Intent(PayActivity.this,MainActivity.class));
						finish();
					}
				} else {
					Toast.makeText(PayActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// orderDetail is set only by the worker thread in getOrderDetail; until that reply arrives
		// (or when it never does) keys work as usual. Returning false for BACK lets the system
		// ignore the key rather than close the screen.
		if (orderDetail != null && !"0".equals(orderDetail.get("waitPay"))) {//有待支付金额时不能用返回键退出
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else
			return super.onKeyDown(keyCode, event);
	}
}
