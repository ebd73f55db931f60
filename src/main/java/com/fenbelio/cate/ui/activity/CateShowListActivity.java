/*
 * Shows three list pages in a ViewPager, one CateShowListFragment each for TYPE_ALL, TYPE_HOT and
 * TYPE_ATTENTION, and keeps three action-bar radio buttons in step with the pager. Tapping a
 * button moves the pager to its page, and swiping to a page checks the matching button through
 * changeActionBtnsCheckedState. onCheckedChanged then paints the checked button orange and the
 * other two grey. The isClick flag stops a tap-driven page change from re-checking the buttons
 * while the pager moves.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.MFragmentActivity;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.adapter.FragmentViewPagerAdapter;
import com.fenbelio.cate.ui.fragment.CateShowListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食秀获取列表有三种形式{全部, 最热, 关注},故统一一个列表
 */
public class CateShowListActivity extends MFragmentActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup action_btns;//切换主框架
    private RadioButton action_btn_1;//全部
    private RadioButton action_btn_2;//最热
    private RadioButton action_btn_3;//关注
    private ViewPager pager;//滑动屏
    /**
     * Pages in pager order: indexes 0, 1 and 2 match action_btn_1, 2 and 3 in onClick.
     */
    private List<MFragment> fgs;

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, CateShowListActivity.class);
        Bundle bundle = new Bundle();
        // The bundle is empty; the screen needs no extras.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_ring);
        // initData must run first, because initView hands fgs to the pager adapter.
        initData();
        initView();
    }

    private void initData() {
        fgs = new ArrayList<MFragment>();

        fgs.add(CateShowListFragment.newInstance(CateShowListFragment.ShowTimeType.TYPE_ALL, 0L));
        fgs.add(CateShowListFragment.newInstance(CateShowListFragment.ShowTimeType.TYPE_HOT, 0L));
        fgs.add(CateShowListFragment.newInstance(CateShowListFragment.ShowTimeType.TYPE_ATTENTION, 0L));
    }

    private void initView() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_radiobutton);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout actionview = (RelativeLayout) actionbar.getCustomView();
            action_btns = (RadioGroup) actionview.findViewById(R.id.action_btns);
            action_btn_1 = (RadioButton) actionview.findViewById(R.id.action_btn_1);
            action_btn_2 = (RadioButton) actionview.findViewById(R.id.action_btn_2);
            action_btn_3 = (RadioButton) actionview.findViewById(R.id.action_btn_3);
            // One listener, onClick, serves the back button and all three radio buttons.
            actionview.findViewById(R.id.back).setOnClickListener(this);
            action_btn_1.setText(getResources().getString(R.string.action_text_all));
            action_btn_2.setText(getResources().getString(R.string.action_text_hot));
            action_btn_3.setText(getResources().getString(R.string.action_text_attention));
            action_btn_1.setOnClickListener(this);
            action_btn_2.setOnClickListener(this);
            action_btn_3.setOnClickListener(this);
            action_btns.setOnCheckedChangeListener(this);
        }

        pager = (ViewPager) findViewById(R.id.food_ring_viewpager);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                pager, fgs);
        // Only page selection is acted on; the two scroll callbacks are left empty.
        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onExtraPageSelected(int position) {
                changeActionBtnsCheckedState(position);
            }

            @Override
            public void onExtraPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * True only while onClick is running setCurrentItem. A page-selected callback raised during
     * that call sees it and leaves the radio buttons as the tap set them.
     */
    private boolean isClick = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        isClick = true;
        switch (id) {
            case R.id.action_btn_1:
                pager.setCurrentItem(0);
                isClick = false;
                break;
            case R.id.action_btn_2:
                pager.setCurrentItem(1);
                isClick = false;
                break;
            case R.id.action_btn_3:
                pager.setCurrentItem(2);
                isClick = false;
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group also calls this from clearCheck with -1, which matches no case, so the colors
        // stay as they are until the next button is checked.
        switch (checkedId) {
            case R.id.action_btn_1:
                action_btn_1.setTextColor(getResources().getColor(R.color.main_orange));
                action_btn_2.setTextColor(getResources().getColor(R.color.main_grey));
                action_btn_3.setTextColor(getResources().getColor(R.color.main_grey));
                break;
            case R.id.action_btn_2:
                action_btn_1.setTextColor(getResources().getColor(R.color.main_grey));
                action_btn_2.setTextColor(getResources().getColor(R.color.main_orange));
                action_btn_3.setTextColor(getResources().getColor(R.color.main_grey));
                break;
            case R.id.action_btn_3:
                action_btn_1.setTextColor(getResources().getColor(R.color.main_grey));
                action_btn_2.setTextColor(getResources().getColor(R.color.main_grey));
                action_btn_3.setTextColor(getResources().getColor(R.color.main_orange));
                break;
        }
    }

    /**
     * 滑动屏幕时改变ActionBar中按钮的状态
     *
     * @param position 当前页的位置
     */
    public void changeActionBtnsCheckedState(int position) {
        // Runs only for swipes. clearCheck followed by checking the child at position fires
        // onCheckedChanged, which recolors the buttons. This relies on the group's child order
        // matching the page order; for example, swiping to page 2 checks the group's third child.
        if (!isClick) {
            action_btns.clearCheck();
            ((RadioButton) action_btns.getChildAt(position)).setChecked(true);
        }
    }
}
