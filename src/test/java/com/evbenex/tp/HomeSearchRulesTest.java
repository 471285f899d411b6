/*
 * Checks the error and edge paths of the home, search and history screens: an unreachable server,
 * refreshes that bring back no page, an unknown expert id, history for guests and for other users,
 * and a search with no match. Activities are built directly with Robolectric or followed from
 * MainActivity. CommenUrl.server is pointed at a port nothing answers when a failure is needed.
 * Outcomes are read from toasts, the loading dialog and the AutoListView footer text through
 * footer(). Records added to the shared backend lists are removed in finally blocks.
 */
package com.evbenex.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.priralix.wt.ui.MySearchActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.DakaDetilActivity;
import com.zenvoria.bjdkj.ui.HistoryActivity;
import com.zenvoria.bjdkj.ui.HotChannelMoreActivity;
import com.zenvoria.bjdkj.ui.HotDakaMoreActivity;
import com.zenvoria.bjdkj.ui.HotLectureMoreActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** The checks and error paths under the home, search and history jobs. */
public class HomeSearchRulesTest extends HomeSearchTestBase {

    /**
     * Reads the status text in the list's footer, by which these tests tell an empty list from one
     * that still offers more.
     */
    private static String footer(AutoListView lv) {
        return text(lv, R.id.weight_footer_text);
    }

    @Test
    public void anUnreachableServerIsToldAndTheListsEndLoading() {
        signIn("13900000811");
        // Set before MainActivity is built, so even the first banner request fails.
        CommenUrl.server = "http://localhost:1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "服务器连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())); // the banners

        main.findViewById(R.id.tv_more).performClick();
        HotLectureMoreActivity more = follow(main, HotLectureMoreActivity.class);
        // The more screen reports its own failure with a toast text different from the banner's.
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        // After a failed first load, the footer is expected to show the empty-list text rather
        // than keep loading.
        assertEquals("暂无数据", footer((AutoListView) more.findViewById(R.id.lv)));

        // The history screen's toast has the same text as the banner's, so the old toast is
        // cleared first; otherwise the wait below would end at once.
        ShadowToast.reset();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get(); // as UserFragment's rl_7 starts it
        waitFor(() -> "服务器连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无数据", footer((AutoListView) history.findViewById(R.id.alv)));
    }

    /** Once the first load is in, pulls the list with the server out of reach; the refresh ends. */
    private static void failedPull(AutoListView lv) {
        waitFor(() -> !footer(lv).equals("加载更多"));
        // Runs a pull against the unreachable server and checks that the refresh still ends.
        failedPullEnds(lv);
    }

    @Test
    public void theHotChannelAndExpertListsEndARefreshThatGotNoPage() {
        signIn("13900000812");
        // a listed channel whose owner has written no description yet
        Rec bare = new Rec().with("id", 990).with("cid", "C1990").with("mid", 1).with("name", "无简介频道")
                .with("label", 401).with("type", 1).with("ischeck", 19).with("status", 3);
        // Added to the shared channel list so that the more screen's reply carries a row without
        // the description.
        backend.api.channels.add(bare);
        HotChannelMoreActivity channels = Robolectric.buildActivity(HotChannelMoreActivity.class).setup().get();
        AutoListView lv = (AutoListView) channels.findViewById(R.id.lv);
        try {
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the first load's reply
            pull(lv);
            // A pull while the bare channel is listed; the test needs only that busy(lv) turns
            // false, i.e. that the refresh ends.
            waitFor(() -> !busy(lv));
        } finally {
            // Removed before the following pulls, so they see only the seeded channels again.
            backend.api.channels.remove(bare);
        }
        pull(lv);
        // With the bare channel gone, this pull fills the list, so the failed pull below starts
        // from rows already on screen.
        waitFor(() -> rows(lv) > 0 && !busy(lv));
        failedPull(lv);
        HotDakaMoreActivity experts = Robolectric.buildActivity(HotDakaMoreActivity.class).setup().get();
        // The expert list gets the same check, starting from its own first load.
        failedPull((AutoListView) experts.findViewById(R.id.lv));
    }

    @Test
    public void anUnknownExpertShowsTheServerMessage() {
        // as the home list, the more-experts list and the expert search start it
        DakaDetilActivity daka = Robolectric.buildActivity(DakaDetilActivity.class,
                new Intent().putExtra("mid", "999")).setup().get();
        // No user has id 999, so the screen shows the server's message as a toast.
        waitFor(() -> "该大咖不存在".equals(ShadowToast.getTextOfLatestToast()));
        AutoListView lv = (AutoListView) daka.findViewById(R.id.lv_daka_lecture);
        assertEquals(0, rows(lv));
        // The lecture heading stays hidden when no expert came back.
        assertEquals(View.GONE, daka.findViewById(R.id.lecture_title).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyIsBehindTheSignInAndShowsOnlyYourOwn() {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        guest.findViewById(R.id.rlUser).performClick();
        // A guest tapping the user tab is sent to the login screen instead.
        follow(guest, LoginActivity.class);

        Rec other = signIn("13900000812");
        // A history entry whose uid belongs to the first signed-in user, added straight to the
        // shared history list.
        Rec played = new Rec().with("id", 99001).with("uid", other.i("id")).with("lid", 2).with("time", "2024-05-10 20:30:00");
        backend.api.history.add(played);
        try {
            // Switches to a different user. The entry above is not theirs, so their history has to
            // stay empty.
            signIn("13900000813");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.rlUser).performClick();
            // Lets the user fragment come up before rl_7, which lives in it, is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.rl_7).performClick();
            AutoListView lv = (AutoListView) follow(main, HistoryActivity.class).findViewById(R.id.alv);
            waitFor(() -> footer(lv).equals("暂无数据"));
            assertEquals(0, rows(lv));
        } finally {
            backend.api.history.remove(played);
        }
    }

    @Test
    public void aKeywordThatMatchesNothingEmptiesTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_searcontent).performClick();
        MySearchActivity s = follow(main, MySearchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The result list lives in the first fragment of the platform fragment manager; it is
        // looked up after idling, once that fragment's view exists.
        AutoListView lv = (AutoListView) s.getFragmentManager().getFragments().get(0).getView().findViewById(R.id.lstv);
        // Rows are awaited first, so the list going to zero shows that the search emptied it.
        waitFor(() -> rows(lv) > 0);
        ((EditText) s.findViewById(R.id.et_sear)).setText("没有这个词");
        s.findViewById(R.id.iv_sear).performClick();
        waitFor(() -> rows(lv) == 0);
        assertEquals("暂无数据", footer(lv));
    }
}
