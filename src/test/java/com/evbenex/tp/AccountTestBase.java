package com.evbenex.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvoria.bjdkj.utils.DataUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

/** Small helpers for driving the launch and account screens. */
abstract class AccountTestBase extends AppTest {

    private static final AtomicLong PHONES = new AtomicLong(13700000000L + System.nanoTime() % 90000000L);

    /** A phone number nobody has used in this JVM. */
    static String newPhone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        return start(type, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), type));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Whether an SMS-code button is counting down (TimeCount). */
    static boolean counting(View button) {
        return !button.isEnabled() && ((TextView) button).getText().toString().endsWith("秒后重新获取");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            System.out.println("TOAST " + ShadowToast.shownToastCount() + " " + toast());
            throw e;
        }
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the screen starts another one, and returns that intent. */
    static Intent waitForNext(Activity a) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = next(a)) != null);
        return got[0];
    }

    /** The shown dialog that holds the view id. */
    static Dialog dialogWith(int id) {
        Dialog[] got = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    got[0] = d;
                }
            }
            return got[0] != null;
        });
        return got[0];
    }

    static String signedInUser() {
        return new DataUtil(RuntimeEnvironment.getApplication()).getUser();
    }
}
