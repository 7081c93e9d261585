/*
 * Adapts the locally saved Alipay accounts to a list. Each row shows the account's username and
 * account number. Row views are reused, and their TextViews are kept in a ViewHolder held in each
 * view's tag. Item ids are simply list positions.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.entity.AlipayAccount;

import java.util.List;

/**
 * 本地保存的支付宝账户列表：名字和账号
 */
public class AlipayAccountItemsAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private List<AlipayAccount> list;
	/**
	 * Reassigned on every getView call to the current row's holder, whether it is created or taken
	 * from the tag.
	 */
	protected ViewHolder holder;

	public AlipayAccountItemsAdapter(Context context, List<AlipayAccount> list) {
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
		// A null convertView means no row can be reused. The row is inflated and its TextViews are
		// looked up once. Otherwise the holder is read back from the recycled view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alipayaccount_listview_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.alipayaccount_item_name);
			holder.accountText = (TextView) convertView.findViewById(R.id.alipayaccount_item_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous account's
		// values.
		holder.nameText.setText(list.get(position).getUsername());
		holder.accountText.setText(list.get(position).getAccount());
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		TextView accountText;
	}
}
