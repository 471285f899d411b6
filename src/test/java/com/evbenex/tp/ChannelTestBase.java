package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvoria.bjdkj.cityPicker.CityActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.MyChannelActivity;
import com.zenvoria.bjdkj.ui.MyChannelDetailActivity;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Rec;

/** Helpers of the channel and subscription tests (jobs E and G). */
public abstract class ChannelTestBase extends AppTest {

    /** A tiny picture (PNG) for the logo files. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The texts of one view id in every data row of a list (headers and footers skipped). */
    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemViewType(i) >= 0) out.add(text(a.getView(i, null, list), id));
        }
        return out;
    }

    /** Starts the screen that from started last, with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** MainActivity with the 我的 tab open (the user must be signed in). */
    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlUser).performClick();
        waitFor(() -> main.findViewById(R.id.rl_3) != null);
        return main;
    }

    /** Clicks row i (0-based, after the list's own header) of a list with a pull-to-refresh header. */
    static void clickRow(ListView list, int i) {
        list.performItemClick(null, i + 1, 0);
    }

    /** Opens a drop-down (again) until it offers n items (they arrive from the server). */
    static void openFilled(View spinner, int n) {
        waitFor(() -> {
            spinner.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return ((ListView) popup.getContentView().findViewById(R.id.popwindow)).getAdapter().getCount() == n;
        });
    }

    /** Picks item i of the drop-down list that the screen opened last. */
    static void pick(int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = popup.getContentView().findViewById(R.id.popwindow);
        lv.performItemClick(null, i, 0);
    }

    /** Opens the city picker from a form and picks city i; the form gets the picker's result. */
    static void pickCity(Activity form, int cityField, int i) {
        form.findViewById(cityField).performClick();
        Intent toCity = shadowOf(form).getNextStartedActivity();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, toCity).setup().get();
        ((ListView) city.findViewById(R.id.lv_city)).performItemClick(null, i, 0);
        shadowOf(form).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    /** A new signed-in user who owns a channel with the given status (3 open, 5 closed), already reviewed. */
    static Rec ownChannel(String phone, int status) {
        Rec owner = signIn(phone);
        List<Rec> channels = backend.api.channels;
        int id = channels.stream().mapToInt(c -> c.i("id")).max().getAsInt() + 1;
        Rec c = new Rec().with("id", id).with("cid", "C" + (5000 + id)).with("mid", owner.i("id")).with("name", "频道" + phone)
                .with("description", "简介" + phone).with("logo", "/upload/channel/c1001.png").with("label", 403).with("type", 1)
                .with("ischeck", 19).with("status", status).with("city", "北京").with("contact", "张三").with("phone", phone).with("agency", "");
        channels.add(c);
        return c;
    }

    /** A picture in the gallery: its content Uri, whose DATA column is a file on the device. */
    static Uri galleryImage() throws IOException {
        File f = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ShadowContentResolver.registerProviderInternal("media", new Gallery(f.getPath()));
        return uri;
    }

    /** The gallery's content provider: one picture. */
    static class Gallery extends ContentProvider {
        final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** My channel's detail screen, reached from 我的频道 ▸ 详情, with its logo already cached on the device. */
    static MyChannelDetailActivity myChannelDetail() throws IOException {
        File cached = new File(CommenUrl.rootpath + new DataUtil(RuntimeEnvironment.getApplication()).getMid(), "c1001.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(PNG);
        }
        MyChannelActivity my = Robolectric.buildActivity(MyChannelActivity.class).setup().get(); // UserFragment rl_3
        waitFor(() -> text(my, R.id.tv_lecture_title).equals("详情") && text(my, R.id.tv_channelId).startsWith("ID:C"));
        my.findViewById(R.id.tv_lecture_title).performClick();
        return follow(my, MyChannelDetailActivity.class);
    }
}
