/*
 * Lets the user add a new address or edit an existing one, chosen by whether the launching intent
 * carries an "id" extra. onCreate reads the account and stored position from the "localusers"
 * preferences, and init wires the views and, when editing, starts QueryDetailAddress to fill the
 * form. Choosing a place opens a search screen, and onActivityResult keeps its province, city,
 * district and coordinates in fields. Saving builds a JSON body on a worker thread, wraps it with
 * RequestData, posts it and hands the parsed reply to mHandler, which dismisses the progress
 * dialog and then finishes or shows a toast.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class NewAddressActivity extends Activity{
	
	private ImageView backImageView;
	private TextView titleTextView;
	private TextView saveTextView;
	private TextView addressTextView;
	private EditText homenumEdit;
	private TextView chooseTextView;
	
	private SharedPreferences preferences; 
	private String userid;
	/**
	 * longitude, latitude and location come from preferences, but location is overwritten with the
	 * shown address text when saving.
	 */
	private String longitude;
	private String latitude;
	private String location;
	private String account;
	private String id;
	
	/**
	 * These six are set by onActivityResult, and latitude1 and longitude1 also by a detail reply;
	 * in add mode they stay null until a place is picked, and org.json drops a key put with a null
	 * value.
	 */
	private String provice;
	private String city;
	private String district;
	private String longitude1;
	private String latitude1;
	private String address;
	
	/**
	 * A new dialog is made for each request, and the handler dismisses whichever one is current.
	 */
	private ProgressDialog pd;
	/**
	 * Replaced by each worker thread before it posts its message; key "0" marks success.
	 */
	private Map<String, String> map;
	/**
	 * Becomes 1 only when an id is present, which makes a save send UPDATE_ADDRESS instead of
	 * CREATE_ADDRESS.
	 */
	private int mode=0;//0表示新增；1表示更新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newaddress);
		
		// Null or empty means add mode; anything else is the address to edit.
		id=getIntent().getStringExtra("id");
		
		preferences=getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid=preferences.getString("userid", "");
		account=preferences.getString("account", "");
		longitude=preferences.getString("longitude", "");
		latitude=preferences.getString("latitude", "");
		location=preferences.getString("location", "");
		
		init();
	}

	private void init() {
		map=new HashMap<String,String>();
		
		backImageView=(ImageView) findViewById(R.id.newaddress_back);
		titleTextView=(TextView) findViewById(R.id.newaddress_title);
		saveTextView=(TextView) findViewById(R.id.newaddress_save);
		chooseTextView=(TextView) findViewById(R.id.newaddress_chooseaddress);
		addressTextView=(TextView) findViewById(R.id.newaddress_address);
		homenumEdit=(EditText) findViewById(R.id.newaddress_homenumaddress);
		
		// Edit mode shows a dialog and fetches the stored address before the user can change it.
		if(TextUtils.isEmpty(id)){
			//新增地址
			titleTextView.setText("添加地址");
		}else{
			//修改地址
			titleTextView.setText("修改地址");
			pd=new ProgressDialog(NewAddressActivity.this);
			pd.setMessage("正在获取信息…");
			pd.setCancelable(true);
			pd.show();
			QueryDetailAddress();
			mode=1;
		}
		
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		chooseTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 111; onActivityResult also requires result code 111, so a cancelled
				// pick leaves the fields as they were.
				startActivityForResult(new Intent(NewAddressActivity.this, PoiKeywordSearchActivity.class), 111);
			}
		});
		
		saveTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the picked address is required; the house-number text may be empty.
				location=addressTextView.getText().toString();
				address=homenumEdit.getText().toString();
				if(TextUtils.isEmpty(location)){
					Toast.makeText(NewAddressActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
				}else {
					pd=new ProgressDialog(NewAddressActivity.this);
					pd.setMessage("正在提交信息…");
					pd.setCancelable(true);
					pd.show();
					SaveMyAddress();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==111&&resultCode==111){
			provice=data.getStringExtra("provice");
			city=data.getStringExtra("city");
			district=data.getStringExtra("district");
			// Parts are joined with no separator, so "A" + "B" + "C" + "D" shows as "ABCD".
			addressTextView.setText(provice+city+district+data.getStringExtra("address"));
			latitude1=data.getStringExtra("latitude1");
			longitude1=data.getStringExtra("longitude1");
		}
	}
	
	private void SaveMyAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					// The id is sent whenever the extra was present, so the server can tell which
					// record to update.
					if(id!=null)
						jsonObject.put("id", id);
					jsonObject.put("userid", userid);
					jsonObject.put("sex", "");
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude1", longitude1);
					jsonObject.put("latitude1", latitude1);
					if(address==null){
						address="";
					}
					jsonObject.put("address", address);
					jsonObject.put("provice", provice);
					jsonObject.put("phone", account);
					jsonObject.put("city", city);
					jsonObject.put("district", district);
					jsonObject.put("name", "");
					jsonObject.put("location", location);
					
					String InputData=jsonObject.toString();
					String param;
					// The same body is sent for both modes; only the transaction code differs.
					if(mode==0)
						param = RequestData.getBase64ZipXml(MyUtils.getIMET(NewAddressActivity.this), TransCode.CREATE_ADDRESS,
								"1",account,InputData);
					else
						param = RequestData.getBase64ZipXml(MyUtils.getIMET(NewAddressActivity.this), TransCode.UPDATE_ADDRESS,
								"1",account,InputData);
					
					// Runs on the worker thread because the post blocks; an empty reply becomes
					// what 0.
					String result = CustomerHttpClient.sendPost(param);

					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						// MsgUnit parses the reply, and the text of its output data node is the
						// JSON that parseJsonUtils turns into map.
						MsgUnit info = new MsgUnit(result);
						Element element=info.getOutputDataNode();
						String response=element.getText();
						map=parseJsonUtils.Register(response);
						
						msg.what = 1;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure reuses what 0, the same toast as an empty reply.
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	private void QueryDetailAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id", id);
					jsonObject.put("userid", userid);
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					
					String InputData=jsonObject.toString();
					String param;
					param = RequestData.getBase64ZipXml(MyUtils.getIMET(NewAddressActivity.this), TransCode.ADDRESS_DETAIL,
							"1",account,InputData);
					
					String result = CustomerHttpClient.sendPost(param);

					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element=info.getOutputDataNode();
						String response=element.getText();
						// Unlike a save, a detail reply is parsed into the address fields the
						// handler reads.
						map=parseJsonUtils.getMyDetailAddress(response);
						
						msg.what = 2;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. It reads map, which the worker threads replace just before sending the message.
	 * what is 0 for an empty reply or a failed request, 1 for a save reply and 2 for a detail reply.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				Toast.makeText(NewAddressActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.dismiss();
				// On success a new address returns result code 111 to the caller, while an edit
				// finishes without setting a result.
				if (map.containsKey("0")) {
					if(mode==0){
						setResult( 111, new Intent(NewAddressActivity.this, MyAdressActivity.class));
						finish();
					}else {
						finish();
					}
				} else {
					Toast.makeText(NewAddressActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				if (map.containsKey("0")) {
					// The detail reply carries the display address in filed3, latitude in filed2
					// and longitude in field1. Restoring the coordinates lets a save that picks no
					// new place resend them.
					addressTextView.setText(map.get("filed3"));
					homenumEdit.setText(map.get("address"));
					latitude1=map.get("filed2");
					longitude1=map.get("field1");
				} else {
					// On failure the server's message is read from the "-1" key.
					Toast.makeText(NewAddressActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
