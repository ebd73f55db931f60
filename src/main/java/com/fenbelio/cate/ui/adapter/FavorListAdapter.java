/*
 * List adapter that shows one row per favour entry, with a round user icon loaded by ImageLoader
 * and the user's nickname. Rows reuse inflated views through a ViewHolder kept in the view's tag.
 * The data list is held by reference; updateDataSet swaps it and addDataSet appends to it, and
 * both refresh the list.
 */
package com.fenbelio.cate.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.List;

/**
 * One row per user who favoured an item: the user's icon and nickname.
 */
public class FavorListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<FavourInfo> list;

    public FavorListAdapter(LayoutInflater mInflater, List<FavourInfo> list) {
        this.mInflater = mInflater;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up and sized once, when a row is inflated; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_favor_list, parent, false);
            holder = new ViewHolder();
            holder.icon = (CircleImageView) convertView.findViewById(R.id.favor_user_icon);
            // The icon's base size is one ninth of the screen width, for example 1080 / 9 = 120
            // px.
            ImageUtils.setImageViewSize(holder.icon, PhoneUtils.getScreenWidth() / 9, 1, 1);
            holder.name = (TextView) convertView.findViewById(R.id.favor_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavourInfo info = list.get(position);
        // The photo path goes through checkUrl before loading, the same rule ParamsHelper.checkUrl
        // uses.
        ImageLoader.getInstance().displayImage(AsyncHttpHelper.checkUrl(info.getUserphoto()), holder.icon);
        holder.name.setText(info.getNickname());
        return convertView;
    }

    /**
     * Keeps the caller's list object by reference, so later appends change it too.
     */
    public void updateDataSet(List<FavourInfo> list) {
        // Passing null is allowed here and shows no rows.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place. The current list must be non-null.
     */
    public void addDataSet(List<FavourInfo> list) {
        // The held list must support addAll; a fixed-size list would throw
        // UnsupportedOperationException.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        CircleImageView icon;
        TextView name;
    }
}
