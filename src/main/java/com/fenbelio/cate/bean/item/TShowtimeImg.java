/*
 * Holds one picture's address and pixel size for a show, as plain accessors.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * One picture of a cate show with its pixel size. width and height are 0 when unknown.
 */
public class TShowtimeImg implements Serializable {
    private String url;
    /**
     * Both default to 0, the unknown case, so code that divides by width or height must test for 0
     * first; int division by 0 throws ArithmeticException.
     */
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "TShowtimeImg{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
