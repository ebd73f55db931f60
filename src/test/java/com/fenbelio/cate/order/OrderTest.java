/*
 * Tests ordering for a party: applying from its page, paying through the PayTaskForTests hook,
 * listing my orders with paging, and the order page. setUp logs in a user, keeps its server token
 * and fills in the profile with request 2003. call posts requests as that user and unwraps the
 * data, which lets tests make, cancel and inspect orders directly. UI steps follow started
 * activities with Host.follow and wait on loads with Host.waitFor or waitLoaded. The seal image on
 * the party page is read as a single pixel to tell the order states apart.
 */
package com.fenbelio.cate.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskForTests;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.MineOrderActivity;
import com.fenbelio.cate.ui.activity.OrderDetailActivity;
import com.fenbelio.cate.ui.activity.OrderPayActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders of the official party: applying from its page, paying, my orders and the order page. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * These are compared with the value returned by seal, which is the ARGB int of the centre
     * pixel of the seal image.
     */
    private static final int WAIT_PAY = 0xffffeb3b, PAY_SUCCESS = 0xff8bc34a; // seal placeholder colours

    private CateServer server;
    /**
     * Server token of the user logged in by setUp, used by call for direct requests.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        long me = Host.loginAs(server, "13800000009", "Dora");
        token = server.tokenFor(me);
        // Request 2003 sets the signature and eat fields of the profile before any screen opens.
        call("2003", "signature", "Loves a feast", "eat", "dumplings,noodles,rice");
    }

    @After
    public void tearDown() {
        // Resets the payment hook so that a paid result does not carry over into the next test.
        PayTaskForTests.setPaid(false);
        server.stop();
    }

    @Test
    public void applyingMakesAnUnpaidOrderAndTheStandInLeavesItUnpaid() throws Exception {
        CatePartyDetailActivity page = openOfficialPartyAndApply();
        // Right after applying, the seal shows the unpaid value.
        assertEquals(WAIT_PAY, seal(page));
        OrderPayActivity pay = openPay(page);
        assertEquals("Imperial Feast", text(pay, R.id.order_pay_title));
        assertEquals("Cate Official", text(pay, R.id.order_pay_user));
        // The pay screen shows the party's title, its host and the price.
        assertEquals("￥198", text(pay, R.id.order_pay_money));

        pay.findViewById(R.id.order_pay_pay).performClick();
        // Both payment outcomes show a toast that starts with the same prefix. The wait ends on
        // either one, and the next line checks which it was.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // The first order from request 3026 keeps server status 1 after the failed payment, and
        // the pay screen stays open.
        assertEquals(1, myOrders().get("catepartyorderlist").getAsJsonArray().get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void paidOrderClosesThePayScreenAndThePartyPageShowsItPaid() throws Exception {
        CatePartyDetailActivity page = openOfficialPartyAndApply();
        OrderPayActivity pay = openPay(page);
        // From here the payment hook reports success; tearDown turns it off again.
        PayTaskForTests.setPaid(true);
        pay.findViewById(R.id.order_pay_pay).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(OrderPayActivity.RESPONSE_PAY, shadowOf(pay).getResultCode());
        // Robolectric does not pass the result back to the page by itself, so the test hands over
        // the pay screen's result code and intent with receiveResult.
        shadowOf(page).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(PAY_SUCCESS, seal(page));

        // the payment provider tells the backend; the page's order button now opens the paid order
        server.payOrder(pay.getIntent().getLongExtra("extra_tag", 0));
        page.findViewById(R.id.cate_party_detail_order).performClick();
        OrderDetailActivity order = Host.follow(OrderDetailActivity.class);
        Host.waitLoaded(order);
        assertEquals("￥198", text(order, R.id.order_detail_pay));
    }

    @Test
    public void myOrdersShowStatusWordsAndOpenTheOrderOrTheParty() throws Exception {
        long party = officialPartyId();
        // Applying (3011), cancelling with a reason (3020), applying again and then paying the
        // open order leaves two orders: one paid and one closed.
        call("3011", "catepartyid", "" + party);
        call("3020", "catepartyid", "" + party, "reason", "busy");       // its unpaid order closes
        call("3011", "catepartyid", "" + party);
        server.payOrder(myOrders().get("catepartyorderlist").getAsJsonArray().get(0).getAsJsonObject().get("idx").getAsLong());

        ListView list = openMyOrders().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Imperial Feast", text(row(list, 0), R.id.order_title));
        assertEquals("￥198", text(row(list, 0), R.id.order_cost));
        // Row 0 is the paid order and row 1 the closed one, so the list is newest first; the
        // status words are compared literally.
        assertEquals("已付款", text(row(list, 0), R.id.order_left));
        assertEquals("已结束", text(row(list, 1), R.id.order_left));

        // The paid row opens the order page, and its show button leads to the party, with the
        // party's id in extra_flag.
        list.performItemClick(row(list, 0), 0, 0);
        OrderDetailActivity order = Host.follow(OrderDetailActivity.class);
        Host.waitLoaded(order);
        assertEquals("Imperial Feast", text(order, R.id.order_detail_title));
        assertEquals("Jade Garden Restaurant", text(order, R.id.order_detail_hotel));
        assertEquals("￥198", text(order, R.id.order_detail_cost));
        order.findViewById(R.id.order_detail_show).performClick();
        CatePartyDetailActivity shown = Host.follow(CatePartyDetailActivity.class);
        assertEquals(party, shown.getIntent().getLongExtra("extra_flag", 0));

        // The closed row opens the party page directly.
        list.performItemClick(row(list, 1), 1, 0);
        assertNotNull(Host.follow(CatePartyDetailActivity.class));
    }

    @Test
    public void orderPageWithoutNetworkStopsLoadingAndSaysSo() throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing answers there: no network
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("extra_tag", 1L)).setup().get();
        // waitLoaded returns even though the request fails. The loading view is then hidden and
        // the network error toast is shown; the order id 1 passed in extra_tag is never answered.
        Host.waitLoaded(order);
        assertEquals(View.GONE, order.findViewById(R.id.loading).getVisibility());
        assertEquals(order.getString(R.string.msg_error_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToTheEndOfMyOrdersLoadsTheNextPage() throws Exception {
        long party = officialPartyId();
        // Eleven applications, the first ten cancelled, give ten closed orders and one open one.
        // With ten per page, the newest open order and nine closed ones fill page 1, so the 11th
        // row needs page 2.
        for (int i = 0; i < 11; i++) {
            call("3011", "catepartyid", "" + party);
            if (i < 10) call("3020", "catepartyid", "" + party, "reason", "busy");
        }
        ListView list = openMyOrders().findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        // Dragging to the end asks for page 2. The wait ends on any growth, and the count must
        // then be exactly 11.
        swipeUp(list);
        Host.waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("待付款", text(row(list, 0), R.id.order_left));
        assertEquals("已结束", text(row(list, 10), R.id.order_left));
    }

    @Test
    public void stoppingAtTheEndTwiceWhileThePageLoadsLoadsItOnce() throws Exception {
        long party = officialPartyId();
        // Twenty-five orders, each applied for and cancelled, fill pages of 10, 10 and 5.
        for (int i = 0; i < 25; i++) {
            call("3011", "catepartyid", "" + party);
            call("3020", "catepartyid", "" + party, "reason", "busy");
        }
        ListView list = openMyOrders().findViewById(R.id.list);
        swipeUp(list);
        swipeUp(list); // again while page 2 loads
        Host.waitFor(() -> list.getAdapter().getCount() > 10);
        // If the repeated swipe had loaded page 2 twice, the total below would go past 25. The
        // next swipe loads page 3, so the total must be exactly 10 + 10 + 5 = 25.
        int rows = list.getAdapter().getCount();
        swipeUp(list);
        Host.waitFor(() -> list.getAdapter().getCount() > rows);
        assertEquals(25, list.getAdapter().getCount());
    }

    /** Home screen: the me tab (loads the profile), then the official party's page; applies there. */
    private static CatePartyDetailActivity openOfficialPartyAndApply() throws Exception {
        IndexActivity index = Host.meTab().get();
        ((RadioGroup) index.findViewById(R.id.index_tabs)).getChildAt(0).performClick();
        // After tapping the first tab, the list shows parties below its headers, so the first data
        // row sits at position getHeaderViewsCount.
        ListView list = index.findViewById(R.id.list);
        Host.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        CatePartyDetailActivity page = Host.follow(CatePartyDetailActivity.class);
        waitView(page, R.id.cate_party_detail_apply, View.VISIBLE);
        page.findViewById(R.id.cate_party_detail_apply).performClick();
        // The apply dialog is confirmed through its confirm_right button.
        ShadowDialog.getLatestDialog().findViewById(com.belvirix.frwe.R.id.confirm_right).performClick();
        waitView(page, R.id.cate_party_detail_apply, View.GONE);
        assertEquals("You have joined the party; please pay your order", ShadowToast.getTextOfLatestToast());
        // The page is finished and opened again from the same list row, so it loads afresh and
        // shows the order the application made.
        page.finish();
        // back on the list, the party's page again: it shows the new order
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        page = Host.follow(CatePartyDetailActivity.class);
        waitView(page, R.id.cate_party_detail_order, View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_detail_order).getVisibility());
        return page;
    }

    private static OrderPayActivity openPay(Activity page) throws Exception {
        page.findViewById(R.id.cate_party_detail_order).performClick();
        OrderPayActivity pay = Host.follow(OrderPayActivity.class);
        Host.waitLoaded(pay);
        return pay;
    }

    /** Home screen, me tab, my orders: loaded. */
    private static MineOrderActivity openMyOrders() throws Exception {
        Host.meTab().get().findViewById(R.id.mine_form).performClick();
        MineOrderActivity orders = Host.follow(MineOrderActivity.class);
        Host.waitLoaded(orders);
        return orders;
    }

    /** A finger drags the list up to its end and lifts slowly (no fling). */
    private static void swipeUp(ListView list) {
        // All events share down time t. Forty moves, 100 ms and 100 px apart, take the finger 4000
        // px up. The up event comes 1000 ms after the last move at the same spot, so the release
        // speed is zero.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 4000, 0));
    }

    /** Runs the app until the view (a list header's: once the list shows it) has the visibility. */
    private static void waitView(Activity a, int id, int visibility) throws InterruptedException {
        Host.waitFor(() -> a.findViewById(id).getVisibility() == visibility);
    }

    private static int seal(Activity page) {
        // The seal's drawable must be a BitmapDrawable, or the cast fails; the pixel at the
        // bitmap's centre is returned.
        Bitmap b = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.cate_party_detail_seal)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object within, int id) {
        // Looks the id up in either an Activity or a View, whichever is passed.
        View v = within instanceof Activity ? ((Activity) within).findViewById(id) : ((View) within).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private long officialPartyId() throws Exception {
        // Request 3000 with states 0 lists parties, and the first one's idx is the party these
        // tests order from.
        return call("3000", "states", "0").get("catepartylist").getAsJsonArray().get(0).getAsJsonObject().get("idx").getAsLong();
    }

    private JsonObject myOrders() throws Exception {
        // The first page of my orders, from request 3026.
        return call("3026", "pagecount", "1");
    }

    /** Posts a form as the logged-in user straight to the server; answers data (recode 0 expected). */
    private JsonObject call(String code, String... pairs) throws Exception {
        // The file argument is null, so only the pairs are posted; a non-zero recode fails with
        // the whole answer as the message.
        JsonObject answer = Host.call(server, code, token, null, pairs);
        assertEquals(answer.toString(), 0, answer.get("recode").getAsInt());
        return answer.get("data").getAsJsonObject();
    }
}
