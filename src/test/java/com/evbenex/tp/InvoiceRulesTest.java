package com.evbenex.tp;

import static com.evbenex.tp.InvoiceJobsTest.addHead;
import static com.evbenex.tp.InvoiceJobsTest.call;
import static com.evbenex.tp.InvoiceJobsTest.clickRow;
import static com.evbenex.tp.InvoiceJobsTest.fill;
import static com.evbenex.tp.InvoiceJobsTest.headsOf;
import static com.evbenex.tp.InvoiceJobsTest.order;
import static com.evbenex.tp.InvoiceJobsTest.paidCashOrder;
import static com.evbenex.tp.InvoiceJobsTest.pickChannel;
import static com.evbenex.tp.InvoiceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.entity.MyBoughtInfo;
import com.priralix.wt.ui.AddFaPiaoActivity;
import com.priralix.wt.ui.FaPiaoListActivity;
import com.priralix.wt.ui.GetFaPiaoActivity;
import com.priralix.wt.ui.MyBoughtActivity;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** The checks the invoice jobs rest on: form input, picks, which orders may be invoiced, server refusals. */
@Config(qualifiers = "h1000dp")
public class InvoiceRulesTest extends AppTest {

    @Test
    public void titleFormChecksEachFieldInTurnAndSendsNothing() {
        Rec user = signIn("13900001311");
        AddFaPiaoActivity add = Robolectric.buildActivity(AddFaPiaoActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        View ok = add.findViewById(R.id.btn_que);
        String[] messages = {"发票抬头不能为空!", "收件人姓名不能为空!", "联系电话不能为空!", "地址不能为空!"};
        String[] values = {"丁公司", "赵六", "13900001311", "  "};
        String[] typed = {"", "", "", ""};
        for (int i = 0; i < messages.length; i++) {
            fill(add, typed[0], typed[1], typed[2], typed[3]);
            ok.performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            typed[i] = values[i];
        }
        fill(add, typed[0], typed[1], typed[2], typed[3]); // the address is blank once trimmed
        ok.performClick();
        assertEquals("地址不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        synchronized (backend.api) {
            assertTrue(headsOf(user).isEmpty());
        }
    }

    @Test
    public void aTitleDeletedMeanwhileCanNeitherBeEditedNorDeleted() throws Exception {
        Rec user = signIn("13900001312");
        String id = addHead(user, "戊公司");
        FaPiaoObject head = new FaPiaoObject();
        head.setFpId(id);
        head.setTaiTou("戊公司");
        head.setName("张三");
        head.setPhone("13900001312");
        head.setAddress("北京海淀");
        Intent edit = new Intent().putExtra("type", "1").putExtra("faPiaoObject", head); // as FaPiaoListActivity's row
        AddFaPiaoActivity form = Robolectric.buildActivity(AddFaPiaoActivity.class, edit).setup().get();
        call("getUserFpsc", "id", id); // deleted on another device

        form.findViewById(R.id.btn_que).performClick();
        waitFor(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitFor(() -> "发票信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void anInvoiceRequestNeedsOneChannelAndAPickedOrder() throws Exception {
        Rec user = signIn("13900001313");
        paidCashOrder(user, "2");
        ActivityController<MyBoughtActivity> controller = Robolectric.buildActivity(MyBoughtActivity.class).create();
        MyBoughtActivity bought = controller.get();
        TextView button = bought.findViewById(R.id.tv_button);
        controller.start().resume().visible();
        AutoListView orders = bought.findViewById(R.id.lstv);
        waitFor(() -> orders.getAdapter().getCount() == 3);

        button.performClick(); // all channels
        assertEquals("请按频道筛选并选择要开具发票的订单！", ShadowToast.getTextOfLatestToast());
        assertEquals("索要发票", button.getText().toString());
        pickChannel(bought, "明远投资学堂");
        button.performClick();
        waitFor(() -> orders.getAdapter().getCount() == 3);
        button.performClick(); // nothing ticked
        assertEquals("请您至少选择一个产品！", ShadowToast.getTextOfLatestToast());
        clickRow(orders, 1);
        clickRow(orders, 1); // ticked, then unticked again
        button.performClick();
        assertEquals("请您至少选择一个产品！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bought).getNextStartedActivity());
    }

    @Test
    public void onlyPaidCashOrdersNotYetInvoicedCanBeTicked() throws Exception {
        Rec user = signIn("13900001314");
        String invoiced = paidCashOrder(user, "1");
        call("getUserFpkj", "mid", user.s("id"), "iid", addHead(user, "己公司"), "oids", invoiced);
        String open = paidCashOrder(user, "2");
        String tradeNo = call("getOutTradeNo", "mid", user.s("id"), "pid", "1", "paystyle", "2").getString("out_trade_no");
        synchronized (backend.api) { // a points order, paid
            for (Rec o : backend.api.orders) {
                if (o.s("orderId").equals(tradeNo)) {
                    o.put("status", 1);
                }
            }
        }
        call("getOutTradeNo", "mid", user.s("id"), "pid", "2", "paystyle", "1"); // a cash order never paid

        ActivityController<MyBoughtActivity> controller = Robolectric.buildActivity(MyBoughtActivity.class).create();
        MyBoughtActivity bought = controller.get();
        TextView button = bought.findViewById(R.id.tv_button);
        controller.start().resume().visible();
        AutoListView orders = bought.findViewById(R.id.lstv);
        waitFor(() -> orders.getAdapter().getCount() == 5); // the three paid ones
        pickChannel(bought, "明远投资学堂");
        button.performClick();
        waitFor(() -> orders.getAdapter().getCount() == 3);
        assertEquals(open, ((MyBoughtInfo) orders.getAdapter().getItem(1)).getOid());
    }

    @Test
    public void anInvoiceNeedsATitleAndOrdersNotInvoicedBefore() throws Exception {
        Rec user = signIn("13900001315");
        String oid = paidCashOrder(user, "2");
        String first = addHead(user, "庚公司");
        addHead(user, "辛公司");
        call("getUserFpkj", "mid", user.s("id"), "iid", first, "oids", oid); // already invoiced elsewhere
        String invoice;
        synchronized (backend.api) {
            invoice = order(oid).s("invoiced");
        }

        // MyBoughtActivity starts this screen with the ticked orders
        GetFaPiaoActivity get = Robolectric.buildActivity(GetFaPiaoActivity.class,
                new Intent().putExtra("handPid", oid).putExtra("handPrice", "9.9")).setup().get();
        get.findViewById(R.id.btn_que).performClick();
        assertEquals("请选择发票!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The picker keeps one pick: the first title comes picked, a tap moves the pick, back returns it.
        get.findViewById(R.id.choiceBtn).performClick();
        Intent pick = shadowOf(get).getNextStartedActivityForResult().intent;
        FaPiaoListActivity list = Robolectric.buildActivity(FaPiaoListActivity.class, pick).setup().get();
        ListView heads = list.findViewById(R.id.lv);
        waitFor(() -> heads.getAdapter().getCount() == 4);
        assertTrue(((FaPiaoObject) heads.getAdapter().getItem(1)).getIsPick());
        clickRow(heads, 2);
        assertFalse(((FaPiaoObject) heads.getAdapter().getItem(1)).getIsPick());
        list.findViewById(R.id.iv_back).performClick();
        shadowOf(get).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("辛公司", text(get, R.id.et_taitou));

        get.findViewById(R.id.btn_que).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitFor(() -> "订单不可开具发票".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(get.isFinishing());
        synchronized (backend.api) {
            assertEquals(invoice, order(oid).s("invoiced"));
        }
    }
}
