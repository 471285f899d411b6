/*
 * Tests the invoice screens end to end: requesting an invoice for bought orders, listing issued
 * invoices and the orders inside one, and listing, adding, editing and deleting invoice titles.
 * Test data is created by call() through the same HTTP endpoints the app posts to, then patched or
 * read under a lock on backend.api. Screens are built with open() or myBought() and driven by
 * clicks on their rows and dialogs. The helpers treat each list as having one header and one
 * footer, so data rows start at position 1 and n rows make n + 2 adapter items.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.entity.MyBoughtInfo;
import com.priralix.wt.ui.AddFaPiaoActivity;
import com.priralix.wt.ui.FaPiaoKjListActivity;
import com.priralix.wt.ui.FaPiaoListActivity;
import com.priralix.wt.ui.FaPiaoOrderActivity;
import com.priralix.wt.ui.GetFaPiaoActivity;
import com.priralix.wt.ui.MyBoughtActivity;
import com.priralix.wt.ui.OrderInfoActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import backend.Rec;

/** J2–J7 (J1: ManageFapiaoActivityTest): invoice titles, invoice requests, issued invoices and their orders. */
@Config(qualifiers = "h1000dp") // a tall phone: the lists are whole on screen
public class InvoiceJobsTest extends AppTest {

    @Test
    public void requestAnInvoiceForBoughtCashOrders() throws Exception {
        Rec user = signIn("13900001301");
        String oid1 = paidOrder(user, "1", "1"); // 19.90, channel 明远投资学堂
        String oid2 = paidOrder(user, "2", "1"); // 9.90, same channel
        // Stored first, so that the title picker opened later has a title to return.
        addHead(user, "某某公司");

        TextView button = myBought(); // Me ▸ 我的财务 ▸ 我的购买
        // myBought() returns only the button, so the screen is reached through its context.
        MyBoughtActivity bought = (MyBoughtActivity) button.getContext();
        ListView orders = bought.findViewById(R.id.lstv);
        waitRows(orders, 2);
        pickChannel(bought, "明远投资学堂");
        // Clicking the bottom button reloads the list as well; reload waits until row 1 holds a
        // new object, after which the button shows the confirm wording.
        reload(orders, button::performClick);
        assertEquals("确定", button.getText().toString());
        clickRow(orders, 1);
        clickRow(orders, 2);
        // Both orders together come to 19.90 + 9.90 = 29.80, under the 200 yuan threshold, so the
        // postage dialog appears first.
        button.performClick();
        Dialog postage = ShadowDialog.getLatestDialog();
        assertTrue(text(postage.findViewById(R.id.tvTitle)).contains("小于200元"));
        postage.findViewById(R.id.bt_ok).performClick();
        // The request screen's intent is taken from what the bought screen started after the
        // dialog's OK.
        Intent request = shadowOf(bought).getNextStartedActivity();

        GetFaPiaoActivity get = open(GetFaPiaoActivity.class, request);
        // The request screen shows the 29.80 sum as 29.8.
        assertEquals("29.8元", text(get, R.id.tvPrice));
        get.findViewById(R.id.choiceBtn).performClick();
        // The title picker is started for a result. The test builds it from the captured intent
        // and passes its result back by hand with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(get).getNextStartedActivityForResult();
        FaPiaoListActivity list = open(FaPiaoListActivity.class, pick.intent);
        waitRows(list.findViewById(R.id.lv), 1);
        list.findViewById(R.id.ll_confirm).performClick(); // the first title comes picked
        assertTrue(list.isFinishing());
        shadowOf(get).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("某某公司", text(get, R.id.et_taitou));

        get.findViewById(R.id.btn_que).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认开具发票?", text(confirm.findViewById(R.id.tvTitle)));
        confirm.findViewById(R.id.bt_ok).performClick();
        // The screen finishes only after the issue request has been answered.
        waitFor(get::isFinishing);
        assertEquals("发票开具成功", ShadowToast.getTextOfLatestToast());
        // The newest invoice is the last one in the backend list, and both orders point to it
        // through their invoiced field.
        synchronized (backend.api) {
            Rec invoice = backend.api.invoices.get(backend.api.invoices.size() - 1);
            assertEquals(user.i("id"), invoice.i("uid"));
            assertEquals(invoice.i("id"), order(oid1).i("invoiced"));
            assertEquals(invoice.i("id"), order(oid2).i("invoiced"));
        }
        // It then lists among the issued invoices (J2).
        ListView invoices = open(FaPiaoKjListActivity.class, null).findViewById(R.id.lstv);
        waitRows(invoices, 1);
        // The issued list shows the amount with two decimals, unlike the request screen.
        assertEquals("29.80", text(row(invoices, 1), R.id.tvItem02));
        assertEquals("某某公司", text(row(invoices, 1), R.id.tvItem05));
    }

