/*
 * Binds a list of show-time posts to list rows. getView reuses each row through a ViewHolder and
 * fills in the poster's photo, the first post image scaled against the screen size, the text, the
 * favour, collect and delete states, a row of favour avatars built by addFavourIcon, and up to two
 * comment previews. Every clickable view in a row is tagged with its list position and shares one
 * MyClickListener. That listener switches on the view id and forwards to the CateShowClickListener
 * given through setOnClickListener. Favour and collect clicks also change the item in the list and
 * redraw the touched views directly, without rebinding the row. A listener must be set before the
 * first click, because clicks call it without a check.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.BeanUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.bean.item.TShowtimeImg;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.tmpBean.AtStringBean;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.module.SpanStrHelper;
import com.fenbelio.cate.type.FavourType;
import com.fenbelio.cate.ui.activity.UserCenterActivity;

import java.sql.SQLException;
import java.util.List;

public class CateShowListAdapter extends BaseAdapter {
    /**
     * Cache key that updateItem writes an empty string under on every call.
     */
    private static final String ATTENTION = "cate_show_item";
    /**
     * Held by reference, not copied. addDataSet appends into it, and updateItem, deleteItem and
     * the favour and collect clicks change it in place, so the caller's list sees these changes.
     */
    private List<ShowtimeItemInfo> list;
    private LayoutInflater mInflater;
    private MyClickListener clickListener;
    private CateShowClickListener listener;// 监听点击事件
    private DisplayImageOptions options;
    /**
     * Screen size is read once when the adapter is built and is used only to size the post image.
     */
    private int screenW = PhoneUtils.getScreenWidth();
    private int screenH = PhoneUtils.getScreenHeight();
    private Context context;

    public CateShowListAdapter(Context context, List<ShowtimeItemInfo> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        clickListener = new MyClickListener();
        // Shows white while loading and the grey logo for a null URI or a failed load. Resetting
        // the view before loading keeps a recycled row from showing the previous post's image
        // until the new one arrives.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.drawable.logo_grey)
                .showImageOnFail(R.drawable.logo_grey).cacheInMemory(true)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .considerExifParams(true).build();
    }

    public void setOnClickListener(CateShowClickListener listener) {
        this.listener = listener;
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

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already has its holder in the tag, so only a new row pays for the
        // findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_cate_show, parent, false);
            holder = new ViewHolder();
            holder.llyItem = (LinearLayout) convertView
                    .findViewById(R.id.cate_show_item);
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.content_img = (ImageView) convertView
                    .findViewById(R.id.content_img);
            holder.name = (TextView) convertView.findViewById(R.id.username);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.content_text = (TextView) convertView
                    .findViewById(R.id.content_text);
            holder.btn_favor = (TextView) convertView.findViewById(R.id.btn_favor);
            holder.btn_comment = (TextView) convertView.findViewById(R.id.btn_comment);
            holder.btn_share = (TextView) convertView.findViewById(R.id.btn_share);
            holder.btn_collection = (TextView) convertView.findViewById(R.id.btn_collect);
            holder.llyCommTip = (LinearLayout) convertView.findViewById(R.id.comm_tip);
            holder.llyFavourTip = (LinearLayout) convertView.findViewById(R.id.favour_tip);
            holder.llyIconList = (LinearLayout) convertView.findViewById(R.id.favour_user_icon);
            holder.llyCommList = (LinearLayout) convertView.findViewById(R.id.comm_preview);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.txvFavNum = (TextView) convertView.findViewById(R.id.favour_num);
            holder.txvCommNum = (TextView) convertView.findViewById(R.id.comm_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShowtimeItemInfo itemInfo = list.get(position);
        // A null photo still calls displayImage, with a null URI, so a recycled row gets the
        // empty-URI logo instead of keeping the last poster's photo.
        if (null != itemInfo.getUserphoto())
            ImageLoader.getInstance().displayImage(
                    AsyncHttpHelper.checkUrl(itemInfo.getUserphoto()),
                    holder.portrait, options);
        else
            ImageLoader.getInstance().displayImage(null, holder.portrait, options);
        // Only the first image is shown. A missing or empty list, or a null entry, skips sizing
        // and loading and shows the empty-URI picture.
        TShowtimeImg tShowtimeImg = itemInfo.getImgList() == null || itemInfo.getImgList().isEmpty()
                ? null : itemInfo.getImgList().get(0);
        if (tShowtimeImg != null) {
            // Images at least half a screen tall are shown half a screen tall, with the width
            // scaled to keep the aspect ratio and then clamped between half and all of the screen
            // width less 20dp. Example on a 1080x1920 screen where 20dp is 60px: an 800x2000 image
            // gives 800*960/2000 = 384, which is below 540, so the width becomes (1080-60)/2 =
            // 510.
            if (tShowtimeImg.getHeight() >= screenH / 2) {
                int imgHeightShow = screenH / 2;
                int imgWidthShow = tShowtimeImg.getWidth() * imgHeightShow
                        / tShowtimeImg.getHeight();
                if (imgWidthShow > (screenW - To.dip2px(context, 20.0F)))
                    imgWidthShow = screenW - To.dip2px(context, 20.0F);
                if (imgWidthShow < (screenW / 2))
                    imgWidthShow = (screenW - To.dip2px(context, 20.0F)) / 2;
                ImageUtils.setImageViewSize(holder.content_img, imgWidthShow,
                        tShowtimeImg.getWidth(), tShowtimeImg.getHeight());
            } else if (tShowtimeImg.getHeight() > 0) {
                int imgWidthShow = 0;
                // Shorter images keep their own width unless they are wider than the screen less
                // 20dp. On a 1080 screen with 20dp at 60px, a 300-wide image is raised to 510 and
                // a 2000-wide image is cut to 1020.
                if (tShowtimeImg.getWidth() > (screenW - To.dip2px(context, 20.0F)))
                    imgWidthShow = screenW - To.dip2px(context, 20.0F);
                else
                    imgWidthShow = tShowtimeImg.getWidth();
                if (imgWidthShow < (screenW / 2))
                    imgWidthShow = (screenW - To.dip2px(context, 20.0F)) / 2;
                ImageUtils.setImageViewSize(holder.content_img, imgWidthShow,
                        tShowtimeImg.getWidth(), tShowtimeImg.getHeight());
            }
            ImageLoader.getInstance().displayImage(tShowtimeImg.getUrl(),
                    holder.content_img, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.content_img, options);
        }
        holder.name.setText(itemInfo.getNickname());
        holder.date.setText(To.long2YMDHM(itemInfo.getPublishtime()));
        holder.content_text.setText(itemInfo.getContent());
        final int commNum = itemInfo.getCommnum();
        if (itemInfo.getHadfavour())
            holder.btn_favor.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.zan_checked, 0, 0, 0);
        else
            holder.btn_favor.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.zan, 0, 0, 0);
        if (itemInfo.getHadcollect())
            holder.btn_collection.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.collect_checked, 0, 0, 0);
        else
            holder.btn_collection.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.collect_no_checked, 0, 0, 0);
        if (itemInfo.getDeleteable())
            holder.delete.setVisibility(View.VISIBLE);
        else
            holder.delete.setVisibility(View.GONE);
        // Tags are reset on every bind because recycled views would otherwise carry an older
        // position. MyClickListener reads this Integer to find the item.
        holder.llyItem.setOnClickListener(clickListener);
        holder.llyItem.setTag(Integer.valueOf(position));
        // 赞添加点赞人头像
        holder.btn_favor.setTag(Integer.valueOf(position));
        // The favour button also carries, under id keys, its own row's avatar row, tip and count
        // views. This lets the click handler redraw them through addFavourIcon without the holder.
        holder.btn_favor.setTag(R.id.tag_favour_list, holder.llyIconList);
        holder.btn_favor.setTag(R.id.tag_favour_tip, holder.llyFavourTip);
        holder.btn_favor.setTag(R.id.tag_favour_num, holder.txvFavNum);
        // 点赞按钮点击事件
        holder.btn_favor.setOnClickListener(clickListener);
        // INITIALIZE leaves the favour list as it is and only redraws the count and avatars from
        // it.
        addFavourIcon(
                FavourType.INITIALIZE,
                position,
                holder.llyIconList,
                holder.llyFavourTip,
                holder.txvFavNum);
        // 评论列表中添加前N条评论
        holder.btn_comment.setOnClickListener(clickListener);
        holder.btn_comment.setTag(Integer.valueOf(position));
        holder.btn_share.setOnClickListener(clickListener);
        holder.btn_share.setTag(Integer.valueOf(position));
        holder.btn_collection.setOnClickListener(clickListener);
        holder.btn_collection.setTag(Integer.valueOf(position));
        // 点击查看大图
        holder.content_img.setOnClickListener(clickListener);
        holder.content_img.setTag(Integer.valueOf(position));

        holder.portrait.setOnClickListener(clickListener);
        holder.portrait.setTag(Integer.valueOf(position));
        holder.delete.setOnClickListener(clickListener);
        holder.delete.setTag(Integer.valueOf(position));
        // The comment count is filled in but stays hidden unless at least one comment preview is
        // added below.
        holder.txvCommNum.setText(commNum + "");
        holder.txvCommNum.setVisibility(View.GONE);

        // A recycled row may still hold another post's previews, so they are removed and the
        // section is hidden before rebuilding.
        holder.llyCommList.removeAllViews();
        holder.llyCommList.setVisibility(View.GONE);
        holder.llyCommTip.setVisibility(View.GONE);
        int j = 0;
        // i and j rise together, so at most the first two comments are shown. The comment list
        // must not be null, since its size is read without a check.
        for (int i = 0; i < itemInfo.getCommentInfoList().size() && j < 2; ++i, ++j) {
            final CommentInfo commentInfo = itemInfo.getCommentInfoList().get(i);
            View v = mInflater.inflate(R.layout.item_layout_cs_comm, null);
            CircleImageView imgIcon = (CircleImageView) v.findViewById(R.id.user_icon);
            // Comment avatars are one tenth of the screen width, with 1 by 1 passed as the source
            // size for a square.
            ImageUtils.setImageViewSize(imgIcon,
                    PhoneUtils.getScreenWidth() / 10, 1, 1);
            ImageLoader.getInstance().displayImage(commentInfo.getUserphoto(), imgIcon);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterActivity.newInstance(context, commentInfo.getUserid());
                }
            });
            final AtStringBean bean = new AtStringBean();
            // The comment fields are copied into an AtStringBean, the type SpanStrHelper formats
            // into clickable text.
            BeanUtils.copy(bean, commentInfo);
            TextView txvContent = (TextView) v.findViewById(R.id.comment);
            // Without LinkMovementMethod, the clickable spans in the formatted comment would not
            // react to taps.
            txvContent.setMovementMethod(LinkMovementMethod.getInstance());
            txvContent.setText(SpanStrHelper.Builder()
                    .formatComment(context, bean, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the user id from the tapped view's tag as a Long; a tag of any
                            // other type would throw ClassCastException here.
                            long userId = (Long) view.getTag();
                            UserCenterActivity.newInstance(context, userId);
                        }
                    }));
            // These views become visible only once a comment is added, so a post without comments
            // keeps the whole section hidden.
            holder.llyCommTip.setVisibility(View.VISIBLE);
            holder.llyCommList.setVisibility(View.VISIBLE);
            holder.llyCommList.addView(v);
            holder.txvCommNum.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    // 1.增加点赞人的头像
    // 2.增加点赞人数
    // 3.增加点赞人列表
    private void addFavourIcon(FavourType type, int position, LinearLayout llyUserIcon,
            LinearLayout llyFavTip, TextView txvFavNum) {
        // Applies a local favour change to the item's favour list, then rebuilds the favour count
        // and avatar row from it. FAVOUR appends the signed-in user only while fewer than six
        // entries are listed. UNFAVOUR removes entries with the signed-in user's id found among
        // the first six positions. INITIALIZE changes nothing. The favour count itself is not
        // changed here; the click handler adjusts it beforehand.
        ShowtimeItemInfo itemInfo = list.get(position);
        UserInfo userInfo = AppContext.getUserInfo();
        // A null favour list counts as zero entries for the FAVOUR and UNFAVOUR step.
        int showNum = itemInfo.getFavourInfoList() == null ? 0 : itemInfo.getFavourInfoList().size();
        // 初始化点赞列表
        switch (type) {
            case INITIALIZE : {
                break;
            }
            case FAVOUR : {
                // 点赞列表不能超过6个人
                if (showNum < 6) {
                    FavourInfo info = new FavourInfo();
                    info.setUserid(userInfo.getIdx());
                    info.setUserphoto(userInfo.getUsericon());
                    // 添加自己成为点赞人
                    itemInfo.getFavourInfoList().add(info);
                }
                break;
            }
            case UNFAVOUR : {
                for (int i = 0, j = 0; i < showNum && j < 6; ++i, ++j) {
                    // 将自己移出点赞人列表
                    if (userInfo.getIdx().equals(itemInfo.getFavourInfoList().get(i).getUserid())) {
                        itemInfo.getFavourInfoList().remove(i);
                        // showNum shrinks with the list, so the loop bound stays within the list
                        // after a removal.
                        --showNum;
                    }
                }
                break;
            }
        }
        // UI为"999+"
        if (itemInfo.getFavournum() > 999) {
            // Counts above 999 show "999+"; for example, 1000 shows "999+" and 999 shows "999".
            txvFavNum.setText("999+");
        } else {
            txvFavNum.setText(itemInfo.getFavournum() + "");
        }
        // The count, tip and avatar row are hidden and emptied first, and shown again only when at
        // least one avatar is added. An empty favour list therefore leaves all three hidden.
        txvFavNum.setVisibility(View.GONE);
        // The count is tagged with its position, so a tap reaches MyClickListener's favour_num
        // case and opens the favour list.
        txvFavNum.setTag(position);
        txvFavNum.setOnClickListener(clickListener);

        llyFavTip.setVisibility(View.GONE);
        llyUserIcon.setVisibility(View.GONE);
        llyUserIcon.removeAllViews(); // 避免系统重复添加头像

        // Recounted after the change above, so a user just added or removed is reflected in the
        // avatars.
        showNum = itemInfo.getFavourInfoList().size();
        // At most six avatars are drawn, matching the six-entry limit FAVOUR keeps.
        for (int i = 0, j = 0; i < showNum && j < 6; ++i, ++j) {
            final FavourInfo favourInfo = itemInfo.getFavourInfoList().get(i);
            View v = mInflater.inflate(R.layout.item_layout_user_icon, null);
            CircleImageView imgIcon = (CircleImageView) v.findViewById(R.id.user_icon);
            ImageUtils.setImageViewSize(imgIcon,
                    PhoneUtils.getScreenWidth() / 10, 1, 1);
            ImageLoader.getInstance().displayImage(
                    favourInfo.getUserphoto(), imgIcon);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterActivity.newInstance(context, favourInfo.getUserid());
                }
            });
            llyUserIcon.addView(v);
            llyUserIcon.setVisibility(View.VISIBLE);
            llyFavTip.setVisibility(View.VISIBLE);
            txvFavNum.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Replaces the list reference, so later changes made through this adapter go into the new
     * list.
     */
    public void updateDataSet(List<ShowtimeItemInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list in place, which must therefore accept addAll.
     */
    public void addDataSet(List<ShowtimeItemInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Writes an empty string under ATTENTION, prints and ignores a SQLException, then replaces the
     * item at position if the list is non-empty. The position must still be within range.
     */
    public void updateItem(ShowtimeItemInfo itemInfo, int position) {
        try {
            CacheDBUtils.createOrUpdate(ATTENTION, "");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null != list && list.size() > 0) {
            list.set(position, itemInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * Parses idx as a long, so a non-numeric value throws NumberFormatException. Only the first
     * item with that id is removed, and nothing is notified when none match.
     */
    public void deleteItem(String idx) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdx() == Long.parseLong(idx)) {
                list.remove(i);
                notifyDataSetChanged();
                break;

            }
        }
    }

    /**
     * Caches a row's child views in its tag, so rebinding skips the findViewById lookups.
     */
    private class ViewHolder {
        LinearLayout llyItem;
        ImageView portrait;
        ImageView content_img;
        TextView name;
        TextView date;
        TextView content_text;
        TextView btn_favor;
        TextView btn_comment;
        TextView btn_share;
        TextView txvFavNum;
        TextView txvCommNum;
        TextView btn_collection;
        LinearLayout llyCommTip;
        LinearLayout llyFavourTip;
        LinearLayout llyIconList;
        LinearLayout llyCommList;
        View delete;
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every view registered with this listener has an Integer position as its default tag,
            // set in getView or addFavourIcon.
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.portrait:
                    listener.onPortraitClick(list.get(position).getUserid());
                    break;
                case R.id.favour_num:
                    listener.favourList(list.get(position).getIdx());
                    break;
                case R.id.content_img:
                    listener.onImageClick(list.get(position).getPhoto());
                    break;
                case R.id.btn_collect :
                    // Collect toggling sends the request, swaps the icon on the tapped view and
                    // flips the flag. The count moves by one only while it is below 99; for
                    // example, 98 rises to 99 on collect, but 99 and above stay put.
                    int colNum = list.get(position).getCollectnum();
                    if (list.get(position).getHadcollect()) {
                        listener.onUnCollect("" + list.get(position).getIdx());
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_no_checked, 0, 0, 0);
                        if (colNum < 99) {
                            list.get(position).setCollectnum(colNum - 1);
                        }
                        list.get(position).setHadcollect(false);
                    } else {
                        listener.onCollect("" + list.get(position).getIdx());
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_checked, 0, 0, 0);
                        if (colNum < 99) {
                            list.get(position).setCollectnum(colNum + 1);
                        }
                        list.get(position).setHadcollect(true);
                    }
                    break;
                case R.id.btn_comment:
                    listener.onComment(list.get(position), position);
                    break;
                case R.id.btn_share:
                    listener.onShare(list.get(position));
                    break;
                case R.id.btn_favor:
                    // Favouring needs a login; otherwise only a toast is shown and nothing
                    // changes.
                    if (AppContext.isLogin()) {
                        // The count moves by one each way with no cap. addFavourIcon then redraws
                        // the avatar row and count using the views stored in the button's keyed
                        // tags.
                        int favNum = list.get(position).getFavournum();
                        LinearLayout llyUserIcon = (LinearLayout) v.getTag(R.id.tag_favour_list);
                        LinearLayout llyFavTip = (LinearLayout) v.getTag(R.id.tag_favour_tip);
                        TextView txvFavNum = (TextView) v.getTag(R.id.tag_favour_num);
                        if (list.get(position).getHadfavour()) {
                            listener.onUnFavor("" + list.get(position).getIdx());
                            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan, 0, 0, 0);
                            list.get(position).setFavournum(favNum - 1);
                            list.get(position).setHadfavour(false);
                            addFavourIcon(FavourType.UNFAVOUR, position, llyUserIcon, llyFavTip, txvFavNum);
                        } else {
                            listener.onFavor("" + list.get(position).getIdx());
                            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_checked, 0, 0, 0);
                            list.get(position).setFavournum(favNum + 1);
                            list.get(position).setHadfavour(true);
                            addFavourIcon(FavourType.FAVOUR, position, llyUserIcon, llyFavTip, txvFavNum);
                        }
                        break;
                    } else {
                        ToastUtils.showShortTimeMsg(R.string.msg_login_null);
                        break;
                    }
                case R.id.cate_show_item:
                    listener.onItemClick(position);
                    break;
                case R.id.delete:
                    listener.onDelete(list.get(position).getIdx() + "");
                    break;
            }
        }
    }

    /**
     * 监控点击事件的监听器
     */
    public interface CateShowClickListener {

        /**
         * 头像点击
         */
        public void onPortraitClick(long userId);

        /**
         * 图片点击
         */
        public void onImageClick(List<String> photoList);

        /**
         * 收藏功能实现
         */
        public void onCollect(String itemId);

        /**
         * 取消收藏功能实现
         */
        public void onUnCollect(String itemId);

        /**
         * 点赞功能实现
         */
        public void onFavor(String itemId);

        /**
         * 查看点赞列表
         */
        public void favourList(long itemId);

        /**
         * 取消点赞功能实现
         */
        public void onUnFavor(String itemId);

        /**
         * 评论功能实现
         */
        public void onComment(ShowtimeItemInfo info, int position);

        /**
         * 分享功能实现
         */
        public void onShare(ShowtimeItemInfo item);

        /**
         * 内容项点击
         */
        public void onItemClick(int position);

        /**
         * 删除内容
         */
        public void onDelete(String itemId);
    }
}
