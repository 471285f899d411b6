/*
 * Static helpers for the account tests. They launch activities through Robolectric, type into and
 * click views by id, and read back the latest toast, started intent, shown dialog or popup. Some
 * helpers seed users and expert records straight into the lists of backend.api. Helpers that need
 * a reply from the server poll through AppTest.waitFor, which runs the main looper between checks
 * and fails after ten seconds.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priralix.wt.entity.WeiXinInfo;
import com.zenvoria.bjdkj.fragment.UserFragment;
import com.zenvoria.bjdkj.ui.EditDakaInformationActivity;
import com.zenvoria.bjdkj.utils.DataUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

import backend.Rec;

/** Small helpers for driving the launch and account screens. */
abstract class AccountTestBase extends AppTest {

    /**
     * The counter's base is offset by the clock, so separate runs don't start at the same number.
     * Because incrementAndGet hands out every value once, each call in the JVM gets a new number,
     * even across threads.
     */
    private static final AtomicLong PHONES = new AtomicLong(13700000000L + System.nanoTime() % 90000000L);

    /** A phone number nobody has used in this JVM. */
    static String newPhone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through its launch lifecycle until it is resumed and visible,
        // so its views and first requests are already in place.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Copies the intent so the caller's is left unchanged, then points it at the given class.
        // This lets an intent captured from another screen, or a bare one, be launched as that
        // class.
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
        // A countdown shows up as both a disabled button and the seconds suffix; either one alone
        // doesn't count.
        return !button.isEnabled() && ((TextView) button).getText().toString().endsWith("秒后重新获取");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        // Returns the latest toast of the test, which may be an older one; that is why
        // waitForToast polls until the text matches.
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static Intent next(Activity a) {
        // getNextStartedActivity consumes the intent, so a second call returns the next one or
        // null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the screen starts another one, and returns that intent. */
    static Intent waitForNext(Activity a) {
        // A one-element array lets the lambda keep the intent it polled, since it can't assign a
        // local variable.
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = next(a)) != null);
        return got[0];
    }

    /** The shown dialog that holds the view id. */
    static Dialog dialogWith(int id) {
        Dialog[] got = new Dialog[1];
        waitFor(() -> {
            // Goes through every dialog shown so far and keeps the last one that is still showing
            // and contains the id.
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

    static Fragment shownTab(MainActivity main) {
        // Idles first so pending fragment transactions have committed before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The Me tab of a signed-in user, as reached from MainActivity's fourth tab. */
    static View meTab(MainActivity main) {
        click(main, R.id.rlUser);
        Fragment tab = shownTab(main);
        // Fails the test unless the visible fragment after the click is the UserFragment.
        assertTrue(tab instanceof UserFragment);
        return tab.getView();
    }

    static Rec stored(String phone) {
        // Linear scan by phone; the first match wins, and null means no such user.
        for (Rec u : backend.api.users) {
            if (u.s("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** What LoginActivity's WeChat sign-in hands to TiedInfoActivity. */
    static Intent weixin(String unionid) {
        WeiXinInfo info = new WeiXinInfo();
        info.setUnionid(unionid);
        // The openid is built from the unionid, so two different unionids never share an openid.
        info.setOpenid("o-" + unionid);
        info.setName("微信用户");
        info.setGender("1");
        info.setPicUrl("http://www.imagehost.example/wx.png");
        return new Intent().putExtra("weixinInfo", info);
    }

    /** Picks an entry of the sex popup (0 男, 1 女). */
    static void pickSex(Activity screen, int position) {
        click(screen, R.id.tv_sex);
        // The sex list lives in the application's latest popup window; the position is passed as
        // the item id too.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.popwindow)).performItemClick(null, position, position);
    }

    /** A user with a business card in the backend (fields 101 and 102). */
    static Rec speaker(String phone) {
        Rec user = signIn(phone);
        user.put("name", "张教授");
        // The new expert gets an id one above the largest existing id; with an empty list it gets
        // 1.
        int id = 0;
        for (Rec e : backend.api.experts) {
            id = Math.max(id, e.i("id"));
        }
        backend.api.experts.add(new Rec().with("id", id + 1).with("uid", user.i("id")).with("employer", "某大学")
                .with("position", "教授").with("field", "101,102").with("brief", "研究宏观经济。"));
        return user;
    }

    /** Opens the expertise dialog once the field list has arrived. */
    static AlertDialog fieldDialog(EditDakaInformationActivity edit) {
        AlertDialog[] got = new AlertDialog[1];
        waitFor(() -> {
            // The field list comes from the server. Until it arrives the dialog is empty, so each
            // try opens the dialog and closes an empty one before trying again.
            click(edit, R.id.tv_edit_daka_field);
            got[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (got[0].getListView().getCount() > 0) {
                return true;
            }
            got[0].dismiss();
            return false;
        });
        return got[0];
    }

    static View popupRow(int id) {
        // Looks up the row in the content of the application's latest popup window; it returns
        // null if that popup has no such id.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
