/*
 * Checks that lecture, channel and comment lists and the lecture screen's tabs end their loading,
 * stay quiet or stay responsive when the server fails or stalls or the message broker is slow.
 * Pages are hosted in bare activities, and `CommenUrl.server` is pointed at a dead port or at a
 * local socket that holds each request, then pointed back. The comment history is cut off by
 * stopping the backend, after which a new one is started in `backend`. Each test that opens a
 * lecture screen destroys its controller at the end, and the slow-broker test clears `dms.broker`
 * and closes its sockets in `finally`.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.priralix.wt.entity.LectureComment;
import com.priralix.wt.untils.JsonUtils;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.ChannelFragment02;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.fragment.LectureFragment03;
import com.zenvoria.bjdkj.fragment.PageChannelFragment;
import com.zenvoria.bjdkj.fragment.PageLectureFragment;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.Rec;

/** Lecture and channel lists and the lecture screen's tabs when the server or the broker fails or is slow. */
public class FragmentListsRulesTest extends LectureTestBase {

    @Test
    public void aFailedRefreshOrLoadMoreEndsTheList() throws Exception {
        // `phone()` gives each test a user of its own.
        signIn(phone());
        while (listed() < 10) lecture(); // a full first page, so the list loads more at its end
        AutoListView lectures = hosted(new PageLectureFragment()), channels = hosted(new PageChannelFragment());
        waitFor(() -> rows(lectures) > 0 && rows(channels) > 0);
        failedPullEnds(channels);
        // Scrolling to the end asks for more, and port 1 makes that load fail.
        CommenUrl.server = "http://localhost:1";
        scrollToEnd(lectures);
        // Busy right after the scroll and idle later shows that the load began and the failure
        // ended it.
        assertTrue(busy(lectures));
        waitFor(() -> !busy(lectures));

        // The channel's product list below needs the working backend for its first load.
        CommenUrl.server = "http://localhost:" + backend.port();
        // Gson fills a `LectureInfo` from just `cid` C1002, which has one hot product.
        ChannelFragment02 products = new ChannelFragment02().newInstance(new Gson().fromJson("{\"cid\":\"C1002\"}", LectureInfo.class));
        // `ChannelFragment02` is added through the framework fragment manager, so a plain
        // `Activity` hosts it.
        Activity host = Robolectric.setupActivity(Activity.class);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, products).commitNow();
        AutoListView hot = (AutoListView) products.getView().findViewById(R.id.lstv);
        waitFor(() -> rows(hot) == 1);
        failedPullEnds(hot);

