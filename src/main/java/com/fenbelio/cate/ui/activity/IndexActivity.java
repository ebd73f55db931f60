/*
 * Home screen that adds three tab fragments to one container once, then switches between them by
 * showing one and hiding the rest. Two radio groups feed the same onCheckedChanged: the bottom
 * tabs pick a fragment, and the action bar buttons recolour themselves and forward their index to
 * a registered listener. The action bar buttons are visible only on the first tab. Back presses
 * need two presses within two seconds to exit the app.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.fragment.CatePartyFragment;
import com.fenbelio.cate.ui.fragment.MapFragment;
import com.fenbelio.cate.ui.fragment.MineFragment;

/**
 * 首页: three tabs (parties, hotel map, me). The party tab's three action buttons stay in step
 * with CatePartyFragment's pager.
 */
public class IndexActivity extends MFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup action_btns;//饭局列表切换
    private RadioGroup tabBtns;//底部标签
    /**
     * The order of this array is the order of the bottom tab buttons, because onCheckedChanged
     * passes a child index straight to showTab.
     */
    private final Fragment[] tabs = {CatePartyFragment.newInstance(),
            MapFragment.newInstance(MapFragment.MapCheckType.ALL_HOTEL), MineFragment.newInstance()};
    /**
     * Stays null until a fragment registers; until then, button changes only recolour the buttons.
     */
    private ActionButtonCheckedListener actionBtnsCheckedListener;
    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long mExitTime;

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, IndexActivity.class);
        // If an IndexActivity already exists in the task, the activities above it are finished and
        // it is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Must run before showTab, which reads action_btns and would throw while it is still null.
        initActionBar();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // All three fragments are added together and later only shown or hidden, so each one keeps
        // its views and state when the tab changes.
        for (Fragment tab : tabs) {
            ft.add(R.id.index_content, tab);
        }
        ft.commit();
        tabBtns = (RadioGroup) findViewById(R.id.index_tabs);
        tabBtns.setOnCheckedChangeListener(this);
        showTab(0);
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_radiobutton);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionview = actionbar.getCustomView();
        actionview.findViewById(R.id.back).setVisibility(View.GONE);
        action_btns = (RadioGroup) actionview.findViewById(R.id.action_btns);
        ((RadioButton) actionview.findViewById(R.id.action_btn_1)).setText(R.string.action_text_new);
        ((RadioButton) actionview.findViewById(R.id.action_btn_2)).setText(R.string.action_text_old);
        ((RadioButton) actionview.findViewById(R.id.action_btn_3)).setText(R.string.action_text_favour);
        action_btns.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Gives -1 when the checked id is not a direct child, for example when the group is
        // cleared, since findViewById then returns null.
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (index < 0) return;
        if (group == tabBtns) {
            showTab(index);
            return;
        }
        // Every child is cast to RadioButton; the checked one turns orange and the others grey.
        for (int i = 0; i < group.getChildCount(); i++) {
            ((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.main_orange : R.color.main_grey));
        }
        // This also runs when changeActionBtnsCheckedState checks a button for a pager swipe, so
        // the listener then receives the index the pager already shows.
        if (actionBtnsCheckedListener != null) actionBtnsCheckedListener.onCheckedChange(index);
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) ft.show(tabs[i]);
            else ft.hide(tabs[i]);
        }
        ft.commit();
        // INVISIBLE rather than GONE keeps the buttons' space in the custom action bar layout.
        action_btns.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Example: a press at 10000 ms shows the toast; a press at 11500 ms (1500 ms later) exits;
        // a press at 12500 ms instead (2500 ms later) shows the toast again and resets the time.
        if ((System.currentTimeMillis() - mExitTime) > 2000L) {
            ToastUtils.showShortTimeMsg(getString(R.string.EXIT));
            mExitTime = System.currentTimeMillis();
        } else {
            AppContext.getInstance().appExit();
        }
        // Consuming the key stops the default back handling from finishing the activity.
        return true;
    }

    /**
     * 滑动饭局列表时改变ActionBar中按钮的状态
     */
    public void changeActionBtnsCheckedState(int position) {
        ((RadioButton) action_btns.getChildAt(position)).setChecked(true);
    }

    public void setActionBtnsCheckedListener(ActionButtonCheckedListener listener) {
        this.actionBtnsCheckedListener = listener;
    }

    public interface ActionButtonCheckedListener {
        void onCheckedChange(int index);
    }
}
