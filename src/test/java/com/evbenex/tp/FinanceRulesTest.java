/*
 * Drives the app's product, payment and list screens with Robolectric against an in-process
 * backend whose records (`backend.api` products, channels, orders, joins) the tests read and
 * change directly. Each test that buys or recharges signs in a phone number of its own, so
 * `lastOrder` only finds that test's orders. Purchase tests walk Me ▸ product list ▸ product ▸
 * payment screen through the base-class helpers and then check toasts, started screens and the
 * server's order and balance. Tests that add products remove them in `finally`, and `failedPull`
 * swaps `CommenUrl.server` to a dead address and back, so later tests see the same data and
 * server.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evbenex.tp.wxapi.WXPayEntryActivity;
import com.priralix.wt.ui.MyFinanceActivity;
import com.priralix.wt.ui.PayforActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.HotProductActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.MyBuyProductActivity;
import com.zenvoria.bjdkj.ui.MyProductActivity;
import com.zenvoria.bjdkj.ui.MyReleasedProductActivity;
import com.zenvoria.bjdkj.ui.ProductActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Rec;

/** The purchase gates, the pay-tab and points checks, unpaid billing and the server's refusals. */
public class FinanceRulesTest extends FinanceTestBase {

    /**
     * Only the latest toast is compared, so a toast shown after the expected one keeps this
     * waiting even if the expected one appeared.
     */
    static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyingNeedsALogin() {
        // Clearing the stored user data leaves the app with no login, so the buy tap must hit the
        // login gate.
        new DataUtil(RuntimeEnvironment.getApplication()).removeAll();
        // started as a channel's product list (ChannelActivity) starts it, which needs no login
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra("id", product("P003").s("id"))).setup().get();
        // Clicking before the product id is shown would test a screen whose product reply has not
        // arrived.
        waitFor(() -> text(p, R.id.tv_id).equals("产品ID：P003"));
        p.findViewById(R.id.tv_buy).performClick();
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        // `getNextStartedActivity` takes the intent off the queue, so it can be read only once per
        // started screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOwnedProductIsNotSoldAgain() {
        // `boughtP003` pays 100 points for this product, so opening it again must find it owned.
        boughtP003("13900120201");
        ProductActivity p = fromHotList("期货套利策略精讲");
        p.findViewById(R.id.tv_buy).performClick();
        awaitToast("您已购买过该产品，无需重复购买");
        // No started screen means the payment screen was never opened.
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void tooFewPointsStopBeforeAnyOrder() {
        // The product costs 199 points against a balance of 100, and 100 < 199 must be refused on
        // the device.
        Rec me = signIn("13900120202");
        PayforActivity pay = buy(fromHotList("价值投资实战课（套装）")); // 199 points
        waitFor(() -> text(pay, R.id.tvScoreHas).equals("100"));
        pay.findViewById(R.id.tvPayItem02).performClick();
        pay.findViewById(R.id.rl_bottom).performClick();
        confirm();
        assertEquals("积分不足，请用现金支付！", ShadowToast.getTextOfLatestToast());
        // No order for this user proves the refusal came before any order request.
        assertNull(lastOrder(me));
    }

    @Test
    public void payTabsFollowWhatTheProductAccepts() {
        signIn("13900120203");
        // The points-only product refuses the cash tab and keeps the points panel shown; the
        // cash-only product below does the reverse.
        PayforActivity pointsOnly = buy(fromHotList("期货套利策略精讲"));
        pointsOnly.findViewById(R.id.tvPayItem01).performClick();
        assertEquals("该商品不支持现金付款", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pointsOnly.findViewById(R.id.llPayItem02).getVisibility());
        PayforActivity cashOnly = buy(fromHotList("消费行业研究专题"));
        cashOnly.findViewById(R.id.tvPayItem02).performClick();
        assertEquals("该商品不支持积分付款", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cashOnly.findViewById(R.id.llPayItem01).getVisibility());
    }

    @Test
    public void theServerRefusesPointsSpentMeanwhile() {
        Rec me = signIn("13900120204");
        PayforActivity pay = buy(fromHotList("期货套利策略精讲"));
        waitFor(() -> text(pay, R.id.tvScoreHas).equals("100"));
        // The server's balance drops to 20 after the screen showed 100, so only the server can
        // catch that 20 < the price.
        me.put("account", 20); // spent elsewhere after the screen showed the balance
        pay.findViewById(R.id.rl_bottom).performClick();
        confirm();
        awaitToast("服务器异常，请稍后再试");
        // Unlike the too-few-points case, the order is created and then left at status 0, and the
        // balance stays at 20 rather than going negative.
        assertEquals(0, lastOrder(me).i("status"));
        assertEquals(20, me.i("account"));
    }

    @Test
    public void alipayAnswersUnpaid() {
        Rec me = signIn("13900120205");
        PayforActivity pay = buy(fromHotList("消费行业研究专题"));
        // The `rlZhi` option picks the payment way that the test name calls Alipay.
        pay.findViewById(R.id.rlZhi).performClick();
        pay.findViewById(R.id.rl_bottom).performClick();
        confirm();
        awaitToast("支付失败");
        // A failed payment must not move on to any result screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, lastOrder(me).i("status"));
    }

