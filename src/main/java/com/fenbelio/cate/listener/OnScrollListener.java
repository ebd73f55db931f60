package com.fenbelio.cate.listener;

/**
 * Tells the host screen whether a tab's scrolling content is at its top, so the host can decide
 * whether a vertical drag belongs to its header or to the content.
 */
public interface OnScrollListener {

    /**
     * @param isTop true when the content is scrolled to its top
     */
    void isScrollTop(boolean isTop);
}
