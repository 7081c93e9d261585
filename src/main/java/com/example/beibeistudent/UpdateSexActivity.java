/*
 * Lets the user pick one of three sex options, marks the current one from the "sex" extra, and
 * returns the choice to the launching screen as a result. When a "match" extra is present, the top
 * layout is shown and the result intent is addressed to MatchActivity; otherwise it goes to
 * SetUserInfomationActivity. A choice returns code 2 with a "sex" extra, and the back image
 * returns code 3 with no extra.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateSexActivity extends Activity {
	private FrameLayout layout;// 顶部布局
	private TextView fmTextView;
	private TextView femaleTextView;
	private TextView maleTextView;
	private ImageView sign1;
	private ImageView sign2;
	private ImageView sign3;
	private ImageView backButton;
	/**
	 * Non-null only when the launching intent carried a "match" extra; its value is never read,
	 * only tested against null in initView and onClick.
	 */
	private String flag;
	private String sex;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_user_personmsg_setsex);
		flag = this.getIntent().getStringExtra("match");
		sex = this.getIntent().getStringExtra("sex");
		initView();
		// initView must run before this block because it assigns the sign views used here. Only an
		// exact match of one of the three option strings shows a mark, and an empty, missing or
		// other value leaves the marks as the layout defines them.
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("男")) {
				sign1.setVisibility(View.VISIBLE);
			} else if (sex.equals("女")) {
				sign2.setVisibility(View.VISIBLE);
			} else if (sex.equals("男女不限")) {
				sign3.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		maleTextView = (TextView) findViewById(R.id.updatesex_item1);
		femaleTextView = (TextView) findViewById(R.id.updatesex_item2);
		fmTextView = (TextView) findViewById(R.id.updatesex_item3);
		layout = (FrameLayout) findViewById(R.id.update_layout);
		sign1 = (ImageView) findViewById(R.id.updatesex_item1_sign);
		sign2 = (ImageView) findViewById(R.id.updatesex_item2_sign);
		sign3 = (ImageView) findViewById(R.id.updatesex_item3_sign);
		backButton=(ImageView)findViewById(R.id.updatesexback);
		if (flag != null) {
			layout.setVisibility(View.VISIBLE);
		}
		// One shared listener serves all four views and tells them apart by view id.
		MyOnClickListener l = new MyOnClickListener();
		maleTextView.setOnClickListener(l);
		femaleTextView.setOnClickListener(l);
		fmTextView.setOnClickListener(l);
		backButton.setOnClickListener(l);
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent;
			// The result intent is built before the switch so the back case can return it too,
			// carrying no sex extra.
			if (flag != null) {
				intent = new Intent(UpdateSexActivity.this, MatchActivity.class);
			} else {
				intent = new Intent(UpdateSexActivity.this,
						SetUserInfomationActivity.class);
			}
			switch (id) {
			case R.id.updatesex_item1:
				sign1.setVisibility(View.VISIBLE);
				sign2.setVisibility(View.GONE);
				sign3.setVisibility(View.GONE);
				intent.putExtra("sex", "男");
				// Result code 2 means a choice was made, and the caller reads the string from the
				// "sex" extra, for example "男" for the first item.
				setResult(2, intent);
				finish();
				break;
			case R.id.updatesex_item2:
				sign1.setVisibility(View.GONE);
				sign2.setVisibility(View.VISIBLE);
				sign3.setVisibility(View.GONE);
				intent.putExtra("sex", "女");
				setResult(2, intent);
				finish();
				break;
			case R.id.updatesex_item3:
				sign1.setVisibility(View.GONE);
				sign3.setVisibility(View.VISIBLE);
				sign2.setVisibility(View.GONE);
				intent.putExtra("sex", "男女不限");
				setResult(2, intent);
				finish();
				break;
			case R.id.updatesexback:
				setResult(3, intent);
				finish();
				break;
			}
		}
	}
}