        ActivityController<LectureActivity> c = lectureScreen(lecture().s("lid"));
        AutoListView history = (AutoListView) LectureJobsTest.comments(c.get()).findViewById(R.id.alv);
        // The empty-state footer marks the end of the history's first load.
        waitFor(() -> "暂无数据".equals(footer(history)));
        backend.stop(); // the comment history is not read from CommenUrl.server
        try {
            pull(history);
            assertTrue(busy(history));
            waitFor(() -> !busy(history));
        } finally {
            // Port 0 starts a fresh backend on any free port, and later `backend.port()` calls
            // read the new one.
            backend = Backend.start(0);
            c.pause().stop().destroy(); // its live comments disconnect
        }
    }

    @Test
    public void leavingBeforeAFailedCollectOrSubscribeReplyIsQuiet() throws Exception {
        signIn(phone());
        // Lecture L20003 is opened as it is, so the channel tab below has products.
        ActivityController<LectureActivity> c = Robolectric.buildActivity(LectureActivity.class, new Intent().putExtra("lid", "L20003")).setup();
        waitFor(() -> c.get().findViewById(R.id.tv_collect) != null);
        View intro = tab(c.get(), LectureFragment01.class);
        c.get().findViewById(R.id.text3).performClick();
        idle();
        View channel = tab(c.get(), LectureFragment03.class);
        waitFor(() -> !"加载更多".equals(footer((ListView) channel.findViewById(R.id.lv_daka_lecture)))); // its products are in
        // The socket takes each request and drops it after 0.5 s, so collect and subscribe both
        // fail after the screen has gone.
        ServerSocket server = new ServerSocket(0); // takes each request and drops it after 0.5 s
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (Socket held = s) {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            // closed
                        }
                    }).start();
                } catch (Exception e) {
                    // closed
                }
            }
        }).start();
        try {
            CommenUrl.server = "http://localhost:" + server.getLocalPort();
            intro.findViewById(R.id.tv_collect).performClick();
            channel.findViewById(R.id.tv_subscribe).performClick();
            // The screen is destroyed before either reply comes in.
            c.pause().stop().destroy();
            // 60 rounds of 50 ms give 3 s of idling, well past the 0.5 s drop.
            for (int i = 0; i < 60; i++) { // the failed replies come once the screen has gone; a toast then would throw
                Thread.sleep(50);
                idle();
            }
        } finally {
            // Closing the socket makes `accept` throw, which ends the accept loop.
            server.close();
        }
    }

    @Test
    public void theCommentsTabOpensWhileTheBrokerIsSlow() throws Exception {
        signIn(phone());
        ActivityController<LectureActivity> c = lectureScreen(lecture().s("lid"));
        ServerSocket broker = new ServerSocket(0); // the broker, reached only after 3 s
        // The proxy waits 3 s, then connects to the broker on port 1883 and copies bytes both ways
        // until either side closes.
        Thread slow = new Thread(() -> {
            try (Socket app = broker.accept()) {
                Thread.sleep(3000);
                try (Socket real = new Socket("localhost", 1883)) {
                    Thread up = new Thread(() -> pipe(app, real));
                    up.setDaemon(true);
                    up.start();
                    pipe(real, app);
                }
            } catch (Exception e) {
                // closed
            }
        });
        slow.setDaemon(true);
        slow.start();
        // `dms.broker` holds the proxy's address for the comments tab to connect through.
        System.setProperty("dms.broker", "tcp://localhost:" + broker.getLocalPort());
        try {
            long t = System.currentTimeMillis();
            c.get().findViewById(R.id.text4).performClick();
            idle();
            // The tab must open within 1500 ms, well under the proxy's 3 s delay.
            assertTrue(System.currentTimeMillis() - t < 1500);
            Thread.sleep(3500); // connected through the slow broker
        } finally {
            // Clears the property so later tests use the broker directly.
            System.clearProperty("dms.broker");
            broker.close();
            c.pause().stop().destroy();
        }
    }

    @Test
    public void anotherListenersCommentLeavesTheTypedText() throws Exception {
        signIn(phone());
        Rec l = lecture();
        ActivityController<LectureActivity> c = lectureScreen(l.s("lid"));
        View t = LectureJobsTest.comments(c.get());
        ListView lv = t.findViewById(R.id.alv);
        waitFor(() -> "暂无数据".equals(footer(lv)));
        ((EditText) t.findViewById(R.id.et_msg)).setText("我还没写完");
        LectureComment other = MyLectureJobsTest.lectureComment("1", "听众乙", "另一位听众的评论", l, true);
        // The client id gets `System.nanoTime()` so it does not collide with another client's id;
        // the comment goes to the topic named by the lecture's lid at QoS 1, not retained.
        MqttClient client = new MqttClient("tcp://localhost:1883", "other-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        client.publish(l.s("lid"), JsonUtils.creatCommentJson(other).getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
        // The draft is checked only once the pushed comment is in the list.
        waitFor(() -> texts(lv, R.id.tv_msg).contains("另一位听众的评论"));
        assertEquals("我还没写完", text(t, R.id.et_msg));
        c.pause().stop().destroy();
    }

    /** The lecture screen once its details are shown; a test that opens its comments tab ends with pausing it. */
    private static ActivityController<LectureActivity> lectureScreen(String lid) {
        ActivityController<LectureActivity> c = Robolectric.buildActivity(LectureActivity.class, new Intent().putExtra("lid", lid)).setup();
        // `tv_collect` appears only after the lecture's details have loaded.
        waitFor(() -> c.get().findViewById(R.id.tv_collect) != null);
        return c;
    }

    private static void pipe(Socket from, Socket to) {
        try {
            // Copies until end of stream; an `IOException` once either socket closes ends the copy
            // quietly.
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (java.io.IOException e) {
            // one side has gone
        }
    }

    /** Lectures that the lecture list shows. */
    private static int listed() {
        // Takes `backend.api`'s lock, so code holding the same lock cannot change the list while
        // it is counted.
        synchronized (backend.api) {
            // Counts only lectures with `ischeck` 19.
            return (int) backend.api.lectures.stream().filter(l -> l.i("ischeck") == 19).count();
        }
    }

    /** A lecture or channel page of every label on a screen of its own; its list. */
    private static AutoListView hosted(android.support.v4.app.Fragment page) {
        Bundle args = new Bundle();
        args.putString("handId", "");
        page.setArguments(args);
        // These pages are support fragments, so a `FragmentActivity` hosts them.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return (AutoListView) page.getView().findViewById(R.id.lstv);
    }

    /**
     * Unlike the base class's `rows`, this assumes the adapter is already set.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }
}
