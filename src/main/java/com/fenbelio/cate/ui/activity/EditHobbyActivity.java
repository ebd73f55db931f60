/*
 * Lets the user edit their hobby list on two grids: one shows the hobbies currently picked as
 * plain text, the other shows every available hobby as a toggle button. onCreate builds both
 * adapters empty and links them through an OnHobbySelectCallBack, so toggling a button adds or
 * removes that hobby in the picked grid. It then starts two independent GET requests that fill
 * each grid when their answers arrive. Saving joins the picked hobby ids into one comma-separated
 * string and posts it, and the screen closes only when AppContext.netIfOk accepts the server's
 * recode.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.HobbyItemInfo;
import com.fenbelio.cate.bean.page.HobbyItemPage;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditHobbyActivity extends MActivity {

    /**
     * Progress dialog for the save request. It is created anew in onStart and dismissed in both
     * onSuccess and onFailure, so it is only non-null once a save has started.
     */
    private CircleProgress mDialog;

    /**
     * Request code that newInstance passes to startActivityForResult, so the caller can match it
     * in onActivityResult; the response code below is derived from it as 2010 + 1 = 2011.
     */
    private static final int REQUEST_EDIT_HOBBY = 2010;
    private static final int RESPONSE_EDIT_HOBBY = REQUEST_EDIT_HOBBY + 1;

    /**
     * Adapters for the picked grid and the all-hobby grid. Both start with no page and are filled
     * by getMineHobby and getAllHobby.
     */
    private TextAdapter mineAdapter = null;
    private ButtonAdapter allAdapter = null;

    /**
     * Bridge from the all-hobby grid to the picked grid. ButtonAdapter calls onSelect when a
     * button turns from unchosen to chosen and onCancel when it turns back, passing the
     * HobbyItemInfo object it holds.
     */
    public interface OnHobbySelectCallBack {
        public void onSelect(HobbyItemInfo info);
        public void onCancel(HobbyItemInfo info);
    }

    /**
     * Starts the screen for a result under REQUEST_EDIT_HOBBY with the clear-top and clear-task
     * flags set. The bundle is empty, so the screen takes no input from the caller and loads both
     * lists from the server itself.
     */
    public static void newInstance(Activity activity) {
        Intent i = new Intent(activity, EditHobbyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        activity.startActivityForResult(i, REQUEST_EDIT_HOBBY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_hobby);
        initActionBar();
        // Both adapters get a null page, so their counts are 0 until the requests answer.
        // TextAdapter still accepts picks in this state because addItem creates its own page.
        this.mineAdapter = new TextAdapter(c, null);
        this.allAdapter = new ButtonAdapter(c, null);

        GridView mineHobby = (GridView) findViewById(R.id.edit_hobby_mine);
        mineHobby.setAdapter(mineAdapter);

        GridView allHobby = (GridView) findViewById(R.id.edit_hobby_all);
        allHobby.setAdapter(allAdapter);
        // ButtonAdapter's click handler calls this callback directly, so it is registered here,
        // before getAllHobby can put any buttons on screen.
        allAdapter.setOnHobbyClickListener(new OnHobbySelectCallBack() {
            @Override
            public void onSelect(HobbyItemInfo info) {
                mineAdapter.addItem(info);
            }

            @Override
            public void onCancel(HobbyItemInfo info) {
                mineAdapter.deleteItem(info);
            }
        });

        TextView btnSave = (TextView) findViewById(R.id.edit_hobby_save);
        btnSave.setOnClickListener(onClickListener);
        // The two requests run concurrently and either may finish first. TextAdapter.upData keeps
        // any picks made in the meantime, while ButtonAdapter.upData simply replaces its page.
        getMineHobby();
        getAllHobby();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            // The custom view's root is cast to RelativeLayout, so the action bar layout must have
            // one as its root.
            RelativeLayout customeview = (RelativeLayout)actionbar.getCustomView();

            TextView title = (TextView)customeview.findViewById(R.id.title);
            title.setText(getString(R.string.edit_user_hobby));

            ImageView back = (ImageView)customeview.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
            TextView ok = (TextView) customeview.findViewById(R.id.ok);
            // The ok button is hidden but still gets the shared listener; the listener has no case
            // for its id, so a click on it would have no effect.
            ok.setVisibility(View.GONE);
            ok.setOnClickListener(onClickListener);
        }
    }

    /**
     * Shared by the action bar back button and the save button. Any other id falls through the
     * switch without effect.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.edit_hobby_save:
                    saveData();
                    break;
            }
        }
    };

    /**
     * Posts the picked hobby ids. When nothing is picked, getSelectHobby returns an empty string
     * and shows its own toast, so no request is sent and the screen stays open.
     */
    private void saveData() {
        String hobby = mineAdapter.getSelectHobby();
        if (!hobby.isEmpty()) {
            // The ids travel as the single hobbyString field; for example, picked ids 3 and 7 send
            // "3,7".
            RequestParams params = AsyncHttpHelper.buildKeyValueParam("hobbyString", hobby);
            AsyncHttpHelper.post("http://api.example/cate/2054", params, new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    // The dialog is made in the request's onStart callback and dismissed in both
                    // outcome callbacks below.
                    mDialog = new CircleProgress(c, true);
                    mDialog.setText(R.string.msg_edit_user_save);
                    mDialog.show();
                }

                // An ok recode closes the screen; any other shows the server's message.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    mDialog.dismiss();
                    // The whole JSON reply is parsed with Gson into BaseField to read its recode
                    // and msg.
                    BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                    assert result != null;
                    if (AppContext.netIfOk(result.recode)) {
                        finish();
                    } else {
                        ToastUtils.showShortTimeMsg(result.msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mDialog.dismiss();
                    ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                }
            });
        }
    }

    /**
     * Loads every available hobby into the button grid. On a non-ok recode nothing changes and no
     * message is shown; only a network failure shows a toast. Each item's ischoose flag from the
     * reply decides whether its button starts filled.
     */
    private void getAllHobby(){
        AsyncHttpHelper.get("http://api.example/cate/2053", AsyncHttpHelper.buildDefauleParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    // The envelope's data field is turned back into a string and parsed again as a
                    // HobbyItemPage.
                    HobbyItemPage page = GsonUtils.fromJson(result.data.toString(), HobbyItemPage.class);
                    assert page != null;
                    allAdapter.upData(page);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Same envelope handling as getAllHobby, but the page goes to the picked grid through
     * TextAdapter.upData.
     */
    private void getMineHobby(){
        AsyncHttpHelper.get("http://api.example/cate/2030", AsyncHttpHelper.buildDefauleParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    HobbyItemPage page = GsonUtils.fromJson(result.data.toString(), HobbyItemPage.class);
                    assert page != null;
                    mineAdapter.upData(page);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Grid of picked hobbies that mutates its page's list in place. addItem appends, deleteItem
     * removes by matching hobby id, and getSelectHobby reads the list back as an id string for
     * saving.
     */
    public class TextAdapter extends BaseAdapter {

        private Context c;
        /**
         * This initial empty page is replaced by the constructor's argument, which onCreate passes
         * as null, so the page stays null until upData or addItem sets one.
         */
        private HobbyItemPage itemPage = new HobbyItemPage();

        public TextAdapter(Context c, HobbyItemPage itemPage) {
            this.c = c;
            this.itemPage = itemPage;
        }

        @Override
        public int getCount() {
            // A null page reads as an empty grid, which lets the GridView render before any data
            // arrives.
            return itemPage == null ? 0 : itemPage.getHobbyitem().size();
        }

        @Override
        public Object getItem(int position) {
            return itemPage == null ? null : itemPage.getHobbyitem().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends "id," for each item, then cuts at the last comma; for example, ids 3, 7 and 9
         * build "3,7,9," and return "3,7,9". With no page or an empty list the result is empty and
         * a hint toast is shown, which saveData treats as nothing to send.
         */
        public String getSelectHobby(){
            String result = "";
            if (itemPage != null) {
                for (HobbyItemInfo info : itemPage.getHobbyitem()) {
                    result += info.getHobbyid() + ",";
                }
            }
            if (result.isEmpty()) {
                ToastUtils.showShortTimeMsg(R.string.msg_edit_hobby_null);
                result = "";
            } else {
                result = result.substring(0, result.lastIndexOf(","));
            }
            return result;
        }

        /**
         * Views are plain 18sp TextViews built in code and reused through convertView; only the
         * text is rebound for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txvHobby;
            if (convertView == null) {
                txvHobby = new TextView(c);
                txvHobby.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                txvHobby.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                txvHobby = (TextView) convertView;
            }
            txvHobby.setText(itemPage.getHobbyitem().get(position).getHobby());
            return txvHobby;
        }

        /**
         * Hobbies picked before the user's own list arrived are kept after it.
         */
        public void upData(HobbyItemPage itemPage) {
            // The incoming page's own list is extended in place with the local picks at its end,
            // and that HobbyItemPage object then becomes this adapter's page.
            if (this.itemPage != null) {
                itemPage.getHobbyitem().addAll(this.itemPage.getHobbyitem());
            }
            this.itemPage = itemPage;
            notifyDataSetChanged();
        }

        /**
         * Called through onSelect. With no page yet, an empty one is created, so a pick made
         * before getMineHobby answers is kept until upData merges it.
         */
        public void addItem(HobbyItemInfo info) {
            if (itemPage == null) {
                itemPage = new HobbyItemPage();
                itemPage.setHobbyitem(new ArrayList<HobbyItemInfo>());
            }
            itemPage.getHobbyitem().add(info);
            notifyDataSetChanged();
        }

        /**
         * Matches by hobby id rather than object identity, so an item loaded from the server is
         * removed when the same hobby is cancelled in the button grid.
         */
        public void deleteItem(HobbyItemInfo itemInfo) {
            // nothing to remove before the user's own list has arrived
            if (itemPage == null) {
                return;
            }
            for (int i = 0; i < itemPage.getHobbyitem().size(); i++) {
                if (itemPage.getHobbyitem().get(i).getHobbyid().equals(itemInfo.getHobbyid())) {
                    itemPage.getHobbyitem().remove(i);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Toggle-button grid of all hobbies. Each item's ischoose flag drives both the button's look
     * and which callback a click reports to.
     */
    public class ButtonAdapter extends BaseAdapter {

        private LayoutInflater inflater;           //视图容器
        private OnHobbySelectCallBack callBack;
        private HobbyItemPage itemPage;

        public ButtonAdapter(Context c, HobbyItemPage itemPage) {
            inflater = LayoutInflater.from(c);
            this.itemPage = itemPage;
        }

        @Override
        public int getCount() {
            return itemPage == null ? 0 : itemPage.getHobbyitem().size();
        }

        @Override
        public Object getItem(int position) {
            return itemPage == null ? null : itemPage.getHobbyitem().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: the button is looked up once per inflated view and stored as the
            // view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_hobby_btn, parent, false);

                holder = new ViewHolder();
                holder.btnHobby = (TextView) convertView.findViewById(R.id.edit_hobby_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Chosen items get the filled background with white text; the others get the hollow
            // black-framed background with black text.
            if (itemPage.getHobbyitem().get(position).getIschoose()) {
                holder.btnHobby.setBackgroundResource(R.drawable.frame_solid_fillet);
                holder.btnHobby.setTextColor(Color.WHITE);
            } else {
                holder.btnHobby.setBackgroundResource(R.drawable.frame_hollow_fillet_black);
                holder.btnHobby.setTextColor(Color.BLACK);
            }
            // The state is captured when the view is bound. A click flips the stored flag, reports
            // from the captured state, and then notifyDataSetChanged rebinds with the new state.
            // For example, an unchosen item's first click sets ischoose to true and calls
            // onSelect; its next click calls onCancel.
            final boolean isChoose = itemPage.getHobbyitem().get(position).getIschoose();
            holder.btnHobby.setText(itemPage.getHobbyitem().get(position).getHobby());
            // A new listener is set on every bind because a reused convertView may now show a
            // different position.
            holder.btnHobby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemPage.getHobbyitem().get(position).setIschoose(!isChoose);
                    if (isChoose) {
                        callBack.onCancel(itemPage.getHobbyitem().get(position));
                    } else {
                        callBack.onSelect(itemPage.getHobbyitem().get(position));
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Replaces the page outright; unlike TextAdapter, there are no local picks to merge.
         */
        public void upData(HobbyItemPage itemPage) {
            this.itemPage = itemPage;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView btnHobby;
        }

        /**
         * Must be called before the user can click a button, because onClick calls callBack
         * without a null check.
         */
        public void setOnHobbyClickListener(OnHobbySelectCallBack callBack) {
            this.callBack = callBack;
        }
    }
}
