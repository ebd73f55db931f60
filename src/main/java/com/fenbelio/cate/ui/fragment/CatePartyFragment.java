/*
 * Hosts a ViewPager with three party list pages and keeps it in step with IndexActivity's action
 * buttons in both directions. Selecting a page checks the button at that index, and checking a
 * button moves the pager to that index. The page list must exist before the pager adapter is
 * built, which fixes the call order in onViewCreated.
 */
package com.fenbelio.cate.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvirix.frwe.MFragment;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CatePartyFragment extends MFragment{
	
	private ViewPager viewPager;
	private List<MFragment> mFragmentList;

	public static CatePartyFragment newInstance(){
		return new CatePartyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cate_party, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initMineData must run first, because initView hands mFragmentList to the pager adapter.
		initMineData();
		initView(view);
	}
	
	@Override
	protected void initMineData() {
		mFragmentList = new ArrayList<>();
		// The order sets the page indices: 0 new, 1 old, 2 favour. The activity's button indices
		// must follow the same order.
		mFragmentList.add(CatePartyListFragment.newInstance(CatePartyListFragment.CATE_PARTY_NEW));
		mFragmentList.add(CatePartyListFragment.newInstance(CatePartyListFragment.CATE_PARTY_OLD));
		mFragmentList.add(CatePartyListFragment.newInstance(CatePartyListFragment.CATE_PARTY_FAVOUR));
	}
	
	private void initView(View view){
		
		// The host activity must be an IndexActivity, or this cast throws ClassCastException.
		final IndexActivity parent = (IndexActivity) getActivity();
		
	    viewPager = (ViewPager)view.findViewById(R.id.cate_party_viewpager);
	    // The adapter is built on the activity's fragment manager rather than a child manager.
	    FragmentViewPagerAdapter mFragmentViewPagerAdapter = new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(), viewPager, mFragmentList);
	    mFragmentViewPagerAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			
			@Override
			public void onExtraPageSelected(int position) {
				// The page position is passed on unchanged as the button index.
				parent.changeActionBtnsCheckedState(position);
			}
			
			@Override
			public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onExtraPageScrollStateChanged(int state) {}
		});
	    
	    parent.setActionBtnsCheckedListener(new IndexActivity.ActionButtonCheckedListener() {
			
			@Override
			public void onCheckedChange(int index) {
				// The button index is used directly as the page index, so index 2 shows the favour
				// list.
				viewPager.setCurrentItem(index);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
}
