package com.evbenex.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvoria.bjdkj.weight.AutoListView;

import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.Rec;

/** Helpers for the home, search and history tests: reading list rows and moving as a user does. */
public abstract class HomeSearchTestBase extends AppTest {

    private final List<Rec> added = new ArrayList<Rec>();

    /** Lectures added by a test are taken out again, so the shared backend stays as seeded. */
    @After
    public void dropAddedLectures() {
        backend.api.lectures.removeAll(added);
    }

    /** A listed lecture copied from a seed one under a new id, lid and name. */
    protected Rec addLecture(int id, String name) {
        Rec l = new Rec();
        l.putAll(backend.api.lectures.get(1));
        l.with("id", id).with("lid", "L9" + id).with("name", name);
        backend.api.lectures.add(l);
        added.add(l);
        return l;
    }

    /** The text of view textId in every data row (headers and footers left out). */
    protected static List<String> texts(ListView lv, int textId) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = lv.getAdapter();
        for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }

    protected static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Taps the data row whose view textId shows text. */
    protected static void tapRow(ListView lv, int textId, String text) {
        int i = texts(lv, textId).indexOf(text);
        if (i < 0) throw new AssertionError(text + " not in " + texts(lv, textId));
        int pos = i + lv.getHeaderViewsCount();
        if (pos == lv.getLastVisiblePosition()) {
            // a row cut off at the bottom of the screen: the user first scrolls it into full view
            lv.scrollListBy(lv.getChildAt(pos - lv.getFirstVisiblePosition()).getHeight());
        }
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
    }

    /** Starts the activity that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // MainActivity's permission request
        }
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
