/*
 * Shows hotels on an AMap map in one of three modes taken from the fragment arguments: every
 * hotel, one hotel by id, or hotels near the device's current location. `newInstance` stores the
 * mode (and the id) in the arguments. `onViewCreated` reads them back, binds the views and
 * configures the map once, which starts the request for that mode. Nearby mode waits for a
 * one-shot location fix before querying. Each successful response is turned into markers by
 * `addMarkersToMap`, which rebuilds `markers` and `infoList` in the same order; marker clicks, the
 * info window and the "go" button all find their hotel by index in those lists. The `MapView`
 * lifecycle is driven by the fragment's own lifecycle callbacks.
 */
package com.fenbelio.cate.ui.fragment;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ListUtils;
import com.belvirix.frwe.utils.LocationUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.HotelInfo;
import com.fenbelio.cate.bean.page.HotelInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.MapWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 地图界面Fragment
 * 所有酒店展示，附近酒店展示，单个酒店展示
 */
public class MapFragment extends MFragment {
    /**
     * Mode read from the arguments; it decides the zoom level, which request is sent, and the flag
     * passed when markers are added.
     */
    private MapCheckType type;
    private MapView mapView;
    private AMap aMap;
    private UiSettings UISet;
    private TextView txvTitle, txvDes;
    private RatingBar ratStar;
    private LinearLayout llyInfo;

    /**
     * Parallel to infoList: the marker at index i belongs to the hotel at index i, and all lookups
     * rely on this.
     */
    private List<Marker> markers;
    private ArrayList<MarkerOptions> options;
    private List<HotelInfo> infoList;
    /**
     * Index into infoList of the last clicked marker, used by the "go" button; it starts at 0
     * before any click.
     */
    private int position;
    /**
     * Last inflated info-window content, kept so a map click can hide it.
     */
    private View infoContent;
    /**
     * Set only in ONE_HOTEL mode; it stays 0 for the other modes.
     */
    private long hotelId;
    /**
     * Listener handed over by the map when location is activated; it is null after deactivate,
     * which makes late location fixes be ignored.
     */
    private LocationSource.OnLocationChangedListener changedListener;
    /**
     * Shared endpoint: nearby hotels are POSTed to it with a center point, and all hotels are
     * fetched from it with GET.
     */
    private static final String URL = "http://api.example/cate/1100";

    /**
     * Stored in the arguments as a Serializable and cast back in initMineData.
     */
    public enum MapCheckType {
        ALL_HOTEL, ONE_HOTEL, POI_HOTEL;
    }

    /**
     * 按类型创建地图界面
     * @param type  类型
     */
    public static MapFragment newInstance(MapCheckType type) {
        // The "extra_flag" key must match the one read in initMineData.
        Bundle bd = new Bundle();
        bd.putSerializable("extra_flag", type);
        MapFragment mFragment = new MapFragment();
        mFragment.setArguments(bd);
        return mFragment;
    }
    /**
     * Also stores the hotel id under "extra_tag"; the id is read only when the type is ONE_HOTEL.
     */
    public static MapFragment newInstance(MapCheckType type, long hotelId) {
        MapFragment mFragment = new MapFragment();
        Bundle bd = new Bundle();
        bd.putSerializable("extra_flag", type);
        bd.putLong("extra_tag", hotelId);
        mFragment.setArguments(bd);
        return mFragment;
    }

    /**
     * Requires arguments set by newInstance; a fragment built with the plain constructor has no
     * Bundle, so getSerializable fails. The lists start empty, so clicks before any response match
     * nothing.
     */
    @Override protected void initMineData() {
        Bundle bd = getArguments();
        type = (MapCheckType) bd.getSerializable("extra_flag");
        switch (type) {
            case ONE_HOTEL:
                hotelId = bd.getLong("extra_tag");
                break;
            default:
                break;
        }
        markers = new ArrayList<Marker>();
        options = new ArrayList<MarkerOptions>();
        infoList = new ArrayList<HotelInfo>();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initView, because setMapUI switches on type and reads hotelId.
        initMineData();
        initView(view, savedInstanceState);
    }

    private void initView(View view, Bundle savedInstanceState) {
        mapView = (MapView) view.findViewById(R.id.gd_map);
        // The MapView must get onCreate with the saved state before getMap is called in initMap.
        mapView.onCreate(savedInstanceState);
        llyInfo = (LinearLayout) view.findViewById(R.id.hotel_info);
        // Android marks the view clickable even with a null listener, so taps on the info panel
        // are consumed instead of reaching the map below.
        llyInfo.setOnClickListener(null);
        txvTitle = (TextView) view.findViewById(R.id.info_title);
        txvDes = (TextView) view.findViewById(R.id.info_des);
        ratStar = (RatingBar) view.findViewById(R.id.info_star);
        Button btnGo = (Button) view.findViewById(R.id.info_go);
        // The only view wired to clickListener, which dispatches on the view id.
        btnGo.setOnClickListener(clickListener);
        initMap();
    }

