/*
 * Binds a list of order maps to order rows showing grade and subject, location, predicted start
 * time, total money and two status labels. The "status" value chooses both labels through a chain
 * of string comparisons covering "-2" through "8". For "-1" the "people" value decides between a
 * no-taker label and a count label. A status outside that set leaves both labels with whatever
 * text the inflated or recycled row already holds.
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

public class BillAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each map must carry a "status" value, and a "people" value when the status is "-1", since
	 * both are compared with equals on the map's value.
	 */
	private List<Map<String, String>> list;
	private Map<String,String> map;
	private ViewHolder holder;

	public BillAdapter(Context context, List<Map<String, String>> list) {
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
		
		// A new row is inflated once and its six lookups are cached in a holder on the view's tag;
		// a recycled row just takes that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_listview_item, null);
			holder.subjectTextView = (TextView) convertView
					.findViewById(R.id.order_listview_item_subject);
			holder.statusTopTextView = (TextView) convertView
					.findViewById(R.id.order_listview_item_status);
			holder.addressTextView = (TextView) convertView
					.findViewById(R.id.order_listview_item_address);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.order_listview_item_time);
			holder.moneyTextView = (TextView) convertView
					.findViewById(R.id.order_listview_item_price);
			holder.statusBottomTextView = (TextView) convertView
					.findViewById(R.id.order_listview_item_status1);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		map = new HashMap<String, String>();
		map = list.get(position);
		// Grade and subject are joined with no separator, e.g. "A" and "B" give "AB".
		holder.subjectTextView.setText(map.get("grade")+map.get("subject"));
		holder.addressTextView.setText(map.get("location"));
		// The fixed prefix comes first, and the stored time follows exactly as received.
		holder.timeTextView.setText("预约时间:"+map.get("predictStartTime"));
		holder.moneyTextView.setText(map.get("totalMoney"));
		// Statuses "1" through "7" all set the bottom label to the confirmed-order text and differ
		// only in the top label; "4" and "6" share the same top text as well.
		if (map.get("status").equals("-2")) {
			holder.statusTopTextView.setText("待接单");
			holder.statusBottomTextView.setText("预约订单");
		}else if (map.get("status").equals("-1")) {
			holder.statusTopTextView.setText("待接单");
			// The count is compared as a string, so "0" shows the no-taker text while any other
			// value, e.g. "3", is spliced into the count label.
			if (map.get("people").equals("0")) {
				holder.statusBottomTextView.setText("暂无接单");
			}else {
				holder.statusBottomTextView.setText("已有"+map.get("people")+"人接单");
			}
		}
		else if (map.get("status").equals("0")) {
			holder.statusTopTextView.setText("等待付款");
			holder.statusBottomTextView.setText("订单已确认");
		}
		else if (map.get("status").equals("1")) {
			holder.statusTopTextView.setText("未开始");
			holder.statusBottomTextView.setText("订单已确认");
		}
		else if (map.get("status").equals("2")) {
			holder.statusTopTextView.setText("正在进行");
			holder.statusBottomTextView.setText("订单已确认");
		}
		else if (map.get("status").equals("3")) {
			holder.statusTopTextView.setText("超时未支付");
			holder.statusBottomTextView.setText("订单已确认");
			
		}
		else if (map.get("status").equals("4")) {
			holder.statusTopTextView.setText("待评价");
			holder.statusBottomTextView.setText("订单已确认");
			
		}
		else if (map.get("status").equals("5")) {
			holder.statusTopTextView.setText("已评价");
			holder.statusBottomTextView.setText("订单已确认");
			
		}
		else if (map.get("status").equals("6")) {
			holder.statusTopTextView.setText("待评价");
			holder.statusBottomTextView.setText("订单已确认");
			
		}
		else if (map.get("status").equals("7")) {
			holder.statusTopTextView.setText("已结束");
			holder.statusBottomTextView.setText("订单已确认");
			
		}else if (map.get("status").equals("8")) {
			// Apart from "-2" and "-1", this is the only status that moves the bottom label away
			// from the confirmed-order text.
			holder.statusTopTextView.setText("已取消");
			holder.statusBottomTextView.setText("订单已取消");
			
		}
		
		return convertView;
	}
	class ViewHolder {
		TextView timeTextView;
		TextView addressTextView;
		TextView statusTopTextView;
		TextView moneyTextView;
		TextView statusBottomTextView;
		TextView subjectTextView;
	}

}
