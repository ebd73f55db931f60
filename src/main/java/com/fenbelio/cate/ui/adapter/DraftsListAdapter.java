/*
 * Lists locally saved drafts from DraftsDBField rows in item_list_drafts, with a title chosen from
 * the draft type, a full timestamp, the description and an optional image decoded from a file
 * path. Each row's delete button removes that draft from the adapter's list, refreshes the view,
 * and then reports the draft id through DraftsOperateListener. upDate swaps in a whole new list.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.fenbelio.cate.R;
import com.fenbelio.cate.db.drafts.DraftsDBField;

import java.util.List;

public class DraftsListAdapter extends BaseAdapter {


    /**
     * Must be called before any delete tap, since the delete handler calls the listener without a
     * check.
     */
    public void setDraftsOperateListener(DraftsOperateListener draftsOperateListener) {
        this.draftsOperateListener = draftsOperateListener;
    }

    public interface DraftsOperateListener {
        void onDelete(String draftsId);
    }

    private LayoutInflater inflater;
    private List<DraftsDBField> list;
    private DraftsOperateListener draftsOperateListener;

    public DraftsListAdapter(Context c, List<DraftsDBField> list) {
        this.inflater = LayoutInflater.from(c);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows nothing; getItem likewise returns null in that case.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_drafts, viewGroup, false);
            holder = new ViewHolder();
            holder.txvTitle = (TextView) view.findViewById(R.id.drafts_title);
            holder.txvTime = (TextView) view.findViewById(R.id.drafts_time);
            holder.txvDesc = (TextView) view.findViewById(R.id.drafts_desc);
            holder.btnDelete = (ImageView) view.findViewById(R.id.drafts_delete);
            holder.img = (ImageView) view.findViewById(R.id.drafts_image);
            // The thumbnail is sized once per inflated row from a quarter of the screen width,
            // with the further arguments 3 and 4; for example, 1080 px gives 270.
            ImageUtils.setImageViewSize(holder.img, PhoneUtils.getScreenWidth() / 4, 3, 4);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final DraftsDBField drafts = list.get(i);
        // Only the three known types set a title; any other type keeps whatever title the recycled
        // row last showed.
        switch (drafts.draftsType) {
            case DraftsDBField.DRAFTS_CATE_PARTY:
                holder.txvTitle.setText("拼饭");
                break;
            case DraftsDBField.DRAFTS_CATE_SHOW:
                holder.txvTitle.setText("晒晒");
                break;
            case DraftsDBField.DRAFTS_CATE_GUIDE:
                holder.txvTitle.setText("攻略");
                break;
            default:
                break;
        }
        holder.txvTime.setText(To.long2YMDHMS(drafts.draftsDate));
        holder.txvDesc.setText(drafts.draftsDesc);
        // The image path is decoded synchronously on each bind; with no path the drawable is
        // cleared so a recycled row does not keep an old thumbnail.
        if (drafts.draftsImage != null && !drafts.draftsImage.isEmpty()) {
            holder.img.setImageBitmap(BitmapFactory.decodeFile(drafts.draftsImage));
        } else {
            holder.img.setImageDrawable(null);
        }
        // A new listener is attached on every bind so it captures this row's position i and its
        // draft. The entry is removed from the list before the callback runs, so the id sent comes
        // from the captured draft rather than from the list.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(i);
                notifyDataSetChanged();
                draftsOperateListener.onDelete(drafts.draftsId);
            }
        });
        return view;
    }

    /**
     * Swaps in a new list reference and refreshes.
     */
    public void upDate(List<DraftsDBField> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView txvTitle, txvTime, txvDesc;
        ImageView btnDelete, img;
    }
}
