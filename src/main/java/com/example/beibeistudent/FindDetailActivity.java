/*
 * Lets a user who has already confirmed a phone number set a new password. The number comes from
 * the "phone" extra, and cached location strings come from the "localusers" preferences. The two
 * fields must be non-empty and equal; the password is then MD5-hashed and posted on a worker
 * thread. The worker wraps a JSON body with RequestData, sends it with CustomerHttpClient and
 * reports back through mHandler: 5 for an empty reply or IO error, 6 once the reply is parsed into
 * map. On success the location values are written back and LoginActivity is started with
 * CLEAR_TOP.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码重新设置
 * 
 */
public class FindDetailActivity extends Activity {

	private ImageView backImage;
	private EditText pwdEdit;
	private EditText pwdEdit1;
	private Button ensureButton;
	/**
	 * Holds the plain text from the first field at first, then its MD5 digest, which is what the
	 * worker thread reads and sends.
	 */
	private String pwd;
	private String pwd1;
	private ProgressDialog pd;
	/**
	 * These three are read from preferences in onCreate and may be null if never stored, in which
	 * case JSONObject.put leaves that key out of the request body.
	 */
	private String longitude;// 经度
	private String latitude;// 纬度
	private String location;// 地址
	private String tel;
	/**
	 * Set by the worker from parseJsonUtils.Register; the handler treats a "0" key as success and
	 * otherwise shows the "-1" entry.
	 */
	private Map<String, String> map;
	private SharedPreferences preferences;
	private Editor editor;
	/**
	 * Kept as a field so the anonymous confirm and cancel listeners built in Back can close it.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finddetailpwd);
		// Used both as the account in the JSON body and as an argument to getBase64ZipXml; null if
		// the activity was started without the extra.
		tel = getIntent().getStringExtra("phone");
		// The same preferences file is written again on success, so the stored location values are
		// saved back unchanged.
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		init();
	}

	private void init() {
		backImage = (ImageView) findViewById(R.id.finddetailpwd_back);
		pwdEdit = (EditText) findViewById(R.id.finddetailpwd_newpwd);
		pwdEdit1 = (EditText) findViewById(R.id.finddetailpwd_newpwd1);
		ensureButton = (Button) findViewById(R.id.finddetailpwd_ensure);

		// A single listener serves both views and dispatches on the view id in onClick.
		MyClickListener myClickListener = new MyClickListener();
		backImage.setOnClickListener(myClickListener);
		ensureButton.setOnClickListener(myClickListener);
	}

	private class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.finddetailpwd_back:
				Back();
				break;
			case R.id.finddetailpwd_ensure:
				pwd = pwdEdit.getText().toString();
				pwd1 = pwdEdit1.getText().toString();
				// Each failed check shows its own toast and breaks out of the switch, so hashing
				// and the request only run when both fields have text.
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(FindDetailActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(pwd1)) {
					Toast.makeText(FindDetailActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
					break;
				}

				// The comparison is done on the plain text before hashing; equal inputs give equal
				// digests, so only one of them is hashed.
				if (pwd.equals(pwd1)) {
					try {
						// If getMD5 throws, the progress dialog is never created and no request is
						// sent; only the stack trace is printed.
						pwd = MD5Builder.getMD5(pwd);
						pd = new ProgressDialog(FindDetailActivity.this);
						pd.setMessage("正在提交信息…");
						// Not cancelable, so the dialog stays up until the handler dismisses it on
						// message 5 or 6.
						pd.setCancelable(false);
						pd.show();

						ResetPwd();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FindDetailActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Asks for confirmation before leaving; confirming closes the dialog and finishes this
	 * activity, and cancelling only closes the dialog.
	 */
	public void Back() {
		dialog = new AlertDialog.Builder(FindDetailActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show() because AlertDialog installs its own content when
		// it is first shown, which would replace a layout set earlier.
		window.setContentView(R.layout.my_dialog);
		TextView title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText("确认返回到登陆界面并重新开始?");
		TextView content = (TextView) window.findViewById(R.id.dialog_content);
		content.setVisibility(View.GONE);
		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Applied after the content view so the dialog spans the screen width and is centred.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * 重置密码
	 */
	private void ResetPwd() {

		// The network call runs off the UI thread; results reach the UI only through mHandler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", tel);
					jsonObject.put("password", pwd);
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();

				try {
					// Arguments are the device id from MyUtils.getIMET, the reset-password
					// transaction code, "2", the phone number and the JSON body.
					String param = RequestData
							.getBase64ZipXml(MyUtils.getIMET(FindDetailActivity.this), TransCode.SET_RESET_PASSWORD,
									"2", tel, InputData);

					String result = CustomerHttpClient.sendPost(param);

					Message msg = new Message();
					// An empty reply is reported as message 5, the same code used for an
					// IOException below.
					if (TextUtils.isEmpty(result)) {
						msg.what = 5;

						mHandler.sendMessage(msg);
					} else {
						// MsgUnit parses the reply, and the text of its output-data node is the
						// JSON that parseJsonUtils.Register turns into map.
						MsgUnit info = new MsgUnit(result);

						Element element = info.getOutputDataNode();
						String response = element.getText();
						// map is assigned before sendMessage, so the handler always sees the new
						// map when it processes message 6.
						map = parseJsonUtils.Register(response);
						msg.what = 6;

						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(5);
				}
			}
		}).start();

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and can touch
	 * views and dialogs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FindDetailActivity.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				pd.dismiss();
				if (map.containsKey("0")) {
					editor = preferences.edit();
					// The values written here are the same strings loaded in onCreate; a null
					// value passed to putString removes that key.
					editor.putString("latitude", latitude);
					editor.putString("longitude", longitude);
					editor.putString("location", location);
					editor.commit();
					Toast.makeText(FindDetailActivity.this, map.get("0"), Toast.LENGTH_SHORT)
							.show();
					// CLEAR_TOP makes an existing LoginActivity in the task come forward with the
					// activities above it cleared, and finish() removes this screen as well.
					startActivity(new Intent(FindDetailActivity.this, LoginActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else {
					Toast.makeText(FindDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			// Covers both an empty reply and an IOException, and closes the progress dialog opened
			// in onClick.
			case 5:
				pd.dismiss();
				Toast.makeText(FindDetailActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
}
