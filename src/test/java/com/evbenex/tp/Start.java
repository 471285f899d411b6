package com.evbenex.tp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric (README: ./start): the backend stand-in in-process, then
 * MainActivity; prints the texts that the home tab shows, then those of each other tab.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> dump(screen, new StringBuilder()).contains("热门"));
        idleFor(1500);
        System.out.println("== 首页\n" + dump(screen, new StringBuilder()));
        int[] tabs = {R.id.rlLecture, R.id.rlChanel, R.id.rlUser};
        String[] names = {"讲座", "频道", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) {
                // what start-up opened (the permission request) is not a tab's
            }
            activity.findViewById(tabs[i]).performClick();
            idleFor(1500);
            android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("== " + names[i] + "\n" + (next != null ? "→ " + next.getComponent().getShortClassName()
                    : dump(screen, new StringBuilder())));
        }
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the shown views, in layout order. */
    private static String dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out.toString();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }
}
