/*
 * Shows a list of CommentInfo items as rows with a round portrait, nickname, date in yyyy-MM-dd
 * form and comment text. Each portrait carries its CommentInfo as a tag. Clicks and long clicks on
 * it go to this adapter, which forwards them to the PortraitEvent set through setListener.
 * updateDataSet swaps in a new list, while addDataSet and addOneData append to the current one.
 * Each of them calls notifyDataSetChanged.
 */
package com.fenbelio.cate.ui.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.ui.ParamsHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShaishaiCommentAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private LayoutInflater mInflater;
    private List<CommentInfo> list;
    private PortraitEvent listener;
    /**
     * Reused for every row's date. Locale.CHINA fixes the locale the pattern is formatted with,
     * whatever the device setting.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public ShaishaiCommentAdapter(LayoutInflater mInflater, List<CommentInfo> list) {
        this.mInflater = mInflater;
        this.list = list;
    }

    public void setListener(PortraitEvent listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With a null list getCount is 0, so the list view has no rows to request.
        if (list == null) {
            return null;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.portrait = (CircleImageView) convertView.findViewById(R.id.portrait);
            // Sized only when the row is inflated, at a ninth of the screen width; recycled rows
            // keep that size.
            ImageUtils.setImageViewSize(holder.portrait, PhoneUtils.getScreenWidth() / 9, 1, 1);
            holder.tv_name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.comment_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL goes through ParamsHelper.checkUrl before loading. A null photo clears the
        // portrait, so a recycled row does not keep the previous comment's picture.
        if (list.get(position).getUserphoto() != null)
            ImageLoader.getInstance().displayImage(ParamsHelper.checkUrl(list.get(position).getUserphoto()), holder.portrait);
        else
            ImageLoader.getInstance().displayImage(null, holder.portrait);
        holder.tv_name.setText(list.get(position).getNickname());
        holder.tv_date.setText(sdf.format(list.get(position).getCommenttime()));
        holder.tv_content.setText(list.get(position).getContent());
        formatComment(list.get(position).getContent(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Handlers get the tapped comment back through v.getTag() and cast it to CommentInfo. It
        // is set again on every bind so a recycled portrait reports its current comment.
        holder.portrait.setTag(list.get(position));
        // The adapter itself handles every portrait and forwards the event to listener.
        holder.portrait.setOnClickListener(this);
        holder.portrait.setOnLongClickListener(this);
        return convertView;
    }

    private String formatComment(String originComment, final View.OnClickListener clickListener) {
        Pattern pattern = Pattern.compile("[@]", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(originComment);
        while (matcher.find()) {
            L.i(matcher.group());
            SpannableString sp = new SpannableString(matcher.group());
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clickListener.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.RED);
                    ds.setUnderlineText(false);
                }
            }, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            matcher.replaceAll(String.valueOf(sp));
        }
        return null;
    }

    public void updateDataSet(List<CommentInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addDataSet(List<CommentInfo> list) {
        // Appends to the same list object that was passed in, so the caller's list grows too.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addOneData(CommentInfo item) {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Calls listener directly, so setListener has to run before any portrait can be tapped.
        listener.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click is sent for it.
        listener.onLongClick(v);
        return true;
    }

    private class ViewHolder {
        CircleImageView portrait;
        TextView tv_name;
        TextView tv_date;
        TextView tv_content;
    }

    /**
     * Implemented by the screen that owns the list. The view passed in is the portrait, and its
     * tag holds the CommentInfo.
     */
    public interface PortraitEvent {
        void onClick(View v);

        void onLongClick(View v);
    }
}
