/*
 * Drives the subscription screens against the in-process backend. Each test signs a user in, opens
 * an activity with the extras the app's own lists pass, and waits for the asynchronous reply to be
 * bound. It then clicks and checks two things: the labels and toasts on screen, and what
 * backend.api.subs actually stores. The static helpers wrap the open-and-wait step so that tests
 * can reopen a screen and see state that came back from the backend. The subType numbers 2
 * (channel) and 3 (expert) in the asserts are the ones Api.getSub stores; 1 is a lecture.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.PagerChannel;
import com.zenvoria.bjdkj.ui.SubscribeActivity;
import com.zenvoria.bjdkj.ui.SubscribeChannelActivity;
import com.zenvoria.bjdkj.ui.SubscribeMyActivity;
import com.zenvoria.bjdkj.ui.SubscribePersonActivity;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Rec;

/** Jobs G1–G6: subscriptions. */
public class SubscribeJobsTest extends ChannelTestBase {

    /**
     * Reads the backend's stored records directly rather than going through the app, so a test can
     * tell a changed label from a changed record. The id is the numeric record id, not the cid or
     * tid. For example, channel C1002 is checked as subscribed(fan, 2, 2).
     */
    static boolean subscribed(Rec user, int type, int id) {
        return backend.api.subs.stream().anyMatch(s -> s.i("uid") == user.i("id") && s.i("subType") == type && s.i("subId") == id);
    }

