/*
 * Backs the user's address list, with one row per map in the list. A row whose map has an "id"
 * shows the "filed3" value followed by "address" and gets an edit link that opens
 * NewAddressActivity with that id. A map without "id" is treated as an error row. It shows only
 * its single message and no edit link. Row views are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.NewAddressActivity;
import com.example.beibeistudent.R;

import java.util.List;
import java.util.Map;

/**
 * 我的地址列表：地址加门牌号，编辑按钮进入NewAddressActivity的修改模式
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	protected LayoutInflater inflater;
	private List<Map<String, String>> list;
	/**
	 * Holds the holder of the row bound most recently; getView rebinds it on every call, so it
	 * means nothing between calls.
	 */
	protected ViewHolder holder;

	public AddressAdapter(Context context, List<Map<String, String>> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.address_listviewitem, null);
			holder.addressText = (TextView) convertView.findViewById(R.id.address_items_text);
			holder.editText = (TextView) convertView.findViewById(R.id.address_items_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture this row's map and send its id.
		final Map<String, String> map = list.get(position);
		// Any map lacking "id" counts as a message row, for example a one-entry map from a failed
		// request.
		if (!map.containsKey("id")) {
			// 请求失败时列表只有一行{flag: msg}，显示提示，不能编辑
			holder.addressText.setText(map.isEmpty() ? "" : map.values().iterator().next());
			holder.editText.setVisibility(View.GONE);
		} else {
			holder.addressText.setText(map.get("filed3") + map.get("address"));
			// Made visible again because a recycled view may have been hidden by the message
			// branch.
			holder.editText.setVisibility(View.VISIBLE);
			// A fresh listener is set on every bind, so a recycled row opens the address it now
			// shows and not the one it showed before.
			holder.editText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, NewAddressActivity.class).putExtra("id", map.get("id")));
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView addressText;
		TextView editText;
	}
}
