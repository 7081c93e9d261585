/*
 * Pages a fixed list of ImageViews in a ViewPager, one image per page. Each page object is the
 * ImageView itself.
 */
package com.example.beibeistudent.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图的ViewPager适配器，一页一张图
 */
public class DefaultImgPagerAdapter extends PagerAdapter {
	private List<ImageView> list;

	public DefaultImgPagerAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity check works because instantiateItem returns the very view it added.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list.get(position);
		// The same ImageView instance is reused for its page. destroyItem must remove it, because
		// a view with a parent cannot be added again.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
