/*
 * Binds a list of CommentInfo rows to the item_comment layout for a ListView, showing avatar,
 * nickname, formatted time and a span-formatted comment body. Each row's container and avatar
 * carry their position as a tag and share this adapter as their click listener, so onClick turns a
 * tap into onItemClick or onIconClick on the registered OnItemElementClickListener. Taps on user
 * spans inside the body open UserCenterActivity directly. The list reference belongs to the caller
 * and is swapped or appended through updateDataSet and addDataSet.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.BeanUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.tmpBean.AtStringBean;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.module.SpanStrHelper;
import com.fenbelio.cate.ui.activity.UserCenterActivity;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener{
    private Context c;
    private LayoutInflater mInflater;
    private List<CommentInfo> list;
    private OnItemElementClickListener onItemElementClickListener;

    public CommentListAdapter(Context c, List<CommentInfo> list){
        this.c = c;
        mInflater = LayoutInflater.from(c);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null?0:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only when the ListView has no recycled row; the holder
        // is stored in the row's tag and reused on later binds.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_comment,parent,false);
            holder = new ViewHolder();
            holder.llyItem = (LinearLayout)convertView.findViewById(R.id.comment_item);
            holder.portrait = (CircleImageView)convertView.findViewById(R.id.portrait);
            // The avatar size is set once per inflated row from a tenth of the screen width; for
            // example, 1080 px gives 108.
            ImageUtils.setImageViewSize(holder.portrait,
                    PhoneUtils.getScreenWidth()/10,
                    1,
                    1);
            holder.tv_name = (TextView)convertView.findViewById(R.id.comment_name);
            holder.tv_date = (TextView)convertView.findViewById(R.id.comment_date);
            holder.tv_content = (TextView)convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The position is re-tagged on every bind because recycled rows move to new positions;
        // onClick reads it back from tag_comm_position.
        holder.llyItem.setTag(R.id.tag_comm_position,position);
        holder.llyItem.setOnClickListener(this);
        holder.portrait.setTag(R.id.tag_comm_position,position);
        holder.portrait.setOnClickListener(this);
        // Photo URLs pass through AsyncHttpHelper.checkUrl; with no photo, displayImage is still
        // called with null, so the recycled avatar goes through ImageLoader on every bind.
        if(list.get(position).getUserphoto()!=null) {
            ImageLoader.getInstance().displayImage(AsyncHttpHelper.checkUrl(list.get(position).getUserphoto()), holder.portrait);
        }else{
            ImageLoader.getInstance().displayImage(null, holder.portrait);
        }
        holder.tv_name.setText(list.get(position).getNickname());
        holder.tv_date.setText(To.long2YMDHM(list.get(position).getCommenttime()));
        // A fresh AtStringBean is given to BeanUtils.copy along with the comment and is then
        // passed to formatComment, which builds the styled body.
        AtStringBean bean = new AtStringBean();
        BeanUtils.copy(bean, list.get(position));
        // LinkMovementMethod lets clickable spans in the body receive taps; without it the user
        // spans would not respond.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener passed to formatComment reads a Long user id from the clicked view's tag
        // and opens that user's UserCenterActivity with the adapter's context; any other tag type
        // makes the cast fail.
        holder.tv_content.setText(SpanStrHelper.Builder().formatComment(c, bean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open other user center activity
                long userId = (long)v.getTag();
                UserCenterActivity.newInstance(c, userId);
            }
        }));

        return convertView;
    }

    /**
     * Replaces the list reference itself, so later addDataSet calls append to this new list.
     */
    public void updateDataSet(List<CommentInfo> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list in place, so that list must be non-null and modifiable; build
     * the adapter with a list or call updateDataSet first.
     */
    public void addDataSet(List<CommentInfo> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    private class ViewHolder{
        LinearLayout llyItem;
        CircleImageView portrait;
        TextView tv_name;
        TextView tv_date;
        TextView tv_content;
    }

    /**
     * Row tap callbacks; the positions are the ones tagged in getView.
     */
    public interface OnItemElementClickListener{
        void onItemClick(int position);
        void onIconClick(int position);
    }

    public void setOnItemElementClickListener(OnItemElementClickListener listener){
        onItemElementClickListener = listener;
    }

    /**
     * Shared handler for row and avatar taps: the view id chooses the callback and the tag gives
     * the position. A listener must be set before any tap, because it is called without a null
     * check.
     */
    @Override
    public void onClick(View v) {
        int position;
        position = (int)v.getTag(R.id.tag_comm_position);
        switch (v.getId()) {
            case  R.id.portrait:
                onItemElementClickListener.onIconClick(position);
                break;
            case R.id.comment_item:
                onItemElementClickListener.onItemClick(position);
                break;
        }
    }
}
