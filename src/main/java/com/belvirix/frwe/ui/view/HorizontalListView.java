package com.belvirix.frwe.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the views a ListAdapter gives, one per item, refilled whenever
 * the adapter reports a change. It is no AdapterView, so setOnClickListener works on it; the
 * AdapterView argument of the item click listener is therefore null.
 * <p>
 * Clicking an item fires the item click listener with the item's position. Without one, the click
 * goes to this view's own click listener.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private int dividerWidth;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Space in pixels between two neighbouring items.
     */
    public void setDividerWidth(int width) {
        this.dividerWidth = width;
        for (int i = 0; i < container.getChildCount(); i++) {
            applyDivider(container.getChildAt(i), i);
        }
    }

    /**
     * Calls the item click listener as a click on the item at position would.
     *
     * @return true if there was a listener to call
     */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.onItemClick(null, view, position, id);
        return true;
    }

    private void fillItems() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!performItemClick(v, position, adapter.getItemId(position))) {
                        performClick();
                    }
                }
            });
            container.addView(item);
            applyDivider(item, i);
        }
    }

    private void applyDivider(View item, int index) {
        ViewGroup.LayoutParams params = item.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).leftMargin = index == 0 ? 0 : dividerWidth;
            item.setLayoutParams(params);
        }
    }
}
