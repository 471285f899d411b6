package com.evbenex.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvoria.bjdkj.ui.LectureActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Rec;

/** Helpers of the lecture tests (D1–D15): lectures made for a test, the lecture screen, lists. */
public abstract class LectureTestBase extends AppTest {

    /** Records a test put into the stand-in's tables, taken out after it. Ids of lectures made here are not used again. */
    private final List<Object[]> added = new ArrayList<Object[]>();
    private static int lastId = 5000;

    @After
    public void dropAdded() {
        synchronized (backend.api) {
            for (Object[] a : added) ((List<?>) a[0]).removeIf(r -> r == a[1]);
        }
    }

    Rec add(List<Rec> table, Rec r) {
        synchronized (backend.api) {
            table.add(r);
        }
        added.add(new Object[]{table, r});
        return r;
    }

    static Rec seed(String lid) {
        synchronized (backend.api) {
            return backend.api.lectures.stream().filter(l -> l.s("lid").equals(lid)).findFirst().get();
        }
    }

    /** A new reviewed lecture in the stand-in: seed lecture L20002 (live, video, free) with these fields changed. */
    Rec lecture(Object... fields) {
        synchronized (backend.api) {
            int id = lastId = Math.max(lastId, backend.api.lectures.stream().mapToInt(l -> l.i("id")).max().getAsInt()) + 1;
            Rec l = new Rec();
            l.putAll(seed("L20002"));
            l.with("id", id).with("lid", "L9" + (System.nanoTime() / 1000 % 1000000)).with("name", "新讲座" + id)
                    .with("admins", new ArrayList<Object>());
            for (int i = 0; i < fields.length; i += 2) l.put((String) fields[i], fields[i + 1]);
            return add(backend.api.lectures, l);
        }
    }

    /** The lecture screen as a lecture list starts it (PageLectureFragment), once its details are shown. */
    static LectureActivity open(String lid) {
        LectureActivity a = Robolectric.buildActivity(LectureActivity.class, new Intent().putExtra("lid", lid)).setup().get();
        waitFor(() -> a.findViewById(R.id.tv_collect) != null); // the first tab is added when the reply came
        return a;
    }

    /** The screen that `from` started last, started as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The simple class name of the screen that `from` started last. */
    static String started(Activity from) {
        String name = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view of the lecture screen's tab fragment of this class. */
    static View tab(Activity a, Class<?> fragment) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** What the list's load-more footer says. */
    static String footer(ListView lv) {
        return ((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.weight_footer_text))
                .getText().toString();
    }

    /** The text of one view in each data row (the list's own header and footer rows left out). */
    static List<String> texts(ListView lv, int textId) {
        List<String> out = new ArrayList<String>();
        Adapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < ad.getCount(); i++) out.add(text(ad.getView(i, null, lv), textId));
        return out;
    }

    /** A finger drag on the view from one height to another. */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
        idle();
    }

    /** A finger put on a view that takes no gesture (the rest of the gesture does not reach it). */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    static String phone() {
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000L);
    }

    /** Bookings ("yy") or live viewers ("zb") of the lecture that the stand-in keeps. */
    static List<Rec> joins(String kind, Rec lecture) {
        synchronized (backend.api) {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec j : backend.api.joins) if (j.s("kind").equals(kind) && j.i("lid") == lecture.i("id")) out.add(j);
            return out;
        }
    }

    static List<String> list(String... s) {
        return Arrays.asList(s);
    }
}