    @Test
    public void aWeChatOrderThatTheServerHasPaidIsConfirmedAndBooked() {
        Rec me = signIn("13900120206");
        PayforActivity pay = buy(fromHotList("消费行业研究专题"));
        pay.findViewById(R.id.rlWei).performClick();
        pay.findViewById(R.id.rl_bottom).performClick();
        confirm();
        // Something was started only after the order request, so `lastOrder` now finds this user's
        // order.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // only the server's order state decides; here the test marks the order paid
        lastOrder(me).with("status", 1).with("until", String.valueOf(System.currentTimeMillis() + 86400000L));
        WXPayEntryActivity result = follow(pay, WXPayEntryActivity.class);
        waitFor(() -> text(result, R.id.tv_dis).equals("购买成功!"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btnAchieve).getVisibility());
        // A joins record for this user with lid 5 shows that the server booked the purchase.
        waitFor(() -> backend.api.joins.stream().anyMatch(j -> j.i("uid") == me.i("id") && j.i("lid") == 5));
        result.findViewById(R.id.btnAchieve).performClick();
        // One tap on `btnAchieve` must finish both the result and the payment screens.
        assertTrue(pay.isFinishing() && result.isFinishing());
    }

    @Test
    public void aRechargeByAlipayAnswersUnpaid() {
        Rec me = signIn("13900120207");
        // Me ▸ `rl_11` opens the finance screen, then its `rl_3` row opens the recharge screen.
        AdvanceProductActivity recharge = open(open(me(), R.id.rl_11, MyFinanceActivity.class), R.id.rl_3,
                AdvanceProductActivity.class);
        // The first amount is shown only once the recharge options have loaded.
        waitFor(() -> text(recharge, R.id.tvItem01).equals("6元"));
        recharge.findViewById(R.id.llItem0).performClick();
        // The popup's sure button leads to the confirm dialog that `confirm` then answers.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvSure).performClick();
        confirm();
        awaitToast("支付失败");
        assertFalse(recharge.isFinishing());
        // The balance stays at 100, the balance a new user starts with in these tests.
        assertEquals(100, me.i("account"));
    }

    @Test
    public void aRejectedProductTellsItsOwnerWhy() {
        Rec owner = signIn("13900120208");
        // a closed channel of the new owner, with one product that review turned down (the stand-in's data)
        int id = backend.api.channels.stream().mapToInt(c -> c.i("id")).max().getAsInt() + 1;
        int pid = backend.api.products.stream().mapToInt(c -> c.i("id")).max().getAsInt() + 1;
        backend.api.channels.add(new Rec().with("id", id).with("cid", "C" + (1000 + id)).with("mid", owner.i("id"))
                .with("name", "驳回测试频道").with("ischeck", 19).with("status", 5).with("label", 401).with("type", 1));
        // The owner sees this product through the channel's `mid`, and `rejectReason` is the text
        // a tap on its state must toast.
        backend.api.products.add(new Rec().with("id", pid).with("pid", "P" + pid).with("chid", id).with("name", "待修改的产品")
                .with("cover", "").with("description", "").with("price", "1.00").with("point", 10).with("payment", 0)
                .with("property", 11).with("typeid", 45).with("label2", "入门").with("status", 3).with("ischeck", 20)
                .with("rejectReason", "封面不清晰").with("edate", 30).with("creationdate", "2030-01-01 10:00:00")
                .with("lectures", Arrays.asList()));
        MyReleasedProductActivity mine = open(open(me(), R.id.rl_5, MyProductActivity.class), R.id.rl_2,
                MyReleasedProductActivity.class);
        ListView lv = (ListView) mine.findViewById(R.id.lstv);
        // Exactly one row: the owner's only channel has this one product.
        waitFor(() -> rows(lv) == 1);
        View state = row(lv, 0).findViewById(R.id.tv_state);
        assertEquals("审核未通过", ((android.widget.TextView) state).getText().toString());
        state.performClick();
        assertEquals("封面不清晰", ShadowToast.getTextOfLatestToast());
    }

    /** An on-sale product of channel 2 with the given lectures (added to the stand-in's data). */
    private static Rec addProduct(int typeid, Integer... lectures) {
        // Max id plus one, e.g. a largest id of 7 gives id 8 and pid "P8"; with no lectures passed
        // the product gets an empty lecture list.
        int pid = backend.api.products.stream().mapToInt(c -> c.i("id")).max().getAsInt() + 1;
        Rec p = new Rec().with("id", pid).with("pid", "P" + pid).with("chid", 2).with("name", "新产品" + pid)
                .with("cover", "").with("description", "").with("price", "1.00").with("point", 10).with("payment", 0)
                .with("property", 11).with("typeid", typeid).with("label2", "入门").with("status", 3).with("ischeck", 19)
                .with("edate", 30).with("creationdate", "2030-01-01 10:00:00").with("lectures", Arrays.asList(lectures));
        backend.api.products.add(p);
        return p;
    }