    @Test
    public void issuedInvoicesListAndOpenTheirOrders() throws Exception {
        Rec user = signIn("13900001302");
        // Product 1 is the 19.90 order, which the row below shows.
        String iid = issuedInvoice(user, "1");
        FaPiaoKjListActivity issued = open(FaPiaoKjListActivity.class, null); // ManageFapiaoActivity rl_1
        assertEquals("发票开具列表", text(issued, R.id.tv_title));
        ListView invoices = issued.findViewById(R.id.lstv);
        waitRows(invoices, 1);
        View row = row(invoices, 1);
        assertEquals("技术服务费", text(row, R.id.tvItem01));
        assertEquals("19.90", text(row, R.id.tvItem02));
        assertEquals("甲公司", text(row, R.id.tvItem05));
        clickRow(invoices, 1);
        // A row click starts the order screen with the invoice's id as iid.
        Intent next = shadowOf(issued).getNextStartedActivity();
        assertEquals(FaPiaoOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(iid, next.getStringExtra("iid"));
    }

    @Test
    public void anInvoiceShowsItsOwnOrders() throws Exception {
        Rec user = signIn("13900001303");
        String iid = issuedInvoice(user, "2");
        // A second invoice for the same user checks that the detail screen filters by iid and not
        // by user.
        issuedInvoice(user, "1"); // another invoice of the same user
        // FaPiaoKjListActivity's row starts this screen with the invoice's id
        FaPiaoOrderActivity detail = open(FaPiaoOrderActivity.class, new Intent().putExtra("iid", iid));
        assertEquals("发票内订单", text(detail, R.id.tv_title));
        ListView orders = detail.findViewById(R.id.lstv);
        waitRows(orders, 1);
        assertEquals("消费行业研究专题", text(row(orders, 1), R.id.tv_name));
        // Only the product 2 order, at 9.90, belongs to the first invoice.
        assertEquals("价格:9.90元", text(row(orders, 1), R.id.tv_price));
        row(orders, 1).findViewById(R.id.tv_button).performClick();
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
        // The order-info screen receives the whole order as a serializable MyBoughtInfo, whose oid
        // has to match the invoiced order.
        assertEquals(oidOf(iid), ((MyBoughtInfo) info.getSerializableExtra("MyBoughtInfo")).getOid());
    }

    @Test
    public void invoiceTitlesListAndOpenForEditOrAdd() throws Exception {
        Rec user = signIn("13900001304");
        addHead(user, "甲公司");
        FaPiaoListActivity list = open(FaPiaoListActivity.class, new Intent().putExtra("fromType", "0")); // ManageFapiao rl_2
        assertEquals("发票抬头管理", text(list, R.id.tv_title));
        ListView heads = list.findViewById(R.id.lv);
        waitRows(heads, 1);
        // The contact, phone and title come from addHead, which uses the user's phone.
        assertEquals("张三", text(row(heads, 1), R.id.nameFP));
        assertEquals("甲公司", text(row(heads, 1), R.id.tx_taiTou));
        assertEquals("13900001304", text(row(heads, 1), R.id.tx_phone));
        clickRow(heads, 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // A row opens the form with type 1 and the title object, for editing; addBtn gives type 0,
        // for adding.
        assertEquals("1", edit.getStringExtra("type"));
        assertEquals("甲公司", ((FaPiaoObject) edit.getSerializableExtra("faPiaoObject")).getTaiTou());
        list.findViewById(R.id.addBtn).performClick();
        assertEquals("0", shadowOf(list).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void addAnInvoiceTitle() {
        Rec user = signIn("13900001305");
        AddFaPiaoActivity add = open(AddFaPiaoActivity.class, new Intent().putExtra("type", "0")); // FaPiaoList addBtn
        assertEquals("发票添加", text(add, R.id.tv_title));
        // The values go into the title, contact, phone and address fields, in that order.
        fill(add, "乙公司", "李四", "021-64001234", "上海浦东");
        add.findViewById(R.id.btn_que).performClick();
        waitFor(add::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        ListView heads = open(FaPiaoListActivity.class, new Intent().putExtra("fromType", "0")).findViewById(R.id.lv);
        waitRows(heads, 1);
        assertEquals("乙公司", text(row(heads, 1), R.id.tx_taiTou));
        synchronized (backend.api) {
            // This user has only the one title, so get(0) is the title just added.
            assertEquals("上海浦东", headsOf(user).get(0).s("address"));
            assertEquals("021-64001234", headsOf(user).get(0).s("way")); // a landline, saved whole
        }
    }

    @Test
    public void editAndDeleteAnInvoiceTitle() throws Exception {
        Rec user = signIn("13900001306");
        addHead(user, "丙公司");
        // Kept as a controller so the list can later be paused and resumed, as when the user
        // returns to it.
        ActivityController<FaPiaoListActivity> back = Robolectric.buildActivity(FaPiaoListActivity.class,
                new Intent().putExtra("fromType", "0")).setup();
        ListView heads = back.get().findViewById(R.id.lv);
        waitRows(heads, 1);
        clickRow(heads, 1);
        Intent edit = shadowOf(back.get()).getNextStartedActivity();

        AddFaPiaoActivity form = open(AddFaPiaoActivity.class, edit);
        assertEquals("发票修改", text(form, R.id.tv_title));
        assertEquals("丙公司", text(form, R.id.et_taitou));
        ((TextView) form.findViewById(R.id.et_addre)).setText("天津河西");
        form.findViewById(R.id.btn_que).performClick();
        waitFor(form::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        back.pause().resume(); // back on the list: it reloads
        // heads still belongs to the resumed list, so its row has to show the saved address once
        // the reload is in.
        waitFor(() -> text(row(heads, 1), R.id.tx_addre).equals("天津河西"));

        // The same edit intent opens the form again, this time for deleting the title.
        AddFaPiaoActivity again = open(AddFaPiaoActivity.class, edit);
        again.findViewById(R.id.deleteBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除么？", text(confirm.findViewById(R.id.tvTitle)));
        confirm.findViewById(R.id.bt_ok).performClick();
        waitFor(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        synchronized (backend.api) {
            // After the delete, the user has no titles left in the backend.
            assertTrue(headsOf(user).isEmpty());
        }
    }

    @Test
    @Config(qualifiers = "h400dp") // a short phone: the lists' footers are below the screen
    public void theLastRowOnScreenOpensLikeTheOthers() throws Exception {
        Rec user = signIn("13900001307");
        for (int i = 0; i < 6; i++) {
            // Six orders and six titles give lists longer than the 400dp screen.
            paidOrder(user, "2", "1");
            addHead(user, "公司" + i);
        }
        TextView button = myBought();
        MyBoughtActivity bought = (MyBoughtActivity) button.getContext();
        ListView orders = bought.findViewById(R.id.lstv);
        waitRows(orders, 6);
        // Lets the list lay out, so that the visible positions are current.
        shadowOf(Looper.getMainLooper()).idle();
        int last = orders.getLastVisiblePosition();
        // With 6 rows plus a header and footer the count is 8, so the last visible position has to
        // be at most 6 to be a data row and not the footer.
        assertTrue(last + " of " + orders.getCount(), last < orders.getCount() - 1); // an order row
        clickRow(orders, last);
        Intent info = shadowOf(bought).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
        // The started screen has to carry the same order as the clicked row's adapter item.
        assertEquals(((MyBoughtInfo) orders.getAdapter().getItem(last)).getOid(),
                ((MyBoughtInfo) info.getSerializableExtra("MyBoughtInfo")).getOid());

        FaPiaoListActivity list = open(FaPiaoListActivity.class, new Intent().putExtra("fromType", "0"));
        ListView heads = list.findViewById(R.id.lv);
        waitRows(heads, 6);
        shadowOf(Looper.getMainLooper()).idle();
        int lastHead = heads.getLastVisiblePosition();
        assertTrue(lastHead + " of " + heads.getCount(), lastHead < heads.getCount() - 1); // a title row
        clickRow(heads, lastHead);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddFaPiaoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(((FaPiaoObject) heads.getAdapter().getItem(lastHead)).getTaiTou(),
                ((FaPiaoObject) edit.getSerializableExtra("faPiaoObject")).getTaiTou());
    }

    // ------------------------------------------------------------------ helpers

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** MyBoughtActivity (MyFinanceActivity rl_1), shown; returns its bottom button, looked up before rows reusing the id exist. */
    static TextView myBought() {
        // Only created here, so the lookup runs before the list rows, which use the same id, are
        // in the view tree; after resume, findViewById could return a row's view instead.
        ActivityController<MyBoughtActivity> c = Robolectric.buildActivity(MyBoughtActivity.class).create();
        TextView button = c.get().findViewById(R.id.tv_button);
        c.start().resume().visible();
        return button;
    }

    /** Opens MyBoughtActivity's channel filter and picks one channel (the channels arrive by HTTP). */
    static void pickChannel(Activity bought, String name) {
        // The whole pick runs inside reload, so the method returns only after the filtered orders
        // have replaced the shown ones. Inside, waitFor repeats the attempt: each try opens the
        // popup, and if the channel is not listed yet the popup is dismissed and false asks for
        // another try.
        reload(bought.findViewById(R.id.lstv), () -> waitFor(() -> {
            bought.findViewById(R.id.tvChoice).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView channels = popup.getContentView().findViewById(R.id.popwindow);
            for (int i = 0; i < channels.getAdapter().getCount(); i++) {
                if (text(row(channels, i), R.id.tv_name).equals(name)) {
                    // The position is also passed as the item id.
                    channels.performItemClick(row(channels, i), i, i);
                    return true;
                }
            }
            popup.dismiss();
            return false;
        }));
    }

    /** Does what reloads MyBoughtActivity's orders, then waits until they came back. */
    static void reload(ListView orders, Runnable action) {
        // The item at position 1 is compared by identity, so the wait ends once the adapter holds
        // a different object there, even if it has equal content.
        Object shown = orders.getAdapter().getItem(1);
        action.run();
        waitFor(() -> orders.getAdapter().getItem(1) != shown);
    }

    /** Waits until an AutoListView holds n rows (besides its header and footer). */
    static void waitRows(ListView list, int n) {
        // For example, 2 orders mean 4 adapter items.
        waitFor(() -> list.getAdapter().getCount() == n + 2);
    }

    static View row(ListView list, int position) {
        // A fresh view built with no convertView, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        // Idling first lets the list lay out its children, so that getChildAt finds the row.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, so the position is offset by the first visible
        // one; the position is also passed as the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static void fill(Activity form, String title, String name, String phone, String address) {
        int[] ids = {R.id.et_taitou, R.id.et_name, R.id.et_phone, R.id.et_addre};
        String[] values = {title, name, phone, address};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** An order placed through the backend's order endpoint (paystyle 1 cash, 2 points), marked paid by the test. */
    static String paidOrder(Rec user, String productId, String paystyle) throws Exception {
        // Asks the order endpoint for an out_trade_no, finds the stored order with that orderId,
        // and sets its status to 1, the paid value. Returns the order's oid.
        String no = call("getOutTradeNo", "mid", user.s("id"), "pid", productId, "paystyle", paystyle).getString("out_trade_no");
        synchronized (backend.api) { // the stand-in's state is read by its server threads
            Rec o = backend.api.orders.stream().filter(r -> r.s("orderId").equals(no)).findFirst().get();
            o.put("status", 1);
            return o.s("oid");
        }
    }

    static Rec order(String oid) {
        // Returns null when no order has that oid. It takes no lock itself; the callers here call
        // it inside synchronized (backend.api).
        return backend.api.orders.stream().filter(o -> o.s("oid").equals(oid)).findFirst().orElse(null);
    }

    static String oidOf(String invoiceId) {
        synchronized (backend.api) {
            // get() throws when no order carries that invoice id in its invoiced field.
            return backend.api.orders.stream().filter(o -> o.s("invoiced").equals(invoiceId)).findFirst().get().s("oid");
        }
    }

    static List<Rec> headsOf(Rec user) {
        // The stream keeps the backend's order, so the last element is the newest title.
        return backend.api.heads.stream().filter(h -> h.i("uid") == user.i("id")).collect(Collectors.toList());
    }

    /** An invoice title stored through the backend's add endpoint; returns its id. */
    static String addHead(Rec user, String title) throws Exception {
        // The contact and the address are fixed; the phone is the user's own.
        call("getUserFptj", "mid", user.s("id"), "title", title, "contact", "张三", "way", user.s("phone"), "address", "北京海淀");
        synchronized (backend.api) {
            List<Rec> heads = headsOf(user);
            // The newest title is the last one of this user's titles.
            return heads.get(heads.size() - 1).s("id");
        }
    }

    /** An invoice issued through the backend for one paid cash order of the product; returns its id. */
    static String issuedInvoice(Rec user, String productId) throws Exception {
        String oid = paidOrder(user, productId, "1");
        // A code of 1 from the issue endpoint is taken as success; the title used is a fresh one
        // added for this invoice.
        assertEquals(1, call("getUserFpkj", "mid", user.s("id"), "iid", addHead(user, "甲公司"), "oids", oid).getInt("code"));
        synchronized (backend.api) {
            // The issued order's invoiced field holds the new invoice's id.
            return order(oid).s("invoiced");
        }
    }

    /** Posts a form to one backend endpoint, as the app does. */
    static JSONObject call(String endpoint, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv has to hold key and value pairs: an odd count throws ArrayIndexOutOfBoundsException
        // at kv[i + 1]. Keys go in as they are and values are URL-encoded in UTF-8, so ("mid",
        // "7", "pid", "1") gives mid=7&pid=1.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // For example, getUserFptj is posted to the server's /api/getUserFptj.do.
        HttpURLConnection c = (HttpURLConnection) new URL(CommenUrl.server + "/api/" + endpoint + ".do").openConnection();
        // Asking for the output stream with output enabled turns the request into a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
