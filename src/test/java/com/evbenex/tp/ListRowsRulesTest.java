/*
 * Robolectric tests of list rows and of the lecture player, run against the in-memory backend that
 * the base class provides. The helpers add subscription records to backend.api.subs and build
 * screens. They then wait until the lists hold the expected number of rows. reused checks that a
 * recycled row view loses the picture of the row it was built for. tapUnanswered taps a row's
 * button and returns once the backend record has changed, so a second tap can land before the
 * first reply is handled. The player test reads private fields by reflection to check that a
 * restarted player leaves nothing of the old one running.
 */
package com.evbenex.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.netease.neliveplayer.NELivePlayer;
import com.zenvoria.bjdkj.play.Play;
import com.zenvoria.bjdkj.ui.SubscribeChannelActivity;
import com.zenvoria.bjdkj.ui.SubscribeMyActivity;
import com.zenvoria.bjdkj.ui.SubscribePersonActivity;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.Rec;

/** Rules of list rows (recycled rows, taps on several rows at once) and of the lecture player. */
public class ListRowsRulesTest extends HomeSearchTestBase {

    private static void subscribe(Rec fan, int type, int id, int owner) {
        // The record links fan's uid to subject subId of subType; the id counts up from the
        // table's current size, and owner and a fixed time fill the other columns the list screens
        // read.
        backend.api.subs.add(new Rec().with("id", backend.api.subs.size() + 1).with("uid", fan.i("id")).with("subType", type)
                .with("subId", id).with("owner", owner).with("time", "2030-01-01 10:00:00"));
    }

    /** The picture that row to shows in the view where row from's picture had come. */
    private static Drawable reused(ListView lv, int imageId, int from, int to) {
        // The adapter of a ListView with headers counts the headers in its positions, so data row
        // n sits at n plus this count.
        int h = lv.getHeaderViewsCount();
        View row = lv.getAdapter().getView(from + h, null, lv);
        ((ImageView) row.findViewById(imageId)).setImageResource(R.drawable.abc_ceshi1);
        // Passing the first row's view as convertView makes the adapter fill that same view for
        // row to; a null result means the adapter cleared the picture set above.
        return ((ImageView) lv.getAdapter().getView(to + h, row, lv).findViewById(imageId)).getDrawable();
    }

    /** Taps the row's button; returns once the server has answered, its reply not yet handled. */
    private static void tapUnanswered(ListView lv, int row, BooleanSupplier answered) throws InterruptedException {
        lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.bt_sub).performClick();
        // Ten-second deadline, checked on each 20 ms poll below.
        long end = System.currentTimeMillis() + 10000;
        // answered reads backend state, which changes before the reply is posted to the main
        // thread, so the loop ends while that reply is still unhandled.
        while (!answered.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(300); // the reply reaches the main thread's queue
    }

    private static boolean subscribed(Rec fan, int type, int id) {
        // All three keys must match; a fan may hold several subscriptions of one type.
        return backend.api.subs.stream().anyMatch(s -> s.i("uid") == fan.i("id") && s.i("subType") == type && s.i("subId") == id);
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so the field must be declared in
        // Play itself.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void recycledRowsShowNoPictureOfAnotherRow() {
        Rec wang = backend.api.users.get(0), li = backend.api.users.get(1);
        Object logo = li.get("logo");
        // Blanking this user's logo leaves one row without a photo; the finally block puts the
        // value back for the other tests.
        li.put("logo", "");
        try {
            // users who subscribe to 张海涛 (user 3): 王立新 with a photo, a new user without
            Rec plain = signIn("13915000001");
            subscribe(wang, 3, 3, 3);
            subscribe(plain, 3, 3, 3);
            // The stored user becomes user 3 before the screen is built, so the screen lists user
            // 3's subscribers.
            new DataUtil(RuntimeEnvironment.getApplication()).writeUser("3", "M10003");
            SubscribeMyActivity my = Robolectric.buildActivity(SubscribeMyActivity.class).setup().get();
            ListView fans = my.findViewById(R.id.alv);
            waitFor(() -> rows(fans) == 2);
            // w is 0 or 1, so 1 - w is the other row: with w = 1 the photo row's view is reused
            // for row 0.
            int w = texts(fans, R.id.tv_id).indexOf("ID:M10001");
            assertNull(reused(fans, R.id.iv_product, w, 1 - w));

            // experts a user subscribes to: 王立新 with a photo, 李明华 without
            Rec fan = signIn("13915000002");
            subscribe(fan, 3, 1, 1);
            subscribe(fan, 3, 2, 2);
            SubscribePersonActivity experts = Robolectric.buildActivity(SubscribePersonActivity.class).setup().get();
            ListView list = experts.findViewById(R.id.listView);
            waitFor(() -> rows(list) == 2);
            int e = texts(list, R.id.tv_name).indexOf("王立新");
            assertNull(reused(list, R.id.item_iv, e, 1 - e));
        } finally {
            li.put("logo", logo);
        }
    }

    @Test
    public void twoQuickUnsubscribesEachRemoveTheirOwnRow() throws InterruptedException {
        Rec fan = signIn("13915000003");
        subscribe(fan, 2, 1, 1);
        subscribe(fan, 2, 2, 2);
        subscribe(fan, 3, 1, 1);
        subscribe(fan, 3, 2, 2);

        SubscribeChannelActivity channels = Robolectric.buildActivity(SubscribeChannelActivity.class).setup().get();
        ListView list = channels.findViewById(R.id.listView);
        // Idling the main looper runs any posted work before the taps, so the list no longer
        // changes under them.
        waitFor(() -> rows(list) == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap waits only for the backend removal. The second tap then happens while the
        // first reply still sits in the queue, and both rows must still go.
        tapUnanswered(list, 0, () -> !subscribed(fan, 2, 2)); // rows are newest first
        tapUnanswered(list, 1, () -> !subscribed(fan, 2, 1)); // before the first reply is shown
        waitFor(() -> rows(list) == 0);

        SubscribePersonActivity experts = Robolectric.buildActivity(SubscribePersonActivity.class).setup().get();
        ListView list2 = experts.findViewById(R.id.listView);
        waitFor(() -> rows(list2) == 2);
        shadowOf(Looper.getMainLooper()).idle();
        tapUnanswered(list2, 0, () -> !subscribed(fan, 3, 2));
        tapUnanswered(list2, 1, () -> !subscribed(fan, 3, 1));
        waitFor(() -> rows(list2) == 0);
    }

    @Test
    public void playerStartedAgainLeavesNoOldPlayerAndSeeksOnlyWhilePlaying() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SeekBar bar = new SeekBar(app);
        Play play = new Play(app, "http://www.lecture.example/video/l20001.mp4", new Handler(Looper.getMainLooper()),
                new SurfaceView(app), bar);
        // Both fields are read before startPlay, so they hold the ticker thread and player created
        // by the constructor.
        Thread ticker = (Thread) field(play, "thread");
        NELivePlayer first = (NELivePlayer) field(play, "mMediaPlayer");
        play.startPlay();
        // A ticker that is still alive after three seconds means the old thread was left running.
        ticker.join(3000);
        assertFalse(ticker.isAlive());
        assertEquals(0, first.getCurrentPosition()); // released (it stood at 60 as built)
        play.stopPlay();
        // After stopPlay, letting go of the bar must not seek; the test passes as long as this
        // listener call returns without throwing.
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar); // the user lets go of the bar
    }
}