    private void initMap() {
        // The null check makes getMap, the UI settings and the first request run only once per
        // fragment instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            UISet = aMap.getUiSettings();
            setMapUI();
        }
    }

    private void setMapUI() {
        switch (type) {
            case ONE_HOTEL:
                // ONE_HOTEL and POI_HOTEL set a fixed zoom (18 and 15); ALL_HOTEL instead relies
                // on the flag passed to addMarkers.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
                displayHotel(hotelId);
                break;
            case ALL_HOTEL:
                displayAllHotel();
                break;
            case POI_HOTEL:
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                // The source must be registered before setMyLocationEnabled(true) below, since
                // enabling location is what makes the map call its activate method.
                aMap.setLocationSource(locationSource);// 设置定位监听
                break;
            default:
                break;
        }
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);

        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnMapClickListener(mapClickListener);

        UISet.setScaleControlsEnabled(false);
        UISet.setZoomControlsEnabled(false);
        UISet.setTiltGesturesEnabled(false);
        UISet.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
    }

    /**
     * 单个酒店展示
     */
    private void displayHotel(long hotelId) {
        // POSTs the hotel id to a separate endpoint; a failed request shows a network-error toast,
        // while a reply whose recode is not OK is silently ignored.
        RequestParams params = AsyncHttpHelper.buildHotelIdParams(hotelId);
        AsyncHttpHelper.post("http://api.example/cate/1103", params, new JsonHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    HotelInfoPage page = GsonUtils.fromJson(result.data.toString(), HotelInfoPage.class);
                    addMarkersToMap(page);
                }
            }

            @Override public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * 查询附近酒店
     *
     * @param location 地理位置
     */
    private void displayPoiHotel(AMapLocation location) {
        // Builds the center as "longitude,latitude", longitude first; for example lng 116.4 and
        // lat 39.9 give "116.4,39.9". The leading "" turns the numbers into string concatenation.
        final String center = "" + location.getLongitude() + "," + location.getLatitude();
        RequestParams params = AsyncHttpHelper.buildPoiHotelParams(center);
        AsyncHttpHelper.post(URL, params, new JsonHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    HotelInfoPage page = GsonUtils.fromJson(result.data.toString(), HotelInfoPage.class);
                    addMarkersToMap(page);
                }
            }
        });
    }

    /**
     * 查询所有酒店
     */
    private void displayAllHotel() {
        // Uses default parameters only, with no location, and the same URL as the nearby query but
        // with GET.
        RequestParams params = AsyncHttpHelper.buildDefauleParams();
        AsyncHttpHelper.get(URL, params, new JsonHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    HotelInfoPage page = GsonUtils.fromJson(result.data.toString(), HotelInfoPage.class);
                    addMarkersToMap(page);
                }
            }
        });
    }

    /**
     * 批量加载Maker
     *
     * @param page 数据
     */
    private void addMarkersToMap(HotelInfoPage page) {
        if (page != null) {
            // Each response replaces the hotel list, the marker options and the marker list that
            // click lookups read.
            // infoList keeps only the hotels that get a marker, so marker i is hotel i.
            infoList = new ArrayList<HotelInfo>();
            markers = new ArrayList<Marker>();
            options = new ArrayList<MarkerOptions>();
            // Example: for hotels A (0, 0) and B (30.5, 114.3), A is skipped and B lands at index
            // 0 in both infoList and options.
            for (HotelInfo hotel : page.getHotellist()) {
                // 跳过没有坐标的酒店
                if (hotel.getLat() != 0.0 || hotel.getLng() != 0.0) {
                    infoList.add(hotel);
                    LatLng latlng = new LatLng(hotel.getLat(), hotel.getLng());
                    MarkerOptions markerOption = null;
                    // Star ratings 0 to 5 pick the icons map_a to map_f in order.
                    switch (hotel.getStar()) {
                        case 0:
                            markerOption = new MarkerOptions().position(latlng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_a))
                                    .title("");
                            break;
                        case 1:
                            markerOption = new MarkerOptions().position(latlng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_b))
                                    .title("");
                            break;
                        case 2:
                            markerOption = new MarkerOptions().position(latlng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_c))
                                    .title("");
                            break;
                        case 3:
                            markerOption = new MarkerOptions().position(latlng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_d))
                                    .title("");
                            break;
                        case 4:
                            markerOption = new MarkerOptions().position(latlng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_e))
                                    .title("");
                            break;
                        case 5:
                            markerOption = new MarkerOptions().position(latlng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_f))
                                    .title("");
                            break;
                        default:
                            break;
                    }
                    options.add(markerOption);
                }
            }
            // 批量添加标志物
            switch (type) {
                case ONE_HOTEL:
                    markers = aMap.addMarkers(options, false);
                    break;
                case ALL_HOTEL:
                    markers = aMap.addMarkers(options, true);
                    break;
                case POI_HOTEL:
                    markers = aMap.addMarkers(options, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 渲染信息窗口内容
     *
     * @param marker 标记物
     * @param view   信息窗口内容
     */
    private void render(Marker marker, View view) {
        // Finds the clicked marker's index by equals, then fills the three views from the hotel at
        // that index. The photo is loaded through checkUrl and ImageLoader only when its URL is
        // not empty.
        ImageView imageView = (ImageView) view.findViewById(R.id.bingo_user_icon);
        TextView userName = (TextView) view.findViewById(R.id.bingo_username);
        TextView bingoTime = (TextView) view.findViewById(R.id.bingo_usertime);
        if (!ListUtils.isEmpty(markers)) {
            for (int i = 0; i < markers.size(); i++) {
                if (marker.equals(markers.get(i))) {
                    String url = infoList.get(i).getUserphoto();
                    if (!url.isEmpty()) {
                        url = AsyncHttpHelper.checkUrl(url);
                        ImageLoader.getInstance().displayImage(url, imageView);
                    }
                    // The label strings from resources are put in front of the nickname and of the
                    // time formatted by To.long2YMD.
                    userName.setText(getString(R.string.des_user) + infoList.get(i).getNickname());
                    bingoTime.setText(getString(R.string.des_time) + To.long2YMD(infoList.get(i).getBingotime()));
                }
            }
        }
    }

    /**
     * activate keeps the map's listener and asks for a single location fix; that fix both moves
     * the blue location dot and starts the nearby-hotel query. deactivate clears the listener, so
     * a fix that arrives later does nothing.
     */
    private LocationSource locationSource = new LocationSource() {

        @Override
        public void deactivate() {
            changedListener = null;
        }

        @Override
        public void activate(OnLocationChangedListener listener) {
            changedListener = listener;
            LocationUtils.aMapReqLocalOnce(getActivity(), new AMapLocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                // Only the AMapLocation overload below acts; this plain Location callback is left
                // empty.
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (changedListener != null) {
                        changedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                        displayPoiHotel(aMapLocation);
                    }
                }
            });
        }
    };

    /**
     * 监听酒店信息栏中控件的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.info_go:
                    // Opens the web map page for the hotel saved in position by the last marker
                    // click.
                    MapWebActivity.newInstance(getActivity(), infoList.get(position));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maker点击事件监听，显示对应酒店信息
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A linear search matches the clicked marker, shows the info panel and fills it from
            // the hotel at the same index.
            if (!ListUtils.isEmpty(markers)) {
                for (int i = 0; i < markers.size(); i++) {
                    if (marker.equals(markers.get(i))) {
                        if (llyInfo.getVisibility() != View.VISIBLE) {
                            llyInfo.setVisibility(View.VISIBLE);
                        }
                        String des = infoList.get(i).getIntro();
                        // A null or empty intro falls back to a placeholder string; either one is
                        // then wrapped in quotation marks.
                        if (des == null || des.isEmpty()) {
                            des = getString(R.string.msg_hotel_nodes);
                        }
                        txvTitle.setText(infoList.get(i).getName());
                        txvDes.setText("“ " + des + " ”");
                        // The integer star value is used directly as the rating.
                        ratStar.setRating(infoList.get(i).getStar());
                        position = i;
                    }
                }
            }
            // Returning false leaves the map's default handling in place, such as showing the
            // marker's info window.
            return false;
        }
    };
    /**
     * Tapping empty map hides both the hotel panel and the last info-window content, if either is
     * showing.
     */
    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng point) {
            if (llyInfo.getVisibility() == View.VISIBLE) {
                llyInfo.setVisibility(View.GONE);
            }
            if (infoContent != null && infoContent.getVisibility() == View.VISIBLE) {
                infoContent.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 监听自定义infowindow窗口的infocontents事件回调。
     */
    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @SuppressLint("InflateParams") @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame, so the map asks getInfoContents
            // for the inner view instead.
            return null;
        }

        @SuppressLint("InflateParams") @Override
        public View getInfoContents(Marker marker) {
            // A fresh view is inflated with no parent on every call and stored, so
            // mapClickListener can hide the latest one.
            infoContent = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info, null);
            render(marker, infoContent);

            return infoContent;
        }
    };

    /**
     * Each lifecycle callback is forwarded to the MapView, which needs these calls to manage its
     * rendering and resources.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Saves the map's state into the same Bundle that initView later passes to mapView.onCreate.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override public void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
