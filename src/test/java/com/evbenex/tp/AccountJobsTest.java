/*
 * Robolectric tests that drive the app's start-up, bottom tabs and account screens against a
 * backend object whose records (Rec) the tests create and then read back. Each test starts real
 * activities, taps views by id, follows the intents each screen starts, and asserts on toasts,
 * dialogs and stored user fields. The helpers register, pickCity and tags are shared by several
 * tests. Tests that raise the seeded version number restore it in a finally block, so later tests
 * see the original value.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priralix.wt.ui.CropPicActivity;
import com.priralix.wt.ui.GetPathActivity;
import com.priralix.wt.ui.MySearchActivity;
import com.priralix.wt.ui.OpenAlbunActivity;
import com.priralix.wt.ui.ReseatHeadportraitActivity;
import com.priralix.wt.ui.TiedInfoActivity;
import com.priralix.wt.ui.UseCameraActivity;
import com.priralix.wt.untils.UpdateSoftware;
import com.zenvoria.bjdkj.cityPicker.CityActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.ChannelFragment;
import com.zenvoria.bjdkj.fragment.IndexFragment;
import com.zenvoria.bjdkj.fragment.LectureFragmentTem;
import com.zenvoria.bjdkj.fragment.SearchFragment02;
import com.zenvoria.bjdkj.ui.ChangePasswordActivity;
import com.zenvoria.bjdkj.ui.DakaInformationActivity;
import com.zenvoria.bjdkj.ui.EditDakaInformationActivity;
import com.zenvoria.bjdkj.ui.FirstInformationActivity;
import com.zenvoria.bjdkj.ui.ForgetPasswordActivity;
import com.zenvoria.bjdkj.ui.InformationActivity;
import com.zenvoria.bjdkj.ui.InviteActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.RegisterActivity;
import com.zenvoria.bjdkj.ui.SelectInformationActivity;
import com.zenvoria.bjdkj.ui.SetActivity;
import com.zenvoria.bjdkj.utils.FileType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Rec;

/** One test for each launch and account job (A1–A3, B1–B17 of notes/jobs.md). */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void a1StartUpOffersANewerVersionAndChecksTheDownloadedApk() {
        // The seeded version record is shared by all tests, so its old number is kept for the
        // finally block before v9.9 is written to make start-up offer an update.
        Rec version = (Rec) backend.api.seed.get("version");
        Object current = version.get("number");
        version.put("number", "v9.9");
        try {
            start(MainActivity.class, new Intent());
            // The update dialog is found by the version text view it contains.
            Dialog update = dialogWith(R.id.tvDVersion);
            assertEquals("v9.9", text(update.getWindow().getDecorView(), R.id.tvDVersion));
            // The expected size is the byte length of the served download text, formatted with the
            // same FileType helper that the dialog uses.
            assertEquals(FileType.FormetFileSize("stand-in file /download/app.apk".length()), // what the stand-in serves
                    text(update.getWindow().getDecorView(), R.id.tvDSize));
            assertEquals(version.s("content"), text(update.getWindow().getDecorView(), R.id.tvIntroduce));

            // Tapping update starts the download; the test first waits for the download-finished
            // toast and only then checks the outcome of the verification.
            update.findViewById(R.id.btnDUpdate).performClick();
            waitForToast("下载成功！");
            // the stand-in's download is no APK signed as this app: it is refused and deleted
            assertTrue(ShadowToast.showedToast("APK校验失败"));
            // The missing-file toast must not appear: the file was present and was rejected, not
            // absent.
            assertFalse(ShadowToast.showedToast("APK不存在"));
            // A rejected package must not stay in the app's apk folder under CommenUrl.rootpath.
            assertFalse(new File(CommenUrl.rootpath + "apk/Topspeaker.apk").exists());
        } finally {
            version.put("number", current);
        }
    }

    @Test
    public void a2BottomTabsSwitchAndTheMeTabAsksForLogin() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The home fragment is the one shown when MainActivity starts.
        assertTrue(shownTab(main) instanceof IndexFragment);
        click(main, R.id.rlLecture);
        assertTrue(shownTab(main) instanceof LectureFragmentTem);
        click(main, R.id.rlChanel);
        assertTrue(shownTab(main) instanceof ChannelFragment);
        // With nobody signed in, the Me tab starts LoginActivity instead of switching, so the
        // channel tab stays shown.
        click(main, R.id.rlUser);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(shownTab(main) instanceof ChannelFragment);
        // Once a user is signed in, meTab can reach the Me tab with no login redirect.
        signIn(newPhone());
        meTab(main);
        click(main, R.id.rlIndex);
        assertTrue(shownTab(main) instanceof IndexFragment);
    }

    @Test
    public void a3FirstBackOnlyWarns() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.onBackPressed(); // a second back within 2 s would end the JVM (System.exit)
        // A single back press only shows the warning toast and leaves the activity open.
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void b1LogInWithPhoneAndPassword() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.rlUser);
        LoginActivity login = start(next(main), LoginActivity.class);
        String phone = newPhone();
        // The account exists in the backend before the form is filled, so the login matches its
        // phone and password.
        Rec user = backend.api.newUser(phone, "secret1", null, "1");
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        // Login ends its own screen on success; result code 3 is what it reports to its caller.
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(user.s("id"), signedInUser());
        assertEquals(3, shadowOf(login).getResultCode());
        meTab(main);
    }

    @Test
    public void b8MeTabShowsTheUserAndTheUpdateBadge() {
        Rec user = signIn(newPhone());
        // The name is written straight into the backend record, so the Me tab can only show it by
        // loading it from the server.
        user.put("name", "王小明");
        Rec version = (Rec) backend.api.seed.get("version");
        Object current = version.get("number");
        version.put("number", "v9.9");
        try {
            MainActivity main = start(MainActivity.class, new Intent());
            View me = meTab(main);
            // The ID line is the prefix ID: followed by the user's tid; the test waits because it
            // fills in asynchronously.
            waitFor(() -> text(me, R.id.tv_id).equals("ID:" + user.s("tid")));
            assertEquals("王小明", text(me, R.id.tv_name));
            // The update badge appears because the raised version number is newer than the app's.
            waitFor(() -> me.findViewById(R.id.tvUpdate).getVisibility() == View.VISIBLE);
            me.findViewById(R.id.rl_9).performClick();
            Intent set = next(main);
            assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());
            // Settings receives ifUpdate=true so it knows an update is pending.
            assertTrue(set.getBooleanExtra("ifUpdate", false));
        } finally {
            version.put("number", current);
        }
    }

    @Test
    public void b9MyDataHubOpensItsFourScreens() {
        signIn(newPhone());
        MainActivity main = start(MainActivity.class, new Intent());
        meTab(main).findViewById(R.id.rl_1).performClick();
        SelectInformationActivity hub = start(next(main), SelectInformationActivity.class);
        assertEquals("我的资料", text(hub, R.id.tv_title));
        // rows and screens are parallel arrays: row i must start screens[i], for example rl_3
        // starts ChangePasswordActivity.
        int[] rows = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4};
        Class<?>[] screens = {InformationActivity.class, DakaInformationActivity.class,
                ChangePasswordActivity.class, ReseatHeadportraitActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            assertEquals(screens[i].getName(), next(hub).getComponent().getClassName());
        }
    }

    @Test
    public void b16LogOutForgetsTheUserAndTheMeTabAsksAgain() {
        signIn(newPhone());
        MainActivity main = start(MainActivity.class, new Intent());
        // rl_10 is the logout row; it asks for confirmation in a dialog first.
        meTab(main).findViewById(R.id.rl_10).performClick();
        Dialog confirm = dialogWith(R.id.bt_ok);
        assertEquals("您确定要退出吗？", text(confirm.getWindow().getDecorView(), R.id.tvTitle));
        confirm.findViewById(R.id.bt_ok).performClick();
        // After logout the signed-in user id is the empty string.
        assertEquals("", signedInUser());
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(main).receiveResult(login, 0, null); // back from the login screen: the first tab
        assertTrue(shownTab(main) instanceof IndexFragment);
        // The Me tab asks for login again because nobody is signed in.
        click(main, R.id.rlUser);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void b17InviteFriendsShowsMyInviteCode() {
        Rec user = signIn(newPhone());
        MainActivity main = start(MainActivity.class, new Intent());
        meTab(main).findViewById(R.id.rl_8).performClick();
        InviteActivity invite = start(next(main), InviteActivity.class);
        // The invite screen shows the user's yqm field as the invite code.
        waitFor(() -> text(invite, R.id.tv_invite_code).equals(user.s("yqm")));
    }

    /** B2's steps on the register screen (reached from the login screen); returns the form it hands on. */
    static Intent register(LoginActivity login, String phone) {
        click(login, R.id.tv_register);
        RegisterActivity reg = start(next(login), RegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        // Requesting a code shows the sent toast; idling the main looper runs the countdown's
        // first tick, so the button is already counting.
        click(reg, R.id.register_btn_yanzheng);
        waitForToast("验证码已发送");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(counting(reg.findViewById(R.id.register_btn_yanzheng)));
        // The code typed is the last one the backend sent to this phone.
        type(reg, R.id.et_captcha, Backend.lastSmsCode(phone));
        type(reg, R.id.register_et_pass, "secret1");
        type(reg, R.id.register_et_pass2, "secret1");
        click(reg, R.id.register_btn_zhuce);
        // The register button does not create the account; it starts the next screen with the
        // form, which is returned to the caller.
        return next(reg);
    }

@Test
    public void b2RegisterWithAnSmsCode() {
        String phone = newPhone();
        Intent form = register(start(LoginActivity.class, new Intent()), phone);
        // GetPathActivity receives the phone, the password and the SMS code (as yzm) as extras.
        assertEquals(GetPathActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(phone, form.getStringExtra("phone"));
        assertEquals("secret1", form.getStringExtra("password"));
        assertEquals(Backend.lastSmsCode(phone), form.getStringExtra("yzm"));
    }

    @Test
    public void b3ReferralWithInviteCodeRegistersAndTheFirstLoginAsksForTheProfile() {
        // The inviter is created first so that its invite code yqm exists.
        Rec inviter = backend.api.newUser(newPhone(), "secret1", null, "1");
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class, new Intent());
        GetPathActivity path = start(register(login, phone), GetPathActivity.class);
        // rlItem02 opens the code dialog; after OK, tvItemNum shows the code in parentheses.
        click(path, R.id.rlItem02);
        Dialog code = dialogWith(R.id.etItem);
        ((TextView) code.findViewById(R.id.etItem)).setText(inviter.s("yqm"));
        code.findViewById(R.id.bt_ok).performClick();
        assertEquals("(" + inviter.s("yqm") + ")", text(path, R.id.tvItemNum));
        // Confirming creates the account, closes both the login screen and RegisterActivity's
        // static instance, and starts a fresh login.
        click(path, R.id.tvConfirm);
        Intent again = waitForNext(path);
        assertEquals("注册成功，请登录", toast());
        assertTrue(login.isFinishing() && RegisterActivity.activity.isFinishing());
        // The stored account records the inviter's id and regType 2 for this referral path.
        assertEquals(inviter.i("id"), stored(phone).i("inviter"));
        assertEquals("2", stored(phone).s("regType"));

        // A new account's first login goes to FirstInformationActivity rather than to main.
        LoginActivity first = start(again, LoginActivity.class);
        type(first, R.id.et_phone, phone);
        type(first, R.id.et_password, "secret1");
        click(first, R.id.btn_login);
        assertEquals(FirstInformationActivity.class.getName(), waitForNext(first).getComponent().getClassName());
    }

    @Test
    public void b4ResetAForgottenPasswordBySms() {
        String phone = newPhone();
        Rec user = backend.api.newUser(phone, "secret1", null, "1");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_forget);
        ForgetPasswordActivity forget = start(next(login), ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, phone);
        click(forget, R.id.register_btn_yanzheng);
        waitForToast("验证码已发送");
        type(forget, R.id.et_captcha, Backend.lastSmsCode(phone));
        type(forget, R.id.register_et_pass, "newpass1");
        type(forget, R.id.register_et_pass2, "newpass1");
        click(forget, R.id.register_btn_zhuce);
        waitFor(forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码已经重置！"));
        // The test holds the same Rec the backend stores, so the new password is visible on it
        // directly.
        assertEquals("newpass1", user.s("password"));
    }

@Test
    public void b5BindWeChatToANewPhoneAccount() {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // TiedInfoActivity is started with the login intent that weixin builds from an id unique
        // to this phone.
        TiedInfoActivity tied = start(TiedInfoActivity.class, weixin("u" + phone));
        type(tied, R.id.et_phone, phone);
        click(tied, R.id.register_btn_yanzheng);
        // The test waits for the countdown to run on the code button.
        waitFor(() -> counting(tied.findViewById(R.id.register_btn_yanzheng)));
        type(tied, R.id.et_captcha, Backend.lastSmsCode(phone));
        type(tied, R.id.register_et_pass, "secret1");
        type(tied, R.id.register_et_pass2, "secret1");
        // btnTiedNew creates a new phone account, signs it in and starts main, closing the login
        // screen.
        click(tied, R.id.btnTiedNew);
        assertEquals(MainActivity.class.getName(), waitForNext(tied).getComponent().getClassName());
        assertTrue(tied.isFinishing() && login.isFinishing());
        Rec user = stored(phone);
        assertEquals(user.s("id"), signedInUser());
        // The new account carries the union id from the login intent, a default name and the sex
        // value 25.
        assertEquals("u" + phone, user.s("unionid"));
        assertEquals("微信用户", user.s("name"));
        assertEquals(25, user.i("sex"));
    }

    @Test
    public void b6BindWeChatToAnExistingAccount() {
        String phone = newPhone();
        Rec user = backend.api.newUser(phone, "secret1", null, "1");
        LoginActivity login = start(LoginActivity.class, new Intent());
        TiedInfoActivity tied = start(TiedInfoActivity.class, weixin("u" + phone));
        // rlItem02 switches to the second tab, the form for an existing account.
        click(tied, R.id.rlItem02);
        assertEquals(View.VISIBLE, tied.findViewById(R.id.TabItem02).getVisibility());
        type(tied, R.id.et_phone_old, phone);
        type(tied, R.id.register_et_pass_old, "secret1");
        click(tied, R.id.btnTiedOld);
        // Binding to an existing account first asks for confirmation in a dialog.
        Dialog confirm = dialogWith(R.id.bt_ok);
        assertEquals("绑定已有账号，将删除微信注册账号，是否进行此操作！", text(confirm.getWindow().getDecorView(), R.id.tvTitle));
        confirm.findViewById(R.id.bt_ok).performClick();
        assertEquals(MainActivity.class.getName(), waitForNext(tied).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(user.s("id"), signedInUser());
        // The existing account now carries the openid for this login; the user's id is the one
        // signed in.
        assertEquals("o-u" + phone, user.s("openid"));
    }

    /** Picks a city on CityActivity, started for a result by the screen, and hands the answer back. */
    static void pickCity(Activity screen, int position) {
        // The for-result request is read first so its intent can be passed to receiveResult; next
        // then moves past the same start.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        next(screen);
        CityActivity city = start(request, CityActivity.class);
        ((ListView) city.findViewById(R.id.lv_city)).performItemClick(null, position, position);
        assertTrue(city.isFinishing());
        // The city screen's result code and data are delivered to the screen that asked.
        shadowOf(screen).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

@Test
    public void b7CompleteTheProfileAtFirstLogin() {
        String phone = newPhone();
        Rec user = signIn(phone);
        FirstInformationActivity first = start(FirstInformationActivity.class, new Intent()); // as LoginActivity(type 1) starts it
        // The test waits until the profile load fills in the phone field.
        waitFor(() -> text(first, R.id.edv_phone).equals(phone));
        assertEquals(user.s("mid"), text(first, R.id.edv_id));
        type(first, R.id.edv_name, "李雷");
        click(first, R.id.edv_city);
        // In this list position 1 is 上海; b10 picks position 0, 北京.
        pickCity(first, 1);
        assertEquals("上海", text(first, R.id.edv_city));
        pickSex(first, 0);
        assertEquals("男", text(first, R.id.tv_sex));
        click(first, R.id.tv_save);
        // Saving writes name, city and sex to the backend and moves on to main.
        assertEquals(MainActivity.class.getName(), waitForNext(first).getComponent().getClassName());
        assertEquals("李雷", user.s("name"));
        assertEquals("上海", user.s("city"));
        assertEquals(25, user.i("sex"));
    }

    @Test
    public void b10ViewAndEditBasicInfo() {
        String phone = newPhone();
        Rec user = signIn(phone);
        InformationActivity info = start(InformationActivity.class, new Intent()); // as the hub's rl_1 starts it
        waitFor(() -> text(info, R.id.edv_invitecode).equals(user.s("yqm")));
        assertEquals(phone, text(info, R.id.edv_phone));
        // Fields start disabled; the first tap on tv_save enables editing and relabels it, and the
        // second tap saves and relabels it back.
        assertFalse(info.findViewById(R.id.edv_name).isEnabled());
        click(info, R.id.tv_save);
        assertEquals("保存", text(info, R.id.tv_save));
        type(info, R.id.edv_name, "韩梅梅");
        type(info, R.id.edv_mail, "mei@example.com");
        click(info, R.id.edv_city);
        pickCity(info, 0);
        pickSex(info, 1);
        click(info, R.id.tv_save);
        waitFor(() -> text(info, R.id.tv_save).equals("编辑"));
        assertEquals("保存成功", toast());

        // A fresh activity reloads from the backend, showing that the edits were saved on the
        // server and not only on screen.
        InformationActivity again = start(InformationActivity.class, new Intent());
        waitFor(() -> text(again, R.id.edv_name).equals("韩梅梅"));
        assertEquals("北京", text(again, R.id.edv_city));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("mei@example.com", text(again, R.id.edv_mail));
    }

/**
 * Collects the text of every child of ll_daka_field in order; each child is cast to TextView.
 */
static List<String> tags(DakaInformationActivity card) {
        ViewGroup tags = card.findViewById(R.id.ll_daka_field);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            titles.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void b11ViewMyBusinessCard() {
        // speaker gives a user whose card has the company, name, position, introduction and two
        // fields checked below.
        Rec user = speaker(newPhone());
        DakaInformationActivity card = start(DakaInformationActivity.class, new Intent()); // as the hub's rl_2 starts it
        waitFor(() -> text(card, R.id.et_daka_company).equals("某大学"));
        assertEquals("张教授", text(card, R.id.et_daka_name));
        assertEquals(user.s("tid"), text(card, R.id.et_daka_id));
        assertEquals("教授", text(card, R.id.et_daka_position));
        assertEquals("研究宏观经济。", text(card, R.id.et_daka_introduce));
        assertEquals(Arrays.asList("宏观经济", "股票投资"), tags(card));
        // On the card, tv_save opens the editor with the field ids joined by commas and the field
        // names joined by 、.
        click(card, R.id.tv_save);
        Intent edit = next(card);
        assertEquals(EditDakaInformationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101,102", edit.getStringExtra("fieldid"));
        assertEquals("宏观经济、股票投资", edit.getStringExtra("field"));
    }

@Test
    public void b12EditTheBusinessCardAndExpertise() {
        Rec user = speaker(newPhone());
        DakaInformationActivity card = start(DakaInformationActivity.class, new Intent());
        waitFor(() -> text(card, R.id.et_daka_company).equals("某大学"));
        click(card, R.id.tv_save);
        EditDakaInformationActivity edit = start(next(card), EditDakaInformationActivity.class);
        assertEquals("某大学", text(edit, R.id.et_edit_daka_company));
        // The field dialog lists 6 fields; two are already checked, so clicking position 4 adds a
        // third.
        AlertDialog fields = fieldDialog(edit);
        assertEquals(6, fields.getListView().getCount());
        fields.getListView().performItemClick(null, 4, 4); // 量化交易, a third field
        fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the positive button's work reaches the field text view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("宏观经济,股票投资,量化交易", text(edit, R.id.tv_edit_daka_field));
        type(edit, R.id.et_edit_daka_duty, "院长");
        click(edit, R.id.tv_save);
        // A successful save closes the editor.
        waitFor(edit::isFinishing);
        assertEquals("大咖信息保存成功", toast());

        // Reloading shows that both the new duty and the third field were saved.
        DakaInformationActivity again = start(DakaInformationActivity.class, new Intent());
        waitFor(() -> text(again, R.id.et_daka_position).equals("院长"));
        assertEquals(Arrays.asList("宏观经济", "股票投资", "量化交易"), tags(again));
    }

    @Test
    public void b13ChangeThePasswordBySms() {
        String phone = newPhone();
        Rec user = signIn(phone);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent()); // as the hub's rl_3 starts it
        type(change, R.id.et_phone, phone);
        click(change, R.id.register_btn_yanzheng);
        waitForToast("验证码已发送");
        type(change, R.id.et_captcha, Backend.lastSmsCode(phone));
        type(change, R.id.register_et_pass, "newpass2");
        type(change, R.id.register_et_pass2, "newpass2");
        click(change, R.id.register_btn_zhuce);
        waitFor(change::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功！"));
        assertEquals("newpass2", user.s("password"));
    }

    /** The media scanner's answer for a file:// photo target: the file's own address. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String file, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            return out;
        }

        /**
         * The other methods exist because ContentProvider requires them, and each returns an empty
         * answer.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

@Test
    public void b14ChangeTheAvatarFromCameraOrAlbum() throws Exception {
        Rec user = signIn(newPhone());
        // Both permissions are granted in advance so the screen goes straight to the camera or the
        // album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ReseatHeadportraitActivity reseat = start(ReseatHeadportraitActivity.class, new Intent()); // as the hub's rl_4 starts it
        ViewGroup head = reseat.findViewById(R.id.rlHead);
        waitFor(() -> head.getChildAt(head.getChildCount() - 1).getBackground() != null); // no avatar yet
        // rlReseat shows the picker view myView, whose rows popupRow returns.
        click(reseat, R.id.rlReseat);
        assertEquals(View.VISIBLE, reseat.findViewById(R.id.myView).getVisibility());

        // rl_02 starts the album with the user's tid as Uid.
        popupRow(R.id.rl_02).performClick();
        Intent album = next(reseat);
        assertEquals(OpenAlbunActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(user.s("tid"), album.getStringExtra("Uid"));

        // rl_01 starts the camera screen for a result, also carrying Uid.
        popupRow(R.id.rl_01).performClick();
        Intent cameraRequest = shadowOf(reseat).getNextStartedActivityForResult().intent;
        assertEquals(user.s("tid"), cameraRequest.getStringExtra("Uid"));
        next(reseat);
        // Android hands a file:// photo target to the media scanner (targetSdk < 30); it keeps the file's address here
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The camera screen asks for an image capture to the EXTRA_OUTPUT file; the test writes a
        // 60x40 PNG there in place of a camera, then reports RESULT_OK.
        UseCameraActivity camera = start(cameraRequest, UseCameraActivity.class);
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        try (FileOutputStream out = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        // Passing the camera screen's result back makes the avatar screen start cropping with the
        // photo's bytes.
        shadowOf(reseat).receiveResult(cameraRequest, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent crop = next(reseat);
        assertEquals(CropPicActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(user.s("tid"), crop.getStringExtra("Uid"));
        assertTrue(crop.getByteArrayExtra("bitmap").length > 0);
    }

    @Test
    public void b15CropAndUploadTheAvatar() {
        Rec user = signIn(newPhone());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 60x40 bitmap is encoded as JPEG at quality 80 to serve as the album's picked image.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The album is started first so the test can check that a finished upload closes it too.
        OpenAlbunActivity album = start(OpenAlbunActivity.class, new Intent().putExtra("Uid", user.s("tid")));
        CropPicActivity crop = start(CropPicActivity.class, // as the album (or the camera path) starts it
                new Intent().putExtra("bitmap", jpeg.toByteArray()).putExtra("Uid", user.s("tid")));
        click(crop, R.id.btnConfirm);
        waitFor(crop::isFinishing);
        assertEquals("上传成功", toast());
        assertTrue(album.isFinishing());
        // The new logo path lies under /upload/head/ and the backend holds non-empty bytes for it.
        assertTrue(user.s("logo").startsWith("/upload/head/"));
        assertTrue(backend.api.uploads.get(user.s("logo")).length > 0);
    }

    @Test
    public void a4AnUpdateDownloadedByTheHelperIsCheckedBeforeItIsInstalled() {
        signIn(newPhone());
        // External storage is reported as mounted so the helper saves the download there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReseatHeadportraitActivity screen = start(ReseatHeadportraitActivity.class, new Intent()); // holds an UpdateSoftware
        // The helper downloads from the server's download path.
        new UpdateSoftware(screen).checkUpdateInfo(CommenUrl.server + "/download/app.apk");
        // the stand-in's download is no APK signed as this app: it is refused and deleted
        waitForToast("APK校验失败");
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/Topspeaker", "Topspeaker.apk").exists());
        // Every started intent is drained until next returns null; none may be an ACTION_VIEW,
        // which would hand the file to an installer.
        for (Intent started; (started = next(screen)) != null; ) {
            assertFalse(String.valueOf(started), Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void b18ACameraShotReachesTheAvatarScreenRecreatedMeanwhile() throws Exception {
        signIn(newPhone());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so the same activity can be recreated.
        ActivityController<ReseatHeadportraitActivity> reseat = Robolectric.buildActivity(ReseatHeadportraitActivity.class, new Intent()).setup();
        click(reseat.get(), R.id.rlReseat);
        popupRow(R.id.rl_01).performClick();
        // The request code is kept because the recreated instance must accept a result for it.
        int request = shadowOf(reseat.get()).getNextStartedActivityForResult().requestCode;
        reseat.recreate(); // the system ended the app while the camera was open
        ReseatHeadportraitActivity again = reseat.get();
        assertFalse(again.isFinishing());
        // The photo is written to the cache dir, and its path is delivered directly to the new
        // instance as the image_path extra.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(again).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("image_path", photo.getPath()));
        Intent crop = next(again);
        assertEquals(CropPicActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getByteArrayExtra("bitmap").length > 0);
    }

    @Test
    public void a5TheSearchScreenKeepsItsTabWhenRecreated() {
        // the home tab's search field starts this screen
        ActivityController<MySearchActivity> search = Robolectric.buildActivity(MySearchActivity.class).setup();
        // text2 selects the second search tab.
        click(search.get(), R.id.text2);
        search.recreate(); // e.g. after a rotation
        MySearchActivity again = search.get();
        // Idling lets the fragment work after recreation finish before the fragments are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<String>();
        // Exactly one visible SearchFragment is allowed, and it must be the second one.
        for (android.app.Fragment f : again.getFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getClass().getSimpleName().startsWith("SearchFragment")) shown.add(f.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList(SearchFragment02.class.getSimpleName()), shown);
        // The tab colours must also survive: text2 keeps the selected colour and text1 the
        // unselected one.
        assertEquals(0xffF75A46, ((TextView) again.findViewById(R.id.text2)).getCurrentTextColor());
        assertEquals(0xaa000000, ((TextView) again.findViewById(R.id.text1)).getCurrentTextColor());
    }
}
