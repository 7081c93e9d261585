/*
 * Lists the user's coupons, adds a coupon by code, and, when opened for an order, applies a chosen
 * coupon and then moves on to payment. Each server call runs on its own thread. It builds a JSON
 * body from the user and location values read from the "localusers" preferences in onCreate, wraps
 * it with RequestData.getBase64ZipXml and posts it. It then parses the reply's output node, stores
 * the result in the shared listItem or map field and messages mHandler, which updates the UI on
 * the main thread. A "flag" extra of 0 means plain viewing; any other value shows order tips and a
 * skip link, and only 1 makes list rows selectable.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.CouponsAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCouponsActivity extends Activity {
	private SharedPreferences preferences;

	private EditText couponsEditText;
	private String code;

	private String longitude;
	private String latitude;
	private String location;
	private String userid;
	private String couponid;
	private String couponsMoney;
	private String orderid;
	private String account;

	private TextView tipsTextView;
	private TextView skipTextView;

	private ListView listView;
	private ImageView backImageView;
	private Button addButton;
	/**
	 * Parsed reply of the add and use requests: a "0" key marks success, and "-1" holds the text
	 * to show on failure.
	 */
	private Map<String, String> map;

	private TextView titleTextView;

	/**
	 * Replaced as a whole by getMyCoupons' worker thread; a first entry with key "0" marks a good
	 * reply, otherwise "-1" carries the error text.
	 */
	private List<Map<String, String>> listItem;
	private CouponsAdapter adapter;
	/**
	 * Starts at 0, so the first press only reveals the code field; from then on it stays 1 and
	 * each press submits the entered code.
	 */
	private int addStep = 0;
	private ProgressDialog pd;

	private int flag = 0;

	/**
	 * Message codes: 1 is an empty or failed reply, 2 means the coupon list was loaded, 3 means a
	 * code was added, and 5 means a coupon was applied.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(AddCouponsActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:

				// An empty or null list leaves the ListView unchanged and shows no toast.
				if (null != listItem && listItem.size() > 0) {
					if (listItem.get(0).containsKey("0")) {
						adapter = new CouponsAdapter(AddCouponsActivity.this,
								listItem);
						listView.setAdapter(adapter);
						if (flag == 1) {
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// arg2 is the tapped row position, which indexes listItem
									// because the adapter was built from that list; for example,
									// tapping the third row reads listItem.get(2).
									couponid = listItem.get(arg2).get("id");
									couponsMoney = listItem.get(arg2).get("money");
									useCurrentCoupons();
								}
							});
						}

					} else {
						Toast.makeText(AddCouponsActivity.this,
								listItem.get(0).get("-1"), Toast.LENGTH_SHORT)
								.show();
					}

				}

				break;

			case 3:
				// The field is cleared whether or not the server accepted the code.
				couponsEditText.setText("");
				if (map.containsKey("0")) {
					pd.dismiss();
					// On success the list is fetched again so the new coupon appears.
					getMyCoupons();
				} else {
					pd.dismiss();
					Toast.makeText(AddCouponsActivity.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 5:
				pd.dismiss();
				if (map.containsKey("0")) {
					// couponsMoney now holds the amount of the tapped coupon, set in the item
					// click listener.
					tipsTextView.setText("已使用" + couponsMoney + "元优惠券");
					
					// The request code 333 goes with onActivityResult below, which passes the
					// payment's result on and closes this screen.
					startActivityForResult(new Intent(AddCouponsActivity.this,
							PayActivity.class).putExtra("orderid", orderid),333);
				
				}  else {
					Toast.makeText(AddCouponsActivity.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_layout);

		// orderid and couponsMoney come from the opening screen and are used only when flag is
		// non-zero.
		flag = getIntent().getIntExtra("flag", 0);
		orderid = getIntent().getStringExtra("orderid");
		couponsMoney = getIntent().getStringExtra("couponsMoney");

		// Missing preference values default to empty strings and are sent as empty fields.
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		location = preferences.getString("location", "");
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so returning from
		// another screen reloads the list.
		getMyCoupons();
	}

	private void init() {
		map = new HashMap<String, String>();
		listItem = new ArrayList<Map<String, String>>();

		titleTextView = (TextView) findViewById(R.id.coupons_title);
		skipTextView = (TextView) findViewById(R.id.coupons_skip);
		tipsTextView = (TextView) findViewById(R.id.coupons_tips);
		backImageView = (ImageView) findViewById(R.id.coupons_back);
		couponsEditText = (EditText) findViewById(R.id.coupons_edit);
		addButton = (Button) findViewById(R.id.coupons_btn);
		listView = (ListView) findViewById(R.id.coupons_listview);

		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                                                   AddCouponsActivity.this.finish();
			}
		});

		// Called after the extras are read and the views are bound, because the title, tips and
		// listeners depend on flag.
		CheckUI();
	}
                                          
                                          @Override
                                          protected void onActivityResult(int requestCode, int resultCode,
                                          		Intent data) {
                                          	super.onActivityResult(requestCode, resultCode, data);
                                          	// Only a 333 result from PayActivity is passed on; any
                                          	// other result leaves this screen open.
                                          	if(requestCode==333&&resultCode==333){
                                          		// The caller receives result code 333, and then this
                                          		// screen closes.
                                          		setResult(333, new Intent(AddCouponsActivity.this,OrderDetailActivity.class));
                                          		finish();
                                          	}
                                          }

	/**
	 * 
	 * 获取优惠券列表
	 * 
	 */

	private void getMyCoupons() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);

					String InputData = jsonObject.toString();
					// The device value from MyUtils.getIMET, the transaction code, "1" and account
					// are wrapped together with the JSON body.
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(AddCouponsActivity.this), TransCode.FIND_COUPON_BY_USERID,
							"1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);

					Message msg = new Message();
					// An empty reply becomes message 1; the exceptions below are only printed, so
					// the shown list stays as it was.
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// listItem is replaced before the message is sent, so case 2 reads the new
						// list.
						listItem = parseJsonUtils.getMyCoupons(response);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 
	 * 添加优惠券
	 * 
	 */

	private void addCoupons() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					// code was taken from the edit field by the add button before this thread
					// started.
					jsonObject.put("code", code);
					String InputData = jsonObject.toString();
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(AddCouponsActivity.this), TransCode.GET_COUPON,
							"1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
						pd.dismiss();
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						pd.dismiss();
						// The reply is parsed into map, whose "0" or "-1" key case 3 checks.
						map = parseJsonUtils.Register(response);
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed request shows the same toast as an empty reply.
					mHandler.sendEmptyMessage(1);
					pd.dismiss();
				}
			}
		}).start();
	}

	/**
	 * 使用当前优惠券
	 * 
	 */

	private void useCurrentCoupons() {
		// Request type "10056" binds couponid to orderid; the dialog is dismissed by the handler
		// in case 5, or here when the reply is empty or the request fails.
		pd = new ProgressDialog(AddCouponsActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					// Besides the common fields, this request carries the tapped couponid and the
					// orderid passed in.
					jsonObject.put("couponid", couponid);
					jsonObject.put("orderid", orderid);
					String InputData = jsonObject.toString();
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(AddCouponsActivity.this), TransCode.USE_COUPON,
							"1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);

					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
						pd.dismiss();
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// case 5 decides between moving to payment and showing the "-1" message,
						// based on this map.
						map = parseJsonUtils.Register(response);
						msg.what = 5;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
					pd.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Sets the title by mode; in order mode the tip reflects the amount passed in, for example "5"
	 * gives "已使用5元优惠券", while "0" shows "未使用优惠券".
	 */
	private void CheckUI() {
		if (flag == 0) {
			titleTextView.setText("优惠券");
		} else {
			titleTextView.setText("添加优惠码");
			skipTextView.setVisibility(View.VISIBLE);
			tipsTextView.setVisibility(View.VISIBLE);
			
			if("0".equals(couponsMoney)){
				tipsTextView.setText("未使用优惠券");
			}else{
				tipsTextView.setText("已使用" + couponsMoney + "元优惠券");
			}
			

			// Skipping goes straight to PayActivity with the same request code, so its 333 result
			// is forwarded just like the coupon path.
			skipTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(AddCouponsActivity.this,
							PayActivity.class).putExtra("orderid", orderid),333);
				}
			});
		}

		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A two-step button: the first press reveals the input, and later presses submit
				// it.
				switch (addStep) {
				case 0:
					couponsEditText.setVisibility(View.VISIBLE);
					addStep = 1;
					break;
				case 1:
					code = couponsEditText.getText().toString();
					// An empty code only shows a toast, and addStep stays at 1 so the next press
					// tries again.
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(AddCouponsActivity.this, "请输入优惠码",
								Toast.LENGTH_SHORT).show();
					} else {
						pd = new ProgressDialog(AddCouponsActivity.this);
						pd.setMessage("正在获取信息…");
						pd.setCancelable(true);
						pd.show();
						addCoupons();
					}
					break;
				default:
					break;
				}
			}
		});
	}
}
