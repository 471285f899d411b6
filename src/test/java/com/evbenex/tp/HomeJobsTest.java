/*
 * Drives the home tab through Robolectric against the shared backend data. home() builds
 * MainActivity, keeps it and its lv_index list in fields, and waits for the first rows; tab() and
 * channelShown() read those fields, so each test calls home() before them. Each test then clicks
 * views and checks what the started screens show or carry in their intents. c1 resets
 * IndexFragment's static pagerState before building the screen, and c9 restores the expert photo
 * it blanks in a finally block.
 */
package com.evbenex.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.ChannelAdapter;
import com.zenvoria.bjdkj.ctl.PersonAdapter;
import com.zenvoria.bjdkj.fragment.IndexFragment;
import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.ui.HotChannelMoreActivity;
import com.zenvoria.bjdkj.ui.HotDakaMoreActivity;
import com.zenvoria.bjdkj.ui.HotLectureMoreActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Rec;

/** Jobs C1–C7: the home tab of MainActivity (IndexFragment) and the screens it opens. */
public class HomeJobsTest extends HomeSearchTestBase {

    /**
     * Set by home(); tab(), channelShown() and the tests read it afterwards, so home() has to run
     * first.
     */
    private MainActivity main;
    private ListView list;

    private void home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.lv_index);
        // Waiting for a data row, not just an adapter, makes sure the first load of the home list
        // has come back before any row is read or tapped.
        waitFor(() -> rows(list) > 0);
    }

    /** Taps a tab of the hot list and waits until its list is shown. */
    private void tab(int tabId, Class<?> adapter) {
        main.findViewById(tabId).performClick();
        // Checking the adapter's class as well as the row count keeps the wait from ending on rows
        // still left over from the previous tab.
        waitFor(() -> adapter.isInstance(list.getAdapter()) && rows(list) > 0);
    }

    /**
     * Follows the ChannelActivity that main started last, then waits until its name view shows
     * name, which happens only after the channel's own data has filled it.
     */
    private ChannelActivity channelShown(String name) {
        ChannelActivity channel = follow(main, ChannelActivity.class);
        waitFor(() -> text(channel, R.id.tv_name).equals(name));
        return channel;
    }

    @Test
    public void c1_bannersTurnWithTheirDots() {
        // The field is static, so a value left by an earlier test in the same JVM would otherwise
        // be seen here; it is reset before the activity is built.
        IndexFragment.pagerState = 0; // the 5 s loop starts once a process
        home();
        RadioGroup dots = (RadioGroup) main.findViewById(R.id.rg_dots);
        // The dots appear once the banners arrive, so the count is checked only after at least one
        // exists.
        waitFor(() -> dots.getChildCount() > 0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(3, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        // Advancing the main looper's clock by 5 seconds runs the scheduled banner turn: starting
        // from page 0, the pager is expected on page 1 and the second dot checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
    }

    @Test
    public void c2_hotChannelStripOpensTheChannel() {
        home();
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.ll_center);
        waitFor(() -> strip.getChildCount() > 0);
        assertEquals(2, strip.getChildCount()); // the closed channel is not shown
        // The strip's order is not fixed by the test. If the first child does not show the wanted
        // name, the second of the two children is taken.
        int i = text(strip.getChildAt(0), R.id.weight_item_name).equals("明远投资学堂") ? 0 : 1;
        strip.getChildAt(i).performClick();
        assertEquals("C1002", channelShown("明远投资学堂").getIntent().getStringExtra("mid"));
    }

    @Test
    public void c3_hotTabsRefreshAndOpenTheirItems() {
        home();
        List<String> lectures = texts(list, R.id.tv_lecture_title);
        assertEquals(7, lectures.size());
        assertFalse(lectures.contains("基金定投入门（已下架）")); // pstatus 5 is left out
        // Added after the list is on screen, so only a refresh can bring it in. addLecture gives
        // it lid L9901, and the base class removes it after the test.
        addLecture(901, "新上线：港股通解读");
        // Assumes the home fragment is the first one held by the support fragment manager.
        IndexFragment index = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        index.onRefresh(); // what the pull-to-refresh layout calls
        waitFor(() -> texts(list, R.id.tv_lecture_title).contains("新上线：港股通解读"));
        tapRow(list, R.id.tv_lecture_title, "本周A股市场直播点评");
        assertEquals("L20002", follow(main, LectureActivity.class).getIntent().getStringExtra("lid"));

        // text2 is the channel tab. Its rows are compared as sets below, so their order does not
        // matter.
        tab(R.id.text2, ChannelAdapter.class);
        assertEquals("热门频道", text(main, R.id.tv_list_title));
        assertEquals(new HashSet<>(Arrays.asList("立新财经", "明远投资学堂")), new HashSet<>(texts(list, R.id.tv_channel_title)));
        tapRow(list, R.id.tv_channel_title, "立新财经");
        channelShown("立新财经");

        tab(R.id.text3, PersonAdapter.class);
        assertEquals("热门大咖", text(main, R.id.tv_list_title));
        assertEquals(new HashSet<>(Arrays.asList("王立新", "李明华", "张海涛")), new HashSet<>(texts(list, R.id.tv_name)));
        tapRow(list, R.id.tv_name, "张海涛");
        // The expert screen gets the user id as a plain numeric string in mid, whereas the channel
        // screen's mid carries a cid such as C1002.
        assertEquals("3", follow(main, DakaDetilActivity.class).getIntent().getStringExtra("mid"));
    }

    @Test
    public void c4_moreHotLecturesPageOn() {
        // Five extra lectures make the hot list longer than one page, so the more screen has to
        // page. The lids run L9901 to L9905.
        for (int id = 901; id <= 905; id++) addLecture(id, "加开讲座" + id);
        home();
        main.findViewById(R.id.tv_more).performClick();
        HotLectureMoreActivity more = follow(main, HotLectureMoreActivity.class);
        assertEquals("热门讲座", text(more, R.id.tv_title));
        AutoListView lv = (AutoListView) more.findViewById(R.id.lv);
        waitFor(() -> rows(lv) > 0);
        // Fewer than 12 rows after the first load shows that only the first page came in, not all
        // 13 rows the list ends with.
        assertTrue(rows(lv) < 12);
        addLecture(906, "加开讲座906");
        // A pull refresh has to pick up lecture 906, which was added after the first page loaded.
        pull(lv);
        waitFor(() -> texts(lv, R.id.tv_lecture_title).contains("加开讲座906"));
        int last = lv.getLastVisiblePosition();
        assertTrue(last <= rows(lv)); // the lowest row on screen is a lecture: the list runs on below it
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible one. For example, first 2 and last 9 give child 7.
        lv.performItemClick(lv.getChildAt(last - lv.getFirstVisiblePosition()), last, 0);
        follow(more, LectureActivity.class);
        // Scrolling to the bottom asks for the following pages until all rows are in.
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 13); // 14 listed lectures, one of them withdrawn (pstatus 5)
        assertTrue(texts(lv, R.id.tv_lecture_title).containsAll(Arrays.asList("加开讲座901", "2030年宏观经济展望")));
        tapRow(lv, R.id.tv_lecture_title, "加开讲座903");
        // L9903 is addLecture's L9 prefix followed by the id 903.
        assertEquals("L9903", follow(more, LectureActivity.class).getIntent().getStringExtra("lid"));
    }

    @Test
    public void c5_moreHotChannelsOpenByCid() {
        home();
        tab(R.id.text2, ChannelAdapter.class);
        // The same tv_more button opens a different more screen depending on the selected tab; on
        // the channel tab it opens HotChannelMoreActivity.
        main.findViewById(R.id.tv_more).performClick();
        HotChannelMoreActivity more = follow(main, HotChannelMoreActivity.class);
        AutoListView lv = (AutoListView) more.findViewById(R.id.lv);
        // Two rows, as on the home strip: the closed channel is left out here too.
        waitFor(() -> rows(lv) == 2);
        tapRow(lv, R.id.tv_channel_title, "明远投资学堂");
        ChannelActivity channel = follow(more, ChannelActivity.class);
        assertEquals("C1002", channel.getIntent().getStringExtra("mid"));
        waitFor(() -> text(channel, R.id.tv_name).equals("明远投资学堂"));
    }

    @Test
    public void c6_moreHotExpertsOpenTheProfile() {
        home();
        tab(R.id.text3, PersonAdapter.class);
        main.findViewById(R.id.tv_more).performClick();
        HotDakaMoreActivity more = follow(main, HotDakaMoreActivity.class);
        AutoListView lv = (AutoListView) more.findViewById(R.id.lv);
        waitFor(() -> rows(lv) == 3);
        assertTrue(texts(lv, R.id.tv_company).contains("明远资产"));
        tapRow(lv, R.id.tv_name, "李明华");
        DakaDetilActivity daka = follow(more, DakaDetilActivity.class);
        // The profile shows the expert's name followed by a fixed title suffix.
        waitFor(() -> text(daka, R.id.tv_name).equals("李明华【大咖】"));
    }

    @Test
    public void c7_expertProfileWithTheirLectures() {
        home();
        tab(R.id.text3, PersonAdapter.class);
        tapRow(list, R.id.tv_name, "王立新");
        DakaDetilActivity daka = follow(main, DakaDetilActivity.class);
        AutoListView lv = (AutoListView) daka.findViewById(R.id.lv_daka_lecture);
        waitFor(() -> rows(lv) > 0);
        assertEquals("王立新【大咖】", text(daka, R.id.tv_name));
        assertEquals("T10001", text(daka, R.id.tv_daka_id));
        assertEquals("华信证券研究所", text(daka, R.id.tv_company));
        assertTrue(text(daka, R.id.tv_daka_detail).startsWith("从事宏观经济研究二十年"));
        // tv_field is a container holding one TextView per field tag, in the order the tags were
        // given.
        ViewGroup tags = (ViewGroup) daka.findViewById(R.id.tv_field);
        assertEquals("宏观经济", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("股票投资", ((TextView) tags.getChildAt(1)).getText().toString());
        // the expert's listed lectures only (L20009 is not yet approved)
        assertEquals(Arrays.asList("本周A股市场直播点评", "2030年宏观经济展望"), texts(lv, R.id.tv_lecture_title));
        tapRow(lv, R.id.tv_lecture_title, "2030年宏观经济展望");
        assertEquals("L20001", follow(daka, LectureActivity.class).getIntent().getStringExtra("lid"));
    }

    @Test
    public void c8_failedLoadsLeaveTheHomeListWorking() {
        home();
        IndexFragment index = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refreshLayout);
        // Points the app at a local port nothing listens on, so every request made after this line
        // fails to connect.
        CommenUrl.server = "http://localhost:1";
        refresh.setRefreshing(true); // a pull, as the layout starts it
        index.onRefresh();
        // The indicator turning off shows that a failed load still ends the refresh.
        waitFor(() -> !refresh.isRefreshing());
        main.findViewById(R.id.text2).performClick(); // the channel tab, whose load fails
        // The tab click shows a loading dialog; the wait ends once the failure has closed it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tapRow(list, R.id.tv_lecture_title, "本周A股市场直播点评"); // the lectures still shown
        assertEquals("L20002", follow(main, LectureActivity.class).getIntent().getStringExtra("lid"));
    }

    @Test
    public void c9_anExpertWithoutPhotoShowsNoneInARecycledRow() {
        // Blanks one expert's logo in the shared user list. The finally block puts the old value
        // back, so later tests see the seeded data.
        Rec zhang = backend.api.users.stream().filter(u -> u.s("name").equals("张海涛")).findFirst().get();
        Object logo = zhang.get("logo");
        zhang.put("logo", "");
        try {
            home();
            tab(R.id.text3, PersonAdapter.class);
            List<String> names = texts(list, R.id.tv_name);
            // Builds the first expert's row fresh, with no convertView, and then puts a photo into
            // it by hand.
            View row = list.getAdapter().getView(names.indexOf("王立新"), null, list);
            ImageView photo = (ImageView) row.findViewById(R.id.item_iv);
            photo.setImageResource(R.drawable.abc_ceshi1); // 王立新's photo has come
            list.getAdapter().getView(names.indexOf("张海涛"), row, list); // the row scrolled out and reused
            // Passes only if getView clears the reused ImageView when the logo is empty; otherwise
            // the other expert's photo would stay in the recycled row.
            assertNull(photo.getDrawable());
        } finally {
            zhang.put("logo", logo);
        }
    }
}
