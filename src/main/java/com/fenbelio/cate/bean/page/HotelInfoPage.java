package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.HotelInfo;

import java.util.List;

/**
 * A list of hotels, for the map or for a search.
 */
public class HotelInfoPage {
    private List<HotelInfo> hotellist;

    public List<HotelInfo> getHotellist() {
        return hotellist;
    }

    public void setHotellist(List<HotelInfo> hotellist) {
        this.hotellist = hotellist;
    }

    @Override
    public String toString() {
        return "HotelInfoPage{" +
                "hotellist=" + hotellist +
                '}';
    }
}
