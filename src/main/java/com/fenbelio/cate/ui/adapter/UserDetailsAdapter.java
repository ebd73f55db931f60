/*
 * Shows a profile's label and value rows from a UserDetailsItemPage, recycling row views through a
 * ViewHolder tag. Each item's isedit flag decides whether its row looks static or tappable.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.UserDetailsItemInfo;
import com.fenbelio.cate.bean.page.UserDetailsItemPage;

public class UserDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private UserDetailsItemPage page;
	private Context c;
	

	public UserDetailsAdapter(Context c, UserDetailsItemPage page) {
		inflater = LayoutInflater.from(c);
		this.page = page;
		this.c = c;
	}

	@Override
	public int getCount() {
		// A null page yields zero rows. getView reads page without a null check and relies on
		// getCount having returned zero.
		return page == null ? 0 : page.getItemInfo().size();
	}

	@Override
	public Object getItem(int position) {
		return page == null ? null : page.getItemInfo().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_edit_user_list, parent, false);
			holder = new ViewHolder();
			holder.llyItem = (LinearLayout) convertView.findViewById(R.id.edit_user_item);
			holder.txvLabel = (TextView) convertView.findViewById(R.id.edit_user_label);
			holder.txvValue = (TextView) convertView.findViewById(R.id.edit_user_value);
			holder.imgArrows = (ImageView) convertView.findViewById(R.id.edit_user_arrows);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An isedit of 0 gives a plain white row without the arrow; any other value, for example
		// 1, gives the selector background and shows the arrow. Both branches set the background
		// and the arrow visibility, so a recycled row never keeps the previous row's look.
		if (page.getItemInfo().get(position).getIsedit() == 0) {
			holder.llyItem.setBackgroundColor(c.getResources().getColor(R.color.white));
			holder.imgArrows.setVisibility(View.GONE);
		} else {
			holder.llyItem.setBackgroundResource(R.drawable.select_line_item_btn);
			holder.imgArrows.setVisibility(View.VISIBLE);
		}
		// The label and value are read again from the page list on each bind.
		holder.txvLabel.setText(page.getItemInfo().get(position).getLabel());
		holder.txvValue.setText(page.getItemInfo().get(position).getValue());
		
		return convertView;
	}
	
	private class ViewHolder {
		LinearLayout llyItem;
		TextView txvLabel;
		TextView txvValue;
		ImageView imgArrows;
	}

}
