/*
 * Shows a month calendar and, below it, the list of the user's orders for a chosen day. onCreate
 * reads the user and location from the "localusers" preferences, builds the views, sets the
 * request date to today, and fetches. Tapping a calendar day reformats that date and fetches
 * again. The fetch runs on a worker thread that replaces the list field and posts code 1, and the
 * handler then binds a new BillAdapter. Tapping a list row opens OrderDetailActivity with that
 * row's "orderid".
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.BillAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.CalendarView;
import com.example.beibeistudent.view.CalendarView.OnDateItemClickListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表
 */
public class TimetableActivity extends Activity {

	private SharedPreferences preferences;
	private String userid;
	private String account;
	// 经度
	private String longitude;
	// 纬度
	private String latitude;
	// 地点
	private String location;
	private CalendarView calendar;
	private TextView tv_month;
	/**
	 * This is the date string sent with the request. It starts as today in yyyy-MM-dd form and
	 * later comes from MyUtils.ChangeDateToSign.
	 */
	private String Alldate;
	/**
	 * The worker thread replaces this field; the item-click handler indexes the same list the
	 * adapter was built from, so row positions line up.
	 */
	private List<Map<String, String>> list;
	private BillAdapter adapter;
	private ListView listView;
	private TextView recenTextView;

	/**
	 * Code 0 means an empty reply or an IOException, and code 1 means list holds the new orders.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(TimetableActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A new adapter is built each time because the fetch swaps in a new list object
				// rather than filling the old one.
				adapter = new BillAdapter(TimetableActivity.this, list);
				listView.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timetable);
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		initView();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date(System.currentTimeMillis());
		Alldate = sdf.format(currentDate);
		getMyCourse();
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		list = new ArrayList<Map<String, String>>();
		ImageView iv_back = (ImageView) findViewById(R.id.iv_timetable_leftarrow);
		iv_back.setOnClickListener(onClickListener);
		RelativeLayout rl_leftarrow = (RelativeLayout) findViewById(R.id.rl_timetable_leftarrow);
		rl_leftarrow.setOnClickListener(onClickListener);
		RelativeLayout rl_rightarrow = (RelativeLayout) findViewById(R.id.rl_timetable_rightarrow);
		rl_rightarrow.setOnClickListener(onClickListener);
		calendar = (CalendarView) findViewById(R.id.calendar_timetable);
		calendar.setOnItemClickListener(new calendarItemClickListener());
		tv_month = (TextView) findViewById(R.id.tv_timetable_month);
		recenTextView = (TextView) findViewById(R.id.it_timetable_courseing);
		recenTextView.setOnClickListener(onClickListener);
		// getYearAndmonth gives a "year-month" string, which is split on "-" to build the header
		// text.
		String[] month = calendar.getYearAndmonth().split("-");
		tv_month.setText(month[0] + "年" + month[1] + "月");
		listView = (ListView) findViewById(R.id.activity_timetable_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(new Intent(TimetableActivity.this, OrderDetailActivity.class).putExtra("orderid", list.get(arg2).get("orderid")));
			}
		});
	}

	/**
	 * One listener serves the back arrow, the recent-courses entry and both month arrows, told
	 * apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_timetable_leftarrow:// 返回
				finish();
				break;
			case R.id.it_timetable_courseing:// 最近课程
				startActivity(new Intent(TimetableActivity.this, RecentlyCourseActivity.class));
				break;
			case R.id.rl_timetable_leftarrow:// 左箭头月份前移
				// Moving the month only redraws the calendar and header; the order list is
				// unchanged until a day is tapped.
				calendar.clickLeftMonth();
				String[] month = calendar.getYearAndmonth().split("-");
				tv_month.setText(month[0] + "年" + month[1] + "月");
				break;
			case R.id.rl_timetable_rightarrow:// 右箭头月份后移
				calendar.clickRightMonth();
				String[] month1 = calendar.getYearAndmonth().split("-");
				tv_month.setText(month1[0] + "年" + month1[1] + "月");
				break;
			default:
				break;
			}
		}
	};

	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives indexes 0 to
		// 6. For example, Wednesday gives 4 - 1 = 3, which is "周三".
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

	// 连接服务器得到课程数据
	private void getMyCourse() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("date", Alldate);
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String strXml;
				try {
					// The request is packed with the device id, the FIND_ORDER_BY_DATE code, the
					// account and the JSON, the same pattern the other screens use.
					strXml = RequestData.getBase64ZipXml(MyUtils.getIMET(TimetableActivity.this), TransCode.FIND_ORDER_BY_DATE, "1", account, InputData);
					// 提交请求给服务器,获得返回结果
					String result;
					result = CustomerHttpClient.sendPost(strXml);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						// 获得加密的字符串
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						// 获得解析后的字符串
						String response = element.getText();
						// The list is assigned before the message is posted, so the handler sees
						// the new orders.
						list = parseJsonUtils.getAllOrder(response);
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

	// 点击日历日期后按该日期重新获取课程
	class calendarItemClickListener implements OnDateItemClickListener {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void OnItemClick(Date date) {
			// The tapped day is formatted as yyyy-MM-dd and passed through
			// MyUtils.ChangeDateToSign before becoming the request date. Each tap starts a new
			// fetch, and the reply that arrives last is the one shown.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Alldate = MyUtils.ChangeDateToSign(df.format(date));
			getMyCourse();
		}
	}
}
