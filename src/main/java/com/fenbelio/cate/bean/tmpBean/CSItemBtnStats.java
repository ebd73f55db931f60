/*
 * Records the button state for the item at position. It holds the hadFavour and hadCollect flags,
 * plus commNum, shareNum, favNum and collNum, which are kept as strings rather than numbers.
 */
package com.fenbelio.cate.bean.tmpBean;

public class CSItemBtnStats {
    public int position;
    public boolean hadFavour;
    public boolean hadCollect;

    public String commNum;
    public String shareNum;
    public String favNum;
    public String collNum;

    @Override
    public String toString() {
        return "CSItemBtnStats{" +
                "position=" + position +
                ", hadFavour=" + hadFavour +
                ", hadCollect=" + hadCollect +
                ", commNum='" + commNum + '\'' +
                ", shareNum='" + shareNum + '\'' +
                ", favNum='" + favNum + '\'' +
                ", collNum='" + collNum + '\'' +
                '}';
    }
}
