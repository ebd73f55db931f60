/*
 * Carries one hotel review: a hotel id, three integer scores and a spending amount, with getters,
 * setters and a toString for logging.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * 爱厨饭评价酒店时的信息
 */
public class AssessHotelInfo implements Serializable{
    private Long hotelid;
    private int produce;
    private int envi;
    private int serve;
    /**
     * cost is a double, so fractions are kept but binary rounding applies; 0.1 + 0.2 stored here
     * prints as 0.30000000000000004.
     */
    private double cost;

    /**
     * Declaring the cost constructor removes Java's implicit no-argument one, so this empty
     * constructor is what keeps plain instantiation possible.
     */
    public AssessHotelInfo(){}
    /**
     * Sets only cost; hotelid stays null and the three scores stay 0 until set.
     */
    public AssessHotelInfo(double cost){
        this.cost = cost;
    }

    public Long getHotelid() {
        return hotelid;
    }

    public void setHotelid(Long hotelid) {
        this.hotelid = hotelid;
    }

    public int getProduce() {
        return produce;
    }

    public void setProduce(int produce) {
        this.produce = produce;
    }

    public int getEnvi() {
        return envi;
    }

    public void setEnvi(int envi) {
        this.envi = envi;
    }

    public int getServe() {
        return serve;
    }

    public void setServe(int serve) {
        this.serve = serve;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "AssessHotelInfo{" +
                "hotelid=" + hotelid +
                ", produce=" + produce +
                ", envi=" + envi +
                ", serve=" + serve +
                ", cost=" + cost +
                '}';
    }
}
