/*
 * Models a push payload with a pushid, the ctype and dtype codes, a time string, a PushDataBean
 * body and the SenderBean that sent it.
 */
package com.fenbelio.cate.bean.push;

public class PushContentBean {
    public String pushid;
    public String ctype;
    public String dtype;
    public String time;
    public PushDataBean data;
    public SenderBean sender;

    @Override
    public String toString() {
        // Calls toString on data and sender directly, so both must be set before printing.
        return "PushContentBean{" +
                "pushid='" + pushid + '\'' +
                ", ctype='" + ctype + '\'' +
                ", dtype='" + dtype + '\'' +
                ", time='" + time + '\'' +
                ", data=" + data.toString() +
                ", sender=" + sender.toString() +
                '}';
    }
}
