/*
 * Robolectric tests of the "my lectures" area, run against the in-memory backend. Each test signs
 * in with its own phone number and adds the lectures, bookings, orders or comments it needs. It
 * then opens screens through the intents the app itself starts, using the MyLectureBase helpers.
 * Backend fetches run asynchronously, so the checks wait with waitFor or sleep and idle the main
 * looper. Where Robolectric does not act for the system, the tests feed in the system's part
 * themselves: the permission answer, pull gestures and the list's load-more call.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aodianyun.dms.DMS;
import com.priralix.wt.entity.LectureComment;
import com.priralix.wt.ui.MyApplyActivity;
import com.priralix.wt.ui.MyBoundLectureActivity;
import com.priralix.wt.ui.MyCommentActivity;
import com.priralix.wt.ui.PersonReviewListActivity;
import com.priralix.wt.untils.JsonUtils;
import com.zenvoria.bjdkj.fragment.MyApplyFragment01;
import com.zenvoria.bjdkj.fragment.MyApplyFragment02;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.LiveScreenActivity;
import com.zenvoria.bjdkj.utils.TimeUtils;
import com.zenvoria.bjdkj.weight.AutoListView;

import com.zenvoria.bjdkj.ui.LectureLiveActivity;
import com.zenvoria.bjdkj.ui.MyLectureActivity;
import com.zenvoria.bjdkj.ui.MyRelativeLectureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Rec;

/** D16–D23: my lectures, hosting them, my sign-ups, bound lectures and comments. */
public class MyLectureJobsTest extends MyLectureBase {

