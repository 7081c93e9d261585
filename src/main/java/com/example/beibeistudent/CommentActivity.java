/*
 * Shows a paged list of comments for the user id passed in the starting Intent, fetched from the
 * server on a background thread. Each fetch builds a JSON request from the saved account and
 * location values and the paging fields, and wraps it with RequestData. It posts that request
 * through CustomerHttpClient and parses the reply into maps, which are appended to the shared list
 * on the UI thread. Pull-to-refresh restarts at row 0 and load-more moves forward by pageSize.
 * Both stop the list's indicators after a fixed two-second delay rather than when the fetch ends.
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.CommentAdapter;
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

public class CommentActivity extends Activity implements XListView.IXListViewListener {
	private ImageView back;
	private XListView xListView;
	private List<Map<String, String>> list;
	private String userid;
	private String accout;
	private CommentAdapter adapter;
	private ProgressDialog pd;// 进度条
	private SharedPreferences preferences;
	private String uid;
	/**
	 * pageStartRow is the first row of the page last asked for; it is written on the UI thread and
	 * read by the fetch thread when it builds the request. With pageSize 15 pages start at rows 0,
	 * 15, 30. After a failed load at row 30 it falls back to 15, so the next load-more asks for 30
	 * again; a failure at row 0 stays at 0.
	 */
	private int pageStartRow = 0, pageSize = 15;
	private String latitude,longitude,location;

	/**
	 * Built during construction on the main thread, so its messages and the delayed onLoad
	 * runnables run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// A 2 is sent when the server returns an empty body or the request fails. The
				// dialog is dismissed here so it does not stay up.
				case 2:
					pd.dismiss();
					// The page that failed is asked for again at the next load-more.
					pageStartRow = Math.max(0, pageStartRow - pageSize);
					Toast.makeText(CommentActivity.this, "服务器好像不给力，请稍等",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		uid = getIntent().getStringExtra("userid");
		//获取本地保存的账号信息和位置
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		accout = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		// init must come first, because onRefresh uses the list, adapter and list view it creates;
		// the pull listener is attached only after the first fetch has started.
		init();
		onRefresh();
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
	}

	private void init() {
		list = new ArrayList<Map<String, String>>();
		back = (ImageView) findViewById(R.id.comment_back);
		xListView = (XListView) findViewById(R.id.comment_listview);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//加载adapter
		adapter = new CommentAdapter(CommentActivity.this, list);
		xListView.setAdapter(adapter);
	}

	private void GetAllComment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude",longitude);
					jsonObject.put("latitude", latitude);
					// Paging values are sent as strings, not JSON numbers.
					jsonObject.put("pageStartRow", pageStartRow+"");
					jsonObject.put("pageSize", pageSize+"");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
					jsonObject.put("uid", uid);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// If a put above throws, the request is still sent with only the fields added
				// before the failure.
				String InputData = jsonObject.toString();
				try {
					String userreq = RequestData.getBase64ZipXml(MyUtils.getIMET(CommentActivity.this),
							TransCode.COMMENT_LIST_TEACHER, "1", accout, InputData);
					String result = CustomerHttpClient.sendPost(userreq);
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element infoElement = info.getOutputDataNode();
						String txt = infoElement.getText();

						// Each fetch hands its own page to the UI thread.
						final List<Map<String, String>> page = parseJsonUtils.getComment(txt);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Appending lets load-more pages accumulate; only onRefresh clears
								// the list, before it starts its fetch.
								list.addAll(page);
								adapter.notifyDataSetChanged();
								pd.dismiss();
								// A later page that comes back empty means there are no more comments.
								if (pageStartRow > 0 && page.size() == 0) {
									Toast.makeText(CommentActivity.this, "没有更多的评论", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		pageStartRow = 0;
		if (list != null) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		GetAllComment();
		// The new adapter wraps the same list object, so results from the fetch just started still
		// land in what it shows.
		adapter = new CommentAdapter(CommentActivity.this, list);
		xListView.setAdapter(adapter);
		// 延时停止刷新
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the fetch starts, so the thread reads the new start row when it builds
		// the request.
		pageStartRow = pageStartRow + pageSize;
		GetAllComment();
		// 延时停止加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 停止刷新、加载更多
	 */
	private void onLoad() {
		// Both indicators are stopped together, so refresh and load-more share this one finishing
		// step.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getLastUpdateTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String getLastUpdateTime() {
		// A new formatter on each call; the stamp is the local time at which the indicators stop.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
}
