/*
 * Binds course maps to rows showing grade and subject separated by a full-width space, the
 * location, and the predicted start time after a fixed prefix. A holder kept in each view's tag
 * lets recycled rows skip the view lookups.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private Map<String,String> map;
	private ViewHolder holder;
	
	public CourseingAdapter(Context context, List<Map<String, String>> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = list;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row inflates the layout and caches four lookups in a holder on the view's tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mycourseing_item, null);
			holder.subjectTextView = (TextView) convertView
					.findViewById(R.id.mycourse_item_subject);
			holder.addressTextView = (TextView) convertView
					.findViewById(R.id.mycourse_item_address);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.mycourse_item_time);
			holder.statusTopTextView = (TextView) convertView
					.findViewById(R.id.mycourse_item_status);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		map = new HashMap<String, String>();
		map = list.get(position);
		holder.subjectTextView.setText(map.get("grade")+"　"+map.get("subject"));
		holder.addressTextView.setText(map.get("location"));
		// The stored time is shown exactly as received, after the fixed prefix.
		holder.timeTextView.setText("预约时间:"+map.get("predictStartTime"));
		
		return convertView;
	}
	class ViewHolder {
		TextView timeTextView;
		TextView addressTextView;
		TextView statusTopTextView;
		TextView subjectTextView;
	}

}
