/*
 * Hosts three ShaishaiListFragment pages for all, hot and attention listings in a ViewPager, whose
 * tabs are a three-button RadioGroup in the action bar. Tapping a button moves the pager to the
 * matching page. A swipe reports the new page through changeActionBtnsCheckedState, which checks
 * the button at that index. onCheckedChanged then colours the checked button orange and the other
 * two grey. The isClick flag marks page changes that come from a button tap, so the button the
 * user already checked is not cleared and checked again.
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
import com.fenbelio.cate.ui.fragment.ShaishaiListFragment;

import java.util.ArrayList;
import java.util.List;

public class ShaishaiListActivity extends MFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Pages in pager order; index i is paired with the i-th child of action_btns, and
     * changeActionBtnsCheckedState relies on this.
     */
    private List<MFragment> fgs;
    private RadioButton action_btn_1;
    private RadioButton action_btn_2;
    private RadioButton action_btn_3;
    private RadioGroup action_btns;
    private ViewPager pager;
    /**
     * Set at the start of onClick and reset after each tab's setCurrentItem, telling
     * changeActionBtnsCheckedState to leave the radio group alone.
     */
    private boolean isClick = false;


    /**
     * Starts the screen with an empty extras bundle; no arguments are needed because all three
     * pages are built with fixed types.
     */
    public static void newInstance(Context c) {
        Intent i = new Intent(c, ShaishaiListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_ring);
        initData();
        initView();
    }

    private void initData() {
        fgs = new ArrayList<MFragment>();
        // The order here fixes page indexes 0, 1 and 2, which onClick and
        // changeActionBtnsCheckedState use; each page is created with 0L.
        fgs.add(ShaishaiListFragment.newInstance(ShaishaiListFragment.ShowTimeType.TYPE_ALL, 0L));
        fgs.add(ShaishaiListFragment.newInstance(ShaishaiListFragment.ShowTimeType.TYPE_HOT, 0L));
        fgs.add(ShaishaiListFragment.newInstance(ShaishaiListFragment.ShowTimeType.TYPE_ATTENTION, 0L));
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
        final FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), pager, fgs);
        // Only the page-selected callback does anything; it keeps the action bar buttons in step
        // with swipes.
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


    @Override
    public void onClick(View v) {
        int id = v.getId();
        isClick = true;
        switch (id) {

            case R.id.action_btn_1:
                // isClick is still true here, so a page-selected callback raised during this call
                // leaves the buttons as they are; the flag is reset right after.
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
        // A clearCheck call reports -1, which matches no case, so the colours are left for the
        // following setChecked call to set.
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

    public void changeActionBtnsCheckedState(int index) {
        if (!isClick) {
            // Clearing and then checking the child at index triggers onCheckedChanged for the new
            // button; e.g. swiping to page 2 checks the third child, action_btn_3.
            action_btns.clearCheck();
            ((RadioButton) action_btns.getChildAt(index)).setChecked(true);
        }
    }
}
