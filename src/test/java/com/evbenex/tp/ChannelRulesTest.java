/*
 * Drives the channel screens under Robolectric against the in-process backend, whose records sit
 * in the lists of backend.api, and checks three kinds of rule. It covers the client-side input
 * checks of the create form, the ownership and login rules on editing and subscribing, and the
 * server's refusals or failures. The helpers type, submit and fill work the CreateChannelActivity
 * form. Every outcome is read from the latest toast, an activity's finishing flag or the records
 * themselves. Several tests point CommenUrl.server at port 1 or at a local HttpServer so that
 * requests fail or get an answer without a code.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.ui.ChannelStateActivity;
import com.zenvoria.bjdkj.ui.CreateChannelActivity;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.MyChannelDetailActivity;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;

import backend.Rec;

/** The checks that the channel and subscription jobs rest on: input checks, rights, server refusals. */
public class ChannelRulesTest extends ChannelTestBase {

    /**
     * The cast only succeeds for an EditText, so every field filled through this method, the tv_
     * ones included, must be an EditText in the layout.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Submits the form and returns the toast it shows. */
    static String submit(CreateChannelActivity create) {
        create.findViewById(R.id.bt_submit_channel).performClick();
        // The toast is read straight after the click, so this fits checks made before any request;
        // a server's answer arrives later and is awaited with waitFor, as in the second half of
        // the first test.
        return toast();
    }

