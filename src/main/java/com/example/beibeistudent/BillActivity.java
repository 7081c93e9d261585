/*
 * Shows the user's orders on two swipeable pages, unfinished and finished, under two tab labels
 * with an underline cursor. Swiping and tapping a tab both end in a page change. The pager's
 * listener then calls showTab, which recolors the labels and slides the cursor, so tab state is
 * only updated from the pager.
 */
package com.example.beibeistudent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beibeistudent.fragment.Bill1Fragment;
import com.example.beibeistudent.fragment.Bill2Fragment;

//我的订单: 未完成和已完成两页
public class BillActivity extends FragmentActivity {
	private ViewPager viewPager;
	private TextView tab1, tab2, cursor;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill);
		backImageView = (ImageView) findViewById(R.id.iv_bill_leftarrow);
		tab1 = (TextView) findViewById(R.id.tv_bill_btn1);
		tab2 = (TextView) findViewById(R.id.tv_bill_btn2);
		cursor = (TextView) findViewById(R.id.tv_bill_cursor);
		viewPager = (ViewPager) findViewById(R.id.vp_bill_list);
		// 下划线占一个标签的宽度
		int width = getResources().getDisplayMetrics().widthPixels / 2;
		// showTab reads this width back to place the cursor, so the two must stay in step with the
		// fixed page count of 2.
		cursor.setLayoutParams(new LinearLayout.LayoutParams(width, cursor.getLayoutParams().height));
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter keeps the fragments it creates, so getItem builds each page
				// once rather than on every swipe.
				return position == 0 ? new Bill1Fragment() : new Bill2Fragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_bill_leftarrow:
					finish();
					break;
				case R.id.tv_bill_btn1:
					// Tab taps only move the pager; the highlight and cursor follow through
					// onPageSelected.
					viewPager.setCurrentItem(0);
					break;
				case R.id.tv_bill_btn2:
					viewPager.setCurrentItem(1);
					break;
				}
			}
		};
		backImageView.setOnClickListener(listener);
		tab1.setOnClickListener(listener);
		tab2.setOnClickListener(listener);
	}

	private void showTab(int position) {
		int selected = getResources().getColor(R.color.theme);
		int normal = getResources().getColor(R.color.black);
		tab1.setTextColor(position == 0 ? selected : normal);
		tab2.setTextColor(position == 1 ? selected : normal);
		// The cursor moves by whole tab widths. Page 1 shifts it by the half-screen width set in
		// onCreate, and page 0 puts it back at 0.
		cursor.setTranslationX(position * cursor.getLayoutParams().width);
	}
}
