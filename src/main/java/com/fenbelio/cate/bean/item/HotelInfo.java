/*
 * Holds a hotel's name, address, map position, star rating and intro, plus the photo, nickname and
 * time of the last user who checked in. The coordinates are primitive doubles and the check-in
 * time a boxed Long; no method converts or checks them.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * A hotel on the map, with the last user who checked in there. lat and lng are 0 when the hotel
 * has no coordinates. Passed whole as a Serializable extra.
 */
public class HotelInfo implements Serializable {
    private String name;
    private String address;
    /**
     * With 0 standing for no coordinates, a real point at exactly 0,0 cannot be told apart from a
     * hotel without a position.
     */
    private double lng;//经度
    private double lat;//纬度
    /**
     * setStar does not enforce 0-5, so any int passed in is kept.
     */
    private int star;//星级 0-5
    private String intro;
    private String userphoto;
    private String nickname;
    /**
     * Null when unset, unlike lng and lat, which fall back to 0.
     */
    private Long bingotime;//毫秒时间戳

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getBingotime() {
        return bingotime;
    }

    public void setBingotime(Long bingotime) {
        this.bingotime = bingotime;
    }

    @Override
    public String toString() {
        // lng and lat print through double's toString, so 0 shows as 0.0.
        return "HotelInfo{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                ", star=" + star +
                ", intro='" + intro + '\'' +
                ", userphoto='" + userphoto + '\'' +
                ", nickname='" + nickname + '\'' +
                ", bingotime=" + bingotime +
                '}';
    }
}
