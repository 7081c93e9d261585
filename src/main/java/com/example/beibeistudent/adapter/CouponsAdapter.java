/*
 * Shows one coupon row per map: a background picture and the end date split into year, month and
 * day. Picture addresses are the "url" string saved in the "localusers" preferences plus the row's
 * "picture" value. getContentPicture serves each address from an in-memory LRU cache or starts a
 * MyContentAsynTask, which downloads the bitmap, caches it and applies it. Each image layout is
 * tagged with its full address before loading, and the task applies its result only while that tag
 * still matches.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.util.MyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsAdapter extends BaseAdapter {
	private Context context;
	// 定义为protected，子类和包内类可见
	protected LayoutInflater inflater;
	private List<Map<String, String>> list;
	private Map<String, String> map;
	private ViewHolder holder;
	// 保存在本地的用户信息
	private SharedPreferences preferences;
	private String time;
	private String picture;
	private String url;
	private LruCache<String, Bitmap> bitmapLruCache;

	public CouponsAdapter(Context context, List<Map<String, String>> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = list;
		// 保存用户信息的文件
		preferences = context.getSharedPreferences("localusers",
				Context.MODE_PRIVATE);
		// Read once at construction, so a value saved later is not seen by this adapter.
		url = preferences.getString("url", "");

		// 根据进程的最大内存创建
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 取运行内存的6分之1保存
		int cacheSize = maxMemory / 6;
		bitmapLruCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Has to use the same unit as the capacity passed above; counting 1 per entry
				// would turn the limit into a number of bitmaps.
				return value.getByteCount();
			}
		};
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.coupons_listitem, null);
			holder.Image = (LinearLayout) convertView
					.findViewById(R.id.coupons_listitem_img);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.coupons_listitem_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		map = new HashMap<String, String>();
		map = list.get(position);
		time = map.get("endTime");
		picture = map.get("picture");
		// The tag must be in place before getContentPicture so both the cache path and the async
		// task can compare against it.
		holder.Image.setTag(url + picture);
		getContentPicture(picture, holder.Image);
		// getTime splits the same string three times; the text reads year, month, day from the
		// date part in that order.
		holder.timeTextView.setText(getTime(time)[0] + "年" + getTime(time)[1]
				+ "月" + getTime(time)[2] + "日" + "  到期");

		return convertView;
	}

	private String[] getTime(String time) {
		/* time-->"yyyy-MM-dd HH:mm:ss" */
		String[] s = time.split(" ");
		return s[0].split("-");
	}

	class ViewHolder {
		LinearLayout Image;
		TextView timeTextView;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under an address is kept; a later download of the same address
		// does not replace it.
		if (getBitmapFromMemoryCache(key) == null) {
			bitmapLruCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return bitmapLruCache.get(key);
	}

	private void getContentPicture(String contentpic, LinearLayout contentImageView) {
		Bitmap contentBitmap = getBitmapFromMemoryCache(url
				+ contentpic);
		if (contentBitmap != null
				&& contentImageView.getTag().equals(
						url + contentpic)) {
			Drawable drawable = new BitmapDrawable(contentBitmap);
			contentImageView.setBackgroundDrawable(drawable);
		} else if (contentBitmap == null) {
			new MyContentAsynTask(url + contentpic, contentImageView)
					.execute(url + contentpic);
		}
	}

	class MyContentAsynTask extends AsyncTask<String, Void, Bitmap> {
		String imgUrl;
		LinearLayout mImageView;
		Bitmap bitmap;

		public MyContentAsynTask(String imgurl, LinearLayout imageView) {
			mImageView = imageView;
			imgUrl = imgurl;
		}

		@Override
		protected Bitmap doInBackground(String... strings) {
			// Replaces the constructor's address with the execute argument; getContentPicture
			// passes the same full address to both.
			imgUrl = strings[0];
			bitmap = MyUtils.getInternetPicture(imgUrl);
			if (bitmap != null) {
				// Runs on the background thread; android.util.LruCache synchronizes its put and
				// get.
				addBitmapToMemoryCache(imgUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread; a layout rebound to another coupon has a new tag, and this
			// result is then ignored.
			if (mImageView.getTag().equals(imgUrl)) {
				Drawable drawable = new BitmapDrawable(bitmap);
				mImageView.setBackgroundDrawable(drawable);
			}

		}
	}
}
