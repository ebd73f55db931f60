/*
 * Feeds a list view with order rows from a CatePartyOrderInfoPage, recycling row views through a
 * ViewHolder stored as each view's tag. getView fills in the title, the formatted time, a price
 * prefixed with the yuan sign, a loaded photo, and a status label whose text and color depend on
 * the order's status code. update replaces the page and addDate appends another page's orders to
 * the current list. Both then call notifyDataSetChanged so the list binds its rows again.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyOrderLittleInfo;
import com.fenbelio.cate.bean.page.CatePartyOrderInfoPage;

public class MineOrderListAdapter extends BaseAdapter {
	
	private CatePartyOrderInfoPage page;
	private LayoutInflater inflater;
	private Context c;
	public MineOrderListAdapter(Context c, CatePartyOrderInfoPage page) {
		this.c = c;
		this.page = page;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		// A null page counts as empty, so the list shows no rows until update supplies one.
		return page == null ? 0 : page.getCatepartyorderlist().size();
	}

	@Override
	public Object getItem(int position) {
		return page == null ? null : page.getCatepartyorderlist().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_mine_order, parent, false);
			holder = new ViewHolder();
			
			holder.image = (ImageView) convertView.findViewById(R.id.order_image);
			// Multiplying before dividing matters in int math: a 1080-pixel screen gives 1080 * 10
			// / 35 = 308, while computing 10 / 35 first would give 0. This sizing runs only when a
			// row is first inflated, not when a view is reused.
			ImageUtils.setImageViewSize(holder.image, PhoneUtils.getScreenWidth() * 10 / 35, 3, 4);
			holder.txvTitle = (TextView) convertView.findViewById(R.id.order_title);
			holder.txvTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.txvCost = (TextView) convertView.findViewById(R.id.order_cost);
			holder.btnLeft = (TextView) convertView.findViewById(R.id.order_left);
			holder.btnDelete = (TextView) convertView.findViewById(R.id.order_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unlike getCount, this line does not check for a null page. It is only reached for
		// positions that getCount reported.
		CatePartyOrderLittleInfo info = page.getCatepartyorderlist().get(position);
		holder.txvTitle.setText(info.getTitle());
		holder.txvTime.setText(To.long2YMDHM(info.getTime()));
		holder.txvCost.setText("￥" + info.getMoney());
		ImageLoader.getInstance().displayImage(info.getPhoto(), holder.image);
		
		// Code 1 gives an orange label, and codes 2, 4, 5, 6 and 7 give gray labels. Any other
		// code leaves btnLeft's text and color unchanged.
		switch (info.getStatus()) {
			case 1:
				holder.btnLeft.setText(R.string.order_no_pay);
				holder.btnLeft.setTextColor(c.getResources().getColor(R.color.general_app_orange));
				break;
			case 2:
				holder.btnLeft.setText(R.string.order_payed);
				holder.btnLeft.setTextColor(c.getResources().getColor(R.color.gray_level_6));
				break;
				
			case 4:
				holder.btnLeft.setText(R.string.order_overdue);
				holder.btnLeft.setTextColor(c.getResources().getColor(R.color.gray_level_6));
				break;
				
			case 5:
				holder.btnLeft.setText(R.string.order_refund);
				holder.btnLeft.setTextColor(c.getResources().getColor(R.color.gray_level_6));
				break;
				
			case 6:
				holder.btnLeft.setText(R.string.order_refunded);
				holder.btnLeft.setTextColor(c.getResources().getColor(R.color.gray_level_6));
				break;
				
			case 7:
				holder.btnLeft.setText(R.string.order_over);
				holder.btnLeft.setTextColor(c.getResources().getColor(R.color.gray_level_6));
				break;
				
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView image;
		TextView txvTitle;
		TextView txvTime;
		TextView txvCost;
		TextView btnLeft;
		TextView btnDelete;
	}

	/**
	 * Replaces the page reference outright, so later binds read the caller's new page.
	 */
	public void update(CatePartyOrderInfoPage page) {
		this.page = page;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the page already held, so a page must have been set before this call. The
	 * argument's elements are added to that list; the argument page itself is not kept.
	 */
	public void addDate(CatePartyOrderInfoPage page) {
		this.page.getCatepartyorderlist().addAll(page.getCatepartyorderlist());
		notifyDataSetChanged();
	}

}
