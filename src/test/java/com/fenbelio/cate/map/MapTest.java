/*
 * Checks the hotel map under Robolectric against a server started for each test. It covers the map
 * tab in IndexActivity, a MapFragment hosted alone in nearby and single-hotel modes, and the
 * navigation web screen. Fixes are pushed through the shadow LocationManager by locateAt, and
 * markers are read and clicked on the AMap object. The hotel panel's texts and images are then
 * read from the views. call and hotelId go to the server directly to add a party or find a hotel's
 * id before a map loads.
 */
package com.fenbelio.cate.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.MapWebActivity;
import com.fenbelio.cate.ui.activity.SelectHotelActivity;
import com.fenbelio.cate.ui.fragment.MapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hotel map (IndexActivity's map tab, and its one-hotel and nearby forms) and navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private CateServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mapTabShowsHotelsAndTheTappedHotelsPanel() throws Exception {
        IndexActivity index = openMapTab();
        MapView mapView = index.findViewById(R.id.gd_map);
        assertTrue(mapView.isShown());
        List<Marker> markers = mapView.getMap().getMarkers();
        assertEquals(3, markers.size());

        assertEquals(R.drawable.map_f, markers.get(0).getIcon().getResourceId()); // five stars
        // Tapping a marker fills the hotel panel and shows it.
        markers.get(0).performClick();
        View panel = index.findViewById(R.id.hotel_info);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Jade Garden Restaurant", text(index.findViewById(android.R.id.content), R.id.info_title));
        assertEquals("“ Imperial cuisine in a courtyard house. ”", text(index.findViewById(android.R.id.content), R.id.info_des));
        assertEquals(5f, ((RatingBar) index.findViewById(R.id.info_star)).getRating(), 0f);
        assertEquals("用户：Hotel Hunter", text(mapView, R.id.bingo_username));
        // The poster loads asynchronously, so the test waits until the pixel it asserts has the
        // expected colour.
        Host.waitFor(() -> ((BitmapDrawable) ((ImageView) mapView.findViewById(R.id.bingo_user_icon)).getDrawable()).getBitmap()
                .getPixel(5, 5) == 0xff4a90d9);
        // the poster: the photo of the user who found the hotel
        Bitmap poster = ((BitmapDrawable) ((ImageView) mapView.findViewById(R.id.bingo_user_icon)).getDrawable()).getBitmap();
        assertEquals(0xff4a90d9, poster.getPixel(5, 5));

        // A tap on the map away from any marker hides the panel.
        mapView.getMap().clickMap(new LatLng(30, 120));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void goOpensNavigationFromTheCurrentLocationToTheHotel() throws Exception {
        IndexActivity index = openMapTab();
        MapView mapView = index.findViewById(R.id.gd_map);
        // Marker 2 is Harbour Dim Sum House, whose coordinates become dest.
        mapView.getMap().getMarkers().get(2).performClick();
        index.findViewById(R.id.info_go).performClick();
        MapWebActivity web = Host.follow(MapWebActivity.class);
        assertNotNull(web);
        // The start point comes from this fix, delivered after the web screen opens.
        locateAt(121.47, 31.23);
        Host.waitFor(() -> shadowOf((WebView) web.findViewById(R.id.map_web)).getLastLoadedUrl() != null);
        // start and dest are both given as longitude then latitude, and the name is URL-encoded
        // with %20 for spaces.
        assertEquals("http://m.amap.com/navi/?start=121.47,31.23&dest=121.4903,31.2397"
                        + "&destName=Harbour%20Dim%20Sum%20House&key=YOUR_AMAP_KEY",
                shadowOf((WebView) web.findViewById(R.id.map_web)).getLastLoadedUrl());
    }

    @Test
    public void nearbyHotelsAreAskedForAtTheLocationFix() throws Exception {
        // Longitude 121.47, latitude 31.23. The camera must centre on LatLng(31.23, 121.47), which
        // takes latitude first.
        locateAt(121.47, 31.23);
        MapView mapView = hostAlone(MapFragment.newInstance(MapFragment.MapCheckType.POI_HOTEL));
        Host.waitFor(() -> !mapView.getMap().getMarkers().isEmpty());
        AMap map = mapView.getMap();
        assertEquals(new LatLng(31.23, 121.47), map.getCameraPosition().target);
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        // nearest first: the Shanghai hotel
        assertEquals(new LatLng(31.2397, 121.4903), markers.get(0).getPosition());
    }

    @Test
    public void aSecondNearbyAnswerPairsItsMarkersWithItsHotels() throws Exception {
        locateAt(121.47, 31.23);
        MapView mapView = hostAlone(MapFragment.newInstance(MapFragment.MapCheckType.POI_HOTEL));
        AMap map = mapView.getMap();
        Host.waitFor(() -> !map.getMarkers().isEmpty());
        // the location layer off and on asks for a fix again, and the hotels near it
        map.setMyLocationEnabled(false);
        map.setMyLocationEnabled(true);
        // The second answer adds three markers to the first three rather than replacing them.
        // Nearest comes first, so marker 3 must open the Shanghai hotel's own panel.
        Host.waitFor(() -> map.getMarkers().size() > 3);
        List<Marker> markers = map.getMarkers();
        assertEquals(6, markers.size());
        markers.get(3).performClick();
        assertEquals("Harbour Dim Sum House", text(mapView.getRootView(), R.id.info_title));
    }

    @Test
    public void oneHotelByIdShowsOnlyThatHotel() throws Exception {
        long spice = hotelId("Red Spice Hot Pot");
        // ONE_HOTEL takes the id that hotelId found by the hotel's name.
        MapView mapView = hostAlone(MapFragment.newInstance(MapFragment.MapCheckType.ONE_HOTEL, spice));
        Host.waitFor(() -> !mapView.getMap().getMarkers().isEmpty());
        List<Marker> markers = mapView.getMap().getMarkers();
        assertEquals(1, markers.size());
        markers.get(0).performClick();
        assertEquals("Red Spice Hot Pot", text(mapView.getRootView(), R.id.info_title));
        // A single hotel is shown at zoom 18.
        assertEquals(18f, mapView.getMap().getCameraPosition().zoom, 0f);
    }

    @Test
    public void aHotelWithoutCoordinatesGetsNoMarkerAndTheNextHotelKeepsItsOwnPanel() throws Exception {
        // a party at a new hotel adds that hotel after the seed's hotel without coordinates
        long me = server.addUser("13800000010", "secret1", "Ann");
        // One day in milliseconds is 86,400,000, kept in long arithmetic.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // The party starts in three days and enrolment closes in one. Its new hotel comes with
        // longitude 120.15 and latitude 30.27.
        call("3010", server.tokenFor(me), "title", "Lunch", "content", "Noodles",
                "btime", "" + (now + 3 * day), "deadline", "" + (now + day), "hotelname", "River Fish House",
                "place", "Hangzhou", "lng", "120.15", "lat", "30.27");
        IndexActivity index = openMapTab();
        MapView mapView = index.findViewById(R.id.gd_map);
        List<Marker> markers = mapView.getMap().getMarkers();
        // The map tab showed three markers before, so the new hotel makes four; marker 3 must show
        // it and its poster, Ann.
        assertEquals(4, markers.size());
        markers.get(3).performClick();
        assertEquals("River Fish House", text(index.findViewById(android.R.id.content), R.id.info_title));
        assertEquals("用户：Ann", text(mapView, R.id.bingo_username));
    }

    @Test
    public void selectHotelOpens() {
        // Only checks that the screen builds and has a content view.
        assertNotNull(Robolectric.buildActivity(SelectHotelActivity.class).setup().get().findViewById(android.R.id.content));
    }

    private static IndexActivity openMapTab() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.index_tab_map).performClick();
        // Waits until the map is visible and its markers have loaded.
        Host.waitFor(() -> index.findViewById(R.id.gd_map).isShown()
                && !((MapView) index.findViewById(R.id.gd_map)).getMap().getMarkers().isEmpty());
        return index;
    }

    /** Hosts a map screen that nothing in the app opens on its own; answers its map view. */
    private static MapView hostAlone(MapFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.gd_map);
    }

    private static void locateAt(double lng, double lat) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        // A network fix stamped with the current time, delivered through the shadow
        // LocationManager.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    private long hotelId(String name) throws Exception {
        // Lists hotels through request 1100 with no token and returns the idx of the first hotel
        // whose name matches exactly.
        JsonArray hotels = call("1100", null).getAsJsonObject("data").getAsJsonArray("hotellist");
        for (int i = 0; i < hotels.size(); i++) {
            JsonObject hotel = hotels.get(i).getAsJsonObject();
            if (hotel.get("name").getAsString().equals(name)) return hotel.get("idx").getAsLong();
        }
        // No match fails the test with the name as the message.
        throw new AssertionError(name);
    }

    /** A plain request to the server, as another client would make it (recode 0 expected). */
    private JsonObject call(String code, String token, String... nameValue) throws Exception {
        JsonObject answer = Host.call(server, code, token, null, nameValue);
        // A nonzero recode fails with the whole JSON answer as the message.
        assertEquals(answer.toString(), 0, answer.get("recode").getAsInt());
        return answer;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
