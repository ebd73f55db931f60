/*
 * Each fragment is built for one user id, which newInstance stores in the argument bundle. The
 * view code runs in a fixed order: onViewCreated calls initMineData, which reads the id and calls
 * initView, which wires the touch listener and starts getData. That order matters because initView
 * looks up children of rootView, and getData needs both userid and the row container. The server
 * answer is parsed in two steps, first an envelope and then a page of items. Each item is turned
 * into a row, and errors are shown as toasts.
 */
package com.fenbelio.cate.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserDetailsItemInfo;
import com.fenbelio.cate.bean.page.UserDetailsItemPage;
import com.fenbelio.cate.listener.OnScrollListener;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Shows one user's label/value rows fetched from the server, and on each touch-down tells the
 * listener whether the scroll view is scrolled to its top.
 */
public class UserCenterDescFragment extends MFragment {

    private View rootView;
    private LinearLayout container;
    private ScrollView container_scroll;

    private long userid;


    public void setOnScrollListener(OnScrollListener listener){
        this.onScrollListener = listener;
    }

    /**
     * This field is static, so one listener is shared by all instances; calling
     * setOnScrollListener on any instance replaces it for every other one, and it stays set until
     * it is replaced.
     */
    private static OnScrollListener onScrollListener;

    /**
     * The id goes into the arguments bundle so it is kept when the framework recreates the
     * fragment; initMineData reads it back under the same "userid" key.
     */
    public static UserCenterDescFragment newInstance(long userid) {
        Bundle bd = new Bundle();
        bd.putLong("userid", userid);
        UserCenterDescFragment fragment = new UserCenterDescFragment();

        fragment.setArguments(bd);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the framework adds the returned view to the parent itself.
        rootView = inflater.inflate(R.layout.fragment_usercenter_desc, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs here rather than in onCreateView so that rootView is already set when initView
        // searches it.
        this.initMineData();
    }

    @Override
    protected void initMineData() {
        // Assumes the fragment was made through newInstance, since the bundle is used without a
        // null check; getLong gives 0 if the key is missing.
        userid = this.getArguments().getLong("userid");
        this.initView();
    }

    private void initView() {
        container = (LinearLayout) rootView.findViewById(R.id.usercenter_container_item);
        container_scroll = (ScrollView) rootView.findViewById(R.id.container);
        container_scroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // getScrollY is how far its content is scrolled.
                        if(container_scroll.getScrollY()==0){
                            if(onScrollListener!=null)onScrollListener.isScrollTop(true);
                        }
                        else{
                            if(onScrollListener!=null)onScrollListener.isScrollTop(false);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally and the listener only observes it.
                return false;
            }
        });
        this.getData();
    }

    private void getData(){
        // A new request is sent each time the view is created, and rows are appended to the
        // container rather than replacing what is there.
        RequestParams params = AsyncHttpHelper.buildGetUsercenterIndexParams(userid);
        AsyncHttpHelper.post("http://api.example/api/2046", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The envelope carries recode, msg and data; data is serialized again and parsed a
                // second time into the page type.
                BaseField baseField = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert baseField != null;
                // Rows are built only when AppContext.netIfOk accepts recode; otherwise the
                // server's msg is shown and nothing is added.
                if (AppContext.netIfOk(baseField.recode)) {
                    UserDetailsItemPage userDetailsItemPage = GsonUtils.fromJson(baseField.data.toString(), UserDetailsItemPage.class);
                    assert userDetailsItemPage != null;
                    List<UserDetailsItemInfo> list = userDetailsItemPage.getItemInfo();
                    // One row per item, in the order the server sent them; an empty list adds no
                    // rows.
                    for(UserDetailsItemInfo itemInfo:list){
                        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_usercenter, null);
                        ((TextView)linearLayout.findViewById(R.id.usercenter_index_item_name)).setText(itemInfo.getLabel());
                        ((TextView)linearLayout.findViewById(R.id.usercenter_index_item_value)).setText(itemInfo.getValue());
                        container.addView(linearLayout);
                    }
                }else {
                    ToastUtils.showLongTimeMsg(baseField.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Status code and body are ignored, so every transport failure shows the same
                // short message.
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }
}
