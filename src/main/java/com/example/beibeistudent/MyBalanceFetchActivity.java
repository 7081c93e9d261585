/*
 * Shows the logged-in user's charge history as a paged pull-to-refresh list. User id, account and
 * location come from the "localusers" preferences; GetMyChargeHistory sends them with the current
 * row offset on a worker thread and hands the parsed page to mHandler, which appends it to list on
 * the main thread and refreshes the adapter. onRefresh restarts at offset 0 with an empty list,
 * onLoadMore moves the offset forward by pageSize, and both wait 2 s before fetching.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.MyBalanceFetchAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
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

public class MyBalanceFetchActivity extends Activity implements
		XListView.IXListViewListener {
	private SharedPreferences preferences;
	private String userid, accout, latitude, longitude, location;
	private XListView listView;
	/**
	 * All rows shown so far; the adapter is built over this same list, so it is changed only on
	 * the main thread and followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> listmap;
	private MyBalanceFetchAdapter adapter;
	private ImageView back;
	/**
	 * Row offset of the next page: 0 after a refresh, then 10, 20 and so on with each load more.
	 */
	private int pageStartRow = 0;
	private int pageSize = 10;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mychargehistory);
		// 显示进度对话框
		pd = new ProgressDialog(MyBalanceFetchActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);// 设置进度条是否可以按退回键取消
		pd.show();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		// init must come before onRefresh, whose delayed runnable clears list and sets the adapter
		// on listView.
		init();
		onRefresh();
		// 添加刷新和加载更多的回调接口
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}

	private void init() {
		list = new ArrayList<Map<String, Object>>();
		listmap = new ArrayList<Map<String, Object>>();
		back = (ImageView) findViewById(R.id.mychargehistory_back);
		listView = (XListView) findViewById(R.id.mychargehistory_listview);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void GetMyChargeHistory() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				// {"longitude":"经度","latitude":"纬度","location":"地址","pageStartRow":"起始
				// 行","pageSize":"行数","userid":"用户id" }
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					// Numbers are sent as strings, e.g. "0" and "10" for the first page; a null
					// preference value leaves its key out, since JSONObject.put with null removes
					// it.
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(MyBalanceFetchActivity.this),
							"10074", "1", accout, InputData);
					String result = CustomerHttpClient.sendPost(param);
					// Null or empty replies are treated like an IOException: message 2 dismisses
					// the dialog and shows the server error toast.
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// The page goes in the message, not through a list the handler may be reading.
						Message msg = new Message();
						msg.what = 3;
						msg.obj = parseJsonUtils.getMyChargeHistory(response);
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				pd.dismiss();
				Toast.makeText(MyBalanceFetchActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				pd.dismiss();
				listmap = (List<Map<String, Object>>) msg.obj;
				if (listmap != null) {
					// An empty page shows the no-more-records toast and leaves list as it is; a
					// null page changes nothing.
					if (listmap.size() == 0) {
						adapter.notifyDataSetChanged();
						Toast.makeText(MyBalanceFetchActivity.this, "没有更多的记录",
								Toast.LENGTH_SHORT).show();
					}
					// New rows go after the existing ones, so with full pages a refresh and two
					// load-mores leave rows 0 to 29 in list.
					for (int i = 0; i < listmap.size(); i++) {
						list.add(listmap.get(i));
					}
					if (listmap.size() > 0) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageStartRow = 0;
				list.clear();
				GetMyChargeHistory();
				// The adapter exists before any reply can use it: the handler runs on this same
				// main thread, so message 3 is handled only after this runnable returns.
				adapter = new MyBalanceFetchAdapter(MyBalanceFetchActivity.this,list);
				listView.setAdapter(adapter);
				// Stops the header and footer animations right away, not when the reply arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances before fetching, e.g. 0 to 10, so the worker thread reads the new
				// offset when it builds the request.
				pageStartRow += pageSize;
				GetMyChargeHistory();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);

	}
}