    /** Fills every field of the form, the cover picture included. */
    static void fill(CreateChannelActivity create, String name, String phone) throws IOException {
        // The fields are filled in the order the form checks them.
        type(create, R.id.et_channel_name, name);
        // The label list is loaded from the server, so the drop-down is reopened until its three
        // items are there; the attribute list below is picked at once.
        openFilled(create.findViewById(R.id.tv_lab_spinner), 3);
        pick(0);
        create.findViewById(R.id.tv_attribute_spinner).performClick();
        pick(0);
        pickCity(create, R.id.tv_city, 0);
        type(create, R.id.tv_person, "王五");
        type(create, R.id.tv_phone, phone);
        type(create, R.id.et_channel_describe, "简介");
        type(create, R.id.tv_agency, "机构");
        // The cover button starts a picker activity; the line below hands that same intent back
        // with RESULT_OK and the gallery Uri, whose provider answers with the path of a temp PNG
        // file.
        create.findViewById(R.id.updata_photo).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(galleryImage()));
    }

    @Test
    public void createChannelChecksEachFieldInTurnAndTheServerRefusesASecondChannel() throws IOException {
        Rec me = signIn("13913000001");
        CreateChannelActivity create = Robolectric.buildActivity(CreateChannelActivity.class).setup().get(); // MyChannel's empty prompt
        assertEquals("请填写频道名称", submit(create));
        type(create, R.id.et_channel_name, "频道甲");
        assertEquals("请选择频道标签", submit(create));
        openFilled(create.findViewById(R.id.tv_lab_spinner), 3);
        pick(0);
        assertEquals("请选择频道属性", submit(create));
        create.findViewById(R.id.tv_attribute_spinner).performClick();
        pick(0);
        assertEquals("请填写所在城市", submit(create));
        pickCity(create, R.id.tv_city, 0);
        type(create, R.id.tv_person, "王五");
        type(create, R.id.tv_phone, "1391300000");
        assertEquals("电话号码格式错误，请检查", submit(create));
        type(create, R.id.tv_phone, "13913000001");
        type(create, R.id.et_channel_describe, "简介");
        type(create, R.id.tv_agency, "机构");
        assertEquals("请设置频道封面图", submit(create));
        // Every refusal above happens before a channel is sent: no channel record has this user as
        // its mid.
        assertFalse(backend.api.channels.stream().anyMatch(c -> c.i("mid") == me.i("id")));

        ownChannel("13913000002", 3); // this user has a channel already
        CreateChannelActivity again = Robolectric.buildActivity(CreateChannelActivity.class).setup().get();
        fill(again, "第二个频道", "13913000002");
        again.findViewById(R.id.bt_submit_channel).performClick();
        // This refusal comes from the server, so it is awaited rather than read at once; the form
        // stays open.
        waitFor(() -> "您已经创建过频道".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void myChannelIsEditableOnlyWhileClosedAndNeverWithEmptyFields() throws IOException {
        Rec open = ownChannel("13913000003", 3);
        MyChannelDetailActivity d = myChannelDetail();
        d.findViewById(R.id.tv_save).performClick();
        assertEquals("请先关闭频道在进行操作", toast());
        assertEquals("编辑", text(d, R.id.tv_save));
        assertFalse(d.findViewById(R.id.et_channel_name).isEnabled());

        // ownChannel signs in another user, so the detail screen opened next shows this second
        // user's channel.
        Rec closed = ownChannel("13913000004", 5);
        MyChannelDetailActivity e = myChannelDetail();
        e.findViewById(R.id.tv_save).performClick();
        // Clearing the description makes the save refuse.
        type(e, R.id.et_channel_describe, "");
        e.findViewById(R.id.save).performClick();
        assertEquals("数据不能为空", toast());
        type(e, R.id.et_channel_describe, "x");
        type(e, R.id.et_channel_name, "甲"); // a name needs two characters
        e.findViewById(R.id.save).performClick();
        assertEquals("数据不能为空", toast());
        // Both saves were refused, so neither channel's name record has changed.
        assertEquals("频道13913000004", closed.s("name"));
        assertEquals("频道13913000003", open.s("name"));
    }

    @Test
    public void subscribingNeedsALoginAndNeverTargetsOneself() {
        ChannelActivity guest = SubscribeJobsTest.channel("C1002");
        guest.findViewById(R.id.tv_subscribe).performClick();
        assertEquals("请先登陆", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        View guestTab = SubscribeJobsTest.lectureTab("L20003", R.id.text3);
        guestTab.findViewById(R.id.tv_subscribe).performClick();
        assertEquals("请先登陆", toast());

        new DataUtil(RuntimeEnvironment.getApplication()).writeUser("2", "M10002"); // owner of C1002, expert 2, speaker of L20003
        long before = backend.api.subs.stream().filter(s -> s.i("uid") == 2).count();
        SubscribeJobsTest.channel("C1002").findViewById(R.id.tv_subscribe).performClick();
        assertEquals("无法订阅自己的频道!", toast());
        DakaDetilActivity self = SubscribeJobsTest.expert("2");
        self.findViewById(R.id.tv_subscribe).performClick();
        assertEquals("自己不能订阅自己", toast());
        SubscribeJobsTest.lectureTab("L20003", R.id.text3).findViewById(R.id.tv_subscribe).performClick();
        assertEquals("无法订阅自己的频道!", toast());
        // The text2 tab gives the "cannot subscribe to yourself" message, while the text3 tab
        // gives the one about one's own channel.
        SubscribeJobsTest.lectureTab("L20003", R.id.text2).findViewById(R.id.tv_subscribe).performClick();
        assertEquals("无法订阅自己!", toast());
        assertEquals(before, backend.api.subs.stream().filter(s -> s.i("uid") == 2).count());
    }

    @Test
    public void channelStateRefusedWithoutAChannelKeepsTheScreen() {
        signIn("13913000005");
        ChannelStateActivity s = Robolectric.buildActivity(ChannelStateActivity.class, new Intent().putExtra("status", 5)).setup().get();
        assertEquals("关闭", text(s, R.id.tv_channel_state));
        s.findViewById(R.id.bt_save_channel_state).performClick();
        waitFor(() -> "您还没有创建频道".equals(toast()));
        assertFalse(s.isFinishing());
    }

    @Test
    public void channelStateSavedAsShownKeepsAClosedChannelClosed() {
        Rec c = ownChannel("13913000006", 5);
        ChannelStateActivity s = Robolectric.buildActivity(ChannelStateActivity.class, new Intent().putExtra("status", 5)).setup().get();
        assertEquals("关闭", text(s, R.id.tv_channel_state));
        // The activity finishing is the sign of a saved answer; the record keeps status 5.
        s.findViewById(R.id.bt_save_channel_state).performClick(); // no pick: saves what it shows
        waitFor(s::isFinishing);
        assertEquals(5, c.i("status"));
    }

    @Test
    public void subscribingBeforeAPageHasLoadedSendsNothing() {
        signIn("13913000007");
        // Nothing listens on port 1, so the detail request fails, and the click right after setup
        // happens with no detail loaded.
        CommenUrl.server = "http://localhost:1"; // the detail never comes
        ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("mid", "C1002")).setup().get();
        ch.findViewById(R.id.tv_subscribe).performClick();
        // With no detail the click only toasts a data-error message; no subscription is sent.
        assertEquals("数据异常，请稍后再试！", toast());
        DakaDetilActivity d = Robolectric.buildActivity(DakaDetilActivity.class, new Intent().putExtra("mid", "2")).setup().get();
        d.findViewById(R.id.tv_subscribe).performClick();
        assertEquals("数据异常，请稍后再试！", toast());
    }

    @Test
    public void createChannelAnsweredWithoutACodeClosesItsDialog() throws IOException {
        signIn("13913000008");
        CreateChannelActivity create = Robolectric.buildActivity(CreateChannelActivity.class).setup().get();
        fill(create, "频道乙", "13913000008");
        // Port 0 lets the system choose a free port, read back below from getAddress.
        HttpServer busy = HttpServer.create(new InetSocketAddress("localhost", 0), 0); // answers every request with a page
        busy.createContext("/", x -> {
            // The request body is read to its end before the reply, so the upload is fully taken
            // first.
            while (x.getRequestBody().read() != -1) {
            }
            byte[] page = "<html>稍后再试</html>".getBytes("UTF-8");
            // The length is counted in bytes: each Chinese character takes three bytes in UTF-8,
            // so the page is 25 bytes for 17 characters.
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        busy.start();
        try {
            CommenUrl.server = "http://localhost:" + busy.getAddress().getPort();
            create.findViewById(R.id.bt_submit_channel).performClick();
            // The progress dialog shows on the click and must close once the answer without a code
            // arrives, while the form stays open.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(create.isFinishing());
        } finally {
            // The server is stopped with no delay, whether or not the assertions passed.
            busy.stop(0);
        }
    }

    @Test
    public void aStatusChangeThatFailsShowsTheStatusKept() throws IOException {
        Rec c = ownChannel("13913000009", 3);
        MyChannelDetailActivity d = myChannelDetail();
        CommenUrl.server = "http://localhost:1";
        // Status 3 is shown as 开放 (open); choosing 关闭 sends a change that fails on port 1.
        d.findViewById(R.id.tv_channel_state).performClick();
        pick(0); // 关闭
        waitFor(() -> "服务器连接失败，请检查网络".equals(toast()));
        // After the failure the label and the record both keep the open status.
        assertEquals("开放", text(d, R.id.tv_channel_state));
        assertEquals(3, c.i("status"));
    }
}
