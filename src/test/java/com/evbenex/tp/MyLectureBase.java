package com.evbenex.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Rec;

/** Helpers of the "my lectures and hosting" tests: the Me tab rows, lectures made for a test, list rows. */
abstract class MyLectureBase extends AppTest {

    /** MainActivity ▸ 我的 ▸ the row: the intent that the row starts. */
    static Intent fromMe(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return last(main);
    }

    /** The last activity that the screen started (null if none). */
    static Intent last(Activity a) {
        Intent i, last = null;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) last = i; // not the permission requests
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Another user of the app (not signed in on this device). */
    static Rec person(String phone, String name) {
        synchronized (backend.api) {
            return backend.api.newUser(phone, "123456", null, "1").with("name", name);
        }
    }

    /** The user as the speaker (expert) of lectures. */
    static Rec expert(Rec user) {
        Rec e = new Rec().with("id", next(backend.api.experts)).with("uid", user.i("id")).with("employer", "测试机构")
                .with("position", "讲师").with("field", "101").with("brief", "");
        backend.api.experts.add(e);
        return e;
    }

    /** A new reviewed lecture of seeded channel 1: its creator, speaker (expert, may be null), state and admins. */
    static Rec lecture(Rec creator, Rec speaker, int lstatus, Rec... admins) {
        int id = next(backend.api.lectures);
        List<Object> adminIds = new ArrayList<Object>();
        for (Rec a : admins) adminIds.add(a.i("id"));
        Rec l = new Rec().with("id", id).with("lid", "L" + (30000 + id)).with("chid", 1).with("mid", creator.i("id"))
                .with("expert", speaker == null ? 0 : speaker.i("id")).with("admins", adminIds).with("label", 201)
                .with("name", "测试讲座" + id).with("outline", "").with("logo", "/upload/lecture/l20001.png")
                .with("bgImg", "/upload/lecture/l20001-bg.png").with("file", "/upload/handout/l20001.pdf").with("path", "")
                .with("stime", "2030-05-01 20:00").with("lstatus", lstatus).with("ptype", 10).with("payment", 0)
                .with("price", "0.00").with("point", 0).with("lecattr", 9).with("miketype", 49).with("type", 1)
                .with("pstatus", 4).with("ischeck", 19);
        backend.api.lectures.add(l);
        return l;
    }

    /** A booking ("yy") or live viewer ("zb") of the user in the lecture. */
    static Rec join(String kind, Rec l, Rec user, int ystatus) {
        Rec j = new Rec().with("id", next(backend.api.joins)).with("kind", kind).with("lid", l.i("id")).with("uid", user.i("id"))
                .with("ystatus", ystatus).with("canTalk", 1).with("time", "2030-01-01 10:00:00");
        backend.api.joins.add(j);
        return j;
    }

    static int next(List<Rec> table) {
        synchronized (backend.api) {
            int max = 0;
            for (Rec r : table) max = Math.max(max, r.i("id"));
            return max + 1;
        }
    }

    /** The data rows of a list (without AutoListView's header and footer). */
    static Adapter rows(View root, int listId) {
        Adapter ad = ((ListView) root.findViewById(listId)).getAdapter();
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    /** The text of one view in each row of a list. */
    static List<String> texts(View root, int listId, int textId) {
        ListView lv = (ListView) root.findViewById(listId);
        Adapter ad = rows(root, listId);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            out.add(((TextView) ad.getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Taps data row i (list position i + 1, after the header). */
    static void tapRow(View root, int listId, int i) {
        ListView lv = (ListView) root.findViewById(listId);
        lv.performItemClick(rows(root, listId).getView(i, null, lv), i + 1, 0);
    }

    /** Pulls the list down from its top and lets go: AutoListView's pull-to-refresh. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static List<String> list(String... s) {
        return Arrays.asList(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
