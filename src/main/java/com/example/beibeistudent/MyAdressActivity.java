/*
 * Lists the user's saved addresses. Depending on how the screen was opened, a tap either offers
 * deletion or hands the chosen address back to the caller. onResume shows a progress dialog and
 * starts GetMyAddress on a worker thread. That fetch replaces listItem and signals mHandler, which
 * rebinds the list and dismisses the dialog. Delete posts the removal and reports through mHandler
 * case 2, which refetches on success. The handler, the fetch thread and the click listeners share
 * listItem, map and pd.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.AddressAdapter;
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

public class MyAdressActivity extends Activity {
	
	private ListView listView;
	private LinearLayout addAddressLayout;
	private AddressAdapter adapter;
	private SharedPreferences preferences;
	private List<Map<String, String>> listItem;
	//记录从哪个界面进入我的地址：0直接进入，1个人定制，2指定匹配
	private int flag;
	private String userid;
	/**
	 * Filled by Delete from the server reply; handler case 2 reads its "0" or "-1" entry as the
	 * message to show.
	 */
	private Map<String, String> map;
	private ImageView backImageView;
	private AlertDialog dialog;//dialog
	 private ProgressDialog pd;
	private String account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.myadress);
		
		// Defaults to 0, the delete-on-tap mode, when the caller sends no "flag" extra.
		flag=getIntent().getIntExtra("flag", 0);
		
		preferences=getSharedPreferences("localusers", MODE_PRIVATE);
		// Missing values default to empty strings and are sent as they are.
		userid=preferences.getString("userid", "");
		account=preferences.getString("account", "");
		
		init();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		 // A new progress dialog is created on every resume and is dismissed only by handler cases
		 // 10 and 1, or by the delete dialog's cancel button. A fetch that fails sends case 1.
		 pd = new ProgressDialog(this);
	       pd.setMessage("正在加载，请稍等…");
	       pd.setCancelable(true);
	       pd.show();
		GetMyAddress();
	}
	
	private void init()
	{
		map=new HashMap<String, String>();
		listItem=new ArrayList<Map<String,String>>();
		backImageView=(ImageView)findViewById(R.id.myaddress_back);
		listView=(ListView)findViewById(R.id.myaddress_listview);
		addAddressLayout=(LinearLayout)findViewById(R.id.myaddress_add_address);
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addAddressLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returning from NewAddressActivity passes through onResume, which fetches the
				// list again and so shows the new address.
				startActivityForResult(new Intent(MyAdressActivity.this, NewAddressActivity.class), 111);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions index listItem directly, since this plain ListView adds no header row.
				// In modes 1 and 2 the address fields go back with result code 111 and the screen
				// closes.
				switch (flag) {
				case 0:
					DeleteDialog(listItem.get(arg2).get("id"));
					break;
				case 1:
					// setResult delivers the Intent to whichever activity started this one; the
					// class named in it does not route the result.
					setResult(111, new Intent(MyAdressActivity.this, MatchActivity.class)
					.putExtra("filed3", listItem.get(arg2).get("filed3"))
					.putExtra("address", listItem.get(arg2).get("address"))
					.putExtra("provice", listItem.get(arg2).get("provice"))
					.putExtra("city", listItem.get(arg2).get("city"))
					.putExtra("district", listItem.get(arg2).get("district"))
					.putExtra("field1", listItem.get(arg2).get("field1"))
					.putExtra("field2",listItem.get(arg2).get("filed2")));
					finish();
					break;
				case 2:
					setResult(111, new Intent(MyAdressActivity.this, SpecifiedMatchActivity.class)
					.putExtra("filed3", listItem.get(arg2).get("filed3"))
					.putExtra("address", listItem.get(arg2).get("address"))
					.putExtra("provice", listItem.get(arg2).get("provice"))
					.putExtra("city", listItem.get(arg2).get("city"))
					.putExtra("district", listItem.get(arg2).get("district"))
					.putExtra("field1", listItem.get(arg2).get("field1"))
					.putExtra("field2",listItem.get(arg2).get("filed2")));
					finish();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread. Case 10 binds the fetched list, case 1 reports a failed request,
	 * and case 2 reports a delete.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// A new adapter is built each time because GetMyAddress replaces the listItem
				// reference, which an earlier adapter would still hold.
				adapter=new AddressAdapter(MyAdressActivity.this, listItem);
				listView.setAdapter(adapter);
				pd.dismiss();
				break;
				
			case 1:
				pd.dismiss();
				Toast.makeText(MyAdressActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
                // The "0" key marks success: the list is fetched again and the server text is
                // shown. Otherwise the "-1" text is shown.
                if (map.containsKey("0")) {
                	
                    GetMyAddress();
                    Toast.makeText(MyAdressActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyAdressActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
                 
                }
                break;
				
			}
		};
	};
	
	
	/**
	 * Requests the address list for userid with TransCode.ADDRESS_LIST. An empty reply or an
	 * IOException sends case 1, which closes the progress dialog; a JSONException is only printed.
	 */
	private void GetMyAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					String InputData = jsonObject.toString();
					String s = RequestData.getBase64ZipXml(MyUtils.getIMET(MyAdressActivity.this), TransCode.ADDRESS_LIST,
							"1", account, InputData);
					String result = CustomerHttpClient.sendPost(s);
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// The parsed list replaces listItem on this worker thread; the UI sees it
						// only once case 10 rebuilds the adapter.
						listItem=parseJsonUtils.getMyAddress(response);
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();

	}
	
	/**
	 * Same custom confirmation layout as the message screen, set after show() so it replaces the
	 * dialog's own content. Confirming passes the address id to Delete.
	 */
	public void DeleteDialog(final String id) {
		

		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog);

		TextView dialog_title = (TextView) window
				.findViewById(R.id.dialog_title);
		dialog_title.setText("确认删除该地址?");

		TextView dialog_content = (TextView) window
				.findViewById(R.id.dialog_content);
		dialog_content.setVisibility(View.GONE);

		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");

		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
					Delete(id);					
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancelling also dismisses the progress dialog created by the last onResume.
				pd.dismiss();
				dialog.cancel();

			}
		});

		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Posts TransCode.DELETE_ADDRESS with the address id. A reply is parsed into map for handler
	 * case 2, and an empty reply sends case 1. Exceptions are only printed, so no message reaches
	 * the user in that case.
	 */
	private void Delete(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id",id);
					String InputData = jsonObject.toString();
					String s = RequestData.getBase64ZipXml(MyUtils.getIMET(MyAdressActivity.this), TransCode.DELETE_ADDRESS,
							"1", account, InputData);
					String result = CustomerHttpClient.sendPost(s);
					if(TextUtils.isEmpty(result)){
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map=parseJsonUtils.Register(response);
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		}).start();

	}
}
