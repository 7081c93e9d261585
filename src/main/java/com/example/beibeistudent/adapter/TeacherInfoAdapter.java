/*
 * Shows a list of teacher records, each a map read by the keys teacherName, university,
 * introduction and headPicture, as rows of main_listview_item. Row views are reused: the first
 * bind of a row caches its child views in a ViewHolder stored as the view's tag, and later binds
 * read it back. Each bind tags the row's ImageView with url plus headPicture and starts a
 * MyHeadAsynTask to download that picture off the UI thread. When the download finishes, the task
 * looks for a view in the ListView carrying that same tag and, if found, sets a rounded copy of
 * the bitmap as its background.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.util.MyUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherInfoAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<Map<String, String>> list; // 信息集合
	/**
	 * Prefix joined to each row's headPicture value, giving both the download address and the
	 * ImageView tag used to find the row later.
	 */
	private String url;
	protected LayoutInflater inflater;
	/**
	 * Searched by tag when a download finishes, to find the ImageView still waiting for that
	 * picture.
	 */
	private ListView listView;
	private Map<String, String> map;
	private ViewHolder holder;

	public TeacherInfoAdapter(Context context,
			List<Map<String, String>> list, String url,
			ListView listView) {
		this.context = context;
		this.list = list;
		this.url = url;
		this.listView = listView;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means no view exists yet, so one is inflated and its lookups cached;
		// otherwise the cached holder is reused and only the texts and tag change.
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
		holder.nameTextView.setText(map.get("teacherName"));
		holder.schoolTextView.setText(map.get("university"));
		holder.contenText.setText(map.get("introduction"));
		// The tag must be set before the task starts, because onPostExecute finds its target by
		// this exact string.
		holder.headImage.setTag(url + map.get("headPicture"));

		// 下载图片
		MyHeadAsynTask htask = new MyHeadAsynTask();
		// Each bind starts its own download, and no bitmap is kept between binds.
		htask.execute(url + map.get("headPicture"));

		return convertView;
	}

	class ViewHolder {
		TextView nameTextView;
		TextView schoolTextView;
		TextView contenText;
		ImageView headImage;
	}

	// 下载图片
	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		// Any failure, such as a bad URL, a 10-second timeout or an I/O error, is printed and
		// leaves bitmap null; decodeStream also gives null for data it cannot decode. The finally
		// block disconnects on success and on failure alike.
		try {
			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	class MyHeadAsynTask extends AsyncTask<String, Void, Bitmap> {

		String imgUrl;
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field so onPostExecute, which receives only the bitmap, knows which tag to
			// look up.
			imgUrl = params[0];
			bitmap = downloadBitmap(imgUrl);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// 取得标志tag
			ImageView imageView = (ImageView) listView.findViewWithTag(imgUrl);
			// Runs on the UI thread. If the row was rebound to another picture or has scrolled
			// away, no view carries this tag, so the bitmap is dropped instead of landing on the
			// wrong row.
			if (result != null && imageView != null)
				imageView.setBackgroundDrawable(new BitmapDrawable(MyUtils
						.toRoundBitmap(context, result)));
		}

	}
}
