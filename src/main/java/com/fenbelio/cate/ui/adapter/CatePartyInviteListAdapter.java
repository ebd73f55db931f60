/*
 * Shows users who can be invited to a cate party, each row with an avatar, nickname, credit and an
 * invite button. The avatar and the button of a row both carry that user's idx as their view tag
 * and share one click listener. That listener reads the tag back and picks the callback by view
 * id. Callbacks go to the OnItemElementClickListener set with setOnItemElementClickListener.
 * updateDataSet replaces the page and addDataSet appends a further page's users, both followed by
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
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.page.UserInfoPage;

/**
 *         美味邀约列表的适配器
 *
 */
public class CatePartyInviteListAdapter extends BaseAdapter {

    /**
     * Null means an empty list; addDataSet writes into this page's list in place.
     */
    private UserInfoPage page;
    private long catePartyId;

    private LayoutInflater mInflater;

    public CatePartyInviteListAdapter(Context c, UserInfoPage page, long catePartyId) {
        mInflater = LayoutInflater.from(c);
        this.page = page;
        // Kept alongside the page for the party the invitations are for.
        this.catePartyId = catePartyId;
    }

    @Override
    public int getCount() {
        return page == null ? 0 : page.getUserlist().size();
    }

    @Override
    public Object getItem(int i) {
        return page==null?null:page.getUserlist().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private int position;
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        position = i;
        final ViewHolder holder;
        // A row is inflated and its child views looked up only once; the holder rides in the
        // view's tag for reuse when the row is recycled.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_cate_party_invite, viewGroup, false);
            holder = new ViewHolder();

            holder.imgIcon = (CircleImageView) view.findViewById(R.id.cate_party_invite_user_icon);
            // The avatar is sized to an eighth of the screen width, e.g. 1080 / 8 = 135 pixels.
            ImageUtils.setImageViewSize(holder.imgIcon, PhoneUtils.getScreenWidth()/8, 1, 1);
            holder.txvUsername = (TextView) view.findViewById(R.id.cate_party_invite_username);
            holder.txvCredit = (TextView) view.findViewById(R.id.cate_party_invite_credit);
            holder.btnInvite = (TextView) view.findViewById(R.id.cate_party_invite_btn);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Tags are reset on every bind, so a recycled row's avatar and button report the user now
        // shown in it rather than the one the row was built for.
        holder.imgIcon.setOnClickListener(onClickListener);
        holder.imgIcon.setTag(page.getUserlist().get(i).getIdx());
        ImageLoader.getInstance().displayImage(page.getUserlist().get(i).getUsericon(), holder.imgIcon);
        holder.txvUsername.setText(page.getUserlist().get(i).getNickname());
        // Concatenation turns the credit into a String, so setText shows it as text and does not
        // take the setText(int) overload that treats a number as a resource id.
        holder.txvCredit.setText("" + page.getUserlist().get(i).getCredit());
        holder.btnInvite.setOnClickListener(onClickListener);
        holder.btnInvite.setTag(page.getUserlist().get(i).getIdx());

        return view;
    }

    /**
     * 处理各种View的ViewHolder
     *
     *
     */
    private class ViewHolder {
        CircleImageView imgIcon;
        TextView txvUsername;
        TextView txvCredit;
        TextView btnInvite;
    }

    public void updateDataSet(UserInfoPage page){
        this.page = page;
        notifyDataSetChanged();
    }
    /**
     * Appends the new page's users to the held page's list rather than replacing it.
     */
    public void addDataSet(UserInfoPage infoPage){
        this.page.getUserlist().addAll(infoPage.getUserlist());
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag set in getView is the boxed idx; this cast needs it to be a Long, so the
            // value stored there must box to Long.
            long userId = (Long)view.getTag();
            // One listener serves both views: the view id tells an avatar tap from an invite tap,
            // and any other id is ignored.
            switch (view.getId()) {
                case R.id.cate_party_invite_user_icon:
                    onItemElementClickListener.onIconClick(userId);
                    break;
                case R.id.cate_party_invite_btn:
                    onItemElementClickListener.onInviteClick(userId);
                    break;
                default:break;
            }

        }
    };

    private OnItemElementClickListener onItemElementClickListener;
    public void setOnItemElementClickListener(OnItemElementClickListener listener){
        this.onItemElementClickListener = listener;
    }
    public interface OnItemElementClickListener{
        void onIconClick(long userId);
        void onInviteClick(long userId);
    }


}
