/*
 * Shows a menu of message categories, each opening its own message list, and decides how to leave
 * based on the int "extra_flag" from the launch intent. A newInstance form puts that flag in the
 * intent extras, onCreate reads it into type through initData, and both the action bar back button
 * and the system back key check it. A type of 2 opens IndexActivity on the way out; any other
 * value just finishes this screen.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.fenbelio.cate.R;
import com.fenbelio.cate.type.MsgType;

/**
 * 我的消息
 */
public class MineMsgActivity extends MFragmentActivity implements View.OnClickListener {

    /**
     * Copied from "extra_flag" in onCreate; only the value 2 changes what back does.
     */
    private int type;
    /**
     * 页面跳转
     *
     * @param context 当前Activity
     */
    public static void newInstance(Context context) {
        // Always passes 1 as the flag, so back from a screen opened this way finishes. NEW_TASK
        // lets a non-Activity context start it.
        Intent intent = new Intent(context, MineMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_flag", 1);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Passes the caller's type. Without NEW_TASK the context should be an Activity, since Android
     * refuses to start an activity from another context without that flag.
     */
    public static void newInstance(Context context,int type) {
        Intent intent = new Intent(context, MineMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_flag", type);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_mine_msg);
        initActionBar();
        initData();
        findViewById(R.id.msg_cate_party_item).setOnClickListener(this);
        findViewById(R.id.msg_comment_item).setOnClickListener(this);
        findViewById(R.id.msg_at_item).setOnClickListener(this);
        findViewById(R.id.msg_favour_item).setOnClickListener(this);
    }

    private void initData(){
        // Relies on the launch intent carrying extras, which both newInstance forms ensure by
        // always adding a Bundle.
        type = getIntent().getExtras().getInt("extra_flag");
    }

    private void initActionBar(){
        android.app.ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout viewActionbar = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) viewActionbar.findViewById(R.id.title);
            title.setText(R.string.title_mine_message);
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) viewActionbar.findViewById(R.id.back);
            // Back shares onClick with the menu rows, so it gets the same type check as the back
            // key.
            back.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if(type==2){
                    // With type 2 the index screen is opened instead of just closing this one.
                    IndexActivity.newInstance(this);
                }else{
                    finish();
                }
                break;
            case R.id.msg_cate_party_item:
                MsgCatePartyActivity.newInstance(this);
                break;
            case R.id.msg_comment_item:
                MsgDetailActivity.newInstance(this, MsgType.COMMENT);
                break;
            case R.id.msg_at_item:
                MsgDetailActivity.newInstance(this, MsgType.AT);
                break;
            case R.id.msg_favour_item:
                MsgDetailActivity.newInstance(this, MsgType.FAVOUR);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already started finishing this screen; with type 2 the index
        // screen is then opened.
        if(type==2){
            IndexActivity.newInstance(this);
        }else{
            finish();
        }
    }
}
