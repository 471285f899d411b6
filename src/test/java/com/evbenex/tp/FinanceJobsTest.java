/*
 * Runs one test for each product job (F) and finance or payment job (I), mostly by signing in,
 * opening a screen through the 我的 tab menus and reading its list rows or fields. Results are
 * checked against the backend's records (users, orders through lastOrder, joins, recharges), read
 * after the screens act. Several tests share one chain of points numbers: a fresh user sees a
 * balance of 100, the registration gift in the account history, and buying P003 for 50 points
 * leaves 50. The last tests cover a reused lecture row, lists whose refresh or load-more fails,
 * leaving the account screen before its requests fail, and recharging before the packages load.
 * Those failures are made by pointing CommenUrl.server at port 1 or at a socket that never
 * answers.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbenex.tp.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.priralix.wt.adapter.LectureAdapter;
import com.priralix.wt.ui.FaPiaoKjListActivity;
import com.priralix.wt.ui.FaPiaoListActivity;
import com.priralix.wt.ui.FaPiaoOrderActivity;
import com.priralix.wt.ui.MyAccountActivity;
import com.priralix.wt.ui.MyBoughtActivity;
import com.priralix.wt.ui.MyBoundLectureActivity;
import com.priralix.wt.ui.MyFinanceActivity;
import com.priralix.wt.ui.MySaleActivity;
import com.priralix.wt.ui.OrderInfoActivity;
import com.priralix.wt.ui.PaidAchieveActivity;
import com.priralix.wt.ui.PayforActivity;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.HotProductActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.MyBuyProductActivity;
import com.zenvoria.bjdkj.ui.MyProductActivity;
import com.zenvoria.bjdkj.ui.MyReleasedProductActivity;
import com.zenvoria.bjdkj.ui.ProductActivity;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Rec;

/** One test a job: F1–F6 (products) and I1–I9 (finance and payments). */
public class FinanceJobsTest extends FinanceTestBase {

    @Test
    public void f1ProductDetailWithItsLectures() {
        signIn("13900120101");
        ProductActivity p = fromHotList("期货套利策略精讲");
        assertEquals("产品ID：P003", text(p, R.id.tv_id));
        assertEquals("所属频道：立新财经", text(p, R.id.tv_channel));
        assertEquals("产品类别：单售产品", text(p, R.id.tv_type));
        assertEquals("50积分", text(p, R.id.tv_price));
        assertEquals("购买", text(p, R.id.tv_buy));
        ListView lectures = (ListView) p.findViewById(R.id.lv_lecture_detail);
        assertEquals(1, rows(lectures));
        tapRow(lectures, 0);
        assertEquals("L20006", shadowOf(p).getNextStartedActivity().getStringExtra("lid"));
    }

    @Test
    public void f2BuyOpensThePaymentScreen() {
        signIn("13900120102");
        PayforActivity pay = buy(fromHotList("价值投资实战课（套装）"));
        assertEquals("价值投资实战课（套装）", text(pay, R.id.tvName));
        assertEquals("打包产品", text(pay, R.id.tvGoodsType));
        assertEquals("￥19.90元或199积分", text(pay, R.id.tvPrice));
        assertEquals("L20003,L20004", text(pay, R.id.tvLecId));
        // The balance arrives later from the server; 100 is a fresh user's balance, the +100
        // registration gift that i5 reads.
        waitFor(() -> text(pay, R.id.tvScoreHas).equals("100"));
    }

    @Test
    public void f3ProductMenuOpensItsScreens() {
        signIn("13900120103");
        // rl_5 of the 我的 tab opens the product menu, whose rl_2 and rl_3 open the released and hot
        // product lists.
        MyProductActivity menu = open(me(), R.id.rl_5, MyProductActivity.class);
        assertEquals("我的产品", text(menu, R.id.tv_title));
        open(menu, R.id.rl_2, MyReleasedProductActivity.class);
        open(menu, R.id.rl_3, HotProductActivity.class);
    }

