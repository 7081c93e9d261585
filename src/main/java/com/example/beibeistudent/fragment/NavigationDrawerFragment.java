/*
 * Side-menu fragment showing the stored account and routing each menu row to an activity, closing
 * the drawer through the layout held statically by MainActivity. On each resume it reloads values
 * from preferences and requests the first page of unfinished orders on a worker thread to set a
 * new-order flag. The handler then shows or hides the new-order marker and starts the head-picture
 * download, whose result is drawn rounded in message 0. So the avatar is fetched only after a
 * non-empty order reply; an empty reply shows a toast instead. The fields flag and bm are written
 * on worker threads and read in mHandler.
 */
package com.example.beibeistudent.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.AboutUsActivity;
import com.example.beibeistudent.BillActivity;
import com.example.beibeistudent.MainActivity;
import com.example.beibeistudent.R;
import com.example.beibeistudent.TimetableActivity;
import com.example.beibeistudent.UserSetActivity;
import com.example.beibeistudent.WalletActivity;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment {

	private View view;// 整体的布局文件
	private SharedPreferences preferences;
	private String account;
	private String userid;
	private String url;
	private String headpicture;
	private String location;
	private String latitude;
	private String longitude;
	private int pageStartRow = 0;//startindex
	private int pageSize = 20;//大小
	/**
	 * Set from the order reply on the worker thread, then read in handler message 2.
	 */
	private boolean flag;//是否有新订单

	private TextView accountTextView;
	private ImageView headImageView;
	private ImageView newImageView;
	/**
	 * Downloaded head picture; replaced with the bundled drawable when the download yields null.
	 */
	private Bitmap bm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_navigation_drawer, container,
				false);

		// Only the account is read here for the header text; the other values are read in
		// onResume.
		preferences = getActivity().getSharedPreferences("localusers", Context.MODE_PRIVATE);

		account = preferences.getString("account", "");

		accountTextView = (TextView) view.findViewById(R.id.usertel);
		headImageView = (ImageView) view.findViewById(R.id.userhead);
		newImageView = (ImageView) view.findViewById(R.id.ll_leftmenu_img_new);

		accountTextView.setText(account);

		LinearLayout ll_login = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_headlayout);
		// All six rows share one listener, which dispatches on the clicked view's id.
		ll_login.setOnClickListener(onClickListener);

		LinearLayout ll_wallet = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_wallet);
		ll_wallet.setOnClickListener(onClickListener);

		LinearLayout ll_historybill = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_historybill);
		ll_historybill.setOnClickListener(onClickListener);
		
		LinearLayout ll_timetable = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_timetable);
		ll_timetable.setOnClickListener(onClickListener);

		LinearLayout ll_main = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_main);
		ll_main.setOnClickListener(onClickListener);

		LinearLayout ll_aboutus = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_aboutus);
		ll_aboutus.setOnClickListener(onClickListener);

		return view;
	}

	public void openDrawer() {
		// Does nothing when MainActivity has no drawer layout set.
		if (MainActivity.mDrawerLayout != null) {
			MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	public void closeDrawer() {
		if (MainActivity.mDrawerLayout != null) {
			MainActivity.mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	/**
	 * 菜单的点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every menu case starts its activity and then closes the drawer.
			switch (v.getId()) {
			case R.id.ll_leftmenu_headlayout:
				startActivity(new Intent(getActivity(), UserSetActivity.class));
				closeDrawer();
				break;
			case R.id.ll_leftmenu_main:
				startActivity(new Intent(getActivity(), MainActivity.class));
				closeDrawer();
				break;
			case R.id.ll_leftmenu_wallet:
				startActivity(new Intent(getActivity(), WalletActivity.class));
				closeDrawer();
				break;
			case R.id.ll_leftmenu_historybill:
				startActivity(new Intent(getActivity(), BillActivity.class));
				closeDrawer();
				break;
			case R.id.ll_leftmenu_timetable:
				startActivity(new Intent(getActivity(), TimetableActivity.class));
				closeDrawer();
				break;
			case R.id.ll_leftmenu_aboutus:
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				closeDrawer();
				break;

			default:
				break;
			}
		}
	};

	private void getMyHead() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The picture address is the stored "url" value with the stored head-picture value
				// appended.
				bm = MyUtils.getInternetPicture(url + headpicture);
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Message codes: 0 head picture ready, 1 empty order reply, 2 order check finished.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (bm != null) {
					headImageView.setBackgroundDrawable(new BitmapDrawable(MyUtils
							.toRoundBitmap(getActivity(), bm)));
				} else {
					// Fallback keeps the header showing a rounded picture even when the download
					// gives nothing.
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.headpicture);
					headImageView.setBackgroundDrawable(new BitmapDrawable(MyUtils
							.toRoundBitmap(getActivity(), bm)));
				}
				break;
			case 1:
				Toast.makeText(getActivity(), "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Shows the new-order marker only when the last order reply reported a new order.
				if (flag) {
					newImageView.setVisibility(View.VISIBLE);
				}
				else {
					newImageView.setVisibility(View.GONE);
				}
				// The head download is chained after the order check, so it only happens when that
				// check gets a non-empty reply.
				getMyHead();
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so the request and picture address use the latest stored values.
		url = preferences.getString("url", "");
		account = preferences.getString("account", "");
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		userid = preferences.getString("userid", "");
		headpicture = preferences.getString("headPicture", "");
		getMyBill();
	}
	
	/**
	 * Requests only the first page (pageStartRow is never changed here) and uses the reply only to
	 * set the new-order flag.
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
					jsonObject.put("type", "1");
					jsonObject.put("userid",userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(getActivity()), TransCode.UNFINISH_ORDER_LIST, "1", account,
							InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						// Message 1 shows a toast; the marker and head picture are left as they
						// were.
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						
						// True when parseJsonUtils.getNewOrder finds a new order in the reply
						// text.
						flag = parseJsonUtils.getNewOrder(response);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					// An IOException is only logged and no message is sent, so neither the marker
					// nor the head picture changes.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
