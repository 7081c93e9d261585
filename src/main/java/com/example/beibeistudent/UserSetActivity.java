/*
 * Settings screen that opens the profile, password and address screens, shows and clears the app
 * cache, and logs the user out after a confirmation dialog. Cache clearing and logout run on
 * worker threads that post an int code to mHandler, which updates the UI on the main thread. The
 * codes are 0 for an empty or failed server reply, 1 for a parsed logout reply, 2 after the cache
 * is cleared, and 3 after the initial cache size is read. The userid and account come from the
 * "localusers" preferences and are sent with the logout request, and the parsed reply passes to
 * the handler through the shared map field.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

public class UserSetActivity extends Activity {
	private LinearLayout userLayout;
	private LinearLayout pwdLayout;
	private LinearLayout addressLayout;
	private LinearLayout cacheLayout;
	private TextView loginOut;
	private SharedPreferences preferences;
	private String userid;
	/**
	 * Recreated for each clear or logout run and dismissed by the handler on codes 0, 1 and 2.
	 */
	private ProgressDialog pd;
	private SharedPreferences.Editor editor;
	/**
	 * Written by the logout thread before it posts code 1 and read only by the handler for that
	 * code, which treats a "0" key as success and otherwise shows the value under "-1".
	 */
	private Map<String, String> map;
	private String account;
	private TextView cacheTextView;
	private AlertDialog dialog;
	/**
	 * Set by cache() on the main thread; the handler shows a null size as "0K".
	 */
	private String cacheSize;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_set);
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		init();
	}

	private void init() {
		userLayout = (LinearLayout) findViewById(R.id.user_set_info);
		pwdLayout = (LinearLayout) findViewById(R.id.user_set_pwd);
		addressLayout = (LinearLayout) findViewById(R.id.user_set_address);
		cacheLayout = (LinearLayout) findViewById(R.id.user_set_removehold);
		loginOut = (TextView) findViewById(R.id.user_set_loginout);
		cacheTextView = (TextView) findViewById(R.id.user_set_cacheText);
		backImageView = (ImageView) findViewById(R.id.user_set_back);
		// Runs after the views are found, because the code 3 it posts writes into cacheTextView.
		cache();
		MyonClickListener l = new MyonClickListener();
		userLayout.setOnClickListener(l);
		pwdLayout.setOnClickListener(l);
		addressLayout.setOnClickListener(l);
		cacheLayout.setOnClickListener(l);
		loginOut.setOnClickListener(l);
		backImageView.setOnClickListener(l);
	}

	class MyonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_set_back:
				finish();
				break;
			case R.id.user_set_info:
				Intent intent = new Intent(UserSetActivity.this,
						SetUserInfomationActivity.class);
				startActivity(intent);
				break;
			case R.id.user_set_pwd:
				Intent intent1 = new Intent(UserSetActivity.this,
						AllPwdActivity.class);
				startActivity(intent1);
				break;
			case R.id.user_set_address:
				Intent intent2 = new Intent(UserSetActivity.this,
						MyAdressActivity.class);
				startActivity(intent2);
				break;
			case R.id.user_set_removehold:
				// The label text decides whether there is anything to clear: only the exact string
				// "0K", which is also what the handler shows for a null size, skips the clear, and
				// any other label starts the worker.
				if ("0K".equals(cacheTextView.getText().toString())) {
					Toast.makeText(UserSetActivity.this, "当前没有可清理的缓存", Toast.LENGTH_SHORT)
							.show();
				} else {
					pd = new ProgressDialog(UserSetActivity.this);
					pd.setMessage("正在清理…");
					pd.setCancelable(true);
					pd.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs off the main thread; on code 2 the handler then dismisses the
							// dialog and reads the size again for the label.
							MyUtils.clearAllCache(UserSetActivity.this);
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}).start();
				}

				break;
			case R.id.user_set_loginout:
				LoginOutDialog();
				break;
			default:
				break;
			}

		}
	}

	// 退出登录
	private void LoginOut() {
		pd = new ProgressDialog(UserSetActivity.this);
		pd.setMessage("正在注销登陆…");
		pd.setCancelable(true);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String InputData = "{\"account\":" + account + "," + "\"userid\":"
						+ userid + "}";
				String param;
				try {
					// The request bundles the device id from MyUtils.getIMET, the LOGOUT
					// transaction code, the literal "1" and the account with the JSON input, and
					// CustomerHttpClient posts it and returns the raw reply.
					param = RequestData.getBase64ZipXml(
							MyUtils.getIMET(UserSetActivity.this), TransCode.LOGOUT,
							"1", account, InputData);

					String resultString = CustomerHttpClient
							.sendPost(param);
					// An empty or null reply posts code 0, the same code used for an IOException
					// below, so both show the same toast.
					if (TextUtils.isEmpty(resultString)) {
						// 返回值为空
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					} else {
						// MsgUnit unwraps the reply, and the text of its output-data node is the
						// JSON that parseJsonUtils.Register turns into the map the handler reads.
						MsgUnit Unit = new MsgUnit(resultString);
						Element ele = Unit.getOutputDataNode();
						resultString = ele.getText();

						map = new HashMap<String, String>();
						map = parseJsonUtils.Register(resultString);// 解析获得的json数据

						// 返回成功或意外
						Message msg = new Message();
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

	// 安全退出平台对话框
	private void LoginOutDialog() {
		// The dialog is created and shown before its window gets the custom layout; touches
		// outside do not close it, and key events go to MyUtils.keylistener.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog);
		TextView tv_title = (TextView) window.findViewById(R.id.dialog_title);
		tv_title.setText("是否退出登陆?");
		TextView tv_content = (TextView) window
				.findViewById(R.id.dialog_content);
		tv_content.setVisibility(View.GONE);
		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		// 确定时监听
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes the confirmation before LoginOut opens its own progress dialog and starts
				// the request.
				dialog.dismiss();
				LoginOut();
			}

		});
		// 取消时监听
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Set after show(), once the window holds the custom layout.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	// 获取缓存
	private void cache() {
		try {
			// Computed synchronously on the main thread; if it throws, the exception is only
			// printed, no code 3 is posted, and the label keeps its layout text.
			cacheSize = MyUtils.getTotalCacheSize(UserSetActivity.this);
			// 获取缓存大小完成
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so messages posted from the worker threads are handled there and
	 * may update views.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:// 返回值为空
				pd.dismiss();
				Toast.makeText(UserSetActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:// 返回成功或意外
				pd.dismiss();
				// Success removes only the stored password and keeps userid and account, then
				// starts LoginActivity in a fresh task that clears the existing back stack, and
				// closes this screen.
				if (map.containsKey("0")) {
					editor = preferences.edit();
					editor.remove("userpwd");
					editor.commit();
					Intent intent1 = new Intent(UserSetActivity.this,
							LoginActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
					finish();
				} else {
					Toast.makeText(UserSetActivity.this, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
				
			case 2:
				pd.dismiss();
				try {
					Toast.makeText(UserSetActivity.this, "缓存清理完毕", Toast.LENGTH_SHORT)
							.show();
					// getTotalCacheSize can throw, so it sits inside the try; on failure the toast
					// has already shown and the label keeps the old size.
					cacheTextView.setText(MyUtils
							.getTotalCacheSize(UserSetActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// A null size from cache() is displayed as "0K", which the clear branch then
				// treats as nothing to clear.
				if(cacheSize==null){
					cacheTextView.setText("0K");
				}else{
				cacheTextView.setText(cacheSize);
				}
				break;
			}
		};
	};
}
