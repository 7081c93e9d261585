/*
 * Completes sign-up for the phone number passed in the phone extra, then logs the new user in.
 * onCreate starts a single high-accuracy AMap location fix, and its listener fills the coordinate
 * and address fields. Pressing confirm checks the nickname and password, hashes the password with
 * MD5, upper-cases the invitation code and posts the registration on a worker thread. A success
 * reply triggers Login, and a successful login saves the user and position to the localusers
 * preferences and opens MainActivity. Worker threads store each parsed reply in map and signal
 * mHandler, whose message codes order these steps.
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
import android.util.Log;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

//注册界面

public class RegisterActivity extends Activity {

	private EditText usernameEditText;
	private EditText pwdEditText;
	private EditText receiveEditText;
	private Button ensureButton;
	private ImageView imageView;
	private String account;
	private String username;
	private String pwd;
	private String code;
	private ProgressDialog pd;
	/**
	 * Holds the parsed reply of the latest request: the handler treats key 0 as success and reads
	 * the server's error text from key -1.
	 */
	private Map<String, String> map;
	private AlertDialog dialog;
	private String province; // 省，直辖市
	private String city; // 市
	private String district; // 区或县
	private String street; // 街道
	private String number; // 门牌号
	private String location; // 地址
	/**
	 * These are boxed Doubles, so they stay null until a location fix arrives.
	 */
	private Double latitude; // 纬度
	private Double longitude; // 经度
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_register);
		// The phone number from the launching intent is used as the account for both registration
		// and login.
		account = getIntent().getStringExtra("phone");
		init();

		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		editor = preferences.edit();

		AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mapLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
		mLocationOption.setNeedAddress(true);//返回逆地理地址信息
		mLocationOption.setOnceLocation(true);//单次定位
		mLocationOption.setWifiActiveScan(true);//开启wifi扫描
		mLocationOption.setMockEnable(false);//不使用模拟位置
		mLocationOption.setInterval(2000);//定位间隔2秒
												 
		mLocationClient.setLocationOption(mLocationOption);
		// The fix arrives asynchronously through mapLocationListener; if the user submits before
		// it comes, the coordinate and address fields are still null.
		mLocationClient.startLocation();
	}

	private void init() {
		usernameEditText = (EditText) findViewById(R.id.register_smsage_username);
		pwdEditText = (EditText) findViewById(R.id.register_smsage_pwd);
		receiveEditText = (EditText) findViewById(R.id.register_smsage_receivecode);
		ensureButton = (Button) findViewById(R.id.register_smsage_registok);
		imageView = (ImageView) findViewById(R.id.register_smsage_back);
		MyClickListener onClickListener = new MyClickListener();
		ensureButton.setOnClickListener(onClickListener);
		imageView.setOnClickListener(onClickListener);
	}

	private class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_smsage_back:
				Back();
				break;
			case R.id.register_smsage_registok:
				// Both inputs must be non-empty; each break leaves the switch without submitting
				// when a field is blank.
				username = usernameEditText.getText().toString();
				pwd = pwdEditText.getText().toString();
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(RegisterActivity.this, "昵称不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}

				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(RegisterActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}

				try {
					// The MD5 hash replaces the typed password in pwd, and Login later reuses this
					// same hashed value.
					pwd = MD5Builder.getMD5(pwd);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				code = receiveEditText.getText().toString();
				// Upper-casing lets the user type the invitation code in any case, e.g. ab12 is
				// sent as AB12.
				code = code.toUpperCase();
				Register();
				break;
			}
		}

	}

	private void Register(){
		// The dialog cannot be cancelled and stays up across registration and the follow-up login;
		// only handler code 1, a failed code 5 or code 7 dismiss it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交信息…");
		pd.setCancelable(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", account);
					jsonObject.put("nickName", username);
					jsonObject.put("password", pwd);
					jsonObject.put("invitationCode",code);
					// Concatenation turns the Double into text, e.g. 31.23 becomes "31.23", and a
					// null value becomes "null".
					jsonObject.put("latitude", latitude+"");
					jsonObject.put("longitude", longitude+"");
					jsonObject.put("location",location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();

				String xmlString = null;
				try {
					// The payload is sent under the SET_RESET_PASSWORD transaction code, wrapped
					// by RequestData together with the device id and account.
					xmlString = RequestData.getBase64ZipXml(MyUtils.getIMET(RegisterActivity.this), TransCode.SET_RESET_PASSWORD, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(xmlString); 
					Message msg = new Message();
					if(TextUtils.isEmpty(result)){
						msg.what = 1;
						mHandler.sendMessage(msg);
						// Returning here skips parsing an empty reply; code 1 makes the handler
						// dismiss the progress dialog and show the failure toast.
						return;
					}
					MsgUnit info = new MsgUnit(result);
					Element element = info.getOutputDataNode();
					String response = element.getText();
					map = new HashMap<String, String>();
					map = parseJsonUtils.Register(response);
					msg.what = 5;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure also maps to code 1, so the progress dialog is dismissed.
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Code 1 means failure, 5 a registration reply and 7 a login reply; each case runs on the main
	 * thread, after the worker thread has set map.
	 */
	Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(RegisterActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			case 1://获取数据失败
				pd.dismiss();
				Toast.makeText(RegisterActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// On success the progress dialog is left open because Login starts next and code 7
				// dismisses it.
				if (map.containsKey("0")) {
					Login();
				} else {
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:
				pd.dismiss();
				if (map.containsKey("0")) {
					// Saves the user fields from the login reply, then adds the position; the
					// address is rebuilt by joining province, city, district, street and number
					// with no separators.
					MyUtils.SaveUserToLocal(map, RegisterActivity.this);
					editor.putString("latitude", latitude+"");
					editor.putString("longitude", longitude+"");
					location = province + city + district + street + number;
					editor.putString("location", location);
					// commit writes synchronously, so the values are stored before MainActivity is
					// started.
					editor.commit();
					// CLEAR_TOP removes any activities above an existing MainActivity in the task,
					// and finish then closes this screen.
					startActivity(new Intent(RegisterActivity.this, MainActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	/**
	 * Asks for confirmation before leaving; confirming finishes only this activity, and cancelling
	 * just closes the dialog.
	 */
	public void Back() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show(), because an AlertDialog builds its own content
		// when first shown and would replace a layout set earlier.
		window.setContentView(R.layout.my_dialog);
		TextView tv_title = (TextView) window.findViewById(R.id.dialog_title);
		tv_title.setText("确认返回到登陆界面并重新开始?");
		TextView tv_content = (TextView) window
				.findViewById(R.id.dialog_content);
		tv_content.setVisibility(View.GONE);
		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Size and gravity are applied to the shown window so the dialog spans the screen width
		// and sits centred.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
	/**
	 * Logs in with the same account and the already hashed password that registration sent; the
	 * reply is handled as code 7, or as code 1 on failure.
	 */
	private void Login(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The payload is built by string concatenation instead of JSONObject and carries
				// only the account and the hashed password.
				String InputData = "{\"account\":\""+account+"\",\"password\":\""+pwd+"\"}";
				try {
					String xmlString = RequestData.getBase64ZipXml(MyUtils.getIMET(RegisterActivity.this), TransCode.LOGIN, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(xmlString); 
					Message message = new Message();
					if(TextUtils.isEmpty(result)){
						message.what = 1;
						mHandler.sendMessage(message);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map  = parseJsonUtils.Login(response);
						message.what = 7;
						mHandler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * The client, listener and options are held in fields so the client stays referenced after
	 * onCreate returns.
	 */
	public AMapLocationClient mLocationClient = null;
	public MyAMapLocationListener mapLocationListener = new MyAMapLocationListener();
	public AMapLocationClientOption mLocationOption = null;

	public class MyAMapLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (null != amapLocation) {
				// Error code 0 means a valid fix, and only then are the coordinates and address
				// parts copied; otherwise the fields keep their earlier values and the error is
				// logged.
				if (amapLocation.getErrorCode() == 0) {
					latitude = amapLocation.getLatitude();
					longitude = amapLocation.getLongitude();
					location = amapLocation.getAddress();
					province = amapLocation.getProvince();
					city = amapLocation.getCity();
					district = amapLocation.getDistrict();
					street = amapLocation.getStreet();
					number = amapLocation.getStreetNum();
				} else {
					Log.e("AmapError","location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	}
}
