/*
 * Lists users from a UserFansInfoPage in item_list_focus_user, each with an avatar, nickname,
 * signature and a follow-state button drawn from the user's isMutual code. Tapping the avatar
 * opens that user's UserCenterActivity; tapping the button either calls Focus at once or asks for
 * confirmation in a MaterialDialog before calling unFocus, depending on the code. Both calls post
 * the user id as a tag id, show the server's message, and write the isMutual value from the
 * response back into the same row before refreshing. update swaps the page, and add appends
 * another page's users to the current one.
 */
package com.fenbelio.cate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserFansInfo;
import com.fenbelio.cate.bean.page.UserFansInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.UserCenterActivity;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineFocusFansAdapter extends BaseAdapter {

    private Context c;
    private LayoutInflater inflater;
    private UserFansInfoPage page;

    public MineFocusFansAdapter(Context c, UserFansInfoPage page) {
        inflater = LayoutInflater.from(c);
        this.page = page;
        this.c = c;
    }

    @Override
    public int getCount() {
        // A null page counts as empty; a non-null page must return a non-null user list.
        return page == null ? 0 : page.getUserfansinfo().size();
    }

    @Override
    public Object getItem(int position) {
        return page == null ? null : page.getUserfansinfo().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_focus_user, parent, false);
            holder = new ViewHolder();
            holder.imgIcon = (CircleImageView) convertView.findViewById(R.id.focus_user_icon);
            // The avatar is sized once per inflated row from a seventh of the screen width; for
            // example, 1080 px gives 154 after integer division.
            ImageUtils.setImageViewSize(holder.imgIcon, PhoneUtils.getScreenWidth() / 7, 1, 1);
            holder.txvName = (TextView) convertView.findViewById(R.id.focus_username);
            holder.txvSignature = (TextView) convertView.findViewById(R.id.focus_signature);
            holder.imgFocus = (ImageView) convertView.findViewById(R.id.focus_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(page.getUserfansinfo().get(position).getUsericon(), holder.imgIcon);
        // Reattached on each bind so it uses this row's position; the user is looked up in the
        // current page at the moment of the tap.
        holder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.newInstance(c, page.getUserfansinfo().get(position).getUserid());
            }
        });
        holder.txvName.setText(page.getUserfansinfo().get(position).getNickname());
        holder.txvSignature.setText(page.getUserfansinfo().get(position).getSignature());
        // info is captured for the button handler, which branches on the isMutual value as it was
        // at bind time.
        final UserFansInfo info = page.getUserfansinfo().get(position);
        // Visibility is reset first because code 4 hides the button and rows are recycled.
        holder.imgFocus.setVisibility(View.VISIBLE);
        // Codes 0 and 2 show addfocus, 1 shows focus, 3 shows focuseach, and 4 hides the button;
        // any other code leaves the icon as it was last set.
        switch (info.getIsMutual()) {
            case 0:
                holder.imgFocus.setImageResource(R.drawable.addfocus);
                break;
            case 1:
                holder.imgFocus.setImageResource(R.drawable.focus);
                break;
            case 2:
                holder.imgFocus.setImageResource(R.drawable.addfocus);
                break;
            case 3:
                holder.imgFocus.setImageResource(R.drawable.focuseach);
                break;
            case 4:
                holder.imgFocus.setVisibility(View.INVISIBLE);
                break;
        }
        holder.imgFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the current page at tap time, while the branch below uses
                // the isMutual value captured in info.
                final long tagId = page.getUserfansinfo().get(position).getUserid();
                // The confirmation dialog is built on every tap but shown only for codes 1 and 3;
                // its positive button calls unFocus with the same id and position.
                MaterialDialog dialog = new MaterialDialog.Builder(c)
                        .content(R.string.msg_un_focus)
                        .positiveText(android.R.string.ok)
                        .positiveColorRes(R.color.general_app_orange)
                        .negativeText(android.R.string.cancel)
                        .negativeColorRes(R.color.gray_level_4)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                unFocus(tagId, position);
                            }
                        })
                        .build();
                // Codes 0 and 2 call Focus without confirmation; code 4 and any other code do
                // nothing.
                switch (info.getIsMutual()) {
                    case 0:
                        Focus(tagId, position);
                        break;
                    case 1:
                        dialog.show();
                        break;
                    case 2:
                        Focus(tagId, position);
                        break;
                    case 3:
                        dialog.show();
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Posts the tag id built by AsyncHttpHelper.buildSingleTagId. On success it reads the response
     * as a BaseField, shows its msg, parses data as a map, stores the map's isMutual entry on the
     * row at the position captured when tapped, and refreshes. A failure only shows the network
     * error toast and leaves the row unchanged.
     */
    private void unFocus(final long tagId, final int position) {
        RequestParams params = AsyncHttpHelper.buildSingleTagId(tagId);
        AsyncHttpHelper.post("http://api.example/cate/2045", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        ToastUtils.showShortTimeMsg(result.msg);
                        // The response data must be a JSON object with an integer isMutual; for
                        // example, an isMutual of 1 makes the row show the focus icon after the
                        // refresh.
                        Map<String, Integer> isMutual = GsonUtils.fromJson(result.data.toString(),
                                new TypeToken<Map<String, Integer>>() {
                                }.getType());
                        assert isMutual != null;
                        page.getUserfansinfo().get(position).setIsMutual(isMutual.get("isMutual"));
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Same flow as unFocus but posted to a different path; the returned isMutual replaces the
     * row's code, so the button icon follows the server's answer rather than a state guessed
     * locally.
     */
    private void Focus(final long tagId, final int position) {
        RequestParams params = AsyncHttpHelper.buildSingleTagId(tagId);
        AsyncHttpHelper.post("http://api.example/cate/2044", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        ToastUtils.showShortTimeMsg(result.msg);
                        Map<String, Integer> isMutual = GsonUtils.fromJson(result.data.toString(),
                                new TypeToken<Map<String, Integer>>() {
                                }.getType());
                        assert isMutual != null;
                        page.getUserfansinfo().get(position).setIsMutual(isMutual.get("isMutual"));
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Replaces the page reference and refreshes.
     */
    public void update(UserFansInfoPage page) {
        this.page = page;
        notifyDataSetChanged();
    }

    /**
     * Appends the new page's users into the current page's list in place, so the current page must
     * be non-null and its list modifiable; no other fields of the new page are kept.
     */
    public void add(UserFansInfoPage page) {
        this.page.getUserfansinfo().addAll(page.getUserfansinfo());
        notifyDataSetChanged();
    }


    private class ViewHolder {
        CircleImageView imgIcon;
        TextView txvName, txvSignature;
        ImageView imgFocus;
    }
}
