/*
 * Holds one page of comments with two counts that mean different things. pagecount says which page
 * this is. totalcount counts all comments, not the size of commentlist: for example, a page
 * holding 10 comments can sit under a totalcount of 35.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.CommentInfo;

import java.util.List;

/**
 * One page of comments. pagecount echoes the page returned; totalcount counts all comments.
 */
public class CommentInfoPage {
    /**
     * Null until set. Its size is the count on this page only.
     */
    private List<CommentInfo> commentlist;
    private int pagecount;//返回的页码
    private int totalcount;//总条数

    public List<CommentInfo> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<CommentInfo> commentlist) {
        this.commentlist = commentlist;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    @Override
    public String toString() {
        return "CommentInfoPage{" +
                "commentlist=" + commentlist +
                ", pagecount=" + pagecount +
                ", totalcount=" + totalcount +
                '}';
    }
}
