/*
 * Adapts a teacher's comment list. Each map supplies "content" and "createTime" to one row. Rows
 * are recycled, and each row's ViewHolder is stored in its tag so the view lookups happen only
 * when a row is first inflated.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.List;
import java.util.Map;

/**
 * 老师评价列表：评价内容和时间
 */
public class CommentAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private List<Map<String, String>> list;
	/**
	 * Scratch reference to the map being bound. It is overwritten on every getView call and holds
	 * only the last row bound.
	 */
	private Map<String, String> map;
	protected ViewHolder holder;

	public CommentAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and caches view lookups only for a new row. A recycled row gives back its
		// holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_list, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		map = list.get(position);
		// Both fields are set on every bind so recycled rows show the current comment.
		holder.contentText.setText(map.get("content"));
		holder.timeText.setText(map.get("createTime"));
		return convertView;
	}

	class ViewHolder {
		TextView contentText;
		TextView timeText;
	}
}
