/*
 * Runs the student home screen: a rotating banner of news pictures, a paged pull-to-refresh list
 * of teachers, a badge with the unread-message count, and buttons for the drawer, messages,
 * matching, phone lookup and sharing. Each server call runs on its own thread and builds a JSON
 * input, wraps it with RequestData.getBase64ZipXml under a transaction code, posts it with
 * CustomerHttpClient, takes the output node text through MsgUnit and parses it with
 * parseJsonUtils. The result is stored in a field before a numbered message goes to mHandler,
 * which updates the views on the main thread. Teacher pages are the exception and are appended
 * through runOnUiThread. The paging pair pageStartRow/pageSize is shared by refresh, load-more and
 * the message-count request.
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.DefaultImgPagerAdapter;
import com.example.beibeistudent.adapter.TeacherInfoAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.data.Data;
import com.example.beibeistudent.update.UpdateManager;
import com.example.beibeistudent.util.CloseActivityClass;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.XListView;
import com.example.beibeistudent.view.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the XListView listener, so pull-down calls onRefresh and pull-up calls onLoadMore.
 */
@SuppressLint("RtlHardcoded")
public class MainActivity extends Activity implements IXListViewListener{

	/**
	 * The dot group holds one dot per banner page in the same order, because onPageSelected finds
	 * a page's dot with getChildAt(position).
	 */
	private ViewPager mainactivity_lviewPager;
	private ViewGroup mainactivity_pointgroup;

	private FrameLayout message_framelayout;
	private TextView message_account;

	/**
	 * Written by the head-picture thread in onResume and read by handler case 0, which swaps in a
	 * default drawable when it is null.
	 */
	private Bitmap bm;
	/**
	 * Base path read from preferences, prefixed to the head picture path and to every banner
	 * picture path.
	 */
	private String url; // 接口路径
	private String latitude; // 维度
	private String longitude; // 经度
	private String location; // 地址
	/**
	 * Both are read from the "localusers" preferences with a null default and are sent with the
	 * requests.
	 */
	private String account;
	private String userid;
	private String headString;// 头像路径
	private String teacherTel;

	private SharedPreferences preferences;
	private ArrayList<Map<String, String>> list; // listview数据源
	/**
	 * Read by TimeThread before each advance and switched by the pager's scroll state.
	 */
	private boolean isAutoPlay = true;// 图片轮播，轮播状态
	/**
	 * Makes onStart start TimeThread once only, although onStart runs each time the screen becomes
	 * visible again.
	 */
	private boolean isInitTopADImages = false;
	private List<ImageView> limgList;
	/**
	 * Index of the banner page shown, shared by handler case 3, which advances it, and by
	 * onPageSelected, which sets it to the page the user landed on.
	 */
	private int lcurrentItem;
	private List<Map<String, String>> newslist;
	/**
	 * Each map is filled on a worker thread before the matching message is sent: map for phone
	 * lookup (4), msgMap for message count (8), payMap for order status (6).
	 */
	private Map<String, String> map, msgMap, payMap;
	private TeacherInfoAdapter adapter;

	private TextView newstitle;
	private UpdateManager um;
	/**
	 * Shared by every dialog this screen opens; each builder overwrites it, and the button
	 * listeners dismiss whatever it points to at click time.
	 */
	private AlertDialog dialog;
	private ImageView headImageView;

	/**
	 * Row offset of the next teacher page; load-more raises it by pageSize and a failed fetch
	 * lowers it again.
	 */
	private int pageStartRow; // 从第几个老师开始加载
	private int pageSize; // 查询老师的数量

	private XListView xListView;
	/**
	 * Public and static so that code outside this activity can reach the drawer.
	 */
	public static DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity in a shared list so it can be closed together with the others.
		CloseActivityClass.activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		um = new UpdateManager(this);

