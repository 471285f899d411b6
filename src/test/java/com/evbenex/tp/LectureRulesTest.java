/*
 * Robolectric tests that drive the lecture screens against the in-process backend tables and check
 * what the app shows: toasts, the status button's label or visibility, the next started activity,
 * and whether a list is still loading. Most tests sign in a fresh phone number and open screens
 * through open(), which waits until the lecture details have arrived. Records are added through
 * add(), so LectureTestBase removes them after each test. Each test that points CommenUrl.server
 * at port 1 points it back at the backend port before it ends.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.priralix.wt.ui.ImproveInfoActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.fragment.LectureFragment04;
import com.zenvoria.bjdkj.ui.HistoryActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.PagerLecture;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** The checks the lecture jobs rest on: access by ptype/isAuthority/ystatus, the login gate, lecture states, errors. */
public class LectureRulesTest extends LectureTestBase {

    /** Taps play and answers the toast it shows (null when it plays). */
    static String play(LectureActivity a) {
        // Reset first so that toast() answers null when the tap shows no toast; otherwise a toast
        // from an earlier tap or from opening the screen would be returned.
        ShadowToast.reset();
        a.findViewById(R.id.iv_play).performClick();
        return toast();
    }

    @Test
    public void paidAndEncryptedLecturesNeedTheRight() {
        Rec u = signIn(phone());
        LectureActivity paid = open("L20003");
        // Signed in but without a purchase, the status button offers buying.
        assertEquals("购买", text(paid, R.id.tv_lstatus));
        assertEquals("该讲座为收费讲座，请购买后观看", play(paid));
        // Download goes through the same check as play and gives the same toast.
        paid.findViewById(R.id.tv_down).performClick();
        assertEquals("该讲座为收费讲座，请购买后观看", toast());
        assertEquals(View.GONE, open("L20006").findViewById(R.id.tv_lstatus).getVisibility()); // replay: no apply button
        assertEquals("该讲座为加密讲座，获得授权后方可观看", play(open("L20006")));

        // bought: a paid order of product P001 (which holds L20003), set paid by the test
        add(backend.api.orders, new Rec().with("oid", "9001").with("orderId", "T" + u.s("id")).with("uid", u.i("id"))
                .with("pid", 1).with("chid", 2).with("paystyle", 2).with("status", 1).with("until", "" + Long.MAX_VALUE));
        // The order carries this user's uid and sets until to the largest long, so after reopening
        // the status button is hidden and play shows no toast.
        LectureActivity bought = open("L20003");
        assertEquals(View.GONE, bought.findViewById(R.id.tv_lstatus).getVisibility());
        assertEquals(null, play(bought));
        // The video view is read directly to confirm that playback really started, not only that
        // no toast appeared.
        assertTrue(bought.mVideoView.isPlaying());
    }

    @Test
    public void eventLectureNeedsAnApprovedSignUp() {
        Rec u = signIn(phone());
        // The numeric id of the seeded lecture is what a join record stores as lid.
        Rec event = seed("L20007");
        assertEquals("请您先报名,等待管理员审核", play(open("L20007")));
        // With ystatus 3 the screen treats the sign-up as awaiting review, as the next toasts
        // show. Adding 9000 to the user id gives each user a distinct join id.
        Rec join = add(backend.api.joins, new Rec().with("id", 9000 + u.i("id")).with("kind", "yy").with("lid", event.i("id"))
                .with("uid", u.i("id")).with("ystatus", 3).with("canTalk", 1));
        LectureActivity pending = open("L20007");
        assertEquals("报名", text(pending, R.id.tv_lstatus));
        pending.findViewById(R.id.tv_lstatus).performClick();
        assertEquals("您的报名信息已提交讲座管理员审核,请耐心等待", toast());
        assertEquals("您的报名信息已提交讲座管理员审核,请耐心等待", play(pending));
        // The record is changed in place under the same lock that add() and seed() take. That lets
        // dropAdded still remove it by identity.
        synchronized (backend.api) {
            join.put("ystatus", 1);
        }
        LectureActivity approved = open("L20007");
        assertEquals(View.GONE, approved.findViewById(R.id.tv_lstatus).getVisibility());
        // Approval gets past the access check, so the toast now comes from the lecture's state.
        assertEquals("直播尚未开始，请耐心等待", play(approved)); // allowed; the lecture has not begun
    }

