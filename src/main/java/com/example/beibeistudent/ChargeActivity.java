/*
 * Tops up the user's wallet through Alipay or WeChat Pay. The charge button checks the amount and
 * payment choice and creates a trade number, then either hands off to AliPay or asks the server
 * for WeChat prepay data. Server calls run on a background thread in request, which stores the
 * parsed reply in the shared map field and posts a message whose what value tells mHandler which
 * reply it holds. The handler runs on the UI thread, dismisses the progress dialog and acts on
 * map. Recharge records a completed Alipay payment in the wallet through the same request path.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.base64.StringUtil;
import com.example.beibeistudent.util.AliPay;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//钱包充值
public class ChargeActivity extends Activity {
	private ImageView backImageView;
	private EditText moneyEditText;
	private RadioGroup group;
	private Button chargeButton;
	/**
	 * Stays 0 until a radio button is checked, and the charge button treats 0 as no payment method
	 * chosen.
	 */
	private int way = 0;// 1支付宝 2微信
	/**
	 * money and tradeNo are set by the charge button and read later by request, so each new tap
	 * overwrites them for any later call.
	 */
	private String money, tradeNo, ip;
	private String userid, account, latitude, longitude, location;
	private SharedPreferences preferences;
	private ProgressDialog pd;
	/**
	 * The worker thread writes this before it sends its message, and mHandler reads it afterwards.
	 */
	private Map<String, String> map;
	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.charge);
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		location = preferences.getString("location", "");
		map = new HashMap<String, String>();
		pd = new ProgressDialog(this);
		pd.setCancelable(true);
		init();
	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.user_balance_chargeback);
		moneyEditText = (EditText) findViewById(R.id.user_balance_chargeMoney);
		group = (RadioGroup) findViewById(R.id.user_balance_chargeGroup);
		chargeButton = (Button) findViewById(R.id.user_balance_chargeBtn);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the Alipay button counts as WeChat.
				way = checkedId == R.id.user_balance_chargealipay ? 1 : 2;
			}
		});
		chargeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				money = moneyEditText.getText().toString();
				// Checks run in order: empty, pattern, zero, then no payment method. The pattern
				// takes plain digits or comma-grouped thousands with at most two decimals, so 12.5
				// passes and 12.345 fails, and a zero such as 0.00 is refused next. A trade starts
				// only when every check passes.
				if (TextUtils.isEmpty(money)) {
					Toast.makeText(ChargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				} else if (!money.matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(\\.[0-9]{1,2})?$")) {
					Toast.makeText(ChargeActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				} else if (Double.valueOf(money) == 0) {
					Toast.makeText(ChargeActivity.this, "充值金额不能为0", Toast.LENGTH_SHORT).show();
				} else if (way == 0) {
					Toast.makeText(ChargeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				} else {
					// A fresh trade number per tap. The same value goes to Alipay or to the WeChat
					// prepay request, and to any later Recharge call.
					tradeNo = StringUtil.getOrderID();
					if (way == 1) {
						new AliPay(ChargeActivity.this, tradeNo, money, 2).pay(v);
					} else {
						pd.setMessage("正在获取微信支付信息…");
						pd.show();
						// The IP must be read before request starts, because the worker thread
						// sends the ip field.
						getIp();
						request(TransCode.WX_PAY, 2);
					}
				}
			}
		});
	}

	/**
	 * 支付宝付款成功后, 把充值记到钱包里
	 */
	public void Recharge() {
		// Reuses money and tradeNo from the last charge tap. A successful reply stores the new
		// balance under "balance", sets result code 222 and closes the screen.
		pd.setMessage("正在充值…");
		pd.show();
		request(TransCode.RECHARGE, 1);
	}

	private void getIp() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// WifiInfo packs the address with the first octet in the lowest byte, so 0x0101A8C0 prints
		// as 192.168.1.1.
		ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	}

	/**
	 * 10060 充值(1), 10064 微信预支付(2)
	 */
	private void request(final String code, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					// what picks both the request body and the parser. 1 is the recharge record,
					// and any other value is the WeChat prepay request.
					if (what == 1) {
						jsonObject.put("money", money);
						jsonObject.put("tradeNo", tradeNo);
						jsonObject.put("channel", "1");
					} else {
						jsonObject.put("ip", ip);
						jsonObject.put("orderId", tradeNo);
						jsonObject.put("type", "2");// 充值
						jsonObject.put("body", "钱包充值");
						// Sent in hundredths, with rounding to absorb binary error. For example,
						// 0.29 times 100 is 28.999999999999996, and rounding turns it into 29.
						jsonObject.put("money", (int) Math.round(Double.valueOf(money) * 100) + "");
					}
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(ChargeActivity.this), code, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply becomes message 0, the handler's server-unreachable case.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						// map is replaced before sendMessage, so the handler reads this reply and
						// not an older one.
						map = what == 1 ? parseJsonUtils.QueryPhone(response) : parseJsonUtils.getWXPayInfo(response);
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

	/**
	 * 调起微信支付
	 */
	private void WXpay() {
		PayReq request = new PayReq();
		// Apart from the fixed appId and packageValue, every field comes from the prepay reply
		// parsed into map.
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = map.get("partnerId");
		request.prepayId = map.get("prepayId");
		request.packageValue = "Sign=WXPay";
		request.nonceStr = map.get("nonceStr");
		request.timeStamp = map.get("timeStamp");
		request.sign = map.get("sign");
		// sendReq only reports whether the request was handed to WeChat. The screen closes on that
		// result, not on a finished payment.
		if (msgApi.sendReq(request)) {
			finish();
		} else {
			Toast.makeText(ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(ChargeActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Success is the presence of a "0" key, whose value is shown to the user;
				// otherwise the "-1" value is shown as the error.
				if (map.containsKey("0")) {
					preferences.edit().putString("balance", map.get("balance")).commit();
					Toast.makeText(ChargeActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					setResult(222);
					finish();
				} else {
					Toast.makeText(ChargeActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (map.containsKey("0")) {
					WXpay();
				} else {
					Toast.makeText(ChargeActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
