package com.evbenex.tp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Rec;

/**
 * Starts the backend stand-in in-process, fresh from its seed for each test class, and points
 * CommenUrl at it. The comment history is read over https with the JDK's own TLS, not Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    protected static Backend backend;
    private static Class<?> backendFor;

    @Before
    public void pointAtBackend() throws Exception {
        if (backendFor != getClass()) {
            if (backend != null) {
                backend.stop();
            }
            backend = Backend.start(0);
            backendFor = getClass();
        }
        CommenUrl.server = "http://localhost:" + backend.port();
        // Robolectric gives each test its own external storage; rootpath, set once per class load, follows it
        CommenUrl.rootpath = Environment.getExternalStorageDirectory().getPath() + "/Topspeaker/";
    }

    /** A new user stored by the backend and logged in on this device, as a login would leave it. */
    protected static Rec signIn(String phone) {
        Rec user = backend.api.newUser(phone, "123456", null, "1");
        new DataUtil(RuntimeEnvironment.getApplication()).writeUser(user.s("id"), user.s("mid"));
        return user;
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pulls the list down from its top and lets go. */
    protected static void pull(AutoListView lv) {
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Scrolls the list to its end and lets it come to rest there. */
    protected static void scrollToEnd(AutoListView lv) {
        while (lv.getLastVisiblePosition() < lv.getCount() - 1) lv.scrollListBy(lv.getHeight());
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Whether the list still shows a refresh or a load-more as running. */
    protected static boolean busy(AutoListView lv) {
        try {
            Field loading = AutoListView.class.getDeclaredField("loading");
            loading.setAccessible(true);
            return "正在刷新...".equals(((TextView) lv.findViewById(R.id.weight_header_text)).getText().toString())
                    || loading.getBoolean(lv);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A pull-to-refresh while the server can't be reached starts and then ends. */
    protected static void failedPullEnds(AutoListView lv) {
        CommenUrl.server = "http://localhost:1";
        pull(lv);
        assertTrue(busy(lv));
        waitFor(() -> !busy(lv));
        CommenUrl.server = "http://localhost:" + backend.port();
    }
}