    @Test
    public void playFollowsTheLectureState() {
        signIn(phone());
        LectureActivity ended = open("L20008"); // a free lecture that has ended
        // An ended lecture hides its viewer count.
        assertEquals(View.GONE, ended.findViewById(R.id.tv_num).getVisibility());
        assertEquals("直播已经结束", play(ended));
        // This copy of L20002 differs only in miketype 50 and type 6. Play then opens a dialog
        // instead of showing a toast.
        LectureActivity wechat = open(lecture("miketype", 50, "type", 6).s("lid"));
        assertEquals(null, play(wechat));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(dialog, R.id.tv_content).startsWith("本讲座为微信语音讲座"));
        assertEquals(View.VISIBLE, wechat.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        // With no signIn, each gated control toasts and starts LoginActivity.
        LectureActivity a = open("L20001");
        for (int id : new int[]{R.id.iv_play, R.id.tv_down, R.id.tv_lstatus}) {
            a.findViewById(id).performClick();
            assertEquals("请先登陆", toast());
            // started() takes the next started intent off the queue, so each pass sees only the
            // start its own tap caused.
            assertEquals("LoginActivity", started(a));
        }
        tab(a, LectureFragment01.class).findViewById(R.id.tv_collect).performClick();
        assertEquals("LoginActivity", started(a));
        // Switching to the comments tab and idling lets that fragment's view be created before it
        // is looked up.
        a.findViewById(R.id.text4).performClick();
        idle();
        View comments = tab(a, LectureFragment04.class);
        ((EditText) comments.findViewById(R.id.et_msg)).setText("你好");
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("LoginActivity", started(a));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlLecture).performClick();
        // ic_connect exists only after the lecture page has loaded, so the test waits for it
        // before tapping.
        waitFor(() -> main.findViewById(R.id.ic_connect) != null);
        main.findViewById(R.id.ic_connect).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weight_popup_item).performClick();
        assertEquals("请先登录", toast());
        assertEquals("LoginActivity", started(main));
    }

    @Test
    public void serverRefusalsAreShown() {
        Rec u = signIn(phone());
        // The screen is built directly rather than through open(), because open() waits for
        // tv_collect and that view never appears when the lecture is unknown.
        Robolectric.buildActivity(LectureActivity.class, new Intent().putExtra("lid", "L00000")).setup();
        waitFor(() -> "数据获取失败，请稍后再试!".equals(toast()));

        LectureActivity noProduct = open(lecture("ptype", 11, "lstatus", 21).s("lid"));
        noProduct.findViewById(R.id.tv_lstatus).performClick();
        waitFor(() -> "该讲座暂无可购买的产品".equals(toast()));

        // Both screens load before either one books, so the second still shows the booking button
        // and must get the refusal from the server.
        LectureActivity one = open("L20001"), two = open("L20001"); // two screens: the second still offers booking
        one.findViewById(R.id.tv_lstatus).performClick();
        waitFor(() -> "预约成功!".equals(toast()));
        two.findViewById(R.id.tv_lstatus).performClick();
        waitFor(() -> "您已经预约过该讲座，请勿重复预约！".equals(toast()));
        // Only one booking for this user exists, so the repeated tap added nothing.
        assertEquals(1, joins("yy", seed("L20001")).stream().filter(j -> j.i("uid") == u.i("id")).count());

        View intro = tab(open(lecture("mid", 0).s("lid")), LectureFragment01.class); // a lecture without its owner
        intro.findViewById(R.id.tv_collect).performClick();
        assertEquals("数据异常，请稍后再试！", toast());
    }

    @Test
    public void signUpCardIsChecked() {
        Rec u = LectureJobsTest.named(signIn(phone()));
        ImproveInfoActivity info = Robolectric.buildActivity(ImproveInfoActivity.class, // as LectureActivity starts it
                new Intent().putExtra("lid", "7")).setup().get();
        LectureJobsTest.shown(info, u);
        ((EditText) info.findViewById(R.id.edv_name)).setText("");
        // Save checks the name, then the city, then the email, then the intro. Each assertion
        // meets the first check that fails.
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("姓名必须填写!", toast());
        ((EditText) info.findViewById(R.id.edv_name)).setText("张三");
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("城市必须填写!", toast());

        LectureJobsTest.fillCard(info, u, "not-an-email");
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("Email格式填写不正确!", toast());
        ((EditText) info.findViewById(R.id.et_daka_introduce)).setText("");
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("大咖简介不能为空", toast());

        // The positive button rejects the choice, and the field keeps the two it had before.
        AlertDialog fields = LectureJobsTest.pickFields(info, 2, 3); // now four ticked
        fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("不能超过三个", toast());
        assertEquals("宏观经济,股票投资", text(info, R.id.tv_edit_daka_field));
        idle();
        // None of the rejected saves created a booking.
        assertEquals(0, joins("yy", seed("L20007")).stream().filter(j -> j.i("uid") == u.i("id")).count());
    }

    @Test
    public void backFromTheFullScreenBeforePlayAndAfterARecreateTheScreenStaysWhole() throws Exception {
        signIn(phone());
        ActivityController<LectureActivity> screen = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lid", lecture().s("lid"))).setup(); // a live lecture, not played yet
        LectureActivity a = screen.get();
        waitFor(() -> a.findViewById(R.id.tv_collect) != null);
        a.findViewById(R.id.iv_Full_Screen).performClick();
        // The full-screen result is fed back as cancelled without starting that activity, before
        // anything has played.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, LectureJobsTest.playing(a, "npKeynote"));
        a.findViewById(R.id.iv_play).performClick();
        assertNotNull(LectureJobsTest.playing(a, "npKeynote"));
        a.findViewById(R.id.iv_live_pause).performClick(); // the first tap pauses
        assertEquals(null, LectureJobsTest.playing(a, "npKeynote"));

        String name = text(tab(a, LectureFragment01.class), R.id.tv_title);
        // recreate() builds a new activity instance. The later lambdas call screen.get() so they
        // read the new one and not a.
        screen.recreate(); // a configuration change that the screen does not handle itself
        // The count ending in "人" shows that the rebuilt screen has received its details again.
        waitFor(() -> text(screen.get(), R.id.tv_num).endsWith("人"));
        idle();
        assertEquals(name, text(tab(screen.get(), LectureFragment01.class), R.id.tv_title));
    }

    @Test
    public void lectureListsEndRefreshAndLoadMoreOnANetworkErrorAndOpenTheLastRowShown() throws Exception {
        Rec u = signIn(phone());
        while (LectureJobsTest.page(0, 1).size() < 10) lecture(); // a full first page
        // Ten history rows for this user fill the history list's first page as well.
        for (int i = 0; i < 10; i++) {
            add(backend.api.history, new Rec().with("id", 99100 + i).with("uid", u.i("id")).with("lid", 2).with("time", "2024-05-10 20:30:00"));
        }
        PagerLecture pager = Robolectric.buildActivity(PagerLecture.class, new Intent().putExtra("id", "")).setup().get(); // every label
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get(); // as UserFragment's rl_7 starts it
        AutoListView byLabel = pager.findViewById(R.id.lstv), mine = history.findViewById(R.id.alv);
        // rows() counts only data rows, leaving out the list's header and footer.
        waitFor(() -> rows(byLabel) == 10 && rows(mine) == 10);
        idle();
        // List positions count the header row as 0. Data row last therefore sits at index last - 1
        // in texts().
        int last = byLabel.getLastVisiblePosition();
        assertTrue(last >= 1 && last <= 10); // a lecture row, cut off at the bottom of the screen
        byLabel.performItemClick(null, last, 0);
        // The title shown in that row must match the name of the lecture whose lid the list
        // started.
        assertEquals(texts(byLabel, R.id.tv_lecture_title).get(last - 1), seed(shadowOf(pager).getNextStartedActivity().getStringExtra("lid")).s("name"));

        // Nothing listens on port 1, so every request fails with a connection error.
        CommenUrl.server = "http://localhost:1";
        for (AutoListView lv : new AutoListView[]{byLabel, mine}) {
            ShadowToast.reset();
            pull(lv);
            waitFor(() -> "服务器连接失败，请检查网络".equals(toast()));
            // The refresh has ended even though it failed.
            assertFalse(busy(lv));
        }
        CommenUrl.server = "http://localhost:" + backend.port();
        // In the second pass the refresh succeeds, and only then is the server switched to port 1,
        // so that the load-more triggered by scrolling is what fails.
        for (AutoListView lv : new AutoListView[]{byLabel, mine}) {
            pull(lv);
            waitFor(() -> !busy(lv));
            CommenUrl.server = "http://localhost:1";
            ShadowToast.reset();
            scrollToEnd(lv);
            // Scrolling to the end starts load-more at once, before any reply.
            assertTrue(busy(lv));
            waitFor(() -> "服务器连接失败，请检查网络".equals(toast()));
            assertFalse(busy(lv));
            CommenUrl.server = "http://localhost:" + backend.port();
        }
    }

    private static int rows(AutoListView lv) {
        // Before the first reply the list has no adapter and counts 0. After that the
        // header/footer wrapper is unwrapped to count only the data rows.
        return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }
}
