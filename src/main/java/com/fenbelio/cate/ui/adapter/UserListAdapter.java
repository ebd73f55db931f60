/*
 * Shows one row per SimpleUserInfo, with a round avatar loaded by ImageLoader, the nickname and
 * the signature. The list passed to the constructor or to update is held by reference, not copied.
 * update swaps in a new list, while add appends to the current one; both then call
 * notifyDataSetChanged.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.ListUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.SimpleUserInfo;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private List<SimpleUserInfo> infoList;
	
	public UserListAdapter(Context context, List<SimpleUserInfo> infoList) {
        mInflater = LayoutInflater.from(context);
        this.infoList = infoList;
	}

	@Override
	public int getCount() {
		// No rows when ListUtils reports the list empty, so getView is not reached for an empty
		// list.
		return ListUtils.isEmpty(infoList) ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return ListUtils.isEmpty(infoList) ? null : infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row to it.
			convertView = mInflater.inflate(R.layout.item_list_user, parent, false);
			mHolder = new ViewHolder();
			mHolder.imgIcon = (CircleImageView) convertView.findViewById(R.id.user_icon);
			mHolder.txvName = (TextView) convertView.findViewById(R.id.username);
			mHolder.txvSignature = (TextView) convertView.findViewById(R.id.signature);
			// The holder is kept in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is re-requested on every bind, because a recycled view still holds the
		// previous row's image.
		ImageLoader.getInstance().displayImage(infoList.get(position).getUsericon(), mHolder.imgIcon);
		mHolder.txvName.setText(infoList.get(position).getNickname());
		mHolder.txvSignature.setText(infoList.get(position).getSignature());
		return convertView;
	}

	private class ViewHolder {
		CircleImageView imgIcon;
		TextView txvName, txvSignature;
	}
	
	public void update(List<SimpleUserInfo> infoList){
		// Later add calls append to this new list, not to the earlier one.
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	
	public void add(List<SimpleUserInfo> infoList){
		// The current list must be non-null and mutable, since items are appended to that same
		// object.
		this.infoList.addAll(infoList);
		notifyDataSetChanged();
	}

}
