/*
 * Fills a list with the comments held in one CommentInfoPage. Each row shows the commenter's
 * photo, nickname, text and formatted time, and tapping the photo opens the user center for that
 * commenter's id. getCount and getItem read the page's comment list. getView inflates a row only
 * when no recycled view is passed in, and it keeps the child views in a ViewHolder stored as the
 * row's tag. addData and upData change the data and then call notifyDataSetChanged, so the list
 * redraws.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.page.CommentInfoPage;
import com.fenbelio.cate.ui.activity.UserCenterActivity;

public class CatePartyCommentListAdapter extends BaseAdapter{
    /**
     * The only data source. While it is null, getCount reports 0 rows and getItem returns null.
     */
    private CommentInfoPage page;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Built once and shared by every row. A missing or failed photo shows default_user_icon.
     * Images are cached in memory and on disk. The view is reset before loading so a recycled row
     * does not flash the previous photo, and the new image fades in over 100 ms.
     */
    private DisplayImageOptions options;

    public CatePartyCommentListAdapter(Context context, CommentInfoPage page) {
        this.page = page;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return page == null ? 0 : page.getCommentlist().size();
    }

    @Override
    public Object getItem(int i) {
        return page == null ? null : page.getCommentlist().get(i) ;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            view = mInflater.inflate(R.layout.item_cate_party_comment,viewGroup,false);
            holder = new ViewHolder();
            holder.userIcon = (ImageView) view.findViewById(R.id.cate_party_comment_user_icon);
            // Runs only when a row is first inflated, because recycled rows keep their size. The
            // icon is a ninth of the screen width, so a 1080 px wide screen gives 120 px.
            ImageUtils.setImageViewSize(holder.userIcon, PhoneUtils.getScreenWidth()/9,1,1);
            holder.userName = (TextView) view.findViewById(R.id.cate_party_comment_username);
            holder.comText = (TextView) view.findViewById(R.id.cate_party_comment_text);
            holder.comTime = (TextView) view.findViewById(R.id.cate_party_comment_time);
            holder.vLine = view.findViewById(R.id.line);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        ImageLoader.getInstance().displayImage(page.getCommentlist().get(i).getUserphoto(),holder.userIcon,options);
        holder.userIcon.setVisibility(View.VISIBLE);
        // A new listener is attached on each bind and captures this call's position i. A recycled
        // row therefore opens the user of the comment it now shows.
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterActivity.newInstance(context,page.getCommentlist().get(i).getUserid());
            }
        });
        holder.userName.setText(page.getCommentlist().get(i).getNickname());
        holder.userName.setVisibility(View.VISIBLE);
        holder.comText.setText(page.getCommentlist().get(i).getContent());
        holder.comText.setVisibility(View.VISIBLE);
        holder.comTime.setText(To.long2YMDHM(page.getCommentlist().get(i).getCommenttime()));
        holder.comTime.setVisibility(View.VISIBLE);
        return view;
    }

    private class ViewHolder{
        ImageView userIcon;
        TextView userName;
        TextView comText;
        TextView comTime;
        View vLine;
    }

    public void addData(CommentInfoPage page){
        // Appends the new page's comments to the list already held, so earlier rows stay. Only the
        // comment list of the passed page is kept. The other fields of that page are dropped.
        this.page.getCommentlist().addAll(page.getCommentlist());
        notifyDataSetChanged();
    }

    public void upData(CommentInfoPage page){
        // Replaces the whole page, so the rows shown before are gone after the redraw.
        this.page = page;
        notifyDataSetChanged();
    }

}
