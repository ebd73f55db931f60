/*
 * Feeds the main cate party list, one row per party with a cover image, title, start time,
 * description, place, host name and host icon. Rows come from the list inside the held
 * CatePartyLittleInfoPage. updateData swaps in a new page and addDate appends the next page's
 * parties to the held one, each then calling notifyDataSetChanged. Cover images load with the
 * display options built in the constructor, while user icons use the loader's default options.
 */
package com.fenbelio.cate.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.ListUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.bean.page.CatePartyLittleInfoPage;

/**
 *         大吃货活动页面主页ListView的适配器
 *
 */
public class CatePartyListAdapter extends BaseAdapter {

    /**
     * Built once in the constructor and shared by every row's cover load.
     */
    private DisplayImageOptions options;

    private LayoutInflater mInflater;
    private CatePartyLittleInfoPage page;

    public CatePartyListAdapter(LayoutInflater mInflater, CatePartyLittleInfoPage page) {
        this.mInflater = mInflater;
        this.page = page;


        // Shows white while loading and a default cover when the URL is empty or the load fails.
        // resetViewBeforeLoading clears a recycled row's old cover before the new one arrives.
        // Images are cached in memory and on disk, and EXIF orientation is considered.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.drawable.cate_party_default)
                .showImageOnFail(R.drawable.cate_party_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null page counts as zero rows, so getView is not called for rows before a page is set.
        return page == null ? 0 : ListUtils.getSize(page.getCatepartylist());
    }

    @Override
    public Object getItem(int position) {
        return page==null?null:page.getCatepartylist().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated and its child views looked up and sized only once; the holder is kept
        // in the view's tag and reused when the row is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_cate_party, parent, false);
            holder = new ViewHolder();

            holder.imgCover = (ImageView) convertView.findViewById(R.id.cate_party_item_image);
            // Multiplying before dividing keeps the width from collapsing: 10/35 alone is 0 in
            // integer math, while 1080*10/35 = 308 pixels.
            ImageUtils.setImageViewSize(holder.imgCover, PhoneUtils.getScreenWidth()*10/35, 3, 4);
            holder.imgUserIcon = (ImageView) convertView.findViewById(R.id.cate_party_item_user_icon);
            holder.txvCPAddress = (TextView) convertView.findViewById(R.id.cate_party_item_address);
            holder.txvCPDesc = (TextView) convertView.findViewById(R.id.cate_party_item_desc);
            holder.txvCPTime = (TextView) convertView.findViewById(R.id.cate_party_item_time);
            holder.txvCPTitle = (TextView) convertView.findViewById(R.id.cate_party_item_title);
            holder.txvUserName = (TextView) convertView.findViewById(R.id.cate_party_item_user_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read once per bind and used for every field below.
        CatePartyLittleInfo info = page.getCatepartylist().get(position);

        holder.txvCPTitle.setText(info.getTitle());
        // The start time btime goes through To.long2YMDHM to become display text.
        holder.txvCPTime.setText(To.long2YMDHM(info.getBtime()));
        holder.txvCPDesc.setText(info.getContent());
        holder.txvCPAddress.setText(info.getPlace());
        holder.txvUserName.setText(info.getUsername());

        ImageLoader.getInstance().displayImage(info.getPhoto(), holder.imgCover, options);
        ImageLoader.getInstance().displayImage(info.getUsericon(), holder.imgUserIcon);

        return convertView;
    }

    /**
     * Replaces the held page; null empties the list.
     */
    public void updateData(CatePartyLittleInfoPage page) {
        this.page = page;
        this.notifyDataSetChanged();
    }

    public void addDate(CatePartyLittleInfoPage page) {
        // If the held page has no list yet, the new page's list is taken over by reference rather
        // than copied, so later appends also change that page's list.
        if (this.page.getCatepartylist() == null) {
            this.page.setCatepartylist(page.getCatepartylist());
        } else {
            this.page.getCatepartylist().addAll(page.getCatepartylist());
        }
        this.notifyDataSetChanged();
    }


    private class ViewHolder {

        ImageView imgCover;
        ImageView imgUserIcon;
        TextView txvCPTitle;
        TextView txvCPTime;
        TextView txvUserName;
        TextView txvCPDesc;
        TextView txvCPAddress;
    }

}