		// The update check runs off the main thread so a network wait does not block onCreate.
		new Thread() {
			@Override
			public void run() {
				um.MaincheckUpdate();
			}
		}.start();

		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		url = preferences.getString("url", "");

		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);

		// Paging starts at row 0 with 10 teachers per page.
		pageStartRow = 0;
		pageSize = 10;

		// initView must run first, since onRefresh uses the list, adapter and xListView it
		// creates.
		initView();
		onRefresh();
		getTopImage();

		// Stores the screen size in pixels in static fields of Data for use elsewhere.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		Data.SCREENHEIGHT = metric.heightPixels; // 屏幕高度（像素）
		Data.SCREENWIDTH = metric.widthPixels; // 屏幕宽度（像素）

		xListView.setXListViewListener(this);
		// Enables pull-up paging, which calls onLoadMore.
		xListView.setPullLoadEnable(true);

	}

	@Override
	public void onStart() {
		super.onStart();
		if (!isInitTopADImages) {
			TimeThread timeThread = new TimeThread();// 开启定时线程
			timeThread.start();
			isInitTopADImages = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Order status and message count are fetched again on every resume, so returning from
		// payment or messages refreshes them.
		GetOrderPayStatus();
		GetAllMessage();

		headString = preferences.getString("headPicture", "");
		// The head picture is only fetched when a path is stored; otherwise the view keeps
		// whatever image it already has.
		if (!TextUtils.isEmpty(headString)) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					bm = MyUtils.getInternetPicture(url + headString);
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);

				}
			}).start();
		}

	}

	public void initView() {

		list = new ArrayList<Map<String, String>>();
		newslist = new ArrayList<Map<String, String>>();
		mainactivity_pointgroup = (ViewGroup) findViewById(R.id.viewGroup);
		mainactivity_lviewPager = (ViewPager) findViewById(R.id.viewPager);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		headImageView = (ImageView) findViewById(R.id.rl_main_headimg);

		newstitle = (TextView) findViewById(R.id.newstitle);

		message_framelayout = (FrameLayout) findViewById(R.id.message_framelayout);
		message_account = (TextView) findViewById(R.id.message_account);

		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_main_head);
		rl_head.setOnClickListener(onClickListener);

		RelativeLayout rl_msg = (RelativeLayout) findViewById(R.id.rl_main_msg);
		rl_msg.setOnClickListener(onClickListener);

		LinearLayout rl_match = (LinearLayout) findViewById(R.id.rl_main_match);
		rl_match.setOnClickListener(onClickListener);

		LinearLayout rl_phone = (LinearLayout) findViewById(R.id.rl_main_phone);
		rl_phone.setOnClickListener(onClickListener);

		LinearLayout rl_share = (LinearLayout) findViewById(R.id.rl_main_share);
		rl_share.setOnClickListener(onClickListener);

		initList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A tip dialog appears only when a teacher-detail screen started with request code 122
		// (phone lookup) or 123 (list tap) returns the same code as its result.
		if (requestCode == 122 && resultCode == 122) {
			ShowTips();
		} else if (requestCode == 123 && resultCode == 123) {
			ShowTips();
		}
	}

	// 列表项初始化
	private void initList() {
		xListView = (XListView) findViewById(R.id.lv_main);
		adapter = new TeacherInfoAdapter(MainActivity.this, list, url, xListView);
		xListView.setAdapter(adapter);

		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is lowered by one before indexing list, so a tap at position 1 opens
				// list entry 0.
				startActivityForResult(
						new Intent(MainActivity.this, TeacherDetailActivity.class).putExtra(
								"teacherid", list.get(position - 1).get("userid")).putExtra("flag", 0),
						123);
			}
		});

	}

	/**
	 * Builds one full-width image page and one dot for each entry of newslist, then wires the
	 * pager so dots, caption and tap follow the selected page.
	 */
	private void initViewPager() {
		limgList = new ArrayList<ImageView>();
		// 初始化小圆点

		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < newslist.size(); i++) {
			// Each banner picture address is the base url followed by the entry's listPictureUrl.
			urls.add(url + newslist.get(i).get("listPictureUrl"));
		}
		int i = 0;
		for (int max = urls.size(); i < max; i++) {

			ImageView imageView = new ImageView(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imageView.setScaleType(ScaleType.FIT_XY);
			// Banner images are stretched with FIT_XY into a height of 300 pixels.
			params.height = 300;
			imageView.setLayoutParams(params);

			limgList.add(imageView);

			ImageLoader.getInstance().displayImage(urls.get(i), imageView);

			// 记录小点
			ImageView imgPoint = new ImageView(this);
			LayoutParams params1 = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Dots are 10 by 10 pixels with 15 pixels between them.
			params1.rightMargin = 15;
			params1.height = 10;
			params1.width = 10;
			imgPoint.setLayoutParams(params1);

			// 默认选中第一张
			if (i == 0) {
				imgPoint.setImageResource(R.drawable.red_point);
			} else {
				imgPoint.setImageResource(R.drawable.point_gray);
			}
			// 添加导航小红点
			mainactivity_pointgroup.addView(imgPoint);
		}

		DefaultImgPagerAdapter adapter = new DefaultImgPagerAdapter(limgList);
		mainactivity_lviewPager.setAdapter(adapter);

		MyOnPageChangeListener listener = new MyOnPageChangeListener();
		mainactivity_lviewPager.setOnPageChangeListener(listener);
		// The first banner gets its caption and its tap at once, as a page turn gives them.
		listener.onPageSelected(0);

		// Restarts the auto-play counter at the first page, matching the dot just made red.
		lcurrentItem = 0;

	}

	private class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Auto-play pauses only while the user drags.
		 */
		public void onPageScrollStateChanged(int arg0) { // 状态
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE://
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
				isAutoPlay = true;
				break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Ends with the dot at position red and all others gray, records the page in lcurrentItem
		 * and shows that entry's title.
		 */
		public void onPageSelected(final int position) {

			int i = 0;
			for (int max = limgList.size(); i < max; i++) {
				if (i == position) {
					((ImageView) mainactivity_pointgroup.getChildAt(position)).setImageResource(R.drawable.red_point);
					break;
				}
			}
			i = 0;
			for (int max = limgList.size(); i < max; i++) {
				ImageView imgPoint = (ImageView) mainactivity_pointgroup
						.getChildAt(i);
				if (i != position) {
					imgPoint.setImageResource(R.drawable.point_gray);
				}
			}

			lcurrentItem = position;
			newstitle.setText(newslist.get(position).get("title"));
			// The listener reads lcurrentItem at tap time, so it opens the page on screen even if
			// auto-play has moved on since it was set.
			limgList.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, FunctionActivity.class).putExtra("pictureUrl", newslist.get(lcurrentItem).get("pictureUrl")).
							putExtra("title", newslist.get(lcurrentItem).get("title")).
							putExtra("flag", 8));

				}
			});

		}
	}

	/**
	 * 定时线程
	 * 
	 * 
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					// Every 5 seconds it posts message 3, but only while auto-play is on; the loop
					// ends once the screen is destroyed, so it does not outlive this activity.
					Thread.sleep(5000);
					if (isAutoPlay) {
						// 发Message给handler改变ViewPage当前条目
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!isDestroyed());
		}
	}

	/**
	 * Created on the main thread, so every case here may touch views; worker threads only send
	 * message codes.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is sent by every request when the server response is empty, and by the
				// teacher list when its request fails.
				Toast.makeText(MainActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 控制lviewPager滚动
				lcurrentItem++;
				if (limgList != null) {
					if (lcurrentItem == limgList.size()) {
						lcurrentItem = 0;
					}
					mainactivity_lviewPager.setCurrentItem(lcurrentItem, false);
				}

				break;

			// Falls back to the bundled head picture when the download left bm null, then crops it
			// round.
			case 0:
				Bitmap userHeadIcon;
				if (bm == null) {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.headpicture);
				}
				userHeadIcon = MyUtils.toRoundBitmap(MainActivity.this, bm);
				headImageView.setBackgroundDrawable(new BitmapDrawable(userHeadIcon));
				break;
			case 5:
				// The banner is built only when the parsed list is non-empty and its first entry
				// carries the key "0".
				if (newslist != null && newslist.size() > 0) {
					if (newslist.get(0).containsKey("0")) {
						initViewPager();
					}
				}

				break;
			case 4:
				// A "userid" key opens that teacher with flag 3 and request 122; a "-1" key shows
				// its text as the error; any other result means no teacher has that number.
				if (map.containsKey("userid")) {
					startActivityForResult(new Intent(MainActivity.this, TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("userid"))
							.putExtra("flag", 3), 122);

				} else if (map.containsKey("-1")) {
					Toast.makeText(MainActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity.this, "对不起，没有该与号码匹配的老师", Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				// Order data is used only when the key "0" is present; an orderStatus of "1" opens
				// the unpaid-order dialog.
				if (payMap.containsKey("0")) {
					if ("1".equals(payMap.get("orderStatus"))) {
						OrderPay();
					}
				} else {
					Toast.makeText(MainActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				// With a "0" key, its value is the count: "0" hides the badge, any other value is
				// shown in it. Without that key the "-1" text is shown.
				if (msgMap.containsKey("0")) {
					if (!"0".equals(msgMap.get("0"))) {
						message_framelayout.setVisibility(View.VISIBLE);
						message_account.setText(msgMap.get("0"));
					} else {
						message_framelayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MainActivity.this, msgMap.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;

				
			default:
				break;
			}
		}
	};

	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_main_head:
				mDrawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.rl_main_msg:
				startActivity(new Intent(MainActivity.this, MessageActivity.class));
				break;
			case R.id.rl_main_match:
				Intent intent = new Intent(MainActivity.this, MatchActivity.class);
				// onActivityResult reacts only to codes 122 and 123, so this request's result
				// brings no tip.
				startActivityForResult(intent, 121);
				break;
			case R.id.rl_main_phone:
				QueryByTelDialog();
				break;
			case R.id.rl_main_share:
				startActivity(new Intent(MainActivity.this, ShareGiftActivity.class));
				break;

			default:
				break;
			}
		}
	};

	// 获取顶部轮播图片
	private void getTopImage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The banner request always asks for the first 10 news items, whatever the teacher
				// paging state is.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("pageSize", "10");
					jsonObject.put("pageStartRow", "0");
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String param = null;
				try {
					// Wraps device id, transaction code, "1", account and the JSON input into the
					// request body that sendPost expects.
					param = RequestData.getBase64ZipXml(MyUtils.getIMET(MainActivity.this), TransCode.NEWS_LIST, "1", account,
							InputData);

					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// newslist is replaced before message 5 is sent, so case 5 reads the new
						// list.
						newslist = parseJsonUtils.getTopNews(response);
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Fetches one page of teachers from pageStartRow with transaction code 10068 and appends it to
	 * the list.
	 */
	private void getAllTeacherInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String param = null;
				try {
					param = RequestData.getBase64ZipXml(MyUtils.getIMET(MainActivity.this), "10068", "1", account,
							InputData);

					String result = CustomerHttpClient.sendPost(param);

					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						// The page that failed is asked for again at the next load-more.
						pageStartRow = Math.max(0, pageStartRow - pageSize);
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();

						// Each fetch hands its own page to the UI thread.
						final List<Map<String, String>> page = parseJsonUtils.getAllTeacher(response);

						// list is only changed on the main thread, since the adapter reads it
						// there.
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								list.addAll(page);
								adapter.notifyDataSetChanged();
								// A later page that comes back empty means there are no more teachers.
								if (pageStartRow > 0 && page.size() == 0) {
									Toast.makeText(MainActivity.this, "没有更多的教师", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure rolls the offset back exactly as an empty response does,
					// for example from 20 to 10, and shows the same toast.
					pageStartRow = Math.max(0, pageStartRow - pageSize);
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// The refresh runs 2 seconds later on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (list != null) {
					// Clearing and notifying first makes the old rows disappear before the new
					// page arrives.
					list.clear();
					adapter.notifyDataSetChanged();
				}

				pageStartRow = 0;
				getAllTeacherInfo();
				// The new adapter wraps the same list object, so the page the fetch appends later
				// still reaches it.
				adapter = new TeacherInfoAdapter(MainActivity.this, list, url, xListView);
				xListView.setAdapter(adapter);

				// Stops the pull indicators right away, while the fetch may still be running.
				MainActivity.this.onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each pull-up moves the offset one page on: 0 to 10, then 20, and so on.
				pageStartRow = pageStartRow + pageSize;
				getAllTeacherInfo();

				MainActivity.this.onLoad();
			}
		}, 2000);
	}

	/**
	 * Closes both pull indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		// Builds a new formatter on each call for the refresh time label.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}

	// 根据手机号查找老师
	private void QueryByTelDialog() {
		// Reuses a reason-dialog layout and retitles it for lookup by phone number.
		dialog = new AlertDialog.Builder(MainActivity.this).create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.reasondialog);
		final EditText editText = (EditText) window
				.findViewById(R.id.reason_edittext);
		TextView tv_confirm = (TextView) window
				.findViewById(R.id.reason_dialog_ensure);
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.reason_dialog_cancel);

		TextView title = (TextView) window.findViewById(R.id.reason_title);
		title.setText("手机号查找");
		tv_confirm.setText("查找");
		tv_cancel.setText("取消");

		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				teacherTel = editText.getText().toString();

				// Empty input only shows a hint; any non-empty text is sent without a format
				// check.
				if ("".equals(teacherTel)) {
					Toast.makeText(MainActivity.this, "请填写手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					getTelOfTeacher();
				}
				// The dialog closes on confirm in both cases, so the user has to reopen it after
				// an empty entry.
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Clearing this flag lets the soft keyboard work with the dialog's text field.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	private void getTelOfTeacher() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				try {
					// teacherTel is set by the confirm click before this thread starts.
					jsonObject.put("phone", teacherTel);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String param = null;
				try {
					param = RequestData.getBase64ZipXml(MyUtils.getIMET(MainActivity.this), TransCode.FIND_TEACHER_PHONE, "1", account,
							InputData);

					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();

						// map is set before message 4, which decides between opening the teacher
						// and showing an error.
						map = parseJsonUtils.getTeacherDetail(response);
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void ShowTips() {
		// Plain one-button tip; it closes on the button or on a touch outside.
		dialog = new AlertDialog.Builder(MainActivity.this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.onebtn_dialog);
		Button ensure = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
		ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	// 获取所有消息
	private void GetAllMessage() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Sends the current paging offset along with the location and user id; the reply
				// is reduced to msgMap.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("userid",userid);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				String param = null;
				try {
					param = RequestData.getBase64ZipXml(MyUtils.getIMET(MainActivity.this), "10077", "1", account,
							InputData);

					String result = CustomerHttpClient.sendPost(param);

					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();

						// msgMap is assigned before message 8 is sent, so the badge update reads
						// the new count.
						msgMap = parseJsonUtils.getMyMessageSum(response);
						Message msg = new Message();
						msg.what = 8;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to super, so it never closes the screen on its own; it only
		// opens the exit dialog.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 返回提示
	public void Back() {
		dialog = new AlertDialog.Builder(MainActivity.this).create();
		// The exit dialog ignores touches outside, so only its buttons can close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog);
		// 为确认按钮添加事件,执行退出应用操作
		TextView dialog_title = (TextView) window
				.findViewById(R.id.dialog_title);
		dialog_title.setText("是否退出乐听家教?");
		TextView dialog_content = (TextView) window
				.findViewById(R.id.dialog_content);
		dialog_content.setVisibility(View.GONE);
		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");

		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming exit finishes this activity and then ends the whole process.
				finish();
				System.exit(0);
			}
		});
		// 关闭alert对话框架
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	// 订单未支付的情况下，提示去支付
	private void OrderPay() {
		// The unpaid-order dialog ignores touches outside, and its only button leads to payment.
		dialog = new AlertDialog.Builder(MainActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.onebtn_dialog);
		TextView text = (TextView) window
				.findViewById(R.id.onebtn_dialog_text);
		text.setText("您有订单超时还未支付,支付完成后才可以继续下单,是否前往支付？");
		Button ensure = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
		ensure.setText("立即前往");
		ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens payment for the orderId returned in payMap, with request code 113.
				startActivityForResult(new Intent(MainActivity.this,
						PayActivity.class)
						.putExtra("orderid", payMap.get("orderId")), 113);
			}
		});

		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	// 得到支付状态
	private void GetOrderPayStatus() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Re-sends the stored account and password as a login request and reads the order
				// status from the login reply.
				String userpwd = preferences.getString("userpwd", "");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", account);
					jsonObject.put("password", userpwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();

				try {
					String data = RequestData.getBase64ZipXml(MyUtils.getIMET(MainActivity.this), TransCode.LOGIN, "1",
							account, InputData);
					String result = CustomerHttpClient.sendPost(data);
					Message message = new Message();
					if (TextUtils.isEmpty(result)) {
						message.what = 1;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// payMap is set before message 6 is sent, so case 6 reads this reply.
						payMap = parseJsonUtils.Login(response);
						message.what = 6;
						mHandler.sendMessage(message);

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
