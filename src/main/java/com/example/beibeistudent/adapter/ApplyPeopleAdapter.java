/*
 * Feeds a list view with one row per map, showing the "contact", "phone" and "startTime" values as
 * text and loading a rounded picture for each row in the background. getView binds the text and
 * hands the row's image view to getHeadPicture. That method tags the view with the row's "content"
 * value, downloads url plus that value on a new thread, and posts the bitmap to mHandler, which
 * applies it only while the tag still matches. The tag therefore has to be set before each
 * download starts.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.util.MyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyPeopleAdapter extends BaseAdapter  {
	private Context context;
	// 定义为protected，子类和包内类可见
	protected LayoutInflater inflater;
	/**
	 * Row data is read by position from the list handed in; each map is expected to hold the four
	 * keys read in getView.
	 */
	private List<Map<String, String>> list;
	private Map<String,String> map;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Prefix joined to each picture path with no separator, e.g. "x/" plus "a.png" gives
	 * "x/a.png", so any joining slash must already be part of one of the two.
	 */
	private String url;
	
	/**
	 * Runs on the thread that created the adapter, so the downloaded bitmap is applied there, to
	 * the image view of the row that asked for it (msg.obj) while that view still shows the same
	 * picture (its tag): a recycled row keeps only its latest download.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A failed download yields a null bitmap, and the check below then leaves the
				// row's current background as it is.
				Bitmap bm = msg.getData().getParcelable("bm");
				ImageView headImage = (ImageView) msg.obj;
				if (bm != null && TextUtils.equals(msg.getData().getString("picture"), (String) headImage.getTag())) {
					// The bitmap is rounded by MyUtils before use.
					headImage.setBackgroundDrawable(new BitmapDrawable(MyUtils.toRoundBitmap(context,bm)));
				}
				break;
			}
		}

	};

	public ApplyPeopleAdapter(Context context, List<Map<String, String>> list,String url) {
		this.context = context;
		this.list = list;
		this.url = url;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Ids are plain positions, so they change whenever items are inserted or removed ahead of
		// a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row pays for inflation and the four lookups; the holder stored in the
		// view's tag lets a recycled row skip them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.main_listview_item, null);
			holder.contenText = (TextView) convertView
					.findViewById(R.id.main_listview_item_content);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.main_listview_item_head);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.main_listview_item_name);
			holder.schoolTextView = (TextView) convertView
					.findViewById(R.id.main_listview_item_school);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
		map = new HashMap<String, String>();
		map = list.get(position);
		holder.nameTextView.setText(map.get("contact"));
		holder.schoolTextView.setText(map.get("phone"));
		holder.contenText.setText(map.get("startTime"));
		// Runs on every bind, including rebinding a recycled row, so scrolling back to a row
		// downloads its picture again because no cache is kept here.
		getHeadPicture(map.get("content"), holder.headImage);
	
		return convertView;
	}
	class ViewHolder {
		ImageView headImage;
		TextView nameTextView;
		TextView schoolTextView;
		TextView contenText;
	}
	private void getHeadPicture(final String picture, final ImageView headImage) {
		// Set before the thread starts: when this view is rebound to another row it gets a new
		// tag, and the handler then drops the older download's result.
		headImage.setTag(picture);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bm = MyUtils.getInternetPicture(url + picture);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = headImage;
				msg.getData().putParcelable("bm", bm);
				// The path travels with the message so the handler can compare it with the view's
				// tag at delivery time.
				msg.getData().putString("picture", picture);
				mHandler.sendMessage(msg);
			}
		}).start();

	}
}
