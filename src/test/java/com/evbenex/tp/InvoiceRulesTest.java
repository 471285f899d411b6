/*
 * Robolectric tests of the guards around invoice requests: the title form's field checks, stale
 * titles, which orders may be ticked, and server refusals. Each test signs in a fresh user by
 * phone number and drives one screen by clicks. It then checks the latest toast, which activity
 * was started, and the backend's records. Those records are read while holding the backend.api
 * monitor. Helpers come from AppTest and from InvoiceJobsTest's static members. The h1000dp
 * qualifier gives every screen a height of 1000dp.
 */
package com.evbenex.tp;

import static com.evbenex.tp.InvoiceJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priralix.wt.entity.FaPiaoObject;
import com.priralix.wt.entity.MyBoughtInfo;
import com.priralix.wt.ui.AddFaPiaoActivity;
import com.priralix.wt.ui.FaPiaoListActivity;
import com.priralix.wt.ui.GetFaPiaoActivity;
import com.priralix.wt.ui.MyBoughtActivity;

import org.junit.Test;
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
        AddFaPiaoActivity add = open(AddFaPiaoActivity.class, new Intent().putExtra("type", "0"));
        // There are five expected messages but only four values, and both address messages are
        // expected. Round 0 types nothing and gets the title message. After each round the i-th
        // value is stored, so the next round gets one field further. In round 3 the address is
        // still empty, and in round 4 it holds two spaces; both must give the address message.
        String[] messages = {"发票抬头不能为空!", "收件人姓名不能为空!", "联系电话不能为空!", "地址不能为空!", "地址不能为空!"};
        String[] typed = {"", "", "", ""};
        String[] values = {"丁公司", "赵六", "13900001311", "  "}; // the address is blank once trimmed
        for (int i = 0; i < messages.length; i++) {
            // All four fields are passed every round, so fields stored in earlier rounds stay
            // filled.
            fill(add, typed[0], typed[1], typed[2], typed[3]);
            add.findViewById(R.id.btn_que).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // Without this guard, round 4 would read values[4], past the end of the four values.
            if (i < values.length) {
                typed[i] = values[i];
            }
        }
        // The form must stay open, and no title may exist for the user after any of the five
        // refusals.
        assertFalse(add.isFinishing());
        synchronized (backend.api) {
            assertTrue(headsOf(user).isEmpty());
        }
    }

    @Test
    public void aTitleDeletedMeanwhileCanNeitherBeEditedNorDeleted() throws Exception {
        Rec user = signIn("13900001312");
        String id = addHead(user, "戊公司");
        // The JSON carries the id the backend returned, so the form edits and deletes exactly that
        // record.
        FaPiaoObject head = new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"戊公司\",\"contact\":\"张三\","
                + "\"way\":\"13900001312\",\"address\":\"北京海淀\"}", FaPiaoObject.class); // as FaPiaoListActivity reads it
        AddFaPiaoActivity form = open(AddFaPiaoActivity.class, new Intent().putExtra("type", "1").putExtra("faPiaoObject", head));
        call("getUserFpsc", "id", id); // deleted on another device

        // Saving a record that was deleted elsewhere gives the generic failure toast. waitFor
        // polls because the reply arrives asynchronously.
        form.findViewById(R.id.btn_que).performClick();
        waitFor(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.deleteBtn).performClick();
        // Delete first asks in a dialog; only its ok button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitFor(() -> "发票信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void anInvoiceRequestNeedsOneChannelAndAPickedOrder() throws Exception {
        Rec user = signIn("13900001313");
        paidOrder(user, "2", "1");
        TextView button = myBought();
        MyBoughtActivity bought = (MyBoughtActivity) button.getContext();
        ListView orders = bought.findViewById(R.id.lstv);
        waitRows(orders, 1);
        // With no channel filter the button only toasts and keeps its label.
        button.performClick(); // all channels
        assertEquals("请按频道筛选并选择要开具发票的订单！", ShadowToast.getTextOfLatestToast());
        assertEquals("索要发票", button.getText().toString());
        pickChannel(bought, "明远投资学堂");
        // The filtered list replaces the rows, so waitRows is called again before anything is
        // clicked.
        reload(orders, button::performClick);
        waitRows(orders, 1);
        button.performClick(); // nothing ticked
        assertEquals("请您至少选择一个产品！", ShadowToast.getTextOfLatestToast());
        clickRow(orders, 1);
        clickRow(orders, 1); // ticked, then unticked again
        // Ticking and unticking the same row leaves nothing picked. Resetting the toast makes the
        // next assertion see a newly shown toast rather than the earlier one.
        ShadowToast.reset();
        button.performClick();
        assertEquals("请您至少选择一个产品！", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the request screen never opened.
        assertNull(shadowOf(bought).getNextStartedActivity());
    }

    @Test
    public void onlyPaidCashOrdersNotYetInvoicedCanBeTicked() throws Exception {
        Rec user = signIn("13900001314");
        // The seed is four orders: one already invoiced through getUserFpkj, one open, one paid
        // with points, and one trade number that was never paid.
        String invoiced = paidOrder(user, "1", "1");
        call("getUserFpkj", "mid", user.s("id"), "iid", addHead(user, "己公司"), "oids", invoiced);
        String open = paidOrder(user, "2", "1");
        paidOrder(user, "1", "2"); // paid with points
        call("getOutTradeNo", "mid", user.s("id"), "pid", "2", "paystyle", "1"); // never paid

        TextView button = myBought();
        MyBoughtActivity bought = (MyBoughtActivity) button.getContext();
        ListView orders = bought.findViewById(R.id.lstv);
        waitRows(orders, 3); // the paid ones
        pickChannel(bought, "明远投资学堂");
        reload(orders, button::performClick);
        // After the channel filter one row remains. Its adapter position 1 must hold the open
        // order.
        waitRows(orders, 1);
        assertEquals(open, ((MyBoughtInfo) orders.getAdapter().getItem(1)).getOid());
    }

    @Test
    public void anInvoiceNeedsATitleAndOrdersNotInvoicedBefore() throws Exception {
        Rec user = signIn("13900001315");
        String oid = paidOrder(user, "2", "1");
        String first = addHead(user, "庚公司");
        addHead(user, "辛公司");
        call("getUserFpkj", "mid", user.s("id"), "iid", first, "oids", oid); // invoiced meanwhile
        String invoice;
        synchronized (backend.api) {
            // The invoiced value is kept so the refused request can be shown to leave it
            // unchanged.
            invoice = order(oid).s("invoiced");
        }
        // MyBoughtActivity starts this screen with the ticked orders
        GetFaPiaoActivity get = open(GetFaPiaoActivity.class, new Intent().putExtra("handPid", oid).putExtra("handPrice", "9.9"));
        // With no title chosen, confirm only toasts and no confirmation dialog appears.
        get.findViewById(R.id.btn_que).performClick();
        assertEquals("请选择发票!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The picker keeps one pick: the first title comes picked, a tap moves the pick, back returns it.
        get.findViewById(R.id.choiceBtn).performClick();
        // The picker is started for a result. The test opens it with that same intent and hands
        // its result back with receiveResult.
        Intent pick = shadowOf(get).getNextStartedActivityForResult().intent;
        FaPiaoListActivity list = open(FaPiaoListActivity.class, pick);
        ListView heads = list.findViewById(R.id.lv);
        waitRows(heads, 2);
        // Adapter position 1 is the first title, which comes picked.
        assertTrue(((FaPiaoObject) heads.getAdapter().getItem(1)).getIsPick());
        // Tapping the row of the second title moves the single pick to it.
        clickRow(heads, 2);
        assertFalse(((FaPiaoObject) heads.getAdapter().getItem(1)).getIsPick());
        list.findViewById(R.id.iv_back).performClick();
        shadowOf(get).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The form now shows the second title, the one picked last.
        assertEquals("辛公司", text(get, R.id.et_taitou));

        get.findViewById(R.id.btn_que).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // The order was invoiced meanwhile, so the backend refuses the request and the screen
        // stays open.
        waitFor(() -> "订单不可开具发票".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(get.isFinishing());
        synchronized (backend.api) {
            assertEquals(invoice, order(oid).s("invoiced"));
        }
    }
}
