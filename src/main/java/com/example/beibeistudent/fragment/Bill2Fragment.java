/*
 * Shows a paged list of orders fetched with the FINISHED_ORDER_LIST transaction code, using its
 * own layout and list view; a tap opens the order's details. Refresh, triggered by pull-down or
 * onResume, sets the offset to 0 and empties the list. Load-more adds pageSize to the offset.
 * getMyBill then sends the request off the main thread, parses the reply into list and posts the
 * append to listItems through mHandler. A 2-second delayed task ends the refresh or load-more
 * state, whatever the request's outcome.
 */
package com.example.beibeistudent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.beibeistudent.OrderDetailActivity;
import com.example.beibeistudent.R;
import com.example.beibeistudent.adapter.BillAdapter;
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

public class Bill2Fragment extends Fragment implements XListView.IXListViewListener {
	
	private SharedPreferences preferences;
	/**
	 * Rows shown by BillAdapter; it is changed in place so the adapter keeps the same list.
	 */
	private List<Map<String, String>> listItems;
	/**
	 * The last page parsed from a reply; an empty page after load-more triggers the "no more
	 * orders" toast.
	 */
	private List<Map<String, String>> list;
	private String longitude;
	private String latitude;
	private String location;
	private String accout;
	private String userid;
	/**
	 * Sent as pageStartRow: the first load sends 0 and two load-mores later it is 40.
	 */
	private int pageStartRow = 0;//startindex
	private int pageSize = 20;//大小
	private XListView xListView;
	private BillAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_bill2, container, false);
		
		list = new ArrayList<Map<String,String>>();
		listItems = new ArrayList<Map<String,String>>();
		
		xListView = (XListView)v.findViewById(R.id.bill_listview2);
		adapter = new BillAdapter(getActivity(), listItems);
		xListView.setAdapter(adapter);
		
		// Values come from the shared "localusers" preferences, with "" for any missing key.
		preferences = getActivity().getSharedPreferences("localusers", Context.MODE_PRIVATE);
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		accout = preferences.getString("account", "");
		userid = preferences.getString("userid", "");
		
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter position minus one selects the entry, so position 3 maps to
				// listItems index 2.
				startActivity(new Intent(getActivity(), OrderDetailActivity.class)
				.putExtra("orderid", listItems.get(arg2-1).get("orderid")));
			}
			
		});
		
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume refreshes, so returning from the detail screen reloads page one.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Clearing before the fetch keeps an earlier page from being shown alongside the new first
		// page.
		pageStartRow = 0;
		if (listItems != null) {
			listItems.clear();
			adapter.notifyDataSetChanged();
		}
		getMyBill();
		// Fixed delay, so the indicators can stop before the reply arrives or long after it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// A load-more from offset 20 requests rows starting at 40.
		pageStartRow += pageSize;
		getMyBill();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checked after the delay; list is the result of whichever fetch finished last.
				if (list.size() == 0 && getActivity() != null) {
					Toast.makeText(getActivity(), "没有更多订单", Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getLastUpdateTime());
	}
	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate=new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by getMyBill when the reply is empty.
			case 0:
				if (getActivity() != null)
					Toast.makeText(getActivity(), "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Network work runs on a new thread each call, so quick repeated refreshes can have requests
	 * in flight at once.
	 */
	private void getMyBill() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("location", location);
					// Same fixed "type" as the open-order list; the two lists differ only in
					// transaction code.
					jsonObject.put("type", "1");
					jsonObject.put("userid", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					// Builds the encoded request body around the JSON input data using the
					// completed-order transaction code.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(getActivity()), TransCode.FINISHED_ORDER_LIST, "1", accout,
							InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply leaves the shown rows unchanged.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						
						// Parsed off the main thread, then handed to the handler's thread for the
						// adapter update.
						list = parseJsonUtils.getAllOrder(response);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listItems.addAll(list);
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (IOException e) {
					// A failed request is only logged; no toast is shown for it.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
