package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priralix.wt.ui.PaidAchieveActivity;
import com.priralix.wt.ui.PayforActivity;
import com.zenvoria.bjdkj.ui.HotProductActivity;
import com.zenvoria.bjdkj.ui.MyProductActivity;
import com.zenvoria.bjdkj.ui.ProductActivity;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Rec;

/** Helpers of the product, finance and payment tests: reach screens as a user does and read them. */
@Config(qualifiers = "h1200dp") // a tall phone: whole lists are on screen, and a tap on the last product row opens it
abstract class FinanceTestBase extends AppTest {

    /** Starts the app and opens the "我的" tab (the user must be signed in). */
    static Activity me() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlUser).performClick();
        waitFor(() -> main.findViewById(R.id.rl_11) != null);
        return main;
    }

    /** Taps a row or button of the screen and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return follow(from, screen);
    }

    /** Opens the screen that the given one has started (waiting for a reply that starts it). */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(String.valueOf(next), screen.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Data rows of a list (a pull-to-refresh list has a header row and a footer row). */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static void tapRow(ListView lv, int i) {
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
    }

    /** Picks an entry of the filter popup last shown. */
    static void pickInPopup(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.popwindow);
        waitFor(() -> entry(lv, name) >= 0); // the entries may still be loading
        lv.performItemClick(null, entry(lv, name), entry(lv, name));
    }

    private static int entry(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text(lv.getAdapter().getView(i, null, lv), R.id.tv_name).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Confirms the "确定…？" dialog last shown. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
    }

    static void actAs(Rec user) {
        new DataUtil(RuntimeEnvironment.getApplication()).writeUser(user.s("id"), user.s("mid"));
    }

    static Rec product(String pid) {
        for (Rec p : backend.api.products) if (p.s("pid").equals(pid)) return p;
        throw new AssertionError(pid);
    }

    /** Me ▸ 我的产品 ▸ 热门产品, then the product's row. */
    static ProductActivity fromHotList(String name) {
        HotProductActivity hot = open(open(me(), R.id.rl_5, MyProductActivity.class), R.id.rl_3, HotProductActivity.class);
        ListView lv = (ListView) hot.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) > 0);
        for (int i = 0; i < rows(lv); i++) if (text(row(lv, i), R.id.tv_title).equals(name)) tapRow(lv, i);
        ProductActivity p = follow(hot, ProductActivity.class);
        waitFor(() -> rows((ListView) p.findViewById(R.id.lv_lecture_detail)) > 0);
        return p;
    }

    /** A new user who has bought P003 with points (F1 ▸ F2 ▸ I6). */
    static Rec boughtP003(String phone) {
        Rec me = signIn(phone);
        payByPoints(buy(fromHotList("期货套利策略精讲")), 100);
        return me;
    }

    /** F2: the buy button, which opens the payment screen when the product may be bought. */
    static PayforActivity buy(ProductActivity product) {
        return open(product, R.id.tv_buy, PayforActivity.class);
    }

    /** I6 by points: confirm with the points tab, ending on the payment-success page. */
    static PaidAchieveActivity payByPoints(PayforActivity pay, int balance) {
        waitFor(() -> text(pay, R.id.tvScoreHas).equals(String.valueOf(balance)));
        pay.findViewById(R.id.tvPayItem02).performClick();
        pay.findViewById(R.id.rl_bottom).performClick();
        confirm();
        return follow(pay, PaidAchieveActivity.class);
    }

    static Rec lastOrder(Rec user) {
        Rec last = null;
        for (Rec o : backend.api.orders) if (o.i("uid") == user.i("id")) last = o;
        return last;
    }
}
