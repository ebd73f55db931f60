/*
 * Pairs a title string with an Android Adapter, both null until set, for code that needs a label
 * attached to each adapter.
 */
package com.fenbelio.cate.bean.item;

import android.widget.Adapter;

public class ListViewCategory {
    private String mTitle;
    private Adapter mAdapter;

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmAdapter(Adapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public Adapter getmAdapter() {
        return mAdapter;
    }

    public String getmTitle() {
        return mTitle;
    }
}
