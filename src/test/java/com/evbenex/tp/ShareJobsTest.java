package com.evbenex.tp;

import static com.evbenex.tp.InvoiceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.evbenex.tp.wxapi.Constants;
import com.evbenex.tp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.ui.InviteActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** L1–L3: sharing a lecture, WeChat's callbacks, inviting friends. */
public class ShareJobsTest extends AppTest {

    @Test
    public void shareALecture() {
        signIn("13900001331");
        // a lecture list row starts LectureActivity with the lecture's lid; its intro tab is LectureFragment01
        LectureActivity lecture = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lid", "L20001")).setup().get();
        Fragment[] intro = new Fragment[1];
        waitFor(() -> (intro[0] = lecture.getFragmentManager().findFragmentById(R.id.content)) instanceof LectureFragment01);
        assertEquals("2030年宏观经济展望", text(intro[0].getView(), R.id.tv_title));
        intro[0].getView().findViewById(R.id.tv_share).performClick();
        // No share board here: the stand-in reports that the user closed it on the first platform.
        waitFor(() -> "QQ 分享取消了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatCallbacksAreWired() {
        // WeChat sends this broadcast when it starts; the app registers its id on it.
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
        // WeChat returns sign-in and share results to this screen; with no WeChat here it just closes.
        assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
    }

    @Test
    public void inviteFriendsShowsTheInviteCode() {
        Rec user = signIn("13900001332");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SettingsJobsTest.meTab(main).findViewById(R.id.rl_8).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), open.getComponent().getClassName());
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, open).setup().get();
        waitFor(() -> text(invite, R.id.tv_invite_code).equals(user.s("yqm")));
        assertEquals("邀请好友", text(invite, R.id.tv_title));
    }
}
