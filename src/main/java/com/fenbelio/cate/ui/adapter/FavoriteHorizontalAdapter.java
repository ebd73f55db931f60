/*
 * Feeds a horizontal strip of at most eight cells: a heart icon first, then avatars for up to
 * seven FavourInfo entries, with the last slot turned into a more icon once there are seven or
 * more entries. The heart and more views are single instances built in the constructor and
 * returned for their slots every time, while avatar cells are inflated fresh on each call. Taps go
 * to the ItemClickListener as onHeartClick, as onItemClick with the tapped avatar view, or as
 * onMoreClick.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.List;

public class FavoriteHorizontalAdapter extends BaseAdapter {
    private List<FavourInfo> dataset;
    private LayoutInflater mInflater;
    private ItemClickListener listener;

    /**
     * Built once and shared; the passed convertView is never reused, so these same objects are
     * returned for their slots on every call.
     */
    private ImageView icon_favor;
    private TextView icon_more;

    public FavoriteHorizontalAdapter(Context c, LayoutInflater inflater, List<FavourInfo> dataSet) {
        this.mInflater = inflater;
        dataset = dataSet;

        //初始化心与+号
        int icon_size = PhoneUtils.getScreenWidth() / 9;
        // Both icons get square params of a ninth of the screen width; for example, 1080 px gives
        // 120 px per side.
        ViewGroup.LayoutParams c_favor = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        c_favor.height = icon_size;
        c_favor.width = icon_size;
        icon_favor = new ImageView(c);
        icon_favor.setLayoutParams(c_favor);
        icon_favor.setImageResource(R.drawable.favour_no_checked);
        icon_more = new TextView(c);
        icon_more.setLayoutParams(c_favor);
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        paint.setColor(c.getResources().getColor(R.color.gray_level_4));
        canvas.drawCircle(0,0,icon_size/2,paint);
        icon_more.draw(canvas);
    }

    /**
     * Must be set before any tap, since every click handler calls it directly.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One extra cell for the heart and at most seven for entries: 3 entries give 4 cells and
        // 10 entries give 8.
        return dataset == null ? 0 : Math.min(dataset.size(), 7) + 1;
    }

    @Override
    public Object getItem(int position) {
        return dataset == null ? 0 : dataset.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position picks the cell type, and the incoming convertView is overwritten rather
        // than recycled.
        switch (position) {
            case 0:
                convertView = icon_favor;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeartClick();
                    }
                });
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                {
                    // Inflated without a parent, so the layout attributes on the XML root are not
                    // applied.
                    convertView = mInflater.inflate(R.layout.circle_image_layout, null);
                    ViewHolder holder = new ViewHolder();
                    holder.img = (ImageView)convertView.findViewById(R.id.img);
                    convertView.setTag(holder);
                    // position 0 is the heart icon, so items are shifted by one
                    ImageLoader.getInstance().displayImage(AsyncHttpHelper.checkUrl(dataset.get(position - 1).getUserphoto()), holder.img);
                    // The FavourInfo is kept in the avatar's tag so onItemClick can read the entry
                    // back from the view it receives.
                    holder.img.setTag(dataset.get(position - 1));
                    holder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v);
                        }
                    });
                    break;
                }
            default:
                break;
        }
        // Runs after the switch, so with seven or more entries the avatar just built for slot 7 is
        // dropped and the more icon is used instead. For example, 10 entries show the heart,
        // avatars for entries 0 to 5, then the more icon; exactly seven entries behave the same
        // way.
        if (dataset.size() >= 7 && position == 7) {
            convertView = icon_more;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreClick();
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView img;
    }

    public interface ItemClickListener {
        void onItemClick(View view);

        void onHeartClick();

        void onMoreClick();
    }
}
