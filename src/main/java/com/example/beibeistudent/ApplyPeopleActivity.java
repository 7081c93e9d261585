/*
 * Shows a paged, pull-to-refresh list of people who applied to one order, whose id arrives as the
 * "orderid" intent extra. Each page is fetched on a worker thread: a request JSON is built from
 * location and user fields read from the "localusers" preferences, wrapped by RequestData, posted,
 * and the reply's output node is parsed into list. The worker then posts to mHandler, which
 * appends list to listItems on the main thread and notifies the adapter. onRefresh restarts at row
 * 0 and onLoadMore advances by pageSize; both stop the list's spinners after a fixed two-second
 * delay, not when the reply arrives.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.ApplyPeopleAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPeopleActivity extends Activity implements XListView.IXListViewListener {
	private ImageView backImageView;

	/**
	 * Holds only the last page parsed by the worker thread; each successful reply replaces it
	 * rather than adding to it.
	 */
	private List<Map<String, String>> list;

	/**
	 * Backing list of the adapter; it is changed only on the main thread, in onRefresh and in
	 * mHandler.
	 */
	private List<Map<String, String>> listItems;
	private ApplyPeopleAdapter adapter;
	private XListView listView;
	private SharedPreferences preferences;
	private String userid,account,latitude,longitude,location,url;
	private ProgressDialog pd;
	/**
	 * Offset of the first row to request; with pageSize 10, pages start at 0, 10, 20 and so on.
	 */
	private int pageStartRow = 0;
	private int pageSize = 10;
	private String orderid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applypeople);
		orderid = getIntent().getStringExtra("orderid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		account = preferences.getString("account", null);
		url = preferences.getString("url", null);
		init();
		// The first load is started directly here, before the pull listener is attached.
		onRefresh();
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);

	}

	private void init() {
		list = new ArrayList<Map<String, String>>();
		listItems = new ArrayList<Map<String, String>>();
		backImageView = (ImageView) findViewById(R.id.apply_people_back);
		listView = (XListView) findViewById(R.id.applypeople_listview);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ApplyPeopleAdapter(this, listItems,url);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is reduced by one before indexing listItems, so the first
				// data row is taken to be at position 1; the applicant's serviceId is sent as
				// teacherid, along with flag 1 and the orderId.
				startActivityForResult(new Intent(ApplyPeopleActivity.this,TeacherDetailActivity.class).putExtra("teacherid", listItems.get(arg2-1).get("serviceId")).putExtra("flag", 1).putExtra("orderid", listItems.get(arg2-1).get("orderId")),111);
			}
		});
	}

	/**
	 * 申请
	 */

	private void GetApplyPeopleData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 输入数据
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("pageStartRow", pageStartRow);
					jsonObject.put("pageSize", pageSize);
					jsonObject.put("userid", userid);
					jsonObject.put("orderid", orderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(ApplyPeopleActivity.this),
							TransCode.APPLY_LIST_ORDER, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply and an IOException both end in message 0, the server-busy
					// toast; only a parsed reply sends 1.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// Assigned here on the worker thread and read later on the main thread, in
						// mHandler and in onLoadMore.
						list = parseJsonUtils.getAllApplyTeacher(response);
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

	@Override
	public void onRefresh() {
		pageStartRow = 0;
		// Clearing and notifying before the fetch drops the old pages, so a refresh shows only the
		// new first page.
		if (listItems != null) {
			listItems.clear();
			adapter.notifyDataSetChanged();
		}
		GetApplyPeopleData();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		pageStartRow = pageStartRow + pageSize;
		GetApplyPeopleData();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked two seconds after the request started, so it sees whatever page list
				// holds at that moment; an empty page gives the no-more-applicants toast.
				if (list.size()==0) {
					Toast.makeText(ApplyPeopleActivity.this, "没有更多的申请人", Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The label shows the time onLoad runs, not the time the data arrived.
		listView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date(
				System.currentTimeMillis());
		return sdf.format(currentDate);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ApplyPeopleActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				listItems.addAll(list);// 在主线程加入，列表布局时不会看到未通知的数据
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when the detail screen answers 111 to request 111 does this screen close with
		// result 111, passing the outcome up to the order screen.
		if(requestCode == 111 && resultCode == 111) {
			setResult(111,new Intent(ApplyPeopleActivity.this,OrderDetailActivity.class));
			finish();
		}
	}
}
