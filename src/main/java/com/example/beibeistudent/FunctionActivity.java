/*
 * Shows one fixed informational page chosen by the integer "flag" extra, and sets the title to
 * match. ChooseUrl loads a fixed address for flags 1 to 6, shows a static layout in place of the
 * WebView for flag 7, and uses the "pictureUrl" and "title" extras for flag 8. A WebChromeClient
 * shows the progress bar until loading reaches 100. MyWebViewClient finishes the activity when the
 * page navigates to one specific close address.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 功能介绍，微信公众号，微博等h5展示页面
 * 
 */
public class FunctionActivity extends Activity {

	private ImageView backImageView;
	private LinearLayout layout;
	private TextView titleTextView;
	private ProgressBar progressBar;
	private WebView webView;

	/**
	 * The default of 0 matches no case in ChooseUrl, so nothing is loaded and the title keeps its
	 * layout text.
	 */
	private int flag = 0;// 1:功能介绍 2：官方网站 3：官方微博 4：加入我们 5：服务条款
							// 6:商务合作 7：微信公众号 8：自定义

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_function);
		webView = (WebView) findViewById(R.id.activity_function_web);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		backImageView = (ImageView) findViewById(R.id.activity_function_back);
		titleTextView = (TextView) findViewById(R.id.activity_function_title);
		layout = (LinearLayout) findViewById(R.id.activity_function_weixin);

		// 接收用户点击的哪一项
		flag = getIntent().getIntExtra("flag", 0);

		// 根据用户点击的哪一项加载相应的h5链接
		ChooseUrl();

		// 返回
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// 加载网页进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100; the bar is visible for any value below 100 and
				// hidden once the page reports 100.
				if (progress < 100) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new MyWebViewClient());

	}

	private void ChooseUrl() {

		switch (flag) {
		case 1:
			webView.loadUrl("http://www.school-app.example/introduction/index.html");
			titleTextView.setText("功能介绍");
			break;
		case 2:
			webView.loadUrl("http://www.school-app.example");
			titleTextView.setText("官方网站");
			break;
		case 3:
			webView.loadUrl("http://weibo.com/u/0000000000");
			titleTextView.setText("官方微博");
			break;
		case 4:
			webView.loadUrl("http://www.school-app.example/service/joinus.html");
			titleTextView.setText("加入我们");
			break;
		case 5:
			webView.loadUrl("http://www.school-app.example/service/index.html");
			titleTextView.setText("服务条款");
			break;
		case 6:
			webView.loadUrl("http://www.school-app.example/service/cooperation.html");
			titleTextView.setText("商务合作");
			break;
		case 7:
			// This entry has no web page: the WebView is hidden and the layout from
			// activity_function_weixin is shown in its place.
			webView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			titleTextView.setText("微信公众号");
			break;
		case 8:
			// Both values come from the caller's extras, so this entry shows whatever page and
			// title the starting screen passed.
			webView.loadUrl(getIntent().getStringExtra("pictureUrl"));
			titleTextView.setText(getIntent().getStringExtra("title"));
			break;
		default:
			break;
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL is compared as an exact string; only that address closes the screen, and
			// every URL is still handed to the default WebViewClient handling.
			if ("http://www.school-app.example/objc/close".equals(url)) {
				finish();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
