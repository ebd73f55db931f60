/*
 * Lets the user build an address from a province/city/district picker plus a free-text place,
 * suggests matching hotels from the server as they type, and returns the address with the chosen
 * hotel's coordinates. Both picker selections and text edits send the picker string joined with
 * the field text to the hotel-list endpoint. A good response refills the list, and tapping an
 * entry copies its address into the field and stores its lng and lat. The showList flag keeps that
 * programmatic text change from starting another search, and OK returns everything under
 * RESPONSE_SELECT_CITY.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.view.citypicker.CityPicker;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.LocationUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.HotelInfo;
import com.fenbelio.cate.bean.page.HotelInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectCityActivity extends MFragmentActivity implements TextWatcher {
    public static int REQUEST_SELECT_CITY = 1011;
    public static int RESPONSE_SELECT_CITY = 1012;
    public static String RESULT_SELECT_CITY = "city";
    public static String RESULT_SELECT_LNG = "lng";
    public static String RESULT_SELECT_LAT = "lat";
    private ArrayAdapter<String> adapter;
    private EditText etxPlace;
    private ListView lvHotel;
    private CityPicker cityPicker;
    private HotelInfoPage page;
    /**
     * While true, each text edit triggers a hotel search; an item tap clears it just before
     * writing the address into the field, and clicking the field sets it again.
     */
    private boolean showList = true;
    /**
     * Empty strings until a list entry is tapped, so OK before any pick returns empty lng and lat
     * extras.
     */
    private String lng = "";
    private String lat = "";


    /**
     * The hotel string travels under "extra_data" and must not be null, since initView reads its
     * length to place the cursor.
     */
    public static void newInstance(Activity activity, String hotel) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", hotel);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_SELECT_CITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initActionBar();
        initView();
    }

    private void initView() {
        String hotel = (String) getIntent().getExtras().get("extra_data");
        adapter = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1);
        cityPicker = (CityPicker) findViewById(R.id.city_picker);
        cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                // Searches with the picker's city string followed by the field text, the same
                // query onTextChanged builds.
                getHotelList(cityPicker.getCityString() + etxPlace.getText().toString());
            }
        });
        // A fixed starting region; the location callback below replaces it with the device's
        // province, city and district once a location arrives.
        cityPicker.setDefaultAddress("广东省", "广州市", "天河区");
        etxPlace = (EditText) findViewById(R.id.city_place);
        etxPlace.setOnClickListener(onClickListener);
        etxPlace.addTextChangedListener(this);
        // The watcher was registered just above with showList still true, so this initial text
        // already fires a first hotel search.
        etxPlace.setText(hotel);
        etxPlace.setSelection(hotel.length());
        TextView txvHotel = (TextView) findViewById(R.id.cate_party_build_hotel);
        txvHotel.setText(hotel);
        lvHotel = (ListView) findViewById(R.id.city_list);
        lvHotel.setAdapter(adapter);
        // Only the AMapLocation overload does any work; the four android.location callbacks are
        // left empty.
        LocationUtils.aMapReqLocalOnce(c, new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(AMapLocation loc) {
                cityPicker.setDefaultAddress(loc.getProvince(), loc.getCity(),
                        loc.getDistrict());
            }
        });
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout customView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) customView.findViewById(R.id.title);
            title.setText(getString(R.string.title_city_address_select));
            ImageView back = (ImageView) customView.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
            TextView ok = (TextView) customView.findViewById(R.id.ok);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.ok:
                    // The result address is the picker string with the field text appended
                    // directly, with no separator.
                    String address = cityPicker.getCityString();
                    address += etxPlace.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_SELECT_CITY, address);
                    intent.putExtra(RESULT_SELECT_LNG, lng);
                    intent.putExtra(RESULT_SELECT_LAT, lat);
                    setResult(RESPONSE_SELECT_CITY, intent);
                    finish();
                    break;
                // Clicking the text field re-enables searching after a list pick has turned it
                // off.
                case R.id.city_place:
                    showList = true;
                    break;
            }
        }
    };

    /**
     * Posts the combined query and, when the response's recode passes AppContext.netIfOk, rebuilds
     * the adapter from the returned hotel list. Any other recode just empties the list, and a
     * transport failure toasts the network-error string without touching it.
     */
    private void getHotelList(String location) {
        RequestParams params = AsyncHttpHelper.buildGetHotelList(location);
        AsyncHttpHelper.post("http://api.example/cate/1104", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField field = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert field != null;
                int recode = field.recode;
                if (AppContext.netIfOk(recode)) {
                    // page is kept as a field because the item listener below reads it later; each
                    // response replaces it and re-sets the listener, so list positions index the
                    // same hotel list the adapter entries were built from.
                    page = GsonUtils.fromJson(field.data.toString(), HotelInfoPage.class);
                    assert page != null;
                    adapter.clear();
                    for (HotelInfo info : page.getHotellist()) {
                        // Each row shows the name, a line break and the address in parentheses.
                        adapter.add(info.getName() + "\n(" + info.getAddress() + ")");
                    }
                    lvHotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // showList goes false before setText so the onTextChanged that setText
                            // fires does not start a new search; clearing the adapter then hides
                            // the list.
                            showList = false;
                            etxPlace.setText(page.getHotellist().get(position).getAddress());
                            lng = page.getHotellist().get(position).getLng() + "";
                            lat = page.getHotellist().get(position).getLat() + "";
                            adapter.clear();
                        }
                    });
                } else {
                    adapter.clear();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches on every character change while showList is true, reading the field rather than
        // s, which gives the same full text.
        if (showList)
            getHotelList(cityPicker.getCityString() + etxPlace.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
