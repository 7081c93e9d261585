/*
 * Lists LocalPoitem search results, one row per item, with the title on top and an address line
 * below. The address line joins province, city, district and snippet with no separators. Each row
 * is inflated once, and its two text views are kept in a holder on the view's tag.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.entity.LocalPoitem;

import java.util.List;

public class LocalPoiAddressAdapter extends BaseAdapter {
	private Context context;
	// 定义为protected，子类和包内类可见
	protected LayoutInflater inflater;
	/**
	 * Items are read by position from the list passed to the constructor.
	 */
	private List<LocalPoitem> list;
	private LocalPoitem poiItem;
	private ViewHolder holder;

	public LocalPoiAddressAdapter(Context context, List<LocalPoitem> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and lookups happen only for a new row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.poiresult_items, null);
			holder.keywordTextView = (TextView) convertView
					.findViewById(R.id.poiresult_keyword);
			holder.addressTextView = (TextView) convertView
					.findViewById(R.id.poiresult_address);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		poiItem = list.get(position);
		holder.keywordTextView.setText(poiItem.getTitle());
		// The four parts are appended as they are, e.g. "P", "C", "D" and "S" give "PCDS".
		holder.addressTextView.setText(poiItem.getProvice() + poiItem.getCity()
				+ poiItem.getDistrict() + poiItem.getSnippet());
		return convertView;
	}

	class ViewHolder {
		TextView keywordTextView;
		TextView addressTextView;
	}
}
