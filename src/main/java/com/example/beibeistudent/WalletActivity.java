/*
 * Wallet screen that shows the user's balance and links to the coupons, recharge, withdrawal and
 * withdrawal-history screens. The balance is fetched on a worker thread each time the screen
 * resumes, and again when the recharge or withdrawal screen returns its matching result code. The
 * worker posts 0 for an empty or failed reply and 1 after parsing into the shared map. mHandler
 * then formats the balance, shows it and stores it in the "localusers" preferences.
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
import java.text.DecimalFormat;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 */
public class WalletActivity extends Activity {
	private ImageView iv_back;
	private TextView moneyTextView;
	private LinearLayout couponsLayout;// 我的优惠
	private LinearLayout chargeLayout;// 充值
	private LinearLayout tixianLayout;// 提现
	private TextView fetchTextView;// 提现记录
	/**
	 * Created and shown once in onCreate before the first fetch; every later handler message
	 * dismisses this same dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Written by the fetch thread before it posts code 1; the handler treats a "0" key as success
	 * and reads "balance", and otherwise shows the "-1" value.
	 */
	private Map<String, String> map;
	private SharedPreferences preferences;
	private String userid;
	private String latitude;
	private String longitude;
	private String location;
	private String balance;
	private String account;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet);
		pd = new ProgressDialog(WalletActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		account = preferences.getString("account", "");
		// Kept for the handler, which writes the fetched balance back under "balance".
		editor = preferences.edit();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first start right after onCreate, so the initial fetch happens here while
		// the progress dialog from onCreate is showing.
		getMyBalance();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_wallet_leftarrow);
		moneyTextView = (TextView) findViewById(R.id.wallet_money);
		couponsLayout = (LinearLayout) findViewById(R.id.wallet_coupons_layout);
		chargeLayout = (LinearLayout) findViewById(R.id.wallet_charge_layout);
		tixianLayout = (LinearLayout) findViewById(R.id.wallet_tixian_layout);
		fetchTextView = (TextView) findViewById(R.id.wallet_history);

		iv_back.setOnClickListener(onClickListener);
		couponsLayout.setOnClickListener(onClickListener);
		chargeLayout.setOnClickListener(onClickListener);
		tixianLayout.setOnClickListener(onClickListener);
		fetchTextView.setOnClickListener(onClickListener);

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_wallet_leftarrow:
				finish();
				break;
			case R.id.wallet_history:
				startActivity(new Intent(WalletActivity.this,
						MyBalanceFetchActivity.class));
				break;
			case R.id.wallet_coupons_layout:
				startActivityForResult(new Intent(WalletActivity.this,
						AddCouponsActivity.class), 1);
				break;
			case R.id.wallet_charge_layout:
				startActivityForResult(new Intent(WalletActivity.this,
						ChargeActivity.class), 222);
				break;
			case R.id.wallet_tixian_layout:
				startActivityForResult(new Intent(WalletActivity.this,
						TiXianActivity.class), 3);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code equal to its request code triggers a refetch here: 3 from withdrawal
		// and 222 from recharge; coupons with request code 1 and the history screen are not
		// handled.
		if (requestCode == 3 && resultCode == 3) {
			getMyBalance();
		} else if (requestCode == 222 && resultCode == 222) {
			getMyBalance();
		}

	}

	/*
	 * 获取我的余额
	 */
	private void getMyBalance() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A JSONException on any put is only printed, and the request still goes out with
				// whatever fields were added.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					// The request uses the same envelope as the other screens: device id, the
					// FIND_WALLET transaction code, the literal "1" and the account, posted by
					// CustomerHttpClient.
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(WalletActivity.this), TransCode.FIND_WALLET, "1",
							account, InputData);
					String resultString = CustomerHttpClient.sendPost(param);
					// One Message serves both outcomes, while an IOException instead posts an
					// empty code 0.
					Message msg = new Message();
					if (TextUtils.isEmpty(resultString)) {
						// 返回值为空
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit Unit = new MsgUnit(resultString);
						Element ele = Unit.getOutputDataNode();
						resultString = ele.getText();
						// The output-data node text is parsed by parseJsonUtils.QueryPhone into
						// the map the handler reads.
						map = parseJsonUtils.QueryPhone(resultString);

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

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:// 返回值为空
				pd.dismiss();
				Toast.makeText(WalletActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 返回成功或意外
				pd.dismiss();
				if (map.containsKey("0")) {
					balance = map.get("balance");
					// The string "0" is shown as "0.00" directly; any other value is parsed as a
					// double and formatted with two fixed decimals, so "12.5" becomes "12.50" and
					// "3" becomes "3.00".
					if ("0".equals(balance)) {
						moneyTextView.setText("0.00");
					} else {
						DecimalFormat format = new DecimalFormat(
								"###########0.00");
						moneyTextView.setText(format.format(Double.valueOf(balance)));
					}
					// The raw server string is stored, not the formatted text, so "12.5" is saved
					// as "12.5".
					editor.putString("balance", balance);
					editor.commit();
				} else {
					Toast.makeText(WalletActivity.this, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		}
	};
}
