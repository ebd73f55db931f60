/*
 * Holds a push message's raw data string, which toString prints quoted.
 */
package com.fenbelio.cate.bean.push;

public class PushBean {
    public String data;

    @Override
    public String toString() {
        return "PushBean{" +
                "data='" + data + '\'' +
                '}';
    }
}
