/*
 * Shows message rows with the title, the "content" value and the creation time, plus a marker
 * image. The marker is visible only when "isRead" is exactly "0". Rows reuse recycled views
 * through a holder kept in each view's tag.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	// 定义为protected，子类和包内类可见
	protected LayoutInflater inflater;
	private List<Map<String, String>> list;
	private Map<String,String> map;
	protected ViewHolder holder;

	public MessageAdapter(Context context, List<Map<String, String>> list) {
		 this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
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
		// Inflation and the four lookups happen only for a new row; the holder on the tag serves
		// recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.msg_listitem, null);
		holder.titleTextView = (TextView) convertView.findViewById(R.id.msg_title);
		 holder.orderidText = (TextView) convertView.findViewById(R.id.msg_orderid);
		holder.timeText = (TextView) convertView.findViewById(R.id.msg_time);
		holder.newImageView = (ImageView) convertView.findViewById(R.id.msg_new);
		convertView.setTag(holder);
	}else {
		holder = (ViewHolder) convertView.getTag();
	}
	map = new HashMap<String, String>();
	map = list.get(position);
	holder.titleTextView.setText(map.get("title"));
	// The order-id view shows the message's "content" value.
	holder.orderidText.setText(map.get("content"));
	holder.timeText.setText(map.get("createTime"));
	// Putting the constant first keeps a missing "isRead" from throwing; null or any other value,
	// such as "1", hides the marker. Both branches set visibility, so a recycled row never carries
	// over the previous message's marker state.
	if ("0".equals(map.get("isRead"))) {
		holder.newImageView.setVisibility(ImageView.VISIBLE);
	}else {
		// GONE also removes the marker's space from the row layout, unlike INVISIBLE.
		holder.newImageView.setVisibility(ImageView.GONE);
	}
		return convertView;
	}

	class ViewHolder {
		TextView timeText;
		TextView titleTextView;
		TextView orderidText;
		ImageView newImageView;
	}
}
