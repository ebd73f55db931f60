/*
 * Body of a push message: the tagid of a tag plus a message text, both printed quoted by toString.
 */
package com.fenbelio.cate.bean.push;

public class PushDataBean {
    public String tagid;//标签的tagid
    public String message;

    @Override
    public String toString() {
        return "PushDataBean{" +
                "tagid='" + tagid + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
