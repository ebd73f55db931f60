/*
 * Pairs a content string with a list of AtInfo entries. Both are reached through plain getters and
 * setters and printed together by toString.
 */
package com.fenbelio.cate.bean.tmpBean;

import com.fenbelio.cate.bean.item.AtInfo;

import java.util.List;

/**
 * 文件名: AtStringBean
 */
public class AtStringBean {
    private String content;
    /**
     * The list is stored as passed in; if it was never set it stays null, and toString prints it
     * as null.
     */
    private List<AtInfo> atinfolist;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<AtInfo> getAtinfolist() {
        return atinfolist;
    }

    public void setAtinfolist(List<AtInfo> atinfolist) {
        this.atinfolist = atinfolist;
    }

    @Override
    public String toString() {
        return "AtStringBean{" +
                "content='" + content + '\'' +
                ", atinfolist=" + atinfolist +
                '}';
    }
}
