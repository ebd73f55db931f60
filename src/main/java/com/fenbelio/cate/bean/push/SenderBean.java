/*
 * Identifies a push sender by numeric idx, nickname and icon string.
 */
package com.fenbelio.cate.bean.push;

public class SenderBean {
    public long idx;
    public String nickname;
    public String icon;
}
