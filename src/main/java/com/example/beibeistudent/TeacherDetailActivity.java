/*
 * Shows one teacher's profile and offers actions chosen by the caller. onCreate reads intent
 * extras and the "localusers" preferences, init wires the views and picks the action button's mode
 * from "flag", and getTeacherDetailInfo fetches the profile on a background thread. Worker threads
 * never touch views: they store results in the shared map or bm field and post a code to mHandler,
 * which fills the views on the main thread. The steps run in a chain: the detail reply leads to
 * SetData, which starts the picture fetch, and the picture result closes the progress dialog.
 * Accepting an application and returning from SpecifiedMatchActivity both end by setting a result
 * and finishing.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDetailActivity extends Activity{
	private ImageView backImageView,headImageView;
	private TextView nameTextView,titleTextView,orderTextView,sexTextView,schoolTextView,commentTextView,
		majorTextView,goodatTextView,getprideTextView,introductionTextView;
	/**
	 * url, location, userid, latitude, longitude and account come from stored preferences and are
	 * "" when missing; teacherid and orderid come from the intent; tel is filled only by SetData.
	 */
	private String url,location,userid,latitude,longitude,teacherid,orderid,tel,account;
	private RatingBar ratingBar;
	private Bitmap bm;
	private LinearLayout contactLayout;
	/**
	 * Holds the most recent parsed server reply. Each reply replaces the whole map, so the click
	 * listeners read whatever reply arrived last.
	 */
	private Map<String, String> map;
	private ProgressDialog pd;
	/**
	 * Stays -1 when the intent has no "flag" extra; init and the order button only react to 0 to
	 * 3.
	 */
	private int flag = -1;
	private SharedPreferences preferences;
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_detailinfo);
		pd = new ProgressDialog(TeacherDetailActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		// On a successful load this dialog stays up until the head picture has been handled (code
		// 3); error paths dismiss it earlier.
		pd.show();
		flag = getIntent().getIntExtra("flag", -1);
		orderid = getIntent().getStringExtra("orderid");
		teacherid = getIntent().getStringExtra("teacherid");
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		url = preferences.getString("url", "");
		location = preferences.getString("location", "");
		userid = preferences.getString("userid", "");
		latitude = preferences.getString("latitude", "");
		account = preferences.getString("account", "");
		longitude = preferences.getString("longitude", "");
		// init must run first because the handler and the listeners use the views and the map it
		// creates.
		init();
		getTeacherDetailInfo();
	}

	private void init() {
		// Starts empty, so a tap on comment or head before the details load passes null extras.
		map = new HashMap<String, String>();
		contactLayout =  (LinearLayout)findViewById(R.id.teacher_detailinfo_contactlayout);
		backImageView = (ImageView)findViewById(R.id.teacher_detailinfo_back);
		headImageView = (ImageView)findViewById(R.id.teacher_detailinfo_head);
		ratingBar = (RatingBar)findViewById(R.id.app_ratingbar);
		titleTextView = (TextView)findViewById(R.id.teacher_detailinfo_titlename);
		orderTextView = (TextView)findViewById(R.id.teacher_detailinfo_order);
		nameTextView = (TextView)findViewById(R.id.teacher_detailinfo_name);
		sexTextView = (TextView)findViewById(R.id.teacher_detailinfo_sex);
		commentTextView = (TextView)findViewById(R.id.teacher_detailinfo_comment);
		schoolTextView = (TextView)findViewById(R.id.teacher_detailinfo_schoolname);
		majorTextView = (TextView)findViewById(R.id.teacher_detailinfo_majortext);
		goodatTextView = (TextView)findViewById(R.id.teacher_detailinfo_goodattext);
		getprideTextView = (TextView)findViewById(R.id.teacher_detailinfo_getpride);
		introductionTextView = (TextView)findViewById(R.id.teacher_detailinfo_introduction);
		// Mode by flag: 0 offers booking, 1 offers accepting an application, 2 hides the button,
		// and 3 offers booking plus the contact row.
		switch (flag) {
		case 0:
			orderTextView.setText("预约");
			break;
		case 1:
			orderTextView.setText("通过");
			break;
		case 2:
			orderTextView.setVisibility(View.GONE);
			// In mode 2 the contact row appears whenever a "hadpay" extra is present, whatever its
			// value.
			if (getIntent().getStringExtra("hadpay") != null) {
				contactLayout.setVisibility(View.VISIBLE);
				contactLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhoneCall();
					}
				});
			}
			break;
		case 3:
			orderTextView.setText("预约");
			contactLayout.setVisibility(View.VISIBLE);
			contactLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneCall();
				}
			});
			break;

		default:
			break;
		}
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		orderTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 0:
					orderTextView.setText("预约");
					// Modes 0 and 3 open the same screen but use request codes 123 and 122, which
					// onActivityResult tells apart.
					startActivityForResult(new Intent(TeacherDetailActivity.this, SpecifiedMatchActivity.class)
							.putExtra("teacherid", teacherid),123);
					break;
				case 1:
					// A fresh dialog is built because the first one was already dismissed when
					// loading finished.
					pd = new ProgressDialog(TeacherDetailActivity.this);
					pd.setMessage("正在获取信息…");
					pd.setCancelable(true);
					pd.show();
					PassApply();
					break;
				case 2:
					orderTextView.setVisibility(View.GONE);
					break;
				case 3:
					orderTextView.setText("预约");
					startActivityForResult(new Intent(TeacherDetailActivity.this, SpecifiedMatchActivity.class)
					.putExtra("teacherid", teacherid),122);
					break;

				default:
					break;
				}
			}
		});
		commentTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "userid" here is the key from the detail reply, not the local user's id field.
				startActivity(new Intent(TeacherDetailActivity.this, CommentActivity.class)
						.putExtra("userid", map.get("userid")));
			}
		});
		headImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TeacherDetailActivity.this, LargeActivity.class)
				.putExtra("url", url).putExtra("picture", map.get("headPicture")));
			}
		});
	}
	
	private void getTeacherDetailInfo(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A failed put is only logged, so the request is still sent with whatever keys
				// were added before it.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("teacherid", teacherid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String InputData = jsonObject.toString();
				
				try {
					// The JSON is wrapped by RequestData with the detail transaction code, the
					// device id from MyUtils.getIMET and the stored account.
					String param=
							RequestData.getBase64ZipXml(MyUtils.getIMET(TeacherDetailActivity.this),TransCode.TEACHER_DETAIL, "1", account, InputData);
					
					String result=CustomerHttpClient.sendPost(param);
					Message msg=new Message();
					
					// An empty or null reply is reported as code 1, the same as a network failure.
					if (TextUtils.isEmpty(result)) {
						msg.what=1;
						mHandler.sendMessage(msg);
					}else {
						//解析数据
						MsgUnit info = new MsgUnit(result); 
						org.jdom2.Element element = info.getOutputDataNode(); 
						
						String jsonStr = element.getText();
						
						//解析Json格式
						map = parseJsonUtils.getTeacherDetail(jsonStr);

						msg.what=0;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	private void SetData(){
		tel = map.get("phone");
		titleTextView.setText(map.get("teacherName"));
		nameTextView.setText(map.get("teacherName"));
		// Only the value "1" shows the blue male sign; any other value shows the red female sign.
		if (map.get("sex").equals("1")) {
			sexTextView.setTextColor(Color.BLUE);
			sexTextView.setText("♂");
		}else {
			sexTextView.setTextColor(Color.RED);
			sexTextView.setText("♀");
		}
		// The star string is parsed as a float, so "4.5" shows four and a half stars.
		ratingBar.setRating(Float.valueOf(map.get("star")));
		schoolTextView.setText(map.get("university"));
		majorTextView.setText(map.get("major"));
		goodatTextView.setText(map.get("subject"));
		getprideTextView.setText(map.get("prize"));
		introductionTextView.setText(map.get("introduction"));
		// The picture fetch starts only once the text fields are filled, and the progress dialog
		// stays up until it ends.
		getTeacherHead();
	}
	private void getTeacherHead(){//获取头像
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The address is the stored url with headPicture appended directly, with no
				// separator added. A null result is replaced by a default image in the handler.
				bm = MyUtils.getInternetPicture(url+map.get("headPicture"));
				 Message msg = new Message();
				 msg.what = 3;
				 mHandler.sendMessage(msg);
			}
		}).start();
	 }
	private void PassApply() {
	new Thread(new Runnable() {

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", userid);
				// The teacher id is sent under the key "serviceid" together with the order being
				// accepted.
				jsonObject.put("serviceid", teacherid);
				jsonObject.put("latitude", latitude);
				jsonObject.put("longitude", longitude);
				jsonObject.put("location", location);
				jsonObject.put("orderid", orderid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String InputData = jsonObject.toString();
			
			try {
				String param=
						RequestData.getBase64ZipXml(MyUtils.getIMET(TeacherDetailActivity.this),TransCode.ACCEPT_ORDER, "1", account, InputData);
				
				String result=CustomerHttpClient.sendPost(param);

				Message msg=new Message();
				
				if (TextUtils.isEmpty(result)) {
					msg.what=1;
					mHandler.sendMessage(msg);
				}else {
					//解析数据
					MsgUnit info = new MsgUnit(result); 
					org.jdom2.Element element = info.getOutputDataNode(); 

					String jsonStr = element.getText();

					//解析Json格式
					map = parseJsonUtils.Register(jsonStr);
					msg.what=5;
					mHandler.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		}
	}).start();
}
	private void PhoneCall() {
		// Until the details have loaded there is no number to call.
		if (TextUtils.isEmpty(tel)) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.phonecall_dialog);
		TextView telTextView = (TextView)window.findViewById(R.id.phonecall_tel);
		// Displays the number split 3-4-rest, so "13812345678" shows as "138-1234-5678". A number
		// shorter than 7 characters is shown as it is.
		telTextView.setText(tel.length() < 7 ? tel : tel.substring(0, 3)+"-"+tel.substring(3, 7)+"-"+tel.substring(7, tel.length()));
	     Button tv_confirm = (Button)window.findViewById(R.id.phonecall_ensure);
	     Button tv_cancel = (Button)window.findViewById(R.id.phonecall_cancel);
		 tv_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// ACTION_DIAL only opens the dialer with the number filled in, and it uses the
					// raw number without the display dashes.
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +tel ));  
					startActivity(dialIntent);  
				}
			});
		 	tv_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
			window.setGravity(Gravity.CENTER);
	}
	Handler mHandler=new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Messages are dispatched on the main thread: 0 means detail loaded, 1 means empty server
		// reply or failed request, 3 means head picture fetched, 5 means pass-apply reply. Any
		// other code is ignored.
		case 0:
			// A "0" key marks success; on failure the server message is read from the "-1" key.
			if(map.containsKey("0")){
				SetData();
			}else {
				// On success the dialog is left open for the picture step; here it must be closed
				// because that step never starts.
				pd.dismiss();
				Toast.makeText(TeacherDetailActivity.this, map.get("-1"),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			pd.dismiss();
			Toast.makeText(TeacherDetailActivity.this, "服务器好像不给力，请稍等",
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// Falls back to the bundled head picture when the download returned nothing.
			if(bm==null){
				bm=BitmapFactory.decodeResource(getResources(), R.drawable.headpicture);}
			headImageView.setBackgroundDrawable(new BitmapDrawable(MyUtils.toRoundBitmap(TeacherDetailActivity.this,bm)));
			pd.dismiss();
			break;
		case 5:
			pd.dismiss();
			if(map.containsKey("0")){
				Toast.makeText(TeacherDetailActivity.this, map.get("0"),
						Toast.LENGTH_SHORT).show();
				// Result code 111 tells the caller that the application was accepted before this
				// screen closes.
				setResult(111, new Intent(TeacherDetailActivity.this, ApplyPeopleActivity.class));
				finish();
			}else {
				Toast.makeText(TeacherDetailActivity.this, map.get("-1"),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SpecifiedMatchActivity signals success with 122; the forwarded code (122 or 123) tells
		// the caller which mode booked. Any other result leaves this screen open.
		if (requestCode==122 && resultCode==122) {
			setResult(122, new Intent(TeacherDetailActivity.this, MainActivity.class));
			finish();
		}
		else if (requestCode==123 && resultCode==122) {
			setResult(123, new Intent(TeacherDetailActivity.this, MainActivity.class));
			finish();
		}
	}
}
