/*
 * Shows a tabbed pager of the user's own lists, with the set of tabs picked by the MineType passed
 * in the launch Intent. onCreate sets the layout and calls initView. initView first prepares the
 * custom action bar, then fills two parallel lists of tab titles and fragments for the type and
 * hands both to MPagerAdapter. A PagerSlidingTabStrip is bound to the pager and labels the tabs
 * from getPageTitle, and the back view in the action bar finishes the activity.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.view.PagerSlidingTabStrip;
import com.belvirix.frwe.utils.ListUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.fragment.CatePartyListFragment;
import com.fenbelio.cate.ui.fragment.CateShowListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MineActionActivity extends MFragmentActivity {

    private TextView title;
    /**
     * titleList and fragmentList are parallel lists: index i of titleList labels index i of
     * fragmentList, and the adapter reads both at the same position.
     */
    private List<String> titleList = new ArrayList<>();
    private List<MFragment> fragmentList = new ArrayList<>();

    /**
     * Stores the chosen MineType under the "type" extra, which initView reads back with the same
     * key.
     */
    public static void newInstance(Context c, MineType type) {
        Intent i = new Intent(c, MineActionActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("type", type);
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_action);
        initView();
    }

    private void initView() {
        // initActionBar must run first because it assigns title, which each case below sets.
        initActionBar();
        MineType type = (MineType) getIntent().getExtras().getSerializable("type");
        switch (type) {
            case MY_CATE_PARTY:
                title.setText(R.string.title_mine_cate_party);
                titleList.add(getString(R.string.mine_cate_party_launch));
                titleList.add(getString(R.string.mine_cate_party_join));
                titleList.add(getString(R.string.mine_cate_party_collect));
                for (int i = 0; i < titleList.size(); i++) {
                    // The second argument is the 1-based tab position, so tabs 0, 1 and 2 pass 1,
                    // 2 and 3.
                    fragmentList.add(CatePartyListFragment.newInstance(CatePartyListFragment.CATE_PARTY_MINE, i + 1));
                }
                break;
            case MY_CATE_SHOW:
                title.setText(R.string.title_mine_cate_show);
                titleList.add(getString(R.string.mine_shaishai_mine));
                titleList.add(getString(R.string.mine_shaishai_collect));
                fragmentList.add(CateShowListFragment.newInstance(
                        CateShowListFragment.ShowTimeType.TYPE_MINE, 0L));
                fragmentList.add(CateShowListFragment.newInstance(
                        CateShowListFragment.ShowTimeType.TYPE_COLLECTION, 0L));
                break;
            case MY_CATE_GUIDE:
                // MY_CATE_GUIDE adds no titles or fragments, so the pager below gets an adapter
                // with a count of 0 and shows no pages.
                break;
        }
        ViewPager pager = (ViewPager) findViewById(R.id.mine_cate_party_pager);
        // The adapter keeps references to these same two lists, which are already filled at this
        // point.
        pager.setAdapter(new MPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.mine_cate_party_tab);
        tabStrip.setViewPager(pager);
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout actionView = (RelativeLayout) actionbar.getCustomView();
            title = (TextView) actionView.findViewById(R.id.title);
            ImageView back = (ImageView) actionView.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
        }
    }

    /**
     * This is a field initializer, so the listener exists before onCreate calls initActionBar to
     * attach it. Only the back view's id is handled, and it closes the screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    finish();
            }
        }
    };

    /**
     * The type travels through the Intent bundle with putSerializable, and each constant picks a
     * title and a tab set in initView.
     */
    public enum MineType implements Serializable {
        MY_CATE_PARTY, MY_CATE_SHOW, MY_CATE_GUIDE
    }

    class MPagerAdapter extends FragmentPagerAdapter {

        private List<MFragment> fragmentList;
        private List<String> titleList;

        public MPagerAdapter(FragmentManager fm, List<MFragment> fragmentList, List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 0 for an empty list, so normal paging never asks for an item and
            // never reaches the null branch.
            return ListUtils.isEmpty(fragmentList) ? null : fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to an empty title when titleList has fewer entries than the pager; for
            // example, position 2 with two titles gives "".
            return titleList.size() > position ? titleList.get(position) : "";
        }

        @Override
        public int getCount() {
            return ListUtils.isEmpty(fragmentList) ? 0 : fragmentList.size();
        }
    }
}
