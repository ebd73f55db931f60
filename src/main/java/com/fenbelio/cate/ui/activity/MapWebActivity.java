/*
 * Opens a web-based AMap navigation page from the device's current position to a hotel.
 * newInstance passes a HotelInfo in the extras. initData reads it and asks for one location fix,
 * and when the fix arrives the listener builds the navigation URL and calls initView to configure
 * and load the WebView. Links stay inside the WebView, and JavaScript alerts are shown in an app
 * dialog. Geolocation is granted only to the host of the loaded URL.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.utils.LocationUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.HotelInfo;

public class MapWebActivity extends MFragmentActivity {
    private WebView webMap;
    private String url;
    /**
     * Of these callbacks, only the AMapLocation overload has a body; it drives the rest of the
     * screen.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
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
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Coordinates are written longitude first, so a fix at longitude 121.47 and latitude
            // 31.23 gives "start=121.47,31.23". The hotel name is Uri.encode'd so that spaces and
            // non-ASCII characters are percent-escaped.
            url = "http://m.amap.com/navi/" + "?start=" + location.getLongitude() + "," + location.getLatitude()
                    + "&dest=" + info.getLng() + "," + info.getLat()
                    + "&destName=" + Uri.encode(info.getName())
                    + "&key=" + "YOUR_AMAP_KEY";
            // initView is called only from here, so the WebView stays unset until a location
            // arrives.
            initView();
        }
    };
    /**
     * Set in initData before the location request, so the listener can read the destination.
     */
    private HotelInfo info;

    public static void newInstance(Context c, HotelInfo info) {
        Intent i = new Intent(c, MapWebActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("extra_data", info);
        i.putExtras(bd);
        // CLEAR_TASK only takes effect when combined with FLAG_ACTIVITY_NEW_TASK, which is not
        // added here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_web);
        initData();

    }

    private void initData() {
        Intent i = getIntent();
        // Assumes the launching intent carries extras with a HotelInfo, as newInstance provides.
        info = (HotelInfo) i.getExtras().getSerializable("extra_data");
        LocationUtils.aMapReqLocalOnce(c, aMapLocationListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webMap = (WebView) findViewById(R.id.map_web);
        WebSettings webSetting = webMap.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // getDir creates the folder if it is missing and returns an app-private path that holds
        // the WebView's geolocation permission database.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setGeolocationEnabled(true);
        webSetting.setGeolocationDatabasePath(dir);
        webSetting.setDomStorageEnabled(true);

        webMap.loadUrl(url);
        webMap.setWebViewClient(new MWebViewClient());
        webMap.setWebChromeClient(new MWebChromeClient());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; the null check covers presses made before the
        // location fix has created the WebView.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webMap != null && webMap.canGoBack()) {
            webMap.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MapWebActivity.this.webMap.loadUrl(url);
            return true;
        }

    }

    private class MWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, while the window progress bar expects 0 to
            // 10000, so 50 becomes 5000.
            MapWebActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final ConfirmDialog dialog = new ConfirmDialog(c);
            dialog.setMessage(message);
            dialog.setSingleBtn(R.string.OK, new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;

        }
        //访问权限
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Permission is granted only when the requesting origin's host matches the host of the
            // navigation URL, ignoring case; a null host on either side denies it. The final false
            // means the decision is not remembered, so the page is asked again next time.
            String host = Uri.parse(origin).getHost();
            boolean allow = host != null && MapWebActivity.this.url != null
                    && host.equalsIgnoreCase(Uri.parse(MapWebActivity.this.url).getHost());
            callback.invoke(origin, allow, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
