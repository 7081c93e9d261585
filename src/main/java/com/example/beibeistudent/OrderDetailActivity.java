/*
 * Shows the details of one order, chosen by the orderid intent extra, and offers cancelling,
 * paying, rating or opening the teacher's page depending on the order's status. onResume starts
 * getOrderDetail, whose worker thread sends an encoded request, stores the parsed fields in the
 * shared map and posts message 1 to mHandler. mHandler dismisses the progress dialog and calls
 * setData on the UI thread. setData branches on map's status value to fill the views and attach
 * click listeners; screens started for a result (codes 111, 124, 333) trigger a fresh fetch when
 * they come back with the same code. Cancelling goes through a reason dialog and cancelOrder,
 * whose message 2 closes the page on success.
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class OrderDetailActivity extends Activity {
	/**
	 * Views filled by setData; durationTextView shows either the booked hours or a span computed
	 * from the actual times, and the two real time views show actual times or placeholder text.
	 */
	private TextView durationTextView, starttimeTextView,orderidTextView,
			subjectTextView, teacherTextView, addressTextView,
			gopayTextView, orderTextView, stautsTextView, totalmoneyTextView,
			couponTextView, realPayTextView,yuyuedurationTextView,realdurationTextView,
			realstarttimeTextView, realendtimeTextView;
	private ImageView backImageView;
	private LinearLayout teacherLayout;
	/**
	 * Request fields: orderid comes from the launching intent and the rest from preferences read
	 * in onCreate, while reason holds the text typed in the cancel dialog and is read later by
	 * cancelOrder's worker thread.
	 */
	private String orderid, latitude, longitude, accout,
			location,reason,userid;
	/**
	 * Progress dialog for the running request; a cancel replaces it with a new instance, and every
	 * mHandler case dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * Parsed order fields, replaced by getOrderDetail's worker thread before it posts message 1;
	 * key "0" marks success and "-1" carries an error text. Click listeners read it when clicked,
	 * so they see the values of the latest fetch.
	 */
	private Map<String, String> map;
	/**
	 * The dialog last opened by CancelReasonDialog or PhoneCallDialog; each call overwrites this
	 * reference.
	 */
	private AlertDialog dialog;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderdetailactivity);
		// The dialog is shown before the first fetch, which onResume starts right after onCreate
		// returns; mHandler dismisses it when the reply or failure arrives.
		pd = new ProgressDialog(OrderDetailActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		init();
		// orderid is read here because getOrderDetail in onResume sends it; getStringExtra returns
		// null when the extra is missing.
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		// The empty-string defaults mean missing preferences are sent as empty values rather than
		// null.
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		accout = preferences.getString("account", "");
		userid = preferences.getString("userid", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the page each time the user returns from
		// another screen, such as the teacher page opened without a result code.
		getOrderDetail();
	}

	/**
	 * Looks up the views and gives map an empty instance, so map holds a map before any response
	 * arrives; the back arrow just finishes the activity.
	 */
	private void init() {
		map=new HashMap<String, String>();
		orderTextView = (TextView) findViewById(R.id.orderdetail_order);
		backImageView = (ImageView) findViewById(R.id.orderdetail_back);
		gopayTextView = (TextView) findViewById(R.id.orderdetail_gopay);
		teacherLayout = (LinearLayout) findViewById(R.id.orderdetail_teacher_layout);
		orderidTextView = (TextView) findViewById(R.id.orderdetail_orderid);
		subjectTextView = (TextView) findViewById(R.id.orderdetail_subject);
		addressTextView = (TextView) findViewById(R.id.orderdetail_address);
		stautsTextView = (TextView) findViewById(R.id.orderdetail_orderstatus);
		totalmoneyTextView = (TextView) findViewById(R.id.orderdetail_totalmoney);
		couponTextView = (TextView) findViewById(R.id.orderdetail_coupons);
		realPayTextView = (TextView) findViewById(R.id.orderdetail_really_pay);
		teacherTextView = (TextView) findViewById(R.id.orderdetail_teacher_name);
		starttimeTextView = (TextView) findViewById(R.id.orderdetail_starttime);
		yuyuedurationTextView = (TextView) findViewById(R.id.orderdetail_yuyueduration);
		realdurationTextView = (TextView) findViewById(R.id.orderdetail_realduration);
		durationTextView = (TextView) findViewById(R.id.orderdetail_duration);
		realstarttimeTextView = (TextView) findViewById(R.id.orderdetail_really_starttime);
		realendtimeTextView = (TextView) findViewById(R.id.orderdetail_really_endtime);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	/**
	 * Builds the detail request on a new thread, because the network call blocks, and reports back
	 * to the UI thread only through mHandler messages 0 and 1.
	 */
	private void getOrderDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				// A JSONException is only printed, so the request still goes out with whatever
				// fields were added before the failure.
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("orderid", orderid);
					jsonObject.put("userid", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					// RequestData wraps the JSON with the device id from MyUtils.getIMET, the
					// ORDER_DETAIL code, a fixed "1" and the account before CustomerHttpClient
					// posts it.
					String param = RequestData
							.getBase64ZipXml(
									MyUtils.getIMET(OrderDetailActivity.this), TransCode.ORDER_DETAIL,
									"1", accout, InputData);

					String responseString = CustomerHttpClient
							.sendPost(param);
					Message msg = new Message();
					// An empty body and an IOException both end as message 0, which shows a toast
					// asking the user to wait.
					if (TextUtils.isEmpty(responseString)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						// MsgUnit unwraps the reply, and the text of its output data node is the
						// JSON that parseJsonUtils turns into the field map.
						MsgUnit info = new MsgUnit(responseString);
						Element element = info.getOutputDataNode();
						String response = element.getText();

						// map is assigned on this worker thread and read by the UI thread only
						// after message 1 arrives, so the assignment must come before sendMessage.
						map = parseJsonUtils
								.getOrderDetail(response);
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

	/**
	 * Each child started for a result reports back with a code equal to its request code: 111 from
	 * ApplyPeopleActivity, 124 from MyComment, 333 from AddCouponsActivity or PayActivity. A match
	 * reloads the order, and onResume, which Android calls after this method, loads it once more.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==111&&resultCode==111){
			getOrderDetail();
		}else if(requestCode==124&&resultCode==124){
			getOrderDetail();
		}else if(requestCode==333&&resultCode==333){
			getOrderDetail();
		}
	}
	/**
	 * 根据订单状态（-2 到 8）显示订单详情
	 */
	private void setData() {
		// Requires map to hold a status value, since every branch calls equals on it; a status
		// outside -2 to 8 matches no branch, so only the shared fields at the end are set.
		orderidTextView.setText(orderid);
		subjectTextView.setText(map.get("grade") + "　" + map.get("subject"));
		addressTextView.setText(map.get("location") + map.get("address"));
		// The same views are reused on every refresh, so they keep the text, visibility and
		// listeners from an earlier call unless a branch sets them again. Status -2 waits for
		// acceptance but already names a teacher.
		if (map.get("status").equals("-2")) {
			orderTextView.setText("取消订单");
			orderTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CancelReasonDialog();
				}

			});
			stautsTextView.setText("等待接单");
			gopayTextView.setVisibility(View.GONE);
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2));
				}

			});
			durationTextView.setText(map.get("duration")+"个小时");
			realstarttimeTextView.setText("订单未开始");
			realendtimeTextView.setText("订单未结束");
		} else if (map.get("status").equals("-1")) {
			// Status -1 also waits for acceptance, but shows how many teachers have applied
			// instead of a teacher name.
			orderTextView.setText("取消订单");
			orderTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CancelReasonDialog();
				}

			});
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("等待接单");
			// With people "0" no listener is attached here; otherwise the teacher row opens the
			// applicant list under request 111, and a result coded 111 reloads this page.
			if ("0".equals(map.get("people"))) {
				teacherTextView.setText("暂无接单");
			} else {
				teacherTextView.setText("已有"+map.get("people")+"人接单");
				teacherLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(OrderDetailActivity.this,ApplyPeopleActivity.class)
						.putExtra("orderid", orderid),111);
					}

				});
			}
			durationTextView.setText(map.get("duration")+"个小时");
			realstarttimeTextView.setText("订单未开始");
			realendtimeTextView.setText("订单未结束");
		} else if (map.get("status").equals("0")) {
			// Status 0 awaits payment: the pay button opens AddCouponsActivity with the coupon
			// amount and flag 1 under request 333.
			orderTextView.setText("取消订单");
			orderTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CancelReasonDialog();
				}

			});
			stautsTextView.setText("等待付款");
			gopayTextView.setVisibility(View.VISIBLE);
			gopayTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(OrderDetailActivity.this,
							AddCouponsActivity.class).putExtra("couponsMoney",
							map.get("couponMoney")).putExtra("orderid",orderid).putExtra("flag", 1),333);
				}

			});
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2));
				}

			});
			durationTextView.setText(map.get("duration")+"个小时");
			realstarttimeTextView.setText("订单未开始");
			realendtimeTextView.setText("订单未结束");
		} else if (map.get("status").equals("1")) {
			// Statuses 1, 2, 4, 5, 6 and 7 pass the hadpay extra to the teacher page; the other
			// statuses open it without that extra.
			orderTextView.setText("取消订单");
			orderTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CancelReasonDialog();

				}

			});
			orderTextView.setVisibility(View.VISIBLE);
			stautsTextView.setText("等待教师上课");
			gopayTextView.setVisibility(View.GONE);
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2).putExtra("hadpay", "hadpay"));
				}

			});
			durationTextView.setText(map.get("duration")+"个小时");
			realstarttimeTextView.setText("订单未开始");
			realendtimeTextView.setText("订单未结束");
		} else if (map.get("status").equals("2")) {
			// Status 2 is in class: neither cancel nor pay is shown, and the real start time comes
			// from startTime while the end stays a placeholder.
			orderTextView.setVisibility(View.GONE);
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("正在上课中");
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2).putExtra("hadpay", "hadpay"));
				}

			});
			durationTextView.setText(map.get("duration")+"个小时");
			realstarttimeTextView.setText(map.get("startTime"));
			realendtimeTextView.setText("订单未结束");
		} else if (map.get("status").equals("3")) {
			// Status 3 is overdue payment: the pay button opens PayActivity directly with the
			// chaoshi extra under request 333, instead of going through AddCouponsActivity as
			// status 0 does.
			orderTextView.setVisibility(View.GONE);
			stautsTextView.setText("超时未支付");
			gopayTextView.setVisibility(View.VISIBLE);
			gopayTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(OrderDetailActivity.this,
							PayActivity.class).putExtra("chaoshi", "chaoshi")
							.putExtra("orderid",orderid).putExtra("flag", 1),333);
				}

			});
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2));
				}

			});
			// For statuses 3 through 7 the duration is computed by MyUtils.getTime from the actual
			// start and end times instead of the booked hours.
			durationTextView.setText(MyUtils.getTime(map.get("startTime"), map.get("endTime")));
			realstarttimeTextView.setText(map.get("startTime"));
			realendtimeTextView.setText(map.get("endTime"));
		} else if (map.get("status").equals("4")) {
			// Statuses 4 and 6 both await a rating; the button opens MyComment under request 124,
			// and a result coded 124 reloads the order.
			orderTextView.setText("评价");
			orderTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(OrderDetailActivity.this,
							MyComment.class).putExtra("teacherid",
							map.get("teacherid")).putExtra("orderid", orderid),124);
				}

			});
			orderTextView.setVisibility(View.VISIBLE);
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("等待评价");
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2).putExtra("hadpay", "hadpay"));
				}

			});
			durationTextView.setText(MyUtils.getTime(map.get("startTime"), map.get("endTime")));
			realstarttimeTextView.setText(map.get("startTime"));
			realendtimeTextView.setText(map.get("endTime"));
		} else if (map.get("status").equals("5")) {
			// Statuses 5 and 7 are finished orders, with no action other than opening the teacher
			// page.
			orderTextView.setVisibility(View.GONE);
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("已结束");
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2).putExtra("hadpay", "hadpay"));
				}

			});
			durationTextView.setText(MyUtils.getTime(map.get("startTime"), map.get("endTime")));
			realstarttimeTextView.setText(map.get("startTime"));
			realendtimeTextView.setText(map.get("endTime"));
		} else if (map.get("status").equals("6")) {
			orderTextView.setText("评价");
			orderTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(OrderDetailActivity.this,
							MyComment.class).putExtra("teacherid",
							map.get("teacherid")).putExtra("orderid", orderid),124);
				}

			});
			orderTextView.setVisibility(View.VISIBLE);
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("等待评价");
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2).putExtra("hadpay", "hadpay"));
				}

			});
			durationTextView.setText(MyUtils.getTime(map.get("startTime"), map.get("endTime")));
			realstarttimeTextView.setText(map.get("startTime"));
			realendtimeTextView.setText(map.get("endTime"));
		} else if (map.get("status").equals("7")) {
			orderTextView.setVisibility(View.GONE);
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("已结束");
			teacherTextView.setText(map.get("teacherName"));
			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderDetailActivity.this,
							TeacherDetailActivity.class)
							.putExtra("teacherid", map.get("teacherid"))
							.putExtra("flag", 2).putExtra("hadpay", "hadpay"));
				}

			});
			
			durationTextView.setText(MyUtils.getTime(map.get("startTime"), map.get("endTime")));
			realstarttimeTextView.setText(map.get("startTime"));
			realendtimeTextView.setText(map.get("endTime"));
		}else if(map.get("status").equals("8")){
			// Status 8 is a cancelled order; the teacher row is filled and made clickable only
			// when a teacher name is present.
			orderTextView.setVisibility(View.GONE);
			gopayTextView.setVisibility(View.GONE);
			stautsTextView.setText("订单已取消");
			realstarttimeTextView.setText("");
			realendtimeTextView.setText("");
			if(!TextUtils.isEmpty(map.get("teacherName"))){
				teacherTextView.setText(map.get("teacherName"));
				teacherLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(OrderDetailActivity.this,
								TeacherDetailActivity.class)
								.putExtra("teacherid", map.get("teacherid"))
								.putExtra("flag", 2));
					}

				});
			}
			durationTextView.setText(map.get("duration")+"个小时");
			realstarttimeTextView.setText("订单未开始");
			realendtimeTextView.setText("订单未结束");
		}
		// These fields are set for every status, including unmatched ones; string concatenation
		// turns a missing amount into the text "null" after the yen sign.
		totalmoneyTextView.setText("￥ " + map.get("totalMoney"));
		couponTextView.setText("￥ " + map.get("couponMoney"));
		realPayTextView.setText("￥ " + map.get("payMoney"));
		starttimeTextView.setText(map.get("predictStartTime"));
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it handles messages on
	 * the UI looper; the worker threads reach the views only through it. Message 0 is a failure, 1
	 * a loaded detail in map, and 2 a cancel result carried in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 is an empty response, or an IOException while loading the detail.
			case 0:
				pd.dismiss();
				Toast.makeText(OrderDetailActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.dismiss();
				// Key "0" marks a successful parse; otherwise the text under "-1" is shown and the
				// views keep their previous content.
				if(map.containsKey("0")){
					setData();
				}else{
					Toast.makeText(OrderDetailActivity.this, map.get("-1"),Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				pd.dismiss();
				Map<String, String> result = (Map<String, String>) msg.obj;
				// On a successful cancel the page closes and the server's text is shown as a
				// toast; otherwise the page stays open with the error text.
				if(result.containsKey("0")){
					finish();
					Toast.makeText(OrderDetailActivity.this, result.get("0"),Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OrderDetailActivity.this, result.get("-1"),Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Opens a custom dialog asking for a cancel reason; confirming with text stores it in reason,
	 * shows a new progress dialog and starts cancelOrder.
	 */
	public void CancelReasonDialog() {
		this.dialog = new AlertDialog.Builder(this).create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		// show() comes before setContentView so the custom layout replaces the content the dialog
		// builds when it is shown.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置布局
		window.setContentView(R.layout.reasondialog);
		final EditText editText = (EditText) window
				.findViewById(R.id.reason_edittext);
		TextView tv_confirm = (TextView) window
				.findViewById(R.id.reason_dialog_ensure);
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.reason_dialog_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reason=editText.getText().toString();
				// An empty reason only shows a toast, but the dialog is still dismissed below, so
				// the user has to open it again.
				if("".equals(reason)){
					Toast.makeText(OrderDetailActivity.this, "请填写取消理由", Toast.LENGTH_SHORT).show();
				}else{
					// The new progress dialog replaces pd, so the mHandler case that handles the
					// cancel reply dismisses this instance.
					pd=new ProgressDialog(OrderDetailActivity.this);
					pd.setMessage("正在获取信息…");
					pd.setCancelable(true);
					pd.show();
					cancelOrder();
				}
				dialog.dismiss();

			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				pd.dismiss();
			}
		});

		// 设置宽度
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the reason EditText bring up the soft keyboard
		// inside the dialog.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}
	/**
	 * Follows the same flow as CancelReasonDialog with the my_dialog layout; it looks up the same
	 * view ids and also ends in cancelOrder.
	 */
	public void PhoneCallDialog() {
		this.dialog = new AlertDialog.Builder(this).create();
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		// 设置布局
		window.setContentView(R.layout.my_dialog);
		final EditText editText = (EditText) window
				.findViewById(R.id.reason_edittext);
		TextView tv_confirm = (TextView) window
				.findViewById(R.id.reason_dialog_ensure);
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.reason_dialog_cancel);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reason=editText.getText().toString();
				if("".equals(reason)){
					Toast.makeText(OrderDetailActivity.this, "请填写取消理由", Toast.LENGTH_SHORT).show();
				}else{
					pd=new ProgressDialog(OrderDetailActivity.this);
					pd.setMessage("正在获取信息…");
					pd.setCancelable(true);
					pd.show();
					cancelOrder();
				}
				dialog.dismiss();

			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				pd.dismiss();
			}
		});

		// 设置宽度
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}
	/**
	 * Sends the cancel request on a worker thread with the same location and ids as the detail
	 * request, plus reason and type "2", under TransCode.CANCEL_ORDER.
	 */
	private void cancelOrder(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("orderid", orderid);
					jsonObject.put("userid", userid);
					jsonObject.put("reason", reason);
					jsonObject.put("type", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData
							.getBase64ZipXml(MyUtils.getIMET(OrderDetailActivity.this),
									TransCode.CANCEL_ORDER, "1", accout,
									InputData);

					String responseString = CustomerHttpClient
							.sendPost(param);
					Message msg = new Message();
					// An empty reply becomes message 0, handled like a failed detail load.
					if (TextUtils.isEmpty(responseString)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(responseString);
						Element element = info.getOutputDataNode();
						String response = element.getText();

						// The cancel result goes with message 2, so map keeps the order fields
						// that the teacher row and the pay button read.
						msg.obj = parseJsonUtils
								.Register(response);
						msg.what = 2;
						mHandler.sendMessage(msg);

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
