/*
 * Robolectric tests that drive the user's lecture hub and live screens against an in-process
 * backend, whose `Rec` lists in `backend.api` each test seeds and then reads back. The first test
 * builds three lectures in which the signed-in user has different parts. It checks which hub row
 * lists each one, and what a tap does once a listed lecture has left the backend. Three tests open
 * `LiveScreenActivity` through `live()` and check the toasts shown and that the lecture's
 * `lstatus` is unchanged. The last test takes `LectureLiveActivity` through destroy, recreation
 * and a load that cannot reach the server.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.Config;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.ui.LectureLiveActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.LiveScreenActivity;
import com.zenvoria.bjdkj.ui.MyLectureActivity;
import com.zenvoria.bjdkj.ui.MyRelativeLectureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.Rec;

/** The rules under D17 and D20: which lectures are mine in which role, and who may go live or end it. */
public class MyLectureRulesTest extends MyLectureBase {

    @Test
    public void listsFollowMyRoleInEachLectureAndAGoneLectureIsReported() {
        Rec me = signIn("13920000017");
        Rec creator = backend.api.users.get(0);
        Rec spoken = lecture(creator, expert(me), 21);
        Rec managed = lecture(creator, backend.api.experts.get(0), 21, me);
        Rec collected = lecture(creator, backend.api.experts.get(0), 24);
        synchronized (backend.api) {
            // A `subType` 1 subscription from me to the third lecture. Its id comes from
            // `next(subs)`, and the lock on `backend.api` covers the list change.
            backend.api.subs.add(new Rec().with("id", next(backend.api.subs)).with("uid", me.i("id")).with("subType", 1)
                    .with("subId", collected.i("id")).with("owner", creator.i("id")).with("time", "2030-01-01 10:00:00"));
        }
        // MyLectureActivity as UserFragment's row rl_4 starts it
        MyLectureActivity hub = Robolectric.setupActivity(MyLectureActivity.class);

        assertEquals(list(spoken.s("name")), names(hub, R.id.rl_2));
        assertEquals(list(managed.s("name")), names(hub, R.id.rl_4));
        MyRelativeLectureActivity mine = open(hub, R.id.rl_3);
        assertEquals(list(collected.s("name")), texts(root(mine), R.id.lstv, R.id.tv_lecture_title));
        tapRow(root(mine), R.id.lstv, 0); // a collected lecture opens for listening, without the host's permissions
        Intent listen = last(mine);
        // A collected row starts `LectureActivity` and carries the lecture's `lid` as the extra.
        assertEquals(LectureActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals(collected.s("lid"), listen.getStringExtra("lid"));

        // None of the seeded lectures was created by `me`, so the `rl_1` list has no rows and the
        // ListView shows its empty view with the hint.
        MyRelativeLectureActivity created = open(hub, R.id.rl_1);
        TextView hint = (TextView) ((android.widget.ListView) created.findViewById(R.id.lstv)).getEmptyView();
        assertTrue(hint.getText().toString().startsWith("请在电脑端打开"));

        // Grants the permissions in `MyRelativeLectureActivity.purview` before the spoken list
        // opens. The collected row above opens without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyRelativeLectureActivity.purview);
        MyRelativeLectureActivity spokenList = open(hub, R.id.rl_2);
        synchronized (backend.api) {
            // The row was already loaded, so it stays on screen even though the backend no longer
            // has the lecture.
            backend.api.lectures.remove(spoken);
        }
        tapRow(root(spokenList), R.id.lstv, 0);
        // Tapping that row makes the lookup fail. The only result is the error toast, and no
        // activity is started.
        waitFor(() -> "数据获取失败，请稍候再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, last(spokenList));
    }

    /**
     * Clicks the hub row and builds the activity from the last intent the hub started. It then
     * waits until the footer text is no longer the load-more label, meaning the first page load
     * has ended, so callers see the loaded rows.
     */
    private static MyRelativeLectureActivity open(MyLectureActivity hub, int row) {
        hub.findViewById(row).performClick();
        MyRelativeLectureActivity a = start(last(hub));
        waitFor(() -> !((TextView) a.findViewById(R.id.weight_footer_text)).getText().toString().equals("加载更多"));
        return a;
    }

    /**
     * Titles of the list that the given hub row opens, read after its first load.
     */
    private static List<String> names(MyLectureActivity hub, int row) {
        return texts(root(open(hub, row)), R.id.lstv, R.id.tv_lecture_title);
    }

    /**
     * As speaker of a lecture with `lstatus` 21 and `ischeck` 1, tapping play only shows a toast.
     * The screen's delayed check shows a second toast, and the lecture's status and the play
     * button are left as they were.
     */
    @Test
    public void aSpeakerMayNotStartAnUnreviewedLectureNorOneTheHostHasNotOpened() {
        Rec me = signIn("13920000020");
        Rec l = lecture(backend.api.users.get(0), expert(me), 21);
        // Set on the record without the lock, before any screen reads it.
        l.put("ischeck", 1);
        LiveScreenActivity live = live(l);
        // Waits for the count text so that the screen's first load is done before play is tapped.
        waitFor(() -> ((TextView) live.findViewById(R.id.tv_num)).getText().length() > 0);
        live.findViewById(R.id.iv_play).performClick();
        assertEquals("已经审核的讲座才可以直播！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowToast.showedToast("请等待管理人员开启直播")); // the screen's own check 3 s after it opens
        assertEquals(21, l.i("lstatus"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_play).getVisibility());
    }

    /**
     * One lecture has no bound speaker (`null`) and one has `lstatus` 23, and both are mine. Both
     * screens are opened first, and the wait needs both toasts because they arrive asynchronously.
     */
    @Test
    public void noLiveWithoutABoundSpeakerNorAfterTheEnd() {
        Rec me = signIn("13920001020");
        Rec unbound = lecture(me, null, 21);
        Rec ended = lecture(me, backend.api.experts.get(0), 23);
        live(unbound);
        live(ended);
        waitFor(() -> ShadowToast.showedToast("该讲座还没有绑定主讲嘉宾，不能发起直播!") && ShadowToast.showedToast("直播已经结束,无法开启"));
        // Neither refusal changes the lecture's status.
        assertEquals(21, unbound.i("lstatus"));
        assertEquals(23, ended.i("lstatus"));
    }

    @Test
    public void aSpeakerJoinsTheLiveButOnlyTheHostMayEndIt() {
        Config.dialog = null; // as when the app has just started
        Rec me = signIn("13920002020");
        Rec l = lecture(backend.api.users.get(0), expert(me), 22);
        LiveScreenActivity live = live(l);
        waitFor(() -> live.findViewById(R.id.iv_play).getVisibility() == View.GONE); // joined: publishing
        live.findViewById(R.id.rl_end).performClick();
        assertEquals("非管理人员无法关闭直播，请下麦", ShadowToast.getTextOfLatestToast());

        live.findViewById(R.id.rl_parse).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下麦确认", ((TextView) leave.findViewById(R.id.tv_content)).getText().toString());
        leave.findViewById(R.id.bt_ok).performClick();
        assertTrue(live.isFinishing());
        assertEquals(22, l.i("lstatus"));
    }

    @Test
    public void theHostConsoleStopsCountingWhenClosedStandsAFailedLoadAndKeepsItsDetailsOnRotation() throws Exception {
        Rec me = signIn("13920003020");
        Rec l = lecture(me, backend.api.experts.get(0), 22);
        Intent intent = new Intent().putExtra("lid", l.s("lid")); // as MyRelativeLectureActivity starts it
        ActivityController<LectureLiveActivity> console = Robolectric.buildActivity(LectureLiveActivity.class, intent).setup();
        // `0人` in `tv_num` shows the first live-count reply has been applied.
        waitFor(() -> text(console.get(), R.id.tv_num).equals("0人"));
        console.pause().stop().destroy(); // the live count is polled no more
        // `handlerTime` and `runnableTime` are private, so they are read by reflection. There must
        // be no callback left pending on that handler after destroy.
        assertFalse(((Handler) field(console.get(), "handlerTime")).hasCallbacks((Runnable) field(console.get(), "runnableTime")));

        ActivityController<LectureLiveActivity> turned = Robolectric.buildActivity(LectureLiveActivity.class, intent).setup();
        // Waits for the intro fragment before the recreate, so recreation starts from a console
        // with one intro shown.
        waitFor(() -> intro(turned.get()).size() == 1);
        turned.recreate(); // the screen turned
        waitFor(() -> text(turned.get(), R.id.tv_num).equals("0人"));
        // Runs what is queued on the main looper so that fragments restored after the recreate
        // have been added before they are counted.
        idle();
        assertEquals(list(l.s("name")), intro(turned.get()));

        // Port 1 on localhost is used so that the console's requests fail and its failure path
        // runs.
        CommenUrl.server = "http://localhost:1";
        // A copy of the intent with an explicit component, because the original intent has none
        // for `start()` to use.
        LectureLiveActivity failed = start(new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), LectureLiveActivity.class.getName()));
        waitFor(() -> ShadowToast.showedToast("提交数据失败，请检查网络后重试"));
        // `ShadowToast.reset()` on each pass makes sure the latest toast came from this tap and
        // not from the load failure or the tap before it.
        for (int id : new int[]{R.id.tv_num, R.id.tv_down}) {
            ShadowToast.reset();
            failed.findViewById(id).performClick();
            assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
        }
        // None of these taps started another screen.
        assertNull(last(failed));
    }

    /** The titles that the shown intro tabs of the console show. */
    private static List<String> intro(LectureLiveActivity a) {
        // Only `LectureFragment01` instances that are not hidden and have a view are counted. A
        // duplicate added on recreation would make the list longer than one.
        List<String> out = new java.util.ArrayList<String>();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof LectureFragment01 && !f.isHidden() && f.getView() != null) {
                out.add(((TextView) f.getView().findViewById(R.id.tv_title)).getText().toString());
            }
        }
        return out;
    }

    /**
     * `getDeclaredField` searches only the object's own runtime class. A field declared in a
     * superclass is not found and throws `NoSuchFieldException`.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LiveScreenActivity as the host console's play dialog starts it. */
    private static LiveScreenActivity live(Rec l) {
        // An explicit component with the lecture's `lid` is the only extra, so each test gives the
        // screen only the lecture id.
        return start(new Intent().setClassName(RuntimeEnvironment.getApplication(), LiveScreenActivity.class.getName())
                .putExtra("lid", l.s("lid")));
    }
}
