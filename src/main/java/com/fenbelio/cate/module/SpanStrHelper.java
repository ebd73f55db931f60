package com.fenbelio.cate.module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.AtInfo;
import com.fenbelio.cate.bean.tmpBean.AtStringBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns text with @-mentions into styled text. Each "@nickname" of a user in the bean's
 * atinfolist becomes a clickable span; the TextView showing it needs LinkMovementMethod.
 */
public class SpanStrHelper {

    private SpanStrHelper() {
    }

    public static SpanStrHelper Builder() {
        return new SpanStrHelper();
    }

    /**
     * Marks every "@nickname" of the mentioned users in the content. A click sets the mentioned
     * user's id (a Long) as the tag of the clicked view and hands that view to clickListener.
     * Longer nicknames are matched first, so "@ab" does not take part of "@abc".
     *
     * @return the content with its mentions as spans; an empty string for null content
     */
    public CharSequence formatComment(Context context, AtStringBean bean,
                                      final View.OnClickListener clickListener) {
        String content = bean.getContent();
        if (content == null) {
            return "";
        }
        SpannableString sp = new SpannableString(content);
        if (bean.getAtinfolist() == null || bean.getAtinfolist().isEmpty()) {
            return sp;
        }
        final int color = context.getResources().getColor(R.color.main_orange);

        List<AtInfo> atList = new ArrayList<AtInfo>(bean.getAtinfolist());
        Collections.sort(atList, new Comparator<AtInfo>() {
            @Override
            public int compare(AtInfo a, AtInfo b) {
                return length(b.getNickname()) - length(a.getNickname());
            }
        });

        for (AtInfo info : atList) {
            if (TextUtils.isEmpty(info.getNickname()) || info.getUserid() == null) {
                continue;
            }
            final Long userId = info.getUserid();
            String mention = "@" + info.getNickname();
            int start = content.indexOf(mention);
            while (start >= 0) {
                int end = start + mention.length();
                if (sp.getSpans(start, end, ClickableSpan.class).length == 0) {
                    sp.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            widget.setTag(userId);
                            clickListener.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = content.indexOf(mention, end);
            }
        }
        return sp;
    }

    private static int length(String text) {
        return text == null ? 0 : text.length();
    }
}
