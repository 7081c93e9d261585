/*
 * Shows an about-us screen whose entries open info pages, start an update check or offer a phone
 * call. init finds ten clickable views and gives all of them one shared MyOnClickListener. That
 * listener switches on the view id. Most entries start FunctionActivity with a distinct integer
 * "flag" extra, from 1 to 7. The version entry runs UpdateManager.checkUpdate on a new thread, and
 * the contact entry opens a confirmation dialog before dialing.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beibeistudent.update.UpdateManager;
import com.example.beibeistudent.util.MyUtils;

public class AboutUsActivity extends Activity {

	/**
	 * Kept as a field so the button listeners created inside PhoneCall can dismiss or cancel the
	 * same dialog.
	 */
	private AlertDialog dialog;

	private ImageView backImageView;

	private LinearLayout functionLayout;
	private LinearLayout websiteLayout;
	private LinearLayout officeweiboLayout;
	private LinearLayout weixinLayout;
	private LinearLayout checknewversionLayout;

	private TextView addusTextView;
	private TextView serviceTextView;
	private TextView cooperationTextView;

	private LinearLayout contactLayout;

	private UpdateManager um; // 检查更新的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		init();

	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.aboutus_back);

		functionLayout = (LinearLayout) findViewById(R.id.aboutus_function);
		websiteLayout = (LinearLayout) findViewById(R.id.aboutus_website);
		officeweiboLayout = (LinearLayout) findViewById(R.id.aboutus_weibo);
		weixinLayout = (LinearLayout) findViewById(R.id.aboutus_weixin);
		checknewversionLayout = (LinearLayout) findViewById(R.id.aboutus_version);

		addusTextView = (TextView) findViewById(R.id.aboutus_addus);
		serviceTextView = (TextView) findViewById(R.id.aboutus_service);
		cooperationTextView = (TextView) findViewById(R.id.aboutus_cooperation);

		contactLayout = (LinearLayout) findViewById(R.id.aboutus_contact);

		// One listener instance serves all ten views and tells them apart only by id, so any view
		// wired here also needs a matching case in onClick.
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		backImageView.setOnClickListener(myOnClickListener);

		functionLayout.setOnClickListener(myOnClickListener);
		websiteLayout.setOnClickListener(myOnClickListener);
		officeweiboLayout.setOnClickListener(myOnClickListener);
		weixinLayout.setOnClickListener(myOnClickListener);
		checknewversionLayout.setOnClickListener(myOnClickListener);

		addusTextView.setOnClickListener(myOnClickListener);
		serviceTextView.setOnClickListener(myOnClickListener);
		cooperationTextView.setOnClickListener(myOnClickListener);

		contactLayout.setOnClickListener(myOnClickListener);

	}

	class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			

			case R.id.aboutus_back:
				AboutUsActivity.this.finish();
				break;

			// The page entries differ only in the flag value FunctionActivity receives, and the
			// values do not follow screen order: weixin sends 7, while addus sends 4.
			case R.id.aboutus_function:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 1));
				break;
			case R.id.aboutus_website:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 2));
				break;
			case R.id.aboutus_weibo:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 3));
				break;
			case R.id.aboutus_weixin:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 7));
				break;
			case R.id.aboutus_version:

				// A new UpdateManager is built on every tap, and checkUpdate runs on a separate
				// thread instead of the UI thread.
				um = new UpdateManager(AboutUsActivity.this);
				// 检查软件更新
				new Thread() {
					@Override
					public void run() {
						um.checkUpdate();
					}
				}.start();
				break;

			case R.id.aboutus_contact:
				PhoneCall();
				break;

			case R.id.aboutus_addus:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 4));
				break;
			case R.id.aboutus_service:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 5));
				break;

			case R.id.aboutus_cooperation:
				startActivity(new Intent(AboutUsActivity.this,
						FunctionActivity.class).putExtra("flag", 6));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 拨打电话
	 */

	private void PhoneCall() {
		// The dialog is shown first and only then given its custom layout, because the buttons and
		// text are looked up in the window after setContentView, so this order has to stay.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
	

		Window window = dialog.getWindow();
		window.setContentView(R.layout.phonecall_dialog);

		TextView textview = (TextView) window.findViewById(R.id.phonecall_tel);
		textview.setText("010-12345678");

		Button tv_confirm = (Button) window.findViewById(R.id.phonecall_ensure);
		Button tv_cancel = (Button) window.findViewById(R.id.phonecall_cancel);

		// Confirm closes the dialog and fires ACTION_DIAL, which opens the dialer with the number
		// filled in instead of placing the call itself.
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:01012345678"));
				startActivity(dialIntent);
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// The dialog spans the full screen width, wraps its height and sits centered.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	
	}
}
