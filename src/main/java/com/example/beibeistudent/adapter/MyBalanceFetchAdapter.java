/*
 * Shows withdrawal history rows built from maps of objects: the amount with a currency sign, a
 * status label, the creation time and the "account" value. Each value is turned into text with
 * toString, so every map must hold all four keys with non-null values. Recycled rows reuse the
 * holder kept in the view's tag.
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

public class MyBalanceFetchAdapter extends BaseAdapter{
		private Context context;
		/**
		 * Values are plain Objects, so their own toString decides how each one is displayed.
		 */
		protected List<Map<String, Object>> list;
		private String money;
		private String type;
		private Map<String, Object> map;
		protected LayoutInflater inflater;
		protected ViewHolder holder;
		private String time;

		public  MyBalanceFetchAdapter(Context context, List<Map<String, Object>> list){
			this.list=list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}
		

		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and caches its four text views in a holder; a recycled
			// row takes that holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.mychargehistory_listview, null);
				holder.moneyText = (TextView) convertView.findViewById(R.id.mychargehistory_money);
				holder.typeText = (TextView) convertView.findViewById(R.id.mychargehistory_type);
				holder.timeText = (TextView) convertView.findViewById(R.id.mychargehistory_time);
				holder.telTextView = (TextView) convertView.findViewById(R.id.mychargehistory_tel);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			map = new HashMap<String, Object>();
			map = list.get(position);
			// money, type and time are fields shared across calls and hold only the last bound
			// row's values.
			money = map.get("amount").toString();
			type = map.get("status").toString();
			time = map.get("createTime").toString();
			// Example: an amount stored as the Double 12.5 shows "¥12.5", and the string "12.50"
			// shows "¥12.50".
			holder.moneyText.setText("¥"+money);
			// Only text exactly equal to "1" gives the in-progress label; an Integer 1 also
			// matches through toString, while any other value, e.g. "01" or "2", shows the
			// withdrawn label.
			if ("1".equals(type)) {
				holder.typeText.setText("申请中");
			}else{
				holder.typeText.setText("已提现");
			}
			holder.timeText.setText(time);
			holder.telTextView.setText(map.get("account").toString());
			return convertView;
		}
		 class ViewHolder {
			TextView timeText;
			TextView moneyText;
			TextView typeText;
			TextView telTextView;
		}
	}
