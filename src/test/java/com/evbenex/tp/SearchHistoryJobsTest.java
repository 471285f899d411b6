/*
 * Robolectric tests that drive the listening history, the search screen's three tabs (lectures,
 * channels, experts) and a label's lecture list against a backend whose seeded rows they name by
 * title and id. `search()` opens `MainActivity` and taps its search bar to reach
 * `MySearchActivity`. `tabList()` finds the list of the tab now shown, and `find()` types a
 * keyword and taps the search icon. Each test then waits for a row count, checks the titles and
 * checks the id extra of the screen a tap starts. Two tests change `CommenUrl.server`: h2 points
 * it at a counting HttpServer, and h7 at an unreachable port.
 */
package com.evbenex.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.priralix.wt.ui.MySearchActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.SearchFragment01;
import com.zenvoria.bjdkj.fragment.SearchFragment02;
import com.zenvoria.bjdkj.fragment.SearchFragment03;
import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.ui.HistoryActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.PagerLecture;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Rec;

/** Jobs H1–H6: listening history, the search screen and its three tabs, lectures by label. */
public class SearchHistoryJobsTest extends HomeSearchTestBase {

    /**
     * The `MainActivity` built by `search()` or by h1. Each test builds its own.
     */
    private MainActivity main;

    /**
     * Builds `MainActivity`, taps the search bar and returns the `MySearchActivity` that the tap
     * started, found through `follow`.
     */
    private MySearchActivity search() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_searcontent).performClick();
        return follow(main, MySearchActivity.class);
    }

    /** The list of the search tab on screen (each tab's fragment has its own). */
    private static AutoListView tabList(MySearchActivity s, Class<?> tab) {
        shadowOf(Looper.getMainLooper()).idle(); // the tab's fragment is added on the next loop
        // Returns the list of the first fragment of the given tab class. If that tab's fragment
        // has not been added (its tab was not tapped), the AssertionError names the class.
        for (android.app.Fragment f : s.getFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (AutoListView) f.getView().findViewById(R.id.lstv);
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /**
     * The keyword is set before the click, so the search reads the new text.
     */
    private static void find(MySearchActivity s, String word) {
        ((EditText) s.findViewById(R.id.et_sear)).setText(word);
        s.findViewById(R.id.iv_sear).performClick();
    }

    /**
     * Playing a lecture must add a history record for this user. The me tab's `rl_7` row must then
     * open the history list with that one title, and a tap on it must open lecture `L20002`.
     */
    @Test
    public void h1_aPlayedLectureIsInTheHistory() {
        Rec user = signIn("13900000801");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.lv_index);
        waitFor(() -> rows(home) > 0);
        tapRow(home, R.id.tv_lecture_title, "本周A股市场直播点评");
        LectureActivity lecture = follow(main, LectureActivity.class);
        waitFor(() -> lecture.findViewById(R.id.tv_collect) != null); // the intro tab is added once the detail is in
        lecture.findViewById(R.id.iv_play).performClick();
        // The record is written on the server side by the app's request, so the backend's history
        // list is polled rather than checked once.
        waitFor(() -> backend.api.history.stream().anyMatch(h -> h.i("uid") == user.i("id")));

        main.findViewById(R.id.rlUser).performClick();
        // Runs the tab switch so that the user fragment, and with it row `rl_7`, is on screen
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_7).performClick();
        HistoryActivity history = follow(main, HistoryActivity.class);
        assertEquals("收听历史", text(history, R.id.tv_title));
        AutoListView lv = (AutoListView) history.findViewById(R.id.alv);
        waitFor(() -> rows(lv) > 0);
        assertEquals(Arrays.asList("本周A股市场直播点评"), texts(lv, R.id.tv_lecture_title));
        tapRow(lv, R.id.tv_lecture_title, "本周A股市场直播点评");
        assertEquals("L20002", follow(history, LectureActivity.class).getIntent().getStringExtra("lid"));
    }

    /**
     * Each tab first loads its seeded rows (some, 2 and 3). A keyword of only spaces must then
     * show the toast on every tab without any request leaving the app.
     */
    @Test
    public void h2_threeTabsAndAnEmptyKeywordSendsNothing() throws Exception {
        MySearchActivity s = search();
        waitFor(() -> rows(tabList(s, SearchFragment01.class)) > 0);
        s.findViewById(R.id.text2).performClick();
        waitFor(() -> rows(tabList(s, SearchFragment02.class)) == 2);
        s.findViewById(R.id.text3).performClick();
        waitFor(() -> rows(tabList(s, SearchFragment03.class)) == 3);

        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler only counts each request and closes
        // the exchange.
        HttpServer counter = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        counter.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.close();
        });
        counter.start();
        try {
            CommenUrl.server = "http://localhost:" + counter.getAddress().getPort();
            for (int tab : new int[] {R.id.text3, R.id.text2, R.id.text1}) {
                s.findViewById(tab).performClick();
                ShadowToast.reset();
                // Two spaces, so the keyword is blank once trimmed.
                find(s, "  ");
                assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
            }
            // Gives any request that did go out 300 ms to arrive before the count is checked.
            Thread.sleep(300);
            assertEquals(0, requests.get());
        } finally {
            // Runs on both paths, so the port is freed even when an assertion fails.
            counter.stop(0);
        }
    }

    /**
     * The keyword narrows the lecture tab from more than two rows to exactly the two matching
     * titles. They are compared as sets because their order is not checked.
     */
    @Test
    public void h3_searchLectures() {
        MySearchActivity s = search();
        AutoListView lv = tabList(s, SearchFragment01.class);
        waitFor(() -> rows(lv) > 2);
        find(s, "价值投资");
        waitFor(() -> rows(lv) == 2);
        assertEquals(new HashSet<>(Arrays.asList("价值投资实战（一）：选股", "价值投资实战（二）：估值")),
                new HashSet<>(texts(lv, R.id.tv_lecture_title)));
        tapRow(lv, R.id.tv_lecture_title, "价值投资实战（一）：选股");
        assertEquals("L20003", follow(s, LectureActivity.class).getIntent().getStringExtra("lid"));
    }

    /**
     * The keyword narrows the channel tab from two rows to one. Its tap opens `ChannelActivity`
     * with `mid` `C1002`.
     */
    @Test
    public void h4_searchChannels() {
        MySearchActivity s = search();
        s.findViewById(R.id.text2).performClick();
        AutoListView lv = tabList(s, SearchFragment02.class);
        waitFor(() -> rows(lv) == 2);
        find(s, "学堂");
        waitFor(() -> rows(lv) == 1);
        tapRow(lv, R.id.tv_channel_title, "明远投资学堂");
        ChannelActivity channel = follow(s, ChannelActivity.class);
        assertEquals("C1002", channel.getIntent().getStringExtra("mid"));
    }

    /**
     * The keyword narrows the expert tab from three rows to one. Its tap opens the expert detail,
     * whose name text carries a suffix in brackets.
     */
    @Test
    public void h5_searchExperts() {
        MySearchActivity s = search();
        s.findViewById(R.id.text3).performClick();
        AutoListView lv = tabList(s, SearchFragment03.class);
        waitFor(() -> rows(lv) == 3);
        find(s, "量化");
        waitFor(() -> rows(lv) == 1);
        tapRow(lv, R.id.tv_name, "张海涛");
        DakaDetilActivity daka = follow(s, DakaDetilActivity.class);
        waitFor(() -> text(daka, R.id.tv_name).equals("张海涛【大咖】"));
    }

    @Test
    public void h6_lecturesByLabel() {
        // No screen starts PagerLecture; its "id" extra is a lecture label (dicid), as PagerChannel's is.
        PagerLecture pager = Robolectric.buildActivity(PagerLecture.class,
                new Intent().putExtra("id", "202")).setup().get();
        // Label `202` yields exactly these four seeded lectures, and the last one opens as
        // `L20006`.
        AutoListView lv = (AutoListView) pager.findViewById(R.id.lstv);
        waitFor(() -> rows(lv) > 0);
        assertEquals(new HashSet<>(Arrays.asList("本周A股市场直播点评", "价值投资实战（一）：选股", "价值投资实战（二）：估值",
                "期货套利策略精讲")), new HashSet<>(texts(lv, R.id.tv_lecture_title)));
        tapRow(lv, R.id.tv_lecture_title, "期货套利策略精讲");
        assertEquals("L20006", follow(pager, LectureActivity.class).getIntent().getStringExtra("lid"));
    }

    /**
     * Fills the lecture tab to ten rows so that its footer sits below the screen, then checks that
     * the last visible lecture row opens. A load-more against an unreachable server must end, and
     * the channel and expert tabs then get the same failed-pull check through `failedPullEnds`.
     */
    @Test
    public void h7_aFailedRefreshOrLoadMoreEndsOnEachTabAndTheRowAtTheScreensFootOpens() throws Exception {
        // Adds lectures from id 9701 upward until ten backend records have `ischeck` 19. If ten
        // already exist, nothing is added.
        for (int id = 9701; backend.api.lectures.stream().filter(l -> l.i("ischeck") == 19).count() < 10; id++) {
            addLecture(id, "补充讲座" + id); // a full first page, so the list loads more at its end
        }
        MySearchActivity s = search();
        AutoListView lectures = tabList(s, SearchFragment01.class);
        waitFor(() -> rows(lectures) == 10);
        int last = lectures.getLastVisiblePosition(); // a lecture row: the footer is below the screen
        // The adapter's last position is the footer, so the last visible position must come before
        // it.
        assertTrue(last < lectures.getCount() - 1);
        lectures.performItemClick(null, last, 0);
        Intent open = shadowOf(s).getNextStartedActivity();
        while (open != null && open.getComponent() == null) open = shadowOf(s).getNextStartedActivity(); // not a permission request
        assertEquals(LectureActivity.class.getName(), open.getComponent().getClassName());

        CommenUrl.server = "http://localhost:1";
        scrollToEnd(lectures);
        // The load-more starts at once and must later stop being busy even though its request
        // fails.
        assertTrue(busy(lectures));
        waitFor(() -> !busy(lectures));
        // Points back at the seeded backend so the other tabs can load their rows first.
        CommenUrl.server = "http://localhost:" + backend.port();
        s.findViewById(R.id.text2).performClick();
        AutoListView channels = tabList(s, SearchFragment02.class);
        waitFor(() -> rows(channels) == 2);
        failedPullEnds(channels);
        s.findViewById(R.id.text3).performClick();
        AutoListView experts = tabList(s, SearchFragment03.class);
        waitFor(() -> rows(experts) == 3);
        failedPullEnds(experts);
    }
}