    /** A channel's page (ChannelActivity, as the channel lists start it: "mid" = cid) once loaded. */
    static ChannelActivity channel(String cid) {
        ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("mid", cid)).setup().get();
        // The cid only appears in tv_daka_id once the detail reply has been bound. Returning
        // before that would let callers read the layout's placeholder label.
        waitFor(() -> text(ch, R.id.tv_daka_id).equals(cid));
        return ch;
    }

    /** An expert's page (DakaDetilActivity, "mid" = the expert's user id) once loaded. */
    static DakaDetilActivity expert(String userId) {
        DakaDetilActivity d = Robolectric.buildActivity(DakaDetilActivity.class, new Intent().putExtra("mid", userId)).setup().get();
        // The expert's shown id is the user's tid (for example T10002), so a leading "T" means the
        // detail reply has arrived.
        waitFor(() -> text(d, R.id.tv_daka_id).startsWith("T"));
        return d;
    }

    /** The lecture page's tab (text2 the expert, text3 the channel) once the lecture has loaded. */
    static View lectureTab(String lid, int titleId) {
        LectureActivity l = Robolectric.buildActivity(LectureActivity.class, new Intent().putExtra("lid", lid)).setup().get();
        ViewGroup content = l.findViewById(R.id.content);
        // The tab click sits inside the wait and is repeated on each poll, because it only adds
        // the tab's view once the lecture detail has loaded. The wait ends when content holds a
        // second child, and that child is returned.
        waitFor(() -> {
            l.findViewById(titleId).performClick();
            return content.getChildCount() == 2;
        });
        return content.getChildAt(1);
    }

    /** Clicks the subscribe button until the reply has changed its label to want. */
    static void toggle(View button, String want) {
        // Clicks once, then waits for the label, since the label only changes when the backend's
        // reply comes back.
        button.performClick();
        waitFor(() -> ((android.widget.TextView) button).getText().toString().equals(want));
    }

    @Test
    public void g1SubscriptionHubOpensTheThreeLists() {
        signIn("13912000001");
        // The Me tab's rl_2 row is the entry to the subscription hub. follow then builds whichever
        // activity the last click started.
        MainActivity main = meTab();
        main.findViewById(R.id.rl_2).performClick();
        SubscribeActivity hub = follow(main, SubscribeActivity.class);
        assertEquals("我的订阅", text(hub, R.id.tv_title));
        hub.findViewById(R.id.rl_1).performClick();
        assertEquals("我订阅的频道", text(follow(hub, SubscribeChannelActivity.class), R.id.tv_title));
        hub.findViewById(R.id.rl_2).performClick();
        assertEquals("我订阅的大咖", text(follow(hub, SubscribePersonActivity.class), R.id.tv_title));
        hub.findViewById(R.id.rl_3).performClick();
        assertEquals("订阅我的用户", text(follow(hub, SubscribeMyActivity.class), R.id.tv_title));
    }

    @Test
    public void g5SubscribeAChannelThenUnsubscribeOnTheLecturePage() {
        Rec fan = signIn("13912000005");
        ChannelActivity ch = channel("C1002");
        assertEquals("订阅", text(ch, R.id.tv_subscribe));
        // The label flips to "已订阅" only after getSub has stored the record, and the toast read
        // next comes from that same reply.
        toggle(ch.findViewById(R.id.tv_subscribe), "已订阅");
        assertEquals("订阅成功", toast());
        assertTrue(subscribed(fan, 2, 2));
        // A freshly built ChannelActivity shows "已订阅", so the state was reloaded from the backend
        // rather than kept by the first screen.
        assertEquals("已订阅", text(channel("C1002"), R.id.tv_subscribe)); // kept

        // L20003 belongs to channel C1002, so its text3 tab shows the same channel's header. That
        // lets the unsubscribe happen on a different screen from the subscribe.
        View head = lectureTab("L20003", R.id.text3); // a lecture of that channel, its channel tab
        assertEquals("明远投资学堂", text(head, R.id.tv_name));
        assertEquals("已订阅", text(head, R.id.tv_subscribe));
        // getSub first removes any matching record. Then, for the unsubscribe request, it replies
        // "取消订阅成功" without adding a new one, which is why subscribed turns false.
        toggle(head.findViewById(R.id.tv_subscribe), "订阅");
        assertEquals("取消订阅成功", toast());
        assertTrue(!subscribed(fan, 2, 2));
        assertEquals("订阅", text(channel("C1002"), R.id.tv_subscribe));
    }

    @Test
    public void g6SubscribeAnExpertThenUnsubscribeOnTheLecturePage() {
        Rec fan = signIn("13912000006");
        // "mid" here is the expert's user id, which getDakaDetil maps to the expert record through
        // its uid. In this seed both ids are 2, so the assert below uses subType 3 with id 2.
        DakaDetilActivity d = expert("2");
        assertEquals("李明华【大咖】", text(d, R.id.tv_name));
        toggle(d.findViewById(R.id.tv_subscribe), "已订阅");
        assertTrue(subscribed(fan, 3, 2));

        View head = lectureTab("L20003", R.id.text2); // the lecture's expert tab
        assertEquals("已订阅", text(head, R.id.tv_subscribe));
        toggle(head.findViewById(R.id.tv_subscribe), "订阅");
        assertEquals("取消订阅成功", toast());
        assertTrue(!subscribed(fan, 3, 2));
        assertEquals("订阅", text(expert("2"), R.id.tv_subscribe));
    }

    @Test
    public void g2MySubscribedChannelsAndUnsubscribing() {
        Rec fan = signIn("13912000002");
        // Subscribing first through the lecture page leaves exactly one row in the list opened
        // next.
        toggle(lectureTab("L20003", R.id.text3).findViewById(R.id.tv_subscribe), "已订阅");
        // Built without an intent, as the hub's rl_1 row starts it.
        SubscribeChannelActivity s = Robolectric.buildActivity(SubscribeChannelActivity.class).setup().get(); // hub rl_1
        ListView list = s.findViewById(R.id.listView);
        waitFor(() -> rows(list, R.id.tv_channelId).size() == 1);
        assertEquals("ID:C1002", rows(list, R.id.tv_channelId).get(0));
        assertEquals("明远投资学堂【机构】", rows(list, R.id.tv_channel_title).get(0));
        clickRow(list, 0);
        // The row passes the channel's cid as "mid", the same extra that the channel() helper
        // uses.
        assertEquals("C1002", shadowOf(s).getNextStartedActivity().getStringExtra("mid"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_sub).performClick();
        // The row only disappears after the unsubscribe reply and the list's reload, so this waits
        // instead of asserting at once.
        waitFor(() -> rows(list, R.id.tv_channelId).isEmpty());
        assertEquals("取消订阅成功", toast());
        assertTrue(!subscribed(fan, 2, 2));
    }

    @Test
    public void g3MySubscribedExpertsAndUnsubscribing() {
        Rec fan = signIn("13912000003");
        toggle(lectureTab("L20003", R.id.text2).findViewById(R.id.tv_subscribe), "已订阅");
        SubscribePersonActivity s = Robolectric.buildActivity(SubscribePersonActivity.class).setup().get(); // hub rl_2
        ListView list = s.findViewById(R.id.listView);
        waitFor(() -> rows(list, R.id.tv_name).size() == 1);
        assertEquals("李明华", rows(list, R.id.tv_name).get(0));
        assertEquals("T10002", rows(list, R.id.tv_id).get(0));
        clickRow(list, 0);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(DakaDetilActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("mid"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_sub).performClick();
        waitFor(() -> rows(list, R.id.tv_name).isEmpty());
        assertTrue(!subscribed(fan, 3, 2));
        s.findViewById(R.id.iv_back).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void g4UsersWhoSubscribeToMe() {
        Rec channelFan = signIn("13912000041");
        toggle(channel("C1002").findViewById(R.id.tv_subscribe), "已订阅");
        Rec expertFan = signIn("13912000042");
        toggle(expert("2").findViewById(R.id.tv_subscribe), "已订阅");
        // Writes user 2 as the signed-in user. User 2 owns channel C1002 and is expert 2, so
        // getSubMe, which matches each record's owner, finds both fans.
        new DataUtil(RuntimeEnvironment.getApplication()).writeUser("2", "M10002"); // their owner signs in
        SubscribeMyActivity s = Robolectric.buildActivity(SubscribeMyActivity.class).setup().get(); // hub rl_3
        ListView list = s.findViewById(R.id.alv);
        waitFor(() -> !rows(list, R.id.tv_id).isEmpty());
        // getSubMe walks the subscriptions newest first and keeps one row per subscriber. So
        // expertFan, who subscribed last, comes before channelFan. Only the first two rows are
        // compared.
        assertEquals(Arrays.asList("ID:" + expertFan.s("mid"), "ID:" + channelFan.s("mid")), rows(list, R.id.tv_id).subList(0, 2));
    }

    @Test
    public void aFailedRefreshEndsItsIndicator() {
        signIn("13912000007");
        SubscribeChannelActivity channels = Robolectric.buildActivity(SubscribeChannelActivity.class).setup().get();
        // Each screen shows a loading dialog, and the wait ends once the latest one is no longer
        // showing. That way the pull test below starts from a finished load.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SubscribeMyActivity fans = Robolectric.buildActivity(SubscribeMyActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // "id" is a label's dictionary id; the wait ends when its list shows exactly one channel.
        PagerChannel label = Robolectric.buildActivity(PagerChannel.class, new Intent().putExtra("id", "402")).setup().get();
        waitFor(() -> rows(label.findViewById(R.id.lstv), R.id.tv_channelId).size() == 1);
        Activity[] screens = {channels, fans, label};
        int[] lists = {R.id.listView, R.id.alv, R.id.lstv};
        // The same failed-pull check runs on each of the three screens' lists, paired by index
        // with the ids in lists.
        for (int i = 0; i < screens.length; i++) failedPullEnds(screens[i].findViewById(lists[i]));
    }

    @Test
    public void anExpertsFieldsShowOnceAfterARefresh() {
        DakaDetilActivity d = expert("2");
        ViewGroup fields = d.findViewById(R.id.tv_field);
        // Expert 2 has two fields in the seed, and each field is one child view of tv_field.
        assertEquals(2, fields.getChildCount());
        Rec e = backend.api.experts.stream().filter(x -> x.i("id") == 2).findFirst().get();
        String brief = e.s("brief");
        // Api.call is synchronized on the Api instance, so holding that lock keeps this edit from
        // interleaving with a request being served.
        synchronized (backend.api) {
            e.put("brief", "新的简介");
        }
        try {
            // Calls the refresh handler directly, just as a pull would, so no gesture has to be
            // simulated.
            d.onRefresh(); // what a pull of the list starts
            waitFor(() -> text(d, R.id.tv_daka_detail).equals("新的简介"));
            // Still two children after the new brief shows proves that the refresh replaced the
            // field views instead of appending a second set.
            assertEquals(2, fields.getChildCount());
        } finally {
            // Puts the seed brief back even when an assert fails, so later reads of expert 2 see
            // the original text.
            synchronized (backend.api) {
                e.put("brief", brief);
            }
        }
    }
}