    @Test
    public void d16HubRowsOpenTheListsOfMyLectures() {
        signIn("13910000016");
        Intent hub = fromMe(R.id.rl_4);
        assertEquals(MyLectureActivity.class.getName(), hub.getComponent().getClassName());
        MyLectureActivity a = start(hub);
        assertEquals("我的讲座", text(a, R.id.tv_title));
        // Rows and titles are paired by index; each row's first child carries the label, and the
        // screen the row opens must show the same text as its title.
        int[] rows = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4};
        String[] titles = {"我创建的讲座", "我主讲的讲座", "我收藏的讲座", "我管理的讲座"};
        for (int i = 0; i < rows.length; i++) {
            android.view.ViewGroup row = a.findViewById(rows[i]);
            assertEquals(titles[i], ((TextView) row.getChildAt(0)).getText().toString()); // the row's label
            row.performClick();
            // last drains every started intent, so each pass sees only the screen its own click
            // started.
            assertEquals(titles[i], text(start(last(a)), R.id.tv_title));
        }
    }

    @Test
    public void d17MyCreatedLectureOpensTheHostConsoleOnceCameraAndMicAreAllowed() {
        Rec me = signIn("13910000017");
        Rec l = lecture(me, backend.api.experts.get(0), 21);
        // With ischeck set to 1, the row's state reads 审核中, as the assertion below expects.
        l.put("ischeck", 1);
        MyLectureActivity hub = start(fromMe(R.id.rl_4));
        hub.findViewById(R.id.rl_1).performClick();
        MyRelativeLectureActivity list = start(last(hub));
        waitFor(() -> rows(root(list), R.id.lstv).getCount() == 1);
        assertEquals(list(l.s("name")), texts(root(list), R.id.lstv, R.id.tv_lecture_title));
        assertEquals(list("审核中"), texts(root(list), R.id.lstv, R.id.tv_lecture_state));

        tapRow(root(list), R.id.lstv, 0);
        // Tapping the row asks for permissions before anything starts; the camera is the second
        // name requested.
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[1]);
        assertNull(last(list));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, which marks every permission as granted.
        int[] granted = new int[asked.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        // Robolectric does not deliver the answer on its own, so the test calls the callback as
        // the system would.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted); // the system's answer
        // The console starts after further work, so the test waits for the intent before reading
        // it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent console = last(list);
        assertEquals(LectureLiveActivity.class.getName(), console.getComponent().getClassName());
        assertEquals(l.s("lid"), console.getStringExtra("lid"));
    }

    @Test
    public void d18HostConsoleShowsMyLectureItsBookingsAndLeadsToGoingLive() {
        Rec me = signIn("13910000018");
        Rec l = lecture(me, backend.api.experts.get(0), 21);
        join("yy", l, person("13910001018", "听众甲"), 1);
        join("yy", l, person("13910002018", "听众乙"), 1);
        LectureLiveActivity console = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), LectureLiveActivity.class.getName())
                .putExtra("lid", l.s("lid"))); // as MyRelativeLectureActivity starts it (D17)
        // The count comes from the two bookings added above, once the backend has answered.
        waitFor(() -> text(console, R.id.tv_num).equals("2人"));
        waitFor(() -> console.findViewById(R.id.tv_daka) != null);
        assertEquals("王立新", text(console, R.id.tv_daka)); // tab 1: the lecture's intro

        // The lecture has not gone live, so ending it only shows a toast.
        console.findViewById(R.id.rl_end).performClick();
        assertEquals("未开启直播,无须结束", ShadowToast.getTextOfLatestToast());
        console.findViewById(R.id.tv_num).performClick();
        Intent people = last(console);
        assertEquals(PersonReviewListActivity.class.getName(), people.getComponent().getClassName());
        assertEquals(list("0", "0", l.s("lid")), list(people.getStringExtra("type"), people.getStringExtra("ownerType"), people.getStringExtra("lid")));

        // Play opens a confirm dialog; only its OK button starts the live screen, with the same
        // lid.
        console.findViewById(R.id.iv_play).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_ok).performClick();
        Intent live = last(console);
        assertEquals(LiveScreenActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(l.s("lid"), live.getStringExtra("lid"));
    }

    @Test
    public void d19HostMutesAndUnmutesAParticipantOfTheLive() {
        Rec me = signIn("13910000019");
        Rec l = lecture(me, backend.api.experts.get(0), 22);
        // The participant starts with canTalk 1, so the row first shows the pick icon.
        Rec seat = join("zb", l, person("13910001019", "听众甲"), 1);
        LectureLiveActivity console = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), LectureLiveActivity.class.getName())
                .putExtra("lid", l.s("lid")));
        waitFor(() -> text(console, R.id.tv_num).equals("1人"));
        console.findViewById(R.id.tv_num).performClick();
        Intent toList = last(console);
        PersonReviewListActivity people = start(toList);
        waitFor(() -> text(people, R.id.tv_title).equals("参与用户列表(1人)"));
        assertEquals(list("听众甲"), texts(root(people), R.id.lv, R.id.nameT));
        assertEquals(R.drawable.icon_comment_pick, pick(people));

        // Each tap changes canTalk in the backend (1 to 2, then back) and then swaps the row's
        // icon.
        tapRow(root(people), R.id.lv, 0);
        waitFor(() -> seat.i("canTalk") == 2);
        waitFor(() -> pick(people) == R.drawable.icon_comment_unpick);

        // A second screen built from the same intent reloads from the backend, so its icon shows
        // the stored state, not the first screen's.
        PersonReviewListActivity again = start(toList);
        waitFor(() -> rows(root(again), R.id.lv).getCount() == 1);
        assertEquals(R.drawable.icon_comment_unpick, pick(again));
        tapRow(root(again), R.id.lv, 0);
        waitFor(() -> seat.i("canTalk") == 1);
    }

    /**
     * Returns the resource id that the first row's pick icon was inflated from, as recorded by
     * Robolectric's drawable shadow.
     */
    private static int pick(PersonReviewListActivity a) {
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(R.id.lv);
        ImageView iv = (ImageView) rows(root(a), R.id.lv).getView(0, null, lv).findViewById(R.id.iv_pick);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void d20CreatorGoesLiveAndEndsTheLive() {
        Rec me = signIn("13910000020");
        Rec l = lecture(me, backend.api.experts.get(0), 21);
        LiveScreenActivity live = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), LiveScreenActivity.class.getName())
                .putExtra("lid", l.s("lid"))); // as the host console starts it (D18)
        // The play button hides once publishing succeeds; the lecture's lstatus must then read 22.
        waitFor(() -> live.findViewById(R.id.iv_play).getVisibility() == View.GONE); // published
        assertEquals(22, l.i("lstatus"));
        assertTrue(ShadowToast.showedToast("视频发布成功"));
        shadowOf(Looper.getMainLooper()).idle();
        // Hit rects are in parent coordinates; both widths above zero with no overlap means the
        // count and the clock are each laid out where they can be read.
        android.graphics.Rect count = new android.graphics.Rect(), clock = new android.graphics.Rect();
        live.findViewById(R.id.tv_num).getHitRect(count);
        live.findViewById(R.id.tv_time).getHitRect(clock);
        assertEquals("0人", text(live, R.id.tv_num));
        assertTrue(count.width() > 0 && clock.width() > 0 && !android.graphics.Rect.intersects(count, clock)); // both read

        live.findViewById(R.id.rl_end).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认关闭直播？\n关闭直播后无法再重启直播", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // Confirming ends the live: the toast comes after the backend call, then lstatus reads 23
        // and the clock is hidden.
        confirm.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> ShadowToast.showedToast("直播已结束"));
        assertEquals(23, l.i("lstatus"));
        assertTrue(ShadowToast.showedToast("视频发布结束"));
        assertEquals(View.GONE, live.findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void d21MySignUpsWithTheirStateAndMyAuthorisedLectures() {
        Rec me = signIn("13910000021");
        Rec booked = lecture(backend.api.users.get(0), backend.api.experts.get(0), 21);
        // Seeded lecture index 6 with ystatus 3 is the sign-up that shows as 审核中, listed after the
        // new booking.
        join("yy", backend.api.lectures.get(6), me, 3); // the event L20007, waiting for review
        join("yy", booked, me, 1);
        // The paid order of product 1 is what fills the second tab with that product's two
        // lectures.
        paid(me, 1); // product 1: L20003, L20004
        MyLectureActivity hub = start(fromMe(R.id.rl_4));
        hub.findViewById(R.id.rl_6).performClick();
        MyApplyActivity apply = start(last(hub));
        View tab1 = tab(apply, MyApplyFragment01.class);
        waitFor(() -> rows(tab1, R.id.lstv).getCount() == 2);
        assertEquals(list(booked.s("name"), "投资者线下交流会"), texts(tab1, R.id.lstv, R.id.tv_lecture_title));
        assertEquals(list("未开始", "审核中"), texts(tab1, R.id.lstv, R.id.tv_lecture_state));
        tapRow(tab1, R.id.lstv, 0);
        assertEquals(booked.s("lid"), last(apply).getStringExtra("lid"));

        apply.findViewById(R.id.rlItem02).performClick();
        View tab2 = tab(apply, MyApplyFragment02.class);
        waitFor(() -> rows(tab2, R.id.lstv).getCount() == 2);
        assertEquals(list("价值投资实战（一）：选股", "价值投资实战（二）：估值"), texts(tab2, R.id.lstv, R.id.tv_lecture_title));
    }

    @Test
    public void d21bMySignUpListsEndAFailedRefreshAndTheRowAtTheScreensFootOpens() throws Exception {
        Rec me = signIn("13910000024");
        // Nine sign-ups are more rows than fit on screen, so the footer falls below the visible
        // part.
        for (int i = 0; i < 9; i++) join("yy", lecture(backend.api.users.get(0), backend.api.experts.get(0), 21), me, 1);
        paid(me, 1);
        MyLectureActivity hub = start(fromMe(R.id.rl_4));
        hub.findViewById(R.id.rl_6).performClick();
        MyApplyActivity apply = start(last(hub));
        View tab1 = tab(apply, MyApplyFragment01.class);
        AutoListView signUps = tab1.findViewById(R.id.lstv);
        waitFor(() -> rows(tab1, R.id.lstv).getCount() == 9);
        int pos = signUps.getLastVisiblePosition(); // a lecture row: the footer is below the screen
        assertTrue(pos < signUps.getCount() - 1);
        // The tap goes by list position with a null view, the way a tap on the lowest visible row
        // arrives.
        signUps.performItemClick(null, pos, 0);
        assertEquals(LectureActivity.class.getName(), last(apply).getComponent().getClassName());

        apply.findViewById(R.id.rlItem02).performClick();
        View tab2 = tab(apply, MyApplyFragment02.class);
        waitFor(() -> rows(tab2, R.id.lstv).getCount() == 2);
        for (View t : new View[] {tab1, tab2}) failedPullEnds(t.findViewById(R.id.lstv));
    }

    /**
     * Idling first lets pending fragment transactions finish; the first fragment of the class
     * wins, and none found fails the test.
     */
    private static View tab(MyApplyActivity a, Class<?> c) {
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        throw new AssertionError(c + " not shown");
    }

    @Test
    public void d22MyBoundLecturesOpenTheLecture() {
        Rec me = signIn("13910000022");
        paid(me, 1);
        MyLectureActivity hub = start(fromMe(R.id.rl_4));
        hub.findViewById(R.id.rl_7).performClick();
        MyBoundLectureActivity bound = start(last(hub));
        assertEquals("我绑定的讲座", text(bound, R.id.tv_title));
        waitFor(() -> rows(root(bound), R.id.lstv).getCount() == 2);
        // The two lectures of product 1 appear in this order, and the first row opens L20003.
        assertEquals(list("回放", "已结束"), texts(root(bound), R.id.lstv, R.id.tv_lecture_state));
        tapRow(root(bound), R.id.lstv, 0);
        Intent open = last(bound);
        assertEquals(LectureActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("L20003", open.getStringExtra("lid"));
    }

    @Test
    public void d23MyCommentsFromTheHistoryWithRefreshAndLoadMore() throws Exception {
        Rec me = signIn("13910000023");
        comment(me, backend.api.lectures.get(0), "第一条评论");
        Thread.sleep(1100); // the history keeps seconds; the screen drops a comment as old as the one before
        comment(me, backend.api.lectures.get(1), "第二条评论");
        Intent mine = fromMe(R.id.rl_6);
        MyCommentActivity a = start(mine);
        assertEquals("我的评论", text(a, R.id.tv_title));
        waitFor(() -> rows(root(a), R.id.lstv).getCount() == 2);
        assertEquals(list("第二条评论", "第一条评论"), texts(root(a), R.id.lstv, R.id.tv_comment));
        assertEquals(list("讲座ID:L20002", "讲座ID:L20001"), texts(root(a), R.id.lstv, R.id.tv_lid));

        Thread.sleep(1100);
        comment(me, backend.api.lectures.get(2), "第三条评论");
        // The pull makes the screen fetch again; the newer third comment must come first.
        pull(a.findViewById(R.id.lstv));
        waitFor(() -> rows(root(a), R.id.lstv).getCount() == 3);
        assertEquals("第三条评论", texts(root(a), R.id.lstv, R.id.tv_comment).get(0));
        a.onLoad(); // what the list calls at its end: nothing older is left, nothing is repeated
        // The sleep lets the background fetch finish, and idling delivers its result before the
        // row count is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(root(a), R.id.lstv).getCount());

        tapRow(root(a), R.id.lstv, 0);
        assertEquals("L20003", last(a).getStringExtra("lid"));
    }

    /** A paid order of the product, as points payment leaves it. */
    static void paid(Rec user, int productId) {
        // Locked on backend.api like the other writers of its tables. Both order ids derive from
        // the user id, so each user gets one distinct order. until lies one day (86400000 ms)
        // ahead of now.
        synchronized (backend.api) {
            backend.api.orders.add(new Rec().with("oid", "9" + user.s("id")).with("orderId", "T" + user.s("id")).with("uid", user.i("id"))
                    .with("pid", productId).with("chid", 2).with("paystyle", 2).with("price", "19.90").with("point", 199)
                    .with("edate", 365).with("terminal", "android").with("status", 1).with("invoiced", 0).with("sDate", "2030-01-01 10:00:00")
                    .with("eDate", "2031-01-01 10:00:00").with("until", String.valueOf(System.currentTimeMillis() + 86400000L)));
        }
    }

    /** The user's comment on a lecture, published to the user's topic the way LectureFragment04 does after addComment. */
    static void comment(Rec user, Rec lecture, String text) throws Exception {
        LectureComment c = lectureComment(user.s("id"), "", text, lecture, false);
        // A client id built from nanoTime is new on each call, so repeated comments do not reuse a
        // client.
        DMS.init("test-" + System.nanoTime(), null);
        DMS.connect("pub", "sub", null, null).waitForCompletion();
        // Each step waits for completion, so the message is sent before the connection closes; the
        // topic name ends in the user's id.
        DMS.publish("myTopic" + user.s("id"), JsonUtils.creatCommentJson(c), null, null).waitForCompletion();
        DMS.disconnect(null, null).waitForCompletion();
        DMS.close();
        Thread.sleep(200); // the history records it
    }

    /** A comment on a lecture as the comments tab writes it, from commenter comId, shown as name. */
    static LectureComment lectureComment(String comId, String name, String text, Rec lecture, boolean isLecture) {
        // The commenter id, text and display name come from the arguments. The time is the current
        // one from TimeUtils. The lecture fields come from the record, and the remaining fields
        // are fixed.
        LectureComment c = new LectureComment();
        c.setComId(comId);
        c.setMsg(text);
        c.setName(name);
        c.setTime(TimeUtils.getTime());
        c.setMidTo("");
        c.setReplayName("");
        c.setComPic(lecture.s("logo"));
        c.setComCid("C1001");
        c.setComLid(lecture.s("lid"));
        c.setComLname(lecture.s("name"));
        c.setComUid("");
        c.setIsLecture(isLecture);
        return c;
    }
}
