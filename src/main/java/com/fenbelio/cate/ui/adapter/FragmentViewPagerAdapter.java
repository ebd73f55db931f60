/*
 * Pager adapter that serves fragments from a list it holds by reference. The constructor attaches
 * the adapter to the ViewPager and registers itself for page events, so callers don't call
 * setAdapter. Each page event is forwarded to an optional extra listener.
 */
package com.fenbelio.cate.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments. It sets itself on the ViewPager and listens to its
 * page changes, which it hands on to an OnExtraPageChangeListener.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Held by reference; getCount reads its size on every call.
     */
    private List<? extends Fragment> fragments;
    private OnExtraPageChangeListener onExtraPageChangeListener;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<? extends Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
        // After this call the pager is showing this adapter, before the caller has a reference to
        // it.
        viewPager.setAdapter(this);
        // Added beside the pager's other listeners rather than replacing them.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for an item only when it has no fragment at that position yet,
        // and this returns the list's own instance.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
        this.onExtraPageChangeListener = onExtraPageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Events that arrive before a listener is set are dropped, not queued.
        if (onExtraPageChangeListener != null)
            onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (onExtraPageChangeListener != null)
            onExtraPageChangeListener.onExtraPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onExtraPageChangeListener != null)
            onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
    }

    /**
     * Callers set this listener instead of registering with the pager, because the adapter already
     * listens to it.
     */
    public interface OnExtraPageChangeListener {
        void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onExtraPageSelected(int position);

        void onExtraPageScrollStateChanged(int state);
    }
}
