/*
 * Backs a list of member icons. getCount adds one cell before the users, so position 0 is a header
 * showing the head count, and each later position p shows the photo of beans.get(p - 1) through
 * ImageLoader. sum and nop feed the header text. upData and addData swap the contents, reset nop
 * and call notifyDataSetChanged so the view redraws.
 */
package com.fenbelio.cate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.ListUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.tmpBean.UserIconBean;

import java.util.ArrayList;
import java.util.List;

public class UserIconListAdapter extends BaseAdapter {

	/**
	 * Zero means no limit, and the header then shows only the list size.
	 */
	private int sum;//总人数
	private int nop;//已有人数
	/**
	 * Used only for cells past nop; it shows default_user_icon for an empty or failed URI.
	 */
	private final DisplayImageOptions options;
	private List<UserIconBean> beans;
	private LayoutInflater inflater;

	public UserIconListAdapter(Context context,int sum,List<UserIconBean> list) {
		this.sum = sum;
		// A null list becomes an empty one, so size() calls in getCount, getView and upData cannot
		// fail here.
		this.beans = list == null ? new ArrayList<UserIconBean>() : list;
		// nop follows the list: upData and addData take it again from the new contents.
		this.nop = beans.size();
		this.inflater = LayoutInflater.from(context);
        this.options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_user_icon)
        .showImageOnFail(R.drawable.default_user_icon)
        .cacheInMemory(true) 
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .considerExifParams(true)
        .build();
	}
	/**
	 * This constructor leaves sum at 0, so the header shows a bare count instead of
	 * "joined/total".
	 */
	public UserIconListAdapter(Context context,List<UserIconBean> list) {
		this.beans = list;
		this.beans = beans == null ? new ArrayList<UserIconBean>() : list;
		this.nop = beans.size();
		this.inflater = LayoutInflater.from(context);
        this.options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_user_icon)
        .showImageOnFail(R.drawable.default_user_icon)
        .cacheInMemory(true) 
        .cacheOnDisk(true)
        .resetViewBeforeLoading(true)
        .considerExifParams(true)
        .build();
	}
	@Override
	public int getCount() {
		// One extra row for the header: 3 users give 4 rows.
		return beans == null ? 1:  beans.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and yields null; position 2 maps to beans.get(1).
		return (!ListUtils.isEmpty(beans) && beans.size() > position - 1 ) && position != 0 ? beans.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, which is why InflateParams is suppressed.
			convertView = inflater.inflate(R.layout.item_list_cate_party_crew, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.cate_party_crew_icon);
			holder.txvNum = (TextView) convertView.findViewById(R.id.cate_party_crew_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, so a recycled view is always an eighth of the screen width.
		ImageUtils.setImageViewSize(holder.imgIcon, PhoneUtils.getScreenWidth() / 8, 1, 1);
		
		if (position == 0) {
			holder.txvNum.setVisibility(View.VISIBLE);
			
			if (sum == 0) {//活动人数没限制
				holder.txvNum.setText(beans.size() + "");
			}else {
				// With 5 joined and a limit of 10 this shows "5/10".
				holder.txvNum.setText(nop + "/" + sum);
			}
			holder.imgIcon.setImageResource(R.color.gray_level_2);
			
		} else if (position <= nop && position > 0) {
			holder.txvNum.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(beans.get(position - 1).getUserphoto(), holder.imgIcon);
		} else {
			holder.txvNum.setVisibility(View.GONE);
			// The null URI makes options fall back to the default icon.
			ImageLoader.getInstance().displayImage(null, holder.imgIcon, options);
		}
		return convertView;
	}
	
	/**
	 * iconBeans must not be null. Clearing first also empties the old list object, which may be
	 * the one the caller handed to the constructor.
	 */
	public void upData(List<UserIconBean> iconBeans) {
		beans.clear();
		beans = iconBeans;
		nop = beans.size();
		notifyDataSetChanged();
	}
	
	public void addData(List<UserIconBean> iconBeans) {
		// Copies into the adapter's own list and replaces the old contents rather than appending
		// to them.
		beans.clear();
		beans.addAll(iconBeans);
		nop = beans.size();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView imgIcon;
		TextView txvNum;
	}

}
