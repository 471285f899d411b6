package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.entity.MyBoughtInfo;
import com.priralix.wt.ui.AddFaPiaoActivity;
import com.priralix.wt.ui.FaPiaoKjListActivity;
import com.priralix.wt.ui.FaPiaoOrderActivity;
import com.priralix.wt.ui.OrderInfoActivity;
import com.priralix.wt.ui.FaPiaoListActivity;
import com.priralix.wt.ui.GetFaPiaoActivity;
import com.priralix.wt.ui.MyBoughtActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.weight.AutoListView;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.Rec;

/** J1–J7: invoice titles, invoice requests for bought orders, issued invoices and their orders. */
// A tall screen: the lists ignore taps on their last visible row (meant for the footer).
@Config(qualifiers = "h1000dp")
public class InvoiceJobsTest extends AppTest {

    @Test
    public void requestAnInvoiceForBoughtCashOrders() throws Exception {
        Rec user = signIn("13900001301");
        String oid1 = paidCashOrder(user, "1"); // 19.90, channel 明远投资学堂
        String oid2 = paidCashOrder(user, "2"); // 9.90, same channel
        addHead(user, "某某公司");

        // Me ▸ 我的财务 ▸ 我的购买 (MyFinanceActivity rl_1 starts MyBoughtActivity)
        ActivityController<MyBoughtActivity> controller = Robolectric.buildActivity(MyBoughtActivity.class).create();
        MyBoughtActivity bought = controller.get();
        TextView button = bought.findViewById(R.id.tv_button); // looked up before the rows (which reuse the id) exist
        controller.start().resume().visible();
        AutoListView orders = bought.findViewById(R.id.lstv);
        waitFor(() -> orders.getAdapter().getCount() == 4); // header + 2 orders + footer
        pickChannel(bought, "明远投资学堂");
        button.performClick();
        assertEquals("确定", button.getText().toString());
        waitFor(() -> orders.getAdapter().getCount() == 4);
        clickRow(orders, 1);
        clickRow(orders, 2);
        button.performClick();
        Dialog postage = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) postage.findViewById(R.id.tvTitle)).getText().toString().contains("小于200元"));
        postage.findViewById(R.id.bt_ok).performClick();
        Intent request = shadowOf(bought).getNextStartedActivity();
        assertEquals(GetFaPiaoActivity.class.getName(), request.getComponent().getClassName());

        GetFaPiaoActivity get = Robolectric.buildActivity(GetFaPiaoActivity.class, request).setup().get();
        assertEquals("29.8元", ((TextView) get.findViewById(R.id.tvPrice)).getText().toString());
        get.findViewById(R.id.choiceBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(get).getNextStartedActivityForResult();
        FaPiaoListActivity list = Robolectric.buildActivity(FaPiaoListActivity.class, pick.intent).setup().get();
        ListView heads = list.findViewById(R.id.lv);
        waitFor(() -> heads.getAdapter().getCount() == 3);
        list.findViewById(R.id.ll_confirm).performClick();
        assertTrue(list.isFinishing());
        shadowOf(get).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("某某公司", ((TextView) get.findViewById(R.id.et_taitou)).getText().toString());

        get.findViewById(R.id.btn_que).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认开具发票?", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        confirm.findViewById(R.id.bt_ok).performClick();
        waitFor(get::isFinishing);
        assertEquals("发票开具成功", ShadowToast.getTextOfLatestToast());

        synchronized (backend.api) {
            Rec invoice = backend.api.invoices.get(backend.api.invoices.size() - 1);
            assertEquals(user.i("id"), invoice.i("uid"));
            assertEquals(invoice.i("id"), order(oid1).i("invoiced"));
            assertEquals(invoice.i("id"), order(oid2).i("invoiced"));
        }
        // The invoice then lists among the issued ones (J2) with its amount and title.
        FaPiaoKjListActivity issued = Robolectric.setupActivity(FaPiaoKjListActivity.class);
        AutoListView invoices = issued.findViewById(R.id.lstv);
        waitFor(() -> invoices.getAdapter().getCount() == 3);
        View row = invoices.getAdapter().getView(1, null, invoices);
        assertEquals("29.80", text(row, R.id.tvItem02));
        assertEquals("某某公司", text(row, R.id.tvItem05));
    }

    @Test
    public void issuedInvoicesListAndOpenTheirOrders() throws Exception {
        Rec user = signIn("13900001302");
        String iid = issuedInvoice(user, "1");
        // ManageFapiaoActivity rl_1 starts this screen
        FaPiaoKjListActivity issued = Robolectric.setupActivity(FaPiaoKjListActivity.class);
        assertEquals("发票开具列表", text(issued, R.id.tv_title));
        AutoListView invoices = issued.findViewById(R.id.lstv);
        waitFor(() -> invoices.getAdapter().getCount() == 3);
        View row = invoices.getAdapter().getView(1, null, invoices);
        assertEquals("技术服务费", text(row, R.id.tvItem01));
        assertEquals("19.90", text(row, R.id.tvItem02));
        assertTrue(text(row, R.id.tvItem03).startsWith("FP"));
        assertEquals("甲公司", text(row, R.id.tvItem05));
        assertEquals("北京海淀", text(row, R.id.tvItem08));
        clickRow(invoices, 1);
        Intent open = shadowOf(issued).getNextStartedActivity();
        assertEquals(FaPiaoOrderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(iid, open.getStringExtra("iid"));
    }

    @Test
    public void anInvoiceShowsItsOwnOrders() throws Exception {
        Rec user = signIn("13900001303");
        String iid = issuedInvoice(user, "2");
        issuedInvoice(user, "1"); // another invoice of the same user
        // FaPiaoKjListActivity's row starts this screen with the invoice's id
        FaPiaoOrderActivity detail = Robolectric.buildActivity(FaPiaoOrderActivity.class,
                new Intent().putExtra("iid", iid)).setup().get();
        assertEquals("发票内订单", text(detail, R.id.tv_title));
        AutoListView orders = detail.findViewById(R.id.lstv);
        waitFor(() -> orders.getAdapter().getCount() == 3);
        View row = orders.getAdapter().getView(1, null, orders);
        assertEquals("消费行业研究专题", text(row, R.id.tv_name));
        assertEquals("价格:9.90元", text(row, R.id.tv_price));
        row.findViewById(R.id.tv_button).performClick();
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("消费行业研究专题", ((MyBoughtInfo) info.getSerializableExtra("MyBoughtInfo")).getTitleString());
    }

    @Test
    public void invoiceTitlesListAndOpenForEditOrAdd() throws Exception {
        Rec user = signIn("13900001304");
        addHead(user, "甲公司");
        // ManageFapiaoActivity rl_2 starts this screen with fromType "0"
        FaPiaoListActivity list = Robolectric.buildActivity(FaPiaoListActivity.class,
                new Intent().putExtra("fromType", "0")).setup().get();
        assertEquals("发票抬头管理", text(list, R.id.tv_title));
        ListView heads = list.findViewById(R.id.lv);
        waitFor(() -> heads.getAdapter().getCount() == 3);
        View row = heads.getAdapter().getView(1, null, heads);
        assertEquals("张三", text(row, R.id.nameFP));
        assertEquals("甲公司", text(row, R.id.tx_taiTou));
        assertEquals("北京海淀", text(row, R.id.tx_addre));
        assertEquals("13900001304", text(row, R.id.tx_phone));
        clickRow(heads, 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("1", edit.getStringExtra("type"));
        assertEquals("甲公司", ((FaPiaoObject) edit.getSerializableExtra("faPiaoObject")).getTaiTou());
        list.findViewById(R.id.addBtn).performClick();
        assertEquals("0", shadowOf(list).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void addAnInvoiceTitle() {
        Rec user = signIn("13900001305");
        // FaPiaoListActivity's addBtn starts this screen with type "0"
        AddFaPiaoActivity add = Robolectric.buildActivity(AddFaPiaoActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        assertEquals("发票添加", text(add, R.id.tv_title));
        fill(add, "乙公司", "李四", "13900001305", "上海浦东");
        add.findViewById(R.id.btn_que).performClick();
        waitFor(add::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        FaPiaoListActivity list = Robolectric.buildActivity(FaPiaoListActivity.class,
                new Intent().putExtra("fromType", "0")).setup().get();
        ListView heads = list.findViewById(R.id.lv);
        waitFor(() -> heads.getAdapter().getCount() == 3);
        assertEquals("乙公司", text(heads.getAdapter().getView(1, null, heads), R.id.tx_taiTou));
        synchronized (backend.api) {
            assertEquals("上海浦东", headsOf(user).get(0).s("address"));
        }
    }

    @Test
    public void editAndDeleteAnInvoiceTitle() throws Exception {
        Rec user = signIn("13900001306");
        addHead(user, "丙公司");
        ActivityController<FaPiaoListActivity> back = Robolectric.buildActivity(FaPiaoListActivity.class,
                new Intent().putExtra("fromType", "0")).setup();
        FaPiaoListActivity list = back.get();
        ListView heads = list.findViewById(R.id.lv);
        waitFor(() -> heads.getAdapter().getCount() == 3);
        clickRow(heads, 1);
        Intent edit = shadowOf(list).getNextStartedActivity();

        AddFaPiaoActivity form = Robolectric.buildActivity(AddFaPiaoActivity.class, edit).setup().get();
        assertEquals("发票修改", text(form, R.id.tv_title));
        assertEquals("丙公司", text(form, R.id.et_taitou));
        ((TextView) form.findViewById(R.id.et_addre)).setText("天津河西");
        form.findViewById(R.id.btn_que).performClick();
        waitFor(form::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        back.pause().resume(); // back on the list: it reloads
        waitFor(() -> text(heads.getAdapter().getView(1, null, heads), R.id.tx_addre).equals("天津河西"));

        AddFaPiaoActivity again = Robolectric.buildActivity(AddFaPiaoActivity.class, edit).setup().get();
        again.findViewById(R.id.deleteBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除么？", text(confirm.findViewById(R.id.tvTitle)));
        confirm.findViewById(R.id.bt_ok).performClick();
        waitFor(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        synchronized (backend.api) {
            assertTrue(headsOf(user).isEmpty());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the channel filter of MyBoughtActivity and picks one channel (the list arrives by HTTP). */
    static void pickChannel(Activity bought, String name) {
        waitFor(() -> {
            bought.findViewById(R.id.tvChoice).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView channels = popup.getContentView().findViewById(R.id.popwindow);
            for (int i = 0; i < channels.getAdapter().getCount(); i++) {
                View item = channels.getAdapter().getView(i, null, channels);
                if (((TextView) item.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                    channels.performItemClick(item, i, i);
                    return true;
                }
            }
            popup.dismiss();
            return false;
        });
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
        ((TextView) form.findViewById(R.id.et_taitou)).setText(title);
        ((TextView) form.findViewById(R.id.et_name)).setText(name);
        ((TextView) form.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) form.findViewById(R.id.et_addre)).setText(address);
    }

    static void clickRow(ListView list, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A cash order placed through the backend's order endpoint, marked paid (billing stand-ins never pay). */
    static String paidCashOrder(Rec user, String productId) throws Exception {
        String tradeNo = call("getOutTradeNo", "mid", user.s("id"), "pid", productId, "paystyle", "1").getString("out_trade_no");
        synchronized (backend.api) { // the stand-in's state is read by its server threads
            for (Rec o : backend.api.orders) {
                if (o.s("orderId").equals(tradeNo)) {
                    o.put("status", 1);
                    return o.s("oid");
                }
            }
        }
        throw new AssertionError("no order " + tradeNo);
    }

    static Rec order(String oid) {
        for (Rec o : backend.api.orders) {
            if (o.s("oid").equals(oid)) {
                return o;
            }
        }
        return null;
    }

    static List<Rec> headsOf(Rec user) {
        List<Rec> l = new ArrayList<>();
        for (Rec h : backend.api.heads) {
            if (h.i("uid") == user.i("id")) {
                l.add(h);
            }
        }
        return l;
    }

    /** An invoice title stored through the backend's add endpoint; returns its id. */
    static String addHead(Rec user, String title) throws Exception {
        call("getUserFptj", "mid", user.s("id"), "title", title, "contact", "张三", "way", user.s("phone"), "address", "北京海淀");
        synchronized (backend.api) {
            List<Rec> heads = headsOf(user);
            return heads.get(heads.size() - 1).s("id");
        }
    }

    /** An invoice issued through the backend for one paid cash order of the product; returns its id. */
    static String issuedInvoice(Rec user, String productId) throws Exception {
        String oid = paidCashOrder(user, productId);
        String head = addHead(user, "甲公司");
        assertEquals(1, call("getUserFpkj", "mid", user.s("id"), "iid", head, "oids", oid).getInt("code"));
        synchronized (backend.api) {
            return order(oid).s("invoiced");
        }
    }

    /** Posts a form to one backend endpoint, as the app does. */
    static JSONObject call(String endpoint, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(CommenUrl.server + "/api/" + endpoint + ".do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
