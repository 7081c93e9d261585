/*
 * Shows the signed-in user's current course orders in a list. onCreate reads the user id, account
 * and saved position from the localusers preferences. getMyCourseing then posts an order query
 * with status 1 on a worker thread. The parsed rows are stored in list, and a message to mHandler,
 * which runs on the main thread, builds the adapter from them.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.CourseingAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 最近的课程
 */
public class RecentlyCourseActivity extends Activity {

	private SharedPreferences preferences;
	private ListView listView;
	private String userid;
	private String account;
	private String latitude;
	private String longitude;
	private String location;
	private List<Map<String, String>> list;
	/**
	 * Paging window sent to the server: with start row 0 and size 20 the request asks for the
	 * first 20 orders; nothing here changes these values.
	 */
	private int pageStartRow = 0;
	private int pageSize = 20;
	private ImageView backImageView;
	private CourseingAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recentlycourse);
		list = new ArrayList<Map<String,String>>();
		// These values come from the localusers preferences written at registration; a missing key
		// yields an empty string, which is sent as is.
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		location = preferences.getString("location", "");
		backImageView = (ImageView) findViewById(R.id.recentlycourse_back);
		listView = (ListView) findViewById(R.id.recentlycourse_listview);
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecentlyCourseActivity.this.finish();
			}
		});
		getMyCourseing();
	}

	/**
	 * Network work runs off the main thread, and results reach the UI only through mHandler,
	 * because views may not be touched from this worker thread.
	 */
	private void getMyCourseing(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					// Numbers are sent as strings, so 0 becomes "0" and 20 becomes "20".
					jsonObject.put("pageStartRow", pageStartRow+"");
					jsonObject.put("pageSize", pageSize+"");
					jsonObject.put("status", "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String xmlString = null;
				try {
					// RequestData wraps the JSON text in an envelope with the device id,
					// transaction code, account and payload; the reply's output data node holds
					// the JSON text parsed below.
					xmlString = RequestData.getBase64ZipXml(MyUtils.getIMET(RecentlyCourseActivity.this), TransCode.ORDER_LIST_BY_STATUS, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(xmlString); 
					Message msg = new Message();
					// An empty or null reply is reported to the handler as what 0.
					if(TextUtils.isEmpty(result)){
						msg.what = 0;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// list is replaced before the message is sent, so the handler sees the new
						// rows when it runs.
						list = parseJsonUtils.getAllOrder(response);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Runs on the thread that created it, the main thread here, so it may update the list view and
	 * show toasts.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取数据失败
				Toast.makeText(RecentlyCourseActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// A fresh adapter is built around the current list each time, rather than updating
				// an earlier one.
				adapter=new CourseingAdapter(RecentlyCourseActivity.this, list);
				listView.setAdapter(adapter);
				break;
			}
		};
	};
}
