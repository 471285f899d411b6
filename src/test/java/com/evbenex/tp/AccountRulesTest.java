/*
 * Drives the login, registration, password, WeChat binding, profile, business card and avatar
 * screens with bad input and checks that each refuses it. A refusal is seen as a toast, as no
 * started screen, as no signed-in user or as an unchanged backend record. Checks made on the
 * device are read straight after the click with toast(). Refusals that come back from the server
 * arrive later, so they go through waitForToast, which keeps running the main looper. Each test
 * makes its own phone numbers with newPhone, so users added to the backend shared by the class
 * never clash.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.priralix.wt.ui.GetPathActivity;
import com.priralix.wt.ui.ReseatHeadportraitActivity;
import com.priralix.wt.ui.TiedInfoActivity;
import com.zenvoria.bjdkj.ui.ChangePasswordActivity;
import com.zenvoria.bjdkj.ui.EditDakaInformationActivity;
import com.zenvoria.bjdkj.ui.FirstInformationActivity;
import com.zenvoria.bjdkj.ui.ForgetPasswordActivity;
import com.zenvoria.bjdkj.ui.InformationActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Rec;

/** The input checks and server refusals that the launch and account jobs rest on. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void loginChecksItsInputAndShowsTheServersRefusal() {
        String phone = newPhone();
        backend.api.newUser(phone, "secret1", null, "1");
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Seven digits fail the phone-format check before any request is sent, so the toast can be
        // read at once.
        type(login, R.id.et_phone, "1380000");
        click(login, R.id.btn_login);
        assertEquals("手机号输入有误，请重新输入", toast());
        type(login, R.id.et_phone, phone);
        // Five characters are refused on the device; "wrong12" below passes the length check and
        // gets as far as the server's password check.
        type(login, R.id.et_password, "12345");
        click(login, R.id.btn_login);
        assertEquals("密码输入有误，请重新输入", toast());
        type(login, R.id.et_password, "wrong12");
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
        // The phone changes to one that was never registered while the password stays the same, so
        // the server gives its other refusal.
        type(login, R.id.et_phone, newPhone());
        click(login, R.id.btn_login);
        waitForToast("该手机号未注册");
        assertFalse(login.isFinishing());
        // DataUtil.getUser returns an empty string here, so none of the attempts stored a user.
        assertEquals("", signedInUser());
    }

    @Test
    public void weChatSignInStandInSignsNobodyIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_weixin);
        // The WeChat path ends in a cancel toast here; the asserts then show it neither opens a
        // screen nor stores a user.
        waitForToast("已取消微信登录");
        assertNull(next(login));
        assertEquals("", signedInUser());
    }

    @Test
    public void registrationRefusesBadFormsCodesAndInviteCodes() {
        String taken = newPhone();
        backend.api.newUser(taken, "secret1", null, "1");
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        type(reg, R.id.et_phone, taken);
        click(reg, R.id.register_btn_yanzheng);
        waitForToast("该手机号已注册");
        // A refused code request must leave the button enabled, so no countdown has started.
        assertTrue(reg.findViewById(R.id.register_btn_yanzheng).isEnabled());
        type(reg, R.id.register_et_pass, "secret1");
        type(reg, R.id.register_et_pass2, "secret2");
        click(reg, R.id.register_btn_zhuce);
        assertEquals("两次输入的密码不一致，请检查密码", toast());
        type(reg, R.id.register_et_pass2, "secret1");
        click(reg, R.id.register_btn_zhuce);
        // Once the passwords match, the empty code is the next check that fails.
        assertEquals("验证码不能为空", toast());
        assertNull(next(reg));

        String phone = newPhone();
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.register_btn_yanzheng);
        waitForToast("验证码已发送");
        // One form intent is reused; each putExtra of "yzm" replaces the earlier value on that
        // same intent.
        Intent form = new Intent().putExtra("phone", phone).putExtra("password", "secret1"); // as RegisterActivity hands it on
        // Takes whichever of two codes differs from the one the backend sent, so the code is wrong
        // in every run. For example, if lastSmsCode is "000000" the screen gets "111111", and
        // otherwise it gets "000000".
        GetPathActivity wrongCode = start(form.putExtra("yzm", "000000".equals(Backend.lastSmsCode(phone)) ? "111111" : "000000"),
                GetPathActivity.class);
        click(wrongCode, R.id.tvConfirm);
        waitForToast("验证码错误");

        // start(Intent, Class) copies the intent and sets its class, so the same form now carries
        // the code that was really sent.
        GetPathActivity path = start(form.putExtra("yzm", Backend.lastSmsCode(phone)), GetPathActivity.class);
        click(path, R.id.rlItem02);
        // Opening the invite-code dialog and cancelling it leaves no code, so confirm must report
        // the missing code.
        dialogWith(R.id.etItem).findViewById(R.id.bt_cancel).performClick();
        click(path, R.id.tvConfirm);
        assertEquals("请填写邀请码", toast());
        click(path, R.id.rlItem02);
        Dialog code = dialogWith(R.id.etItem);
        ((TextView) code.findViewById(R.id.etItem)).setText("NOSUCH");
        code.findViewById(R.id.bt_ok).performClick();
        click(path, R.id.tvConfirm);
        waitForToast("邀请码不存在");
        assertNull(next(path));
        // stored scans backend.api.users by phone; null shows that no account was created even
        // with a valid SMS code.
        assertNull(stored(phone));
    }

    @Test
    public void passwordResetAndChangeRefuseAPhoneThatIsNotTheAccounts() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent());
        type(forget, R.id.et_phone, newPhone());
        click(forget, R.id.register_btn_yanzheng);
        waitForToast("该手机号未注册");

        // The signed-in user is a different new account, so `other` exists but is not the current
        // account.
        signIn(newPhone());
        String other = newPhone();
        backend.api.newUser(other, "secret1", null, "1");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent());
        type(change, R.id.et_phone, other);
        click(change, R.id.register_btn_yanzheng);
        waitForToast("手机号与当前账号不符");
        // The refusal comes before any SMS, so the backend holds no code for that phone.
        assertNull(Backend.lastSmsCode(other));
    }

    @Test
    public void weChatBindingChecksItsInputAndTheAccount() {
        String phone = newPhone();
        Rec user = backend.api.newUser(phone, "secret1", null, "1");
        start(LoginActivity.class, new Intent());
        // weixin builds the WeChat extra with unionid "w" + phone, a value no user has.
        TiedInfoActivity tied = start(TiedInfoActivity.class, weixin("w" + phone));
        type(tied, R.id.et_phone, newPhone());
        type(tied, R.id.register_et_pass, "secret1");
        type(tied, R.id.register_et_pass2, "secret1");
        click(tied, R.id.btnTiedNew);
        assertEquals("验证码不能为空", toast());
        type(tied, R.id.et_captcha, "123456");
        click(tied, R.id.btnTiedNew);
        // "123456" was never sent to this new phone, so the server rejects it.
        waitForToast("验证码错误"); // no code was sent to that phone

        type(tied, R.id.et_phone_old, phone);
        type(tied, R.id.register_et_pass_old, "wrong");
        click(tied, R.id.btnTiedOld);
        // Binding an existing account first asks for confirmation in a dialog. After confirming,
        // the five-character "wrong" is refused on the device.
        dialogWith(R.id.bt_ok).findViewById(R.id.bt_ok).performClick();
        assertEquals("密码位数输入错误,请重新输入", toast());
        type(tied, R.id.register_et_pass_old, "wrong12");
        click(tied, R.id.btnTiedOld);
        // The confirmation dialog comes up again and the latest one is confirmed. The
        // seven-character password then reaches the server and is refused there.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitForToast("账号或密码错误");
        assertNull(next(tied));
        // The existing user's unionid is still empty, so nothing was bound.
        assertEquals("", user.s("unionid"));
        assertEquals("", signedInUser());
    }

    @Test
    public void profileFormsRequireNameAndCityAndAValidEmail() {
        signIn(newPhone());
        FirstInformationActivity first = start(FirstInformationActivity.class, new Intent());
        // Waits until the user's id has loaded from the server, so the validation, not missing
        // data, decides which toast appears.
        waitFor(() -> !text(first, R.id.edv_id).isEmpty());
        click(first, R.id.tv_save);
        assertEquals("姓名必须填写!", toast());
        type(first, R.id.edv_name, "李雷");
        click(first, R.id.tv_save);
        assertEquals("城市必须填写!", toast());
        assertNull(next(first));

        InformationActivity info = start(InformationActivity.class, new Intent());
        waitFor(() -> !text(info, R.id.edv_id).isEmpty());
        click(info, R.id.tv_save);
        type(info, R.id.edv_name, "李雷");
        type(info, R.id.edv_city, "北京");
        pickSex(info, 0);
        type(info, R.id.edv_mail, "not-an-email");
        click(info, R.id.tv_save);
        assertEquals("Email格式填写不正确!", toast());
        // The save button keeps its label after the refused email, so the form has not moved on.
        assertEquals("保存", text(info, R.id.tv_save));
    }

    @Test
    public void businessCardNeedsEveryFieldAndAtMostThreeExpertises() {
        speaker(newPhone());
        // Company is empty, so the employer check fails first; fieldid "101,102" preselects two
        // expertises.
        EditDakaInformationActivity edit = start(EditDakaInformationActivity.class, new Intent() // as DakaInformationActivity starts it
                .putExtra("company", "").putExtra("introduce", "简介").putExtra("field", "宏观经济、股票投资")
                .putExtra("position", "教授").putExtra("fieldid", "101,102"));
        click(edit, R.id.tv_save);
        assertEquals("工作单位不能为空", toast());

        AlertDialog fields = fieldDialog(edit);
        // Ticking positions 2 and 3 as well as the two preselected fields goes past the limit of
        // three.
        fields.getListView().performItemClick(null, 2, 2);
        fields.getListView().performItemClick(null, 3, 3);
        fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the toast posted by the confirm button is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能超过三个", toast());
        assertTrue(fields.isShowing());
        // The dialog stays open and the shown fields keep their old text, so the refused choice
        // was not applied.
        assertEquals("宏观经济、股票投资", text(edit, R.id.tv_edit_daka_field));
    }

    @Test
    public void aDeniedCameraPermissionOnlyTells() {
        signIn(newPhone());
        ReseatHeadportraitActivity reseat = start(ReseatHeadportraitActivity.class, new Intent());
        click(reseat, R.id.rlReseat);
        popupRow(R.id.rl_01).performClick();
        // Choosing the camera row asks for CAMERA; the test then returns a denial by hand.
        assertEquals(Manifest.permission.CAMERA, shadowOf(reseat).getLastRequestedPermission().requestedPermissions[0]);
        reseat.onRequestPermissionsResult(shadowOf(reseat).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("未获取相应权限", toast());
        // The only started intent is the permission request itself; the null after it shows no
        // camera intent was sent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(reseat).getAction());
        assertNull(next(reseat)); // no camera
    }
}