    /** Once the first load is in, pulls the list with the server out of reach; the failure is told and the refresh ends. */
    private static void failedPull(ListView lv, String toast) throws Exception {
        // The footer leaves its load-more text only once the first load has finished.
        waitFor(() -> !text(lv, R.id.weight_footer_text).equals("加载更多"));
        // Resetting the toasts keeps `awaitToast` from matching a toast left from the first load.
        ShadowToast.reset();
        // Nothing is expected to listen on port 1, so the refresh fails to connect.
        CommenUrl.server = "http://localhost:1";
        pull((AutoListView) lv);
        awaitToast(toast);
        // The list must leave its refreshing state after the failure.
        assertFalse(busy((AutoListView) lv));
        // Points the app back at the running backend for the next list or test.
        CommenUrl.server = "http://localhost:" + backend.port();
    }

    @Test
    public void productListsEndAFailedRefresh() throws Exception {
        signIn("13900120209");
        HotProductActivity hot = Robolectric.buildActivity(HotProductActivity.class).setup().get();
        // Hot, released and bought product lists all end a failed refresh with the same toast.
        failedPull((ListView) hot.findViewById(R.id.lstv), "提交数据失败，请检查网络后重试");
        MyReleasedProductActivity mine = Robolectric.buildActivity(MyReleasedProductActivity.class).setup().get();
        failedPull((ListView) mine.findViewById(R.id.lstv), "提交数据失败，请检查网络后重试");
        MyBuyProductActivity bound = Robolectric.buildActivity(MyBuyProductActivity.class).setup().get();
        failedPull((ListView) bound.findViewById(R.id.lstv), "提交数据失败，请检查网络后重试");
    }

    @Test
    public void aFilterPickedDuringALoadMoreEndsTheLoad() throws Exception {
        List<Rec> added = new ArrayList<Rec>();
        try {
            // Ten more products fill a first page of ten rows, so scrolling to the end asks for
            // page 2.
            for (int i = 0; i < 10; i++) added.add(addProduct(14, 3));
            HotProductActivity hot = Robolectric.buildActivity(HotProductActivity.class).setup().get();
            AutoListView lv = (AutoListView) hot.findViewById(R.id.lstv);
            waitFor(() -> rows(lv) == 10);
            scrollToEnd(lv); // asks for page 2
            // 500 ms lets the page-2 reply arrive before the filter request is even sent.
            Thread.sleep(500); // its reply comes in before the filter's, and waits unhandled on the main thread
            hot.findViewById(R.id.rlItem02).performClick();
            pickInPopup("单售产品"); // while page 2 is still on its way
            // Two rows under the filter show that the late page-2 reply was not appended to the
            // filtered list.
            waitFor(() -> rows(lv) == 2);
            assertFalse(busy(lv));
            assertEquals("消费行业研究专题", text(row(lv, 0), R.id.tv_title));
        } finally {
            // Removes the extra products even when an assertion fails, so other tests see the
            // usual list.
            backend.api.products.removeAll(added);
        }
    }

    @Test
    @Config(qualifiers = "h470dp") // an ordinary phone: the list runs on below the screen
    public void theLastProductRowOnScreenOpensItsProduct() {
        List<Rec> added = new ArrayList<Rec>();
        try {
            for (int i = 0; i < 10; i++) added.add(addProduct(14, 3));
            HotProductActivity hot = Robolectric.buildActivity(HotProductActivity.class).setup().get();
            ListView lv = (ListView) hot.findViewById(R.id.lstv);
            waitFor(() -> rows(lv) == 10);
            // The last visible position counts the header row, so `last - 1` is the data index;
            // e.g. with one header, last 6 taps data row 5 at adapter position 6.
            int last = lv.getLastVisiblePosition();
            // Position 0 is the header and 11 is the footer after ten rows, so 1..10 is a product
            // row.
            assertTrue(last > 0 && last <= 10); // a product row, not the footer
            tapRow(lv, last - 1);
            Intent next = shadowOf(hot).getNextStartedActivity();
            // Comparing through a null check reports a missing start as a failed assertion, not a
            // null pointer.
            assertEquals(ProductActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        } finally {
            backend.api.products.removeAll(added);
        }
    }

    @Test
    public void aProductWithoutLecturesOpensAndGoesToPayment() {
        signIn("13900120210");
        // `typeid` 14 with no lectures gives a product with an empty lecture list.
        Rec bare = addProduct(14);
        try {
            ProductActivity p = Robolectric.buildActivity(ProductActivity.class,
                    new Intent().putExtra("id", bare.s("id"))).setup().get();
            waitFor(() -> text(p, R.id.tv_id).equals("产品ID：" + bare.s("pid")));
            // The screen must have taken the reply without showing any toast.
            assertNull(ShadowToast.getTextOfLatestToast()); // the reply was taken without a failure
            p.findViewById(R.id.tv_buy).performClick();
            waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
            assertEquals(PayforActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.api.products.remove(bare);
        }
    }
}
