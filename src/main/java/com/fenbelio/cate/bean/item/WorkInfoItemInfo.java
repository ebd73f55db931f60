/*
 * Holds one job entry of a user's profile as five plain fields with getters and setters and no
 * checks, so any field may be null. Being Serializable, the whole entry can be written out as an
 * extra and read back as a new object with the same field values. toString prints every field for
 * logging.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * One job entry of the user's profile. Passed whole to the work editor as a Serializable extra.
 */
public class WorkInfoItemInfo implements Serializable {
    /**
     * A boxed Long, so it may be null; unboxing an unset idx to a long throws
     * NullPointerException.
     */
    private Long idx;
    private String company;
    private String worktime;
    private String workaddress;
    private String worker;//职位

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public String getWorkaddress() {
        return workaddress;
    }

    public void setWorkaddress(String workaddress) {
        this.workaddress = workaddress;
    }

    public String getWorker() {
        return worker;
    }

    public void setWorker(String worker) {
        this.worker = worker;
    }

    @Override
    public String toString() {
        // The strings are quoted and idx is not, so a null company prints as company='null' while
        // a null idx prints as idx=null.
        return "WorkInfoItemInfo{" +
                "idx=" + idx +
                ", company='" + company + '\'' +
                ", worktime='" + worktime + '\'' +
                ", workaddress='" + workaddress + '\'' +
                ", worker='" + worker + '\'' +
                '}';
    }
}
