/*
 * Shows one picture in a square sized to the screen width, downloading it off the UI thread.
 * onCreate shows a progress dialog, reads the base URL and picture name from the extras, sets up
 * the views and starts getImg. The worker thread stores the bitmap in bm and posts message 1, and
 * the handler shows it and closes the dialog. Tapping the back text or the image area finishes the
 * activity.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beibeistudent.util.MyUtils;

/**
 * 显示大图
 *
 */
public class LargeActivity extends Activity {
	private TextView back;
	private String url;
	private String picString;
	private Bitmap bm;
	private LinearLayout layout;
	private ImageView imageView;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.largeimage);
		// The dialog is shown before the download starts and is dismissed by message 1; it is
		// cancelable, so the user can close it early.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载图片…");
		pd.setCancelable(true);
		pd.show();
		// The two extras are joined as a plain string in getImg, for example "img/" + "a.jpg"
		// gives "img/a.jpg"; a missing extra becomes the text "null".
		url = getIntent().getStringExtra("url");
		picString = getIntent().getStringExtra("picture");

		Init();
		getImg();
	}

	private void Init() {
		layout = (LinearLayout) findViewById(R.id.largeimage_imglayout);
		back = (TextView) findViewById(R.id.largeimage_back);

		// 图片宽高都设为屏幕宽度
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The same width is used for both dimensions, so the image view is a square as wide as the
		// screen.
		int width = wm.getDefaultDisplay().getWidth();// 屏幕的宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setLayoutParams(params);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping anywhere on the image area closes the viewer, just as the back text does.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// If the download left bm null, the view stays empty but the dialog is still
				// dismissed.
				if (bm != null) {
					imageView.setImageBitmap(bm);
				}
				pd.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 得到图片
	 */
	private void getImg() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// bm is written on the worker thread before the message is sent, so the handler
				// reads the downloaded value.
				bm = MyUtils.getInternetPicture(url + picString);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

}
