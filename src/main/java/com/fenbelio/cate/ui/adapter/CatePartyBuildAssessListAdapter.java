/*
 * Lists the people taking part in a cate party so each can be rated, with an avatar, a name and a
 * star bar in every row. Stars the user sets are written back into the matching AssessUserInfo as
 * an int level. getUserInfoList then returns that same live list with the chosen ratings for the
 * caller to read. Avatar taps pass that person's user id to the OnIconClickListener set through
 * setOnIconClickListener.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.AssessUserInfo;

import java.util.List;

public class CatePartyBuildAssessListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied: ratings are stored into these same objects.
     */
    private List<AssessUserInfo> userInfoList;

    private OnIconClickListener onIconClickListener;
    public void setOnIconClickListener(OnIconClickListener listener){
        onIconClickListener = listener;
    }

    public CatePartyBuildAssessListAdapter(Context c, List<AssessUserInfo> userInfoList) {
        inflater = LayoutInflater.from(c);
        this.userInfoList = userInfoList;
    }

    @Override
    public int getCount() {
        return userInfoList == null ? 0 : userInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return userInfoList == null ? null : userInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_cate_party_assess, parent, false);
            holder = new ViewHolder();

            holder.txvLabel = (TextView) convertView.findViewById(R.id.cate_party_assess_label);
            holder.imgIcon = (CircleImageView) convertView.findViewById(R.id.cate_party_assess_icon);
            // The avatar width is a seventh of the screen width, e.g. 1080 / 7 = 154 pixels after
            // integer division.
            ImageUtils.setImageViewSize(holder.imgIcon, PhoneUtils.getScreenWidth() / 7, 1, 1);
            holder.txvNickname = (TextView) convertView.findViewById(R.id.cate_party_assess_name);
            holder.rbGrade = (RatingBar) convertView.findViewById(R.id.cate_party_assess_rating);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label is shown only above the first row.
        if (position == 0) {
            holder.txvLabel.setVisibility(View.VISIBLE);
        } else {
            holder.txvLabel.setVisibility(View.GONE);
            holder.txvLabel.setText(R.string.cate_party_assess_people);
        }

        // The listener is set before setRating so that a recycled bar no longer carries the old
        // row's listener. Otherwise setRating would fire the old listener and write this row's
        // level into the item at a different position.
        holder.rbGrade.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The rating is cast to int, so a half star is dropped, e.g. 3.5 is stored as 3.
                userInfoList.get(position).setLevel((int) ratingBar.getRating());
            }
        });
        holder.rbGrade.setRating(userInfoList.get(position).getLevel());
        ImageLoader.getInstance().displayImage(userInfoList.get(position).getUserphoto(), holder.imgIcon);

        holder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the id of the person in this row, read from the list at tap time.
                onIconClickListener.onClick(userInfoList.get(position).getUserid());
            }
        });
        holder.txvNickname.setText(userInfoList.get(position).getUsername());
        return convertView;
    }

    /**
     * Returns the same list the adapter edits, including the levels set through the star bars.
     */
    public List<AssessUserInfo> getUserInfoList() {
        return userInfoList;
    }

    private class ViewHolder {
        TextView txvLabel;
        CircleImageView imgIcon;
        TextView txvNickname;
        RatingBar rbGrade;
    }

    public interface OnIconClickListener{
        void onClick(long userId);
    }
}
