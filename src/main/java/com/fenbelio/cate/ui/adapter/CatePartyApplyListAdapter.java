/*
 * Shows the pending applications for a cate party as list rows, each with the applicant's avatar,
 * name, credit and eat value, plus pass and reject buttons. The adapter reads rows straight from
 * the list inside the CatePartyApplyInfoPage it holds. removeItem, updateDataSet and addDataSet
 * change that data and then call notifyDataSetChanged so the list redraws. Button taps go to the
 * PassOrRejectClickListener with the row position, so setPassOrRejectClickListener must be called
 * before the user can tap a row.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.frwe.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyApplyInfo;
import com.fenbelio.cate.bean.page.CatePartyApplyInfoPage;

/**
 *         活动详情列表ListView的适配器
 *
 */
public class CatePartyApplyListAdapter extends BaseAdapter {

    /**
     * Source of every row; null means an empty list. removeItem and addDataSet change its list in
     * place, so the caller's page object sees the same changes.
     */
    private CatePartyApplyInfoPage page;
    private LayoutInflater mInflater;

    private PassOrRejectClickListener passOrRejectClickListener;

    public void setPassOrRejectClickListener(PassOrRejectClickListener listener) {
        this.passOrRejectClickListener = listener;
    }

    public CatePartyApplyListAdapter(Context c, CatePartyApplyInfoPage page) {
        mInflater = LayoutInflater.from(c);
        this.page = page;
    }

    @Override
    public int getCount() {
        // A null page counts as zero rows, so getView is not asked for any row until a page is
        // set.
        return page == null ? 0 : page.getCatepartyapplylist().size();
    }

    @Override
    public Object getItem(int i) {
        return page==null?null:page.getCatepartyapplylist().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // Rows are recycled: a row is inflated and its child views looked up only once, then the
        // holder is kept in the view's tag and reused when the ListView passes that row back.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_cate_party_apply, viewGroup, false);
            holder = new ViewHolder();

            holder.imgIcon = (CircleImageView) view.findViewById(R.id.cate_party_apply_user_icon);
            holder.txvTitle = (TextView) view.findViewById(R.id.cate_party_apply_title);
            holder.txvUserName = (TextView) view.findViewById(R.id.cate_party_apply_username);
            holder.txvCredit = (TextView) view.findViewById(R.id.cate_party_apply_rp);
            holder.txvEatQ = (TextView) view.findViewById(R.id.cate_party_apply_eat_q);
            holder.btnOk = (TextView) view.findViewById(R.id.cate_party_apply_ok);
            holder.btnCancel = (TextView) view.findViewById(R.id.cate_party_apply_cancel);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.txvUserName.setText(page.getCatepartyapplylist().get(i).getUsername());
        holder.txvCredit.setText(page.getCatepartyapplylist().get(i).getCredit());
        holder.txvEatQ.setText(page.getCatepartyapplylist().get(i).getEatQ());
        ImageLoader.getInstance().displayImage(page.getCatepartyapplylist().get(i).getUserphoto(), holder.imgIcon);

        // Both listeners are replaced on every bind, so a recycled row reports its current
        // position i and not the one it was first built for.
        holder.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passOrRejectClickListener.onPassClick(i);
            }
        });
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passOrRejectClickListener.onRejectClick(i);
            }
        });

        return view;
    }


    /**
     * 处理各种View的ViewHolder
     *
     *
     */
    private class ViewHolder {
        CircleImageView imgIcon;
        TextView txvTitle;
        TextView txvUserName;
        TextView txvCredit;
        TextView txvEatQ;
        TextView btnOk;
        TextView btnCancel;
    }


    /**
     * Later rows shift down by one after removal; the refresh rebinds the visible rows, so their
     * buttons then report the new positions.
     */
    public void removeItem(int position) {
        page.getCatepartyapplylist().remove(position);
        notifyDataSetChanged();
    }
    public void updateDataSet(CatePartyApplyInfoPage page){
        this.page = page;
        notifyDataSetChanged();
    }
    public void addDataSet(CatePartyApplyInfoPage page){
        // Appends the next page's rows to the list already held rather than replacing it, e.g. 10
        // held rows plus 10 new ones give a count of 20.
        this.page.getCatepartyapplylist().addAll(page.getCatepartyapplylist());
        notifyDataSetChanged();
    }

    /**
     * Receives the position of the row whose button was tapped; it indexes the current list, so it
     * can be passed straight to removeItem.
     */
    public interface PassOrRejectClickListener {
        void onPassClick(int position);
        void onRejectClick(int position);
    }


}