    @Test
    public void f4ReleasedProductsOfTheChannelOwner() {
        actAs(backend.api.users.get(0)); // 王立新, who owns the channel 立新财经 and its product P003
        MyReleasedProductActivity mine = open(open(me(), R.id.rl_5, MyProductActivity.class), R.id.rl_2,
                MyReleasedProductActivity.class);
        ListView lv = (ListView) mine.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) > 0);
        View first = row(lv, 0);
        assertEquals("期货套利策略精讲", text(first, R.id.tv_title));
        assertEquals("审核通过", text(first, R.id.tv_state));
        assertEquals("售价：50积分", text(first, R.id.tv_price));
        tapRow(lv, 0);
        assertEquals(product("P003").s("id"), shadowOf(mine).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void f5HotProductsFilteredByTypeAndLabel() {
        signIn("13900120105");
        HotProductActivity hot = open(open(me(), R.id.rl_5, MyProductActivity.class), R.id.rl_3, HotProductActivity.class);
        ListView lv = (ListView) hot.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) >= 3);
        hot.findViewById(R.id.rlItem02).performClick();
        pickInPopup("单售产品");
        // Both conditions are needed: the heading changes on the pick, while the rows only shrink
        // once the reload has come back.
        waitFor(() -> text(hot, R.id.tvItem02).equals("单售产品") && rows(lv) < 3);
        for (int i = 0; i < rows(lv); i++) assertEquals("产品类别：单售产品", text(row(lv, i), R.id.tv_type));
        hot.findViewById(R.id.rlItem02).performClick();
        pickInPopup("全部产品");
        waitFor(() -> rows(lv) >= 3); // this reload came back before the next one is sent
        hot.findViewById(R.id.rlItem01).performClick();
        pickInPopup("进阶");
        waitFor(() -> rows(lv) == 1);
        assertEquals("价值投资实战课（套装）", text(row(lv, 0), R.id.tv_title));
    }

    @Test
    public void f6BoundProductsListThePurchase() {
        Rec me = boughtP003("13900120106");
        // Nothing in the app starts this screen; it is started as the other product lists start theirs.
        MyBuyProductActivity bound = Robolectric.buildActivity(MyBuyProductActivity.class).setup().get();
        ListView lv = (ListView) bound.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) > 0);
        assertEquals("期货套利策略精讲", text(row(lv, 0), R.id.tv_title));
        // The row shows the first ten characters of the order's eDate after 到期日.
        assertEquals("到期日: " + lastOrder(me).s("eDate").substring(0, 10), text(row(lv, 0), R.id.tv_time));
    }

    @Test
    public void i1FinanceMenuOpensItsScreens() {
        signIn("13900120111");
        MyFinanceActivity menu = open(me(), R.id.rl_11, MyFinanceActivity.class);
        assertEquals("财务管理", text(menu, R.id.tv_title));
        int[] ids = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5};
        Class<?>[] screens = {MyBoughtActivity.class, MySaleActivity.class, AdvanceProductActivity.class,
                MyAccountActivity.class, ManageFapiaoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void i2MyPurchasesWithChannelFilter() {
        boughtP003("13900120112");
        MyBoughtActivity bought = open(open(me(), R.id.rl_11, MyFinanceActivity.class), R.id.rl_1, MyBoughtActivity.class);
        ListView lv = (ListView) bought.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) == 1);
        assertEquals("期货套利策略精讲", text(row(lv, 0), R.id.tv_name));
        assertEquals("价格:50积分", text(row(lv, 0), R.id.tv_price));
        bought.findViewById(R.id.tvChoice).performClick();
        // The row count is one before and after the reload, so the count alone cannot show that
        // the filtered list has arrived.
        InvoiceJobsTest.reload(lv, () -> pickInPopup("立新财经")); // one row before and after: wait for the new row
        waitFor(() -> text(bought, R.id.tvChoice).equals("立新财经"));
        waitFor(() -> rows(lv) == 1);
        assertEquals("频道名称:立新财经", text(row(lv, 0), R.id.tv_cName));
    }

    @Test
    public void i3OrderDetailFromAPurchase() {
        Rec me = boughtP003("13900120113");
        MyBoughtActivity bought = open(open(me(), R.id.rl_11, MyFinanceActivity.class), R.id.rl_1, MyBoughtActivity.class);
        ListView lv = (ListView) bought.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) == 1);
        tapRow(lv, 0);
        OrderInfoActivity order = follow(bought, OrderInfoActivity.class);
        assertEquals(lastOrder(me).s("orderId"), text(order, R.id.tv_order));
        assertEquals("期货套利策略精讲", text(order, R.id.tv_cname));
        assertEquals("积分支付", text(order, R.id.tv_paytype));
        assertEquals("50积分", text(order, R.id.tv_price));
        order.findViewById(R.id.rlBody).performClick();
        assertEquals(product("P003").s("id"), shadowOf(order).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void i4SalesOfTheSeller() {
        Rec buyer = boughtP003("13900120114");
        actAs(backend.api.users.get(0)); // the owner of 立新财经, which sells P003
        MySaleActivity sales = open(open(me(), R.id.rl_11, MyFinanceActivity.class), R.id.rl_2, MySaleActivity.class);
        ListView lv = (ListView) sales.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) > 0);
        View first = row(lv, 0);
        assertEquals("订单编号:" + lastOrder(buyer).s("orderId"), text(first, R.id.tvOrderId));
        assertEquals("购买者ID:" + buyer.s("mid"), text(first, R.id.tvUid));
        assertEquals("50 积分", text(first, R.id.tvPrice));
    }

    @Test
    public void i5PointsBalanceAndHistory() {
        boughtP003("13900120115");
        MyAccountActivity account = open(open(me(), R.id.rl_11, MyFinanceActivity.class), R.id.rl_4, MyAccountActivity.class);
        waitFor(() -> text(account, R.id.tvAccount).equals("积分余额: 50"));
        ViewGroup content = (ViewGroup) account.findViewById(R.id.content);
        // Child 0 of the content holds the income list and child 1 the cost list.
        ListView got = (ListView) content.getChildAt(0).findViewById(R.id.lstv);
        waitFor(() -> rows(got) == 1);
        assertEquals("【 +100分 】", text(row(got, 0), R.id.tvItem01));
        assertEquals("注册赠送", text(row(got, 0), R.id.tvItem04));
        account.findViewById(R.id.rlCost).performClick();
        // Idling the main looper lets the cost page be set up after the click, before its list is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView cost = (ListView) content.getChildAt(1).findViewById(R.id.lstv);
        waitFor(() -> rows(cost) == 1);
        assertEquals("【 -50分 】", text(row(cost, 0), R.id.tvItem01));
        assertEquals("期货套利策略精讲", text(row(cost, 0), R.id.tvItem03));
    }

    @Test
    public void i6PayByPoints() {
        Rec me = signIn("13900120116");
        PayforActivity pay = buy(fromHotList("期货套利策略精讲"));
        assertEquals("50积分", text(pay, R.id.tvPrice));
        PaidAchieveActivity done = payByPoints(pay, 100);
        assertEquals("积分：50积分", text(done, R.id.tv_price));
        assertEquals(50, me.i("account"));
        assertEquals(1, lastOrder(me).i("status"));
    }

    @Test
    public void i7PaymentSuccessBooksTheLectureAndCloses() {
        Rec me = signIn("13900120117");
        PayforActivity pay = buy(fromHotList("期货套利策略精讲"));
        PaidAchieveActivity done = payByPoints(pay, 100);
        assertEquals("购买成功!", text(done, R.id.tv_dis));
        waitFor(() -> backend.api.joins.stream().anyMatch(j -> j.i("uid") == me.i("id") && j.i("lid") == 6));
        done.findViewById(R.id.btnAchieve).performClick();
        assertTrue(done.isFinishing() && pay.isFinishing());
    }

    @Test
    public void i8WeChatPayOfAnUnpaidOrderIsReportedFailed() {
        signIn("13900120118");
        PayforActivity pay = buy(fromHotList("消费行业研究专题"));
        pay.findViewById(R.id.rlWei).performClick();
        pay.findViewById(R.id.rl_bottom).performClick();
        confirm();
        WXPayEntryActivity result = follow(pay, WXPayEntryActivity.class);
        waitFor(() -> !text(result, R.id.tv_dis).equals("LOADING"));
        assertEquals("购买失败!", text(result, R.id.tv_dis));
        assertEquals("金额：9.90元", text(result, R.id.tv_price));
    }

    @Test
    public void i9RechargePointsByWeChat() {
        Rec me = signIn("13900120119");
        AdvanceProductActivity recharge = open(open(me(), R.id.rl_11, MyFinanceActivity.class), R.id.rl_3,
                AdvanceProductActivity.class);
        // The last package's label is awaited as the sign that the packages have loaded.
        waitFor(() -> text(recharge, R.id.tvItem51).equals("648元"));
        assertEquals("赠送3元", text(recharge, R.id.tvItem12));
        assertEquals("合计等值积分\n330", text(recharge, R.id.tvItem13));
        recharge.findViewById(R.id.llItem1).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.rl_wei).performClick();
        menu.findViewById(R.id.tvSure).performClick();
        confirm();
        WXPayEntryActivity result = follow(recharge, WXPayEntryActivity.class);
        // The newest recharge record is taken as the one this click created.
        Rec order = backend.api.recharges.get(backend.api.recharges.size() - 1);
        assertEquals(me.i("id"), order.i("uid"));
        assertEquals(330, order.i("point"));
        waitFor(() -> !text(result, R.id.tv_dis).equals("LOADING"));
        assertEquals("购买失败!", text(result, R.id.tv_dis));
        assertEquals(100, me.i("account"));
    }

    @Test
    public void f7AReusedLectureRowShowsItsOwnTypeOrPrice() {
        // ProductActivity hides its lectures' prices (setPriceState(1)); the list reuses row views
        Gson gson = new Gson();
        List<LectureInfo> lectures = Arrays.asList(
                gson.fromJson("{\"ptype\":11,\"payment\":2,\"point\":50}", LectureInfo.class),
                gson.fromJson("{\"ptype\":10,\"ptypeName\":\"预约\"}", LectureInfo.class));
        // The activity only serves as the Context for the adapter and the list.
        Activity screen = Robolectric.buildActivity(MyFinanceActivity.class).setup().get();
        LectureAdapter<LectureInfo> adapter = new LectureAdapter<LectureInfo>(screen, 0, lectures);
        ListView parent = new ListView(screen);
        adapter.setPriceState(1);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_lecture_price).getVisibility());
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_lecture_price).getVisibility());
        assertEquals("预约", text(row, R.id.tv_lecture_price));
        View hidden = adapter.getView(0, null, parent);
        adapter.setPriceState(0); // prices shown again
        row = adapter.getView(0, hidden, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_lecture_price).getVisibility());
        assertEquals("50积分", text(row, R.id.tv_lecture_price));
    }

    @Test
    public void i10FailedRefreshesAndLoadMoreEndTheirIndicators() throws Exception {
        Rec me = signIn("13900120120");
        // Ten titles fill a page, so scrolling the heads list to its end can start a load-more.
        for (int i = 0; i < 10; i++) InvoiceJobsTest.addHead(me, "公司" + i); // a full page of titles
        FaPiaoListActivity heads = Robolectric.buildActivity(FaPiaoListActivity.class, new Intent().putExtra("fromType", "0")).setup().get();
        AutoListView headList = (AutoListView) heads.findViewById(R.id.lv);
        // The heads list is loaded while the server still answers, so it has rows to scroll.
        waitFor(() -> rows(headList) == 10);
        CommenUrl.server = "http://localhost:1"; // from here on every request fails
        // A LinkedHashMap keeps the lists in the order added, so the stuck names come out in that
        // order.
        Map<String, AutoListView> lists = new LinkedHashMap<String, AutoListView>();
        Class<?>[] screens = {MyBoughtActivity.class, MySaleActivity.class, MyBoundLectureActivity.class,
                FaPiaoKjListActivity.class, FaPiaoOrderActivity.class, FaPiaoListActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extras.
            Intent intent = new Intent().putExtra("fromType", "0").putExtra("iid", "1");
            Activity a = (Activity) Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
            // FaPiaoListActivity holds its list under R.id.lv, the others under R.id.lstv.
            lists.put(screen.getSimpleName(), (AutoListView) a.findViewById(screen == FaPiaoListActivity.class ? R.id.lv : R.id.lstv));
        }
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.rlCost).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) account.findViewById(R.id.content);
        lists.put("AccountGetFragment", (AutoListView) content.getChildAt(0).findViewById(R.id.lstv));
        lists.put("AccountCostFragment", (AutoListView) content.getChildAt(1).findViewById(R.id.lstv));
        // Each list is pulled to refresh, and every refresh fails on port 1.
        for (AutoListView lv : lists.values()) pull(lv);
        scrollToEnd(headList);
        lists.put("FaPiaoListActivity load-more", headList);
        try {
            // A timeout is caught so that the assertion below names each list still busy, rather
            // than failing with a bare timeout.
            waitFor(() -> lists.values().stream().noneMatch(AppTest::busy));
        } catch (AssertionError timedOut) {
            // named below
        }
        List<String> stuck = new ArrayList<String>();
        for (Map.Entry<String, AutoListView> e : lists.entrySet()) if (busy(e.getValue())) stuck.add(e.getKey());
        // Comparing with an empty list makes a failure show the names of the lists still busy.
        assertEquals(new ArrayList<String>(), stuck);
    }

    @Test
    public void i11LeavingTheAccountBeforeItsRequestsFailIsQuiet() throws Exception {
        signIn("13900120121");
        // Port 0 picks a free port. The socket takes the connections but never replies, so the
        // requests stay pending while the screen is torn down.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and never answers
            CommenUrl.server = "http://localhost:" + silent.getLocalPort();
            ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class).setup();
            account.pause().stop().destroy(); // the user leaves the screen
        } // closed: the requests fail now
        // Closing the socket makes both pending requests fail after the screen is destroyed; each
        // still ends in the connection-failure toast.
        waitFor(() -> ShadowToast.shownToastCount() >= 2); // the balance's and the income list's
        assertEquals("服务器连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void i12RechargeBeforeThePackagesLoadedOnlyTells() {
        signIn("13900120122");
        CommenUrl.server = "http://localhost:1";
        AdvanceProductActivity recharge = Robolectric.buildActivity(AdvanceProductActivity.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() >= 2); // the packages and the description failed
        recharge.findViewById(R.id.llItem1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvSure).performClick();
        confirm();
        assertEquals("数据异常，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
    }
}
