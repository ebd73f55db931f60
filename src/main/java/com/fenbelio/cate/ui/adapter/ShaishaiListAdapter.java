/*
 * Binds a feed of ShowtimeItemInfo posts. Each row shows the poster's portrait, the first photo,
 * name, publish time and text, plus favor, comment, share and collect buttons with counts and
 * state icons, and a delete button shown only for deletable posts. getView writes the row position
 * into the tag of each clickable view. One shared MyClickListener reads that tag back, looks up
 * the post in list and reports its idx as a string, or the post itself, to the
 * ShaishaiClickListener. During binding getView also stores a favor link and a collection link
 * into each post, based on its current state, and the click handler passes those stored links on.
 * The update methods find a post by idx, change it in place and call notifyDataSetChanged so the
 * next getView shows the change.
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
import com.belvirix.frwe.utils.To;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.ui.ParamsHelper;

import java.util.List;

public class ShaishaiListAdapter extends BaseAdapter {
    /**
     * Held by reference, with no null check in getCount or getItem, so it must be non-null.
     * addDataSet, addOneData and deleteItem change this same object.
     */
    private List<ShowtimeItemInfo> list;
    private LayoutInflater mInflater;
    private Context context;
    private DisplayImageOptions options;
    /**
     * A single instance serves every clickable view in every row. The position tag tells the rows
     * apart.
     */
    private MyClickListener clickListener;
    /**
     * Set through setOnClickListener. MyClickListener calls it without a null check, so it must be
     * set before any row can be tapped.
     */
    private ShaishaiClickListener listener;

    public ShaishaiListAdapter(Context context, List<ShowtimeItemInfo> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        clickListener = new MyClickListener();
        // shaishai_default stands in while an image loads, when its URL is null and when loading
        // fails. These options are used for both the portrait and the content image.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shaishai_default)
                .showImageForEmptyUri(R.drawable.shaishai_default)
                .showImageOnFail(R.drawable.shaishai_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_foodie_show_list, parent, false);
            holder = new ViewHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.content_img = (ImageView) convertView.findViewById(R.id.content_img);
            holder.name = (TextView) convertView.findViewById(R.id.username);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            holder.btn_favor = convertView.findViewById(R.id.btn_favor);
            holder.btn_comment = convertView.findViewById(R.id.btn_comment);
            holder.btn_share = convertView.findViewById(R.id.btn_share);
            holder.btn_collection = convertView.findViewById(R.id.btn_collection);
            holder.btn_favor_text = (TextView) convertView.findViewById(R.id.btn_favor_text);
            holder.btn_comment_text = (TextView) convertView.findViewById(R.id.btn_comment_text);
            holder.btn_share_text = (TextView) convertView.findViewById(R.id.btn_share_text);
            holder.btn_collection_text = (TextView) convertView.findViewById(R.id.btn_collection_text);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.btn_favor_img = (ImageView) convertView.findViewById(R.id.btn_favor_img);
            holder.btn_collection_img = (ImageView) convertView.findViewById(R.id.btn_collection_img);
            holder.btn_comment_img = (ImageView) convertView.findViewById(R.id.btn_comment_img);
            holder.btn_share_img = (ImageView) convertView.findViewById(R.id.btn_share_img);
            // Runs only on inflation, so recycled rows keep the size set here.
            ImageUtils.setImageViewSize(holder.content_img, 1, 1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Passing null shows the empty-URI placeholder, which also clears a picture left in a
        // recycled row.
        if (list.get(position).getUserphoto() != null) {
            ImageLoader.getInstance().displayImage(ParamsHelper.checkUrl(list.get(position).getUserphoto()), holder.portrait, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.portrait, options);
        }
        // Only the first photo of a post is shown. A null or empty photo list falls back to the
        // placeholder.
        if (list.get(position).getPhoto() != null && !list.get(position).getPhoto().isEmpty()) {
            ImageLoader.getInstance().displayImage(ParamsHelper.checkUrl(list.get(position).getPhoto().get(0)), holder.content_img, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.content_img, options);
        }
        holder.name.setText(list.get(position).getNickname());
        holder.date.setText(To.long2YMDHM(list.get(position).getPublishtime()));
        holder.content_text.setText(list.get(position).getContent());
        // The count goes to a string and is parsed back, so it has to hold a plain integer such as
        // "12". updateFavornum stores the caller's string as it is.
        String strFavNum = String.valueOf(list.get(position).getFavournum());
        // Zero shows the label text in gray, 1 to 99 shows the number in black, and anything
        // above 99 shows "99+". For example, 150 shows "99+".
        int favNum = strFavNum == null ? 0 : Integer.parseInt(strFavNum);
        if (favNum == 0) {
            holder.btn_favor_text.setText(R.string.cate_show_favour);
            holder.btn_favor_text.setTextColor(context.getResources().getColor(R.color.gray_level_3));
        } else if (favNum > 99) {
            holder.btn_favor_text.setText("99+");
            holder.btn_favor_text.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.btn_favor_text.setText("" + favNum);
            holder.btn_favor_text.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The icon follows hadfavour. One of two fixed links is written into the post, so a favor
        // tap sends the link that matches the state shown.
        if (list.get(position).getHadfavour()) {
            holder.btn_favor_img.setImageResource(R.drawable.zan_checked);
            list.get(position).setLinkfavour("http://api.food-share.example/cate/2013");
        } else {
            holder.btn_favor_img.setImageResource(R.drawable.zan);
            list.get(position).setLinkfavour("http://api.food-share.example/cate/2011");
        }
        // Uses the same three cases as the favor count, and also switches the icon. Zero shows
        // pinglun_no_checked, and for example 5 shows "5" with pinglun_checked.
        String strCommNum = String.valueOf(list.get(position).getCommnum());
        int commNum = strCommNum == null ? 0 : Integer.parseInt(strCommNum);
        if (commNum == 0) {
            holder.btn_comment_text.setText(R.string.cate_show_comment);
            holder.btn_comment_text.setTextColor(context.getResources().getColor(R.color.gray_level_3));
            holder.btn_comment_img.setImageResource(R.drawable.pinglun_no_checked);
        } else if (commNum > 99) {
            holder.btn_comment_text.setText("99+");
            holder.btn_comment_text.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_comment_img.setImageResource(R.drawable.pinglun_checked);
        } else {
            holder.btn_comment_text.setText("" + commNum);
            holder.btn_comment_text.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_comment_img.setImageResource(R.drawable.pinglun_checked);
        }
        // Follows the comment count's pattern: zero gives the gray label with share_no_checked,
        // and any other count gives share_checked.
        String strShareNum = String.valueOf(list.get(position).getSharenum());
        int shareNum = strShareNum == null ? 0 : Integer.parseInt(strShareNum);
        if (shareNum == 0) {
            holder.btn_share_text.setText(R.string.cate_show_share);
            holder.btn_share_text.setTextColor(context.getResources().getColor(R.color.gray_level_3));
            holder.btn_share_img.setImageResource(R.drawable.share_no_checked);
        } else if (shareNum > 99) {
            holder.btn_share_text.setText("99+");
            holder.btn_share_text.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_share_img.setImageResource(R.drawable.share_checked);
        } else {
            holder.btn_share_text.setText("" + shareNum);
            holder.btn_share_text.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_share_img.setImageResource(R.drawable.share_checked);
        }
        // Only the text depends on the count here. The collect icon follows hadcollect just below.
        String strCollectibleNum = String.valueOf(list.get(position).getCollectnum());
        int collectibleNum = strCollectibleNum == null ? 0 : Integer.parseInt(strCollectibleNum);
        if (collectibleNum == 0) {
            holder.btn_collection_text.setText(R.string.cate_show_collect);
            holder.btn_collection_text.setTextColor(context.getResources().getColor(R.color.gray_level_3));
        } else if (collectibleNum > 99) {
            holder.btn_collection_text.setText("99+");
            holder.btn_collection_text.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.btn_collection_text.setText("" + collectibleNum);
            holder.btn_collection_text.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Like the favor case, this stores the collection link matching the current state so that
        // onCollectionClick receives it.
        if (list.get(position).getHadcollect()) {
            holder.btn_collection_img.setImageResource(R.drawable.collect_checked);
            list.get(position).setLinkcollection("http://api.food-share.example/cate/2027");
        } else {
            holder.btn_collection_img.setImageResource(R.drawable.collect_no_checked);
            list.get(position).setLinkcollection("http://api.food-share.example/cate/2019");
        }
        // The delete view is hidden with GONE, not INVISIBLE, so a post that can't be deleted
        // leaves no gap for it.
        if (list.get(position).getDeleteable()) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // Listeners and position tags are rewritten on every bind, so a recycled row reports its
        // new position and not the one it was inflated for.
        holder.btn_favor.setOnClickListener(clickListener);
        holder.btn_comment.setOnClickListener(clickListener);
        holder.btn_share.setOnClickListener(clickListener);
        holder.btn_collection.setOnClickListener(clickListener);
        holder.content_img.setOnClickListener(clickListener);
        holder.delete.setOnClickListener(clickListener);
        holder.portrait.setOnClickListener(clickListener);
        holder.btn_favor.setTag(position);
        holder.btn_comment.setTag(position);
        holder.btn_share.setTag(position);
        holder.btn_collection.setTag(position);
        holder.content_img.setTag(position);
        holder.portrait.setTag(position);
        holder.delete.setTag(position);
        return convertView;
    }

    /**
     * Swaps in the caller's list. Later appends and removals act on that list.
     */
    public void updateDataSet(List<ShowtimeItemInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addDataSet(List<ShowtimeItemInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first post whose idx equals idstr parsed as a long, then stops. If none
     * matches, nothing changes and no redraw happens. For example, "42" removes the post with idx
     * 42. An idstr that is not a number throws once the list has at least one post.
     */
    public void deleteItem(String idstr) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdx() == Long.parseLong(idstr)) {
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addOneData(ShowtimeItemInfo item) {
        list.add(item);
        notifyDataSetChanged();
    }

    /**
     * After a match the next bind uses the new values. For example, favor "100" with hadFavor true
     * shows "99+" with zan_checked and stores the matching link.
     */
    public void updateFavornum(String idstr, String favor, boolean hadFavor) {
        for (ShowtimeItemInfo item : list) {
            if (item.getIdx() == Long.parseLong(idstr)) {
                item.setFavournum(favor);
                item.setHadfavour(hadFavor);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Same lookup as updateFavornum. The new count and hadcollect decide the collect icon and the
     * link on the next bind.
     */
    public void updateCollectionnum(String idstr, String collectionnum, boolean hadCollected) {
        for (ShowtimeItemInfo item : list) {
            if (item.getIdx() == Long.parseLong(idstr)) {
                item.setCollectnum(collectionnum);
                item.setHadcollect(hadCollected);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only the count changes here. The comment icon follows from it, checked for any nonzero
     * count.
     */
    public void updateCommentnum(String idstr, String commentnum) {
        for (ShowtimeItemInfo item : list) {
            if (item.getIdx() == Long.parseLong(idstr)) {
                item.setCommnum(commentnum);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnClickListener(ShaishaiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every id argument is the post's idx in decimal string form. onFavorClick and
     * onCollectionClick also get the link getView stored for the post's current state.
     */
    public interface ShaishaiClickListener {
        void onFavorClick(String idstr, String favorLink);

        void onCommentClick(String idstr);

        void onShareClick(String idstr);

        void onCollectionClick(String idstr, String collectionLink);

        void onFavorListClick(String idstr);

        void onDeleteClick(String idstr);

        void onItemClick(ShowtimeItemInfo item);

        void onPortraitClick(long userId);
    }

    private class ViewHolder {
        ImageView portrait;
        ImageView content_img;
        TextView name;
        TextView date;
        TextView content_text;
        //        上边是展示的无法点击控件，下边一堆是可点击和带图片的东西
        View btn_favor;
        View btn_comment;
        View btn_share;
        View btn_collection;

        View delete;

        ImageView btn_favor_img;
        ImageView btn_comment_img;
        ImageView btn_share_img;
        ImageView btn_collection_img;

        TextView btn_favor_text;
        TextView btn_comment_text;
        TextView btn_share_text;
        TextView btn_collection_text;
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer position written in getView, unboxed here. It indexes list as
            // it is now.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.btn_favor:
                    listener.onFavorClick(list.get(position).getIdx() + "", list.get(position).getLinkfavour());
                    break;
                case R.id.btn_comment:
                    listener.onCommentClick(list.get(position).getIdx() + "");
                    break;
                case R.id.btn_share:
                    listener.onShareClick(list.get(position).getIdx() + "");
                    break;
                case R.id.btn_collection:
                    listener.onCollectionClick(list.get(position).getIdx() + "", list.get(position).getLinkcollection());
                    break;
                case R.id.content_img:
                    // The content image passes the whole post instead of its id.
                    listener.onItemClick(list.get(position));
                    break;
                case R.id.portrait:
                    // The portrait passes the poster's user id as a long, not the post id.
                    listener.onPortraitClick(list.get(position).getUserid());
                    break;
                case R.id.delete:
                    listener.onDeleteClick(list.get(position).getIdx() + "");
                    break;
                case R.id.comment_users:
                    listener.onFavorListClick(list.get(position).getIdx() + "");
                default:
                    break;
            }
        }
    }


}
