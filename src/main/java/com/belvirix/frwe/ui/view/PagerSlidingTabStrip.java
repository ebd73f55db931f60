/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager builds one tab per adapter page
 * and registers a page listener; after that, scroll callbacks store the page and fraction that
 * onDraw reads to place the underline, and page selection recolours the tabs and scrolls the
 * chosen one to the middle. currentPosition and currentOffset are the state shared by the listener
 * and drawing. Tabs are built only in setViewPager, so a later change to the adapter's page count
 * needs another call.
 */
package com.belvirix.frwe.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. Clicking a tab
 * shows its page; the tab of the current page is selected, coloured and underlined, and the line
 * follows the pager while it scrolls. Few tabs share the width equally.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * COLOR_SELECTED colours the selected tab's text and the underline; COLOR_NORMAL colours every
     * other tab.
     */
    private static final int COLOR_SELECTED = 0xFFFF8A00;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    /**
     * Page at the left of the current scroll, and the fraction (0 to 1) already moved toward the
     * next page.
     */
    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // Redraws the underline each scroll frame.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the container to this view's width so the weighted tabs share
        // it; setWillNotDraw(false) lets this container run onDraw.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        // Pixels from dp, truncated: at density 2, 3 dp gives 6 px.
        indicatorHeight = dp(3);
        tabPadding = dp(12);
        indicatorPaint.setColor(COLOR_SELECTED);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set already.
     */
    public void setViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have an adapter");
        }
        // The old pager is unhooked so its paging no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        selectTab(currentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Posted so the tab's position is read after layout. Example: strip width 400, tab at
            // left 600 and width 100 scrolls to 600 - 150 = 450, centring it.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An index with no tab, such as with an empty adapter, draws nothing.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Example: tab at 0 to 100, next at 100 to 250, offset 0.5 gives a line from 50 to 175.
        if (currentOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Adds the container's own left so the line lines up with the tab in this view's
        // coordinates.
        float offset = tabsContainer.getLeft();
        canvas.drawRect(offset + left, getHeight() - indicatorHeight, offset + right, getHeight(), indicatorPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
