/*
 * Robolectric tests of the lecture screens: lists, detail tabs, live and replay playback, full
 * screens, booking, buying, collecting and comments. Tests seed lectures and users through
 * LectureTestBase helpers and sign in. They build activities, click and touch views, and compare
 * what the views show with backend.api's lists, read while holding its monitor. Reflection reads
 * private state. A player field's NodePlayer url tells which stream plays, and handlerTime with
 * runnableTime tells whether the viewer-count poll is still queued. The full-screen tests write
 * speaker ids into SharedPreUtil under id1 to id5 before each screen is built.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.nodemedia.NodePlayer;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.priralix.wt.ui.ImproveInfoActivity;
import com.priralix.wt.ui.PayforActivity;
import com.zenvoria.bjdkj.bean.ProductInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.LectureFragment01;
import com.zenvoria.bjdkj.fragment.LectureFragment02;
import com.zenvoria.bjdkj.fragment.LectureFragment03;
import com.zenvoria.bjdkj.fragment.LectureFragment04;
import com.zenvoria.bjdkj.fragment.NewsFragmentPagerAdapter2;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.LectureCrossScreenActivity;
import com.zenvoria.bjdkj.ui.LectureLiveActivity;
import com.zenvoria.bjdkj.ui.LectureScreenActivity;
import com.zenvoria.bjdkj.ui.LiveScreenActivity;
import com.zenvoria.bjdkj.ui.VersionStatementActivity;
import com.xiaozeng.SharedPreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import backend.Rec;

/** D1–D15: lectures as a listener finds, opens, watches, books, buys and discusses them. */
public class LectureJobsTest extends LectureTestBase {

    /** Names of one page (10 stored) of a lecture list, as the stand-in pages it, without hidden (pstatus 5) ones. */
    static List<String> page(int label, int page) {
        synchronized (backend.api) {
            // Only lectures with ischeck 19 are kept. Label 0 keeps every label, and the list is
            // sorted newest id first.
            List<Rec> all = backend.api.lectures.stream().filter(l -> l.i("ischeck") == 19 && (label == 0 || l.i("label") == label))
                    .sorted(Comparator.comparingInt((Rec l) -> -l.i("id"))).collect(Collectors.toList());
            // The slice runs from page*10-10 to page*10, both clamped to the size. With 13
            // lectures, page 2 is subList(10, 13) and page 3 is empty. Hidden ones are dropped
            // after slicing, so a page can show fewer than ten names.
            return all.subList(Math.min(all.size(), page * 10 - 10), Math.min(all.size(), page * 10)).stream()
                    .filter(l -> l.i("pstatus") != 5).map(l -> l.s("name")).collect(Collectors.toList());
        }
    }

    static ListView pageList(ViewPager pager, int i) {
        // getView is null until the fragment for tab i has built its view, so callers wait for a
        // non-null result.
        View v = ((NewsFragmentPagerAdapter2) pager.getAdapter()).getItem(i).getView();
        return v == null ? null : (ListView) v.findViewById(R.id.lstv);
    }

    /**
     * The loop seeds label-202 lectures until page two has at least two visible names, so loading
     * more has something to add.
     */
    @Test
    public void d1_browseLecturesByCategoryWithRefreshAndMore() {
        while (page(0, 2).size() < 2) lecture("label", 202);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlLecture).performClick();
        // The tabs are one RadioGroup inside mRadioGroup_content, so the test waits until it is
        // the single child.
        waitFor(() -> main.findViewById(R.id.mRadioGroup_content) != null
                && ((LinearLayout) main.findViewById(R.id.mRadioGroup_content)).getChildCount() == 1);
        RadioGroup tabs = (RadioGroup) ((LinearLayout) main.findViewById(R.id.mRadioGroup_content)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(list("全部", "宏观", "股市", "理财"), titles);

        ViewPager pager = main.findViewById(R.id.mViewPager);
        waitFor(() -> pageList(pager, 0) != null && texts(pageList(pager, 0), R.id.tv_lecture_title).equals(page(0, 1)));
        ListView all = pageList(pager, 0);
        // Each drag scrolls the list up, up to 20 times, until the last row shows and the next
        // page loads. The cap ends the loop if the end never shows.
        for (int i = 0; i < 20 && all.getLastVisiblePosition() < all.getCount() - 1; i++) drag(all, all.getHeight() - 10, 10);
        List<String> two = new ArrayList<String>(page(0, 1));
        two.addAll(page(0, 2));
        waitFor(() -> texts(all, R.id.tv_lecture_title).equals(two));
        // Scrolling back to the top comes first, because the pull-down refresh that follows must
        // start at the top. After the refresh only page one remains.
        for (int i = 0; i < 20 && all.getFirstVisiblePosition() > 0; i++) drag(all, 10, all.getHeight() - 10);
        drag(all, 20, 600);
        waitFor(() -> texts(all, R.id.tv_lecture_title).equals(page(0, 1)));

        main.findViewById(R.id.ic_down).performClick();
        PopupWindow picker = shadowOf(main.getApplication()).getLatestPopupWindow();
        ((ViewGroup) picker.getContentView().findViewById(R.id.weight_down_tags)).getChildAt(2).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1002, tabs.getCheckedRadioButtonId());
        waitFor(() -> pageList(pager, 2) != null && texts(pageList(pager, 2), R.id.tv_lecture_title).equals(page(202, 1)));
        ListView stocks = pageList(pager, 2);
        // Position 1 opens the first lecture of that category. Its lid must resolve to the first
        // name of page(202, 1).
        stocks.performItemClick(null, 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LectureActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(page(202, 1).get(0), seed(open.getStringExtra("lid")).s("name"));
    }

    @Test
    public void d2_createLectureFromTheLectureTabMenu() {
        signIn(phone());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlLecture).performClick();
        waitFor(() -> main.findViewById(R.id.ic_connect) != null);
        main.findViewById(R.id.ic_connect).performClick();
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        // The popup of the ic_connect menu holds the item whose click must open the screen titled
        // for creating a lecture.
        TextView item = menu.getContentView().findViewById(R.id.weight_popup_item);
        assertEquals("我的讲座", item.getText().toString());
        item.performClick();
        assertFalse(menu.isShowing());
        assertEquals("创建讲座", text(follow(main), R.id.tv_title));
    }

    @Test
    public void d3_openLectureShowsDetailsTabsAndHandout() {
        signIn(phone());
        Rec l = seed("L20001");
        LectureActivity a = open("L20001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_lstatus).getVisibility());
        assertEquals("预约", text(a, R.id.tv_lstatus));
        assertEquals(joins("yy", seed("L20001")).size() + "人", text(a, R.id.tv_num));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_down).getVisibility());
        assertEquals(l.s("name"), text(a, R.id.tv_title));
        assertEquals("王立新", text(a, R.id.tv_daka));
        assertEquals(l.s("outline"), text(a, R.id.tv_outline));
        a.findViewById(R.id.text2).performClick();
        idle();
        assertNotNull(tab(a, LectureFragment02.class));
        // Lecture L20007 has no handout, so its download view is gone.
        assertEquals(View.GONE, open("L20007").findViewById(R.id.tv_down).getVisibility()); // no handout
    }

    @Test
    public void d4_watchLiveOnFivePlayersAndRecordIt() {
        Rec fifth = backend.api.newUser(phone(), "123456", null, "1");
        // A newly created user joins the admin list, giving the lecture the five players checked
        // below.
        Rec l = lecture("expert", 2, "admins", Arrays.<Object>asList(3, 4, fifth.i("id")));
        Rec u = signIn(phone());
        LectureActivity a = open(l.s("lid"));
        assertEquals("0人", text(a, R.id.tv_num));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.video1).getVisibility());
        a.findViewById(R.id.iv_play).performClick();
        // Playing records both a history row and a live-viewer join for this user.
        waitFor(() -> recorded(u, l));
        idle();
        for (int v : new int[]{R.id.video3, R.id.video1, R.id.video4, R.id.video2, R.id.video5}) {
            assertEquals(View.VISIBLE, a.findViewById(v).getVisibility());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_live_control).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_play).getVisibility());
        later(20000); // the viewer count is polled every 20 s while live
        // The count reaches one once the poll reads the live-viewer join recorded for this user.
        waitFor(() -> text(a, R.id.tv_num).equals("1人"));
    }

    /** The user's history and live-viewer records of the lecture, as the stand-in keeps them. */
    static boolean recorded(Rec u, Rec l) {
        synchronized (backend.api) {
            // Both conditions are needed: a history row for this lecture and a join of kind "zb"
            // for it.
            return backend.api.history.stream().anyMatch(h -> h.i("uid") == u.i("id") && h.i("lid") == l.i("id"))
                    && backend.api.joins.stream().anyMatch(j -> j.s("kind").equals("zb") && j.i("uid") == u.i("id") && j.i("lid") == l.i("id"));
        }
    }

    static void forget(Rec u, Rec l) {
        synchronized (backend.api) {
            // Every history and join row of the user is removed, whatever the lecture, so the next
            // recorded check passes only on new writes.
            backend.api.history.removeIf(h -> h.i("uid") == u.i("id"));
            backend.api.joins.removeIf(j -> j.i("uid") == u.i("id"));
        }
    }

    @Test
    public void d5_watchReplayWithMediaController() {
        Rec l = lecture("lstatus", 24);
        Rec u = signIn(phone());
        LectureActivity a = open(l.s("lid"));
        a.findViewById(R.id.iv_play).performClick();
        // Replay uses mVideoView rather than the live players, and it plays at once.
        assertTrue(a.mVideoView.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_button).getVisibility()); // the controls are shown
        later(3000);
        // Three seconds on, rl_button is visible again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_button).getVisibility());
        waitFor(() -> recorded(u, l));
        a.findViewById(R.id.iv_Full_Screen).performClick();
        // Full screen on the replay requests landscape and hides linearLayout01.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.linearLayout01).getVisibility());
    }

    static String playing(Activity a, String player) throws Exception {
        // The private player field is read, then NodePlayer's private url field. Tests expect null
        // where a player should be stopped. Either lookup throws if the field is absent.
        Field p = a.getClass().getDeclaredField(player);
        p.setAccessible(true);
        Field url = NodePlayer.class.getDeclaredField("url");
        url.setAccessible(true);
        return (String) url.get(p.get(a));
    }

    @Test
    public void d6_fullScreenSwapsSpeakersAndRecords() throws Exception {
        Rec l = lecture("expert", 2, "admins", Arrays.<Object>asList(3, 4));
        Rec u = signIn(phone());
        LectureActivity a = open(l.s("lid"));
        a.findViewById(R.id.iv_play).performClick();
        waitFor(() -> recorded(u, l));
        a.findViewById(R.id.iv_Full_Screen).performClick();
        assertEquals(null, playing(a, "npKeynote")); // the small players stop meanwhile
        forget(u, l); // what follows is recorded by the full screens themselves
        // The first full screen is started for a result. The test keeps its intent so the result
        // can be handed back later.
        ShadowActivity.IntentForResult full = shadowOf(a).getNextStartedActivityForResult();
        LectureScreenActivity screen = Robolectric.buildActivity(LectureScreenActivity.class, full.intent).setup().get();
        waitFor(() -> recorded(u, l));
        // Each stream url is the receive-stream base plus the lid plus a speaker id, so the ids
        // show which speaker a player shows.
        String stream = CommenUrl.getReceiveStream() + l.s("lid");
        assertEquals(stream + "T10001", playing(screen, "npCreator"));
        assertEquals(stream + "T10002", playing(screen, "npKeynote"));
        // Touching the second view swaps the speakers of the main and keynote players.
        touch(screen.mVideoView2);
        assertEquals(stream + "T10002", playing(screen, "npCreator"));
        assertEquals(stream + "T10001", playing(screen, "npKeynote"));

        screen.findViewById(R.id.iv_Full_Screen).performClick();
        forget(u, l);
        LectureCrossScreenActivity cross = follow(screen);
        waitFor(() -> recorded(u, l));
        assertEquals(stream + "T10003", playing(cross, "npFirstnote"));
        // Back on the cross screen must close it and the first full screen as well.
        cross.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(cross.isFinishing());
        shadowOf(a).receiveResult(full.intent, Activity.RESULT_CANCELED, null); // back on the lecture screen
                // After the result, the small players on the lecture screen play their speakers
                // again.
                assertEquals(stream + "T10001", playing(a, "npKeynote"));
        assertEquals(stream + "T10004", playing(a, "npSecodenote"));
        // The live pause button toggles: the first click stops npSecodenote, and the second click
        // plays the same stream again.
        a.findViewById(R.id.iv_live_pause).performClick();
        assertEquals(null, playing(a, "npSecodenote"));
        a.findViewById(R.id.iv_live_pause).performClick();
        assertEquals(stream + "T10004", playing(a, "npSecodenote"));
    }

    @Test
    public void d7_downloadAndReadHandout() {
        signIn(phone());
        ActivityController<LectureActivity> screen = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lid", "L20001")).setup();
        LectureActivity a = screen.get();
        // tv_collect exists once the detail tabs are built, so the test waits for it before using
        // the screen.
        waitFor(() -> a.findViewById(R.id.tv_collect) != null);
        a.findViewById(R.id.tv_down).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在加载pdf", ((TextView) progress.findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> "下载成功".equals(toast()));
        assertFalse(progress.isShowing());
        Intent view = shadowOf(a).peekNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The handout is stored under rootpath in a pdf folder, named after the lid in lower case.
        assertEquals(CommenUrl.rootpath + "pdf/l20001.pdf", view.getData().getPath());
        assertTrue(new File(view.getData().getPath()).length() > 0);
        Activity pdf = follow(a);
        assertEquals("l20001.pdf", ((TextView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        a.findViewById(R.id.tv_down).performClick(); // kept: opened at once
        assertEquals(MuPDFActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy(); // the handouts are kept while the screen lives
        // Destroying the lecture screen removes the downloaded handout.
        assertFalse(new File(view.getData().getPath()).exists());
    }

    @Test
    public void d8_bookFreeLectureOnce() {
        Rec u = signIn(phone());
        int before = joins("yy", seed("L20001")).size();
        LectureActivity a = open("L20001");
        a.findViewById(R.id.tv_lstatus).performClick();
        // Booking raises the shown count by exactly one, and the backend holds one join with
        // ystatus 1 for this user.
        waitFor(() -> text(a, R.id.tv_num).equals((before + 1) + "人"));
        assertEquals(1, joins("yy", seed("L20001")).stream().filter(j -> j.i("uid") == u.i("id") && j.i("ystatus") == 1).count());
        LectureActivity again = open("L20001");
        assertEquals("已预约", text(again, R.id.tv_lstatus));
        again.findViewById(R.id.tv_lstatus).performClick();
        // A second booking is refused at once with a toast. After idle the join count must still
        // be one higher than before.
        assertEquals("您已经预约过该讲座，请勿重复预约！", toast());
        idle();
        assertEquals(before + 1, joins("yy", seed("L20001")).size());
    }

    @Test
    public void d9_signUpForEventWithCardDetails() {
        // The profile gets a name, so the card form opens with its name field filled.
        Rec u = named(signIn(phone()));
        LectureActivity a = open("L20007");
        assertEquals("报名", text(a, R.id.tv_lstatus));
        a.findViewById(R.id.tv_lstatus).performClick();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("该讲座需要提交个人名片信息方可报名", text(prompt, R.id.tv_content));
        prompt.findViewById(R.id.bt_ok).performClick();
        ShadowActivity.IntentForResult toInfo = shadowOf(a).getNextStartedActivityForResult();
        // The card form is started for a result with request code 101. Its result is later handed
        // back by hand.
        assertEquals(101, toInfo.requestCode);
        ImproveInfoActivity info = Robolectric.buildActivity(ImproveInfoActivity.class, toInfo.intent).setup().get();
        fillCard(info, u, "zs@example.com");
        info.findViewById(R.id.tv_save).performClick();
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(a).receiveResult(toInfo.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "您的报名信息已提交讲座管理员审核,请耐心等待".equals(toast()));
        // Saving the card updates the user's city and email and adds an expert row with the
        // employer. The lecture join then has ystatus 3.
        assertEquals("上海", u.s("city"));
        assertEquals("zs@example.com", u.s("email"));
        assertTrue(backend.api.experts.stream().anyMatch(e -> e.i("uid") == u.i("id") && e.s("employer").equals("华信证券")));
        assertEquals(3, joins("yy", seed("L20007")).stream().filter(j -> j.i("uid") == u.i("id")).findFirst().get().i("ystatus"));
    }

    /** A user whose stored profile has a name. */
    static Rec named(Rec u) {
        synchronized (backend.api) {
            // The write holds the backend.api monitor like every other read and write of backend
            // records in these tests.
            u.put("name", "张三");
        }
        return u;
    }

    /** Waits until both profile replies are shown (a late one would overwrite what is typed). */
    static void shown(ImproveInfoActivity info, Rec u) {
        waitFor(() -> text(info, R.id.edv_phone).equals(u.s("phone")) && text(info, R.id.edv_name).equals(u.s("name")));
    }

    /** Fills ImproveInfoActivity (name already there) as a user: sex, city, employer, position, two fields, intro, email. */
    static void fillCard(ImproveInfoActivity info, Rec u, String email) {
        shown(info, u);
        // The sex popup's first row is picked.
        info.findViewById(R.id.tv_sex).performClick();
        ((ListView) shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow))
                .performItemClick(null, 0, 0);
        info.findViewById(R.id.edv_city).performClick();
        // The city picker is started for a result. Row 1 is clicked, and its result code and
        // intent are handed back to the form.
        ShadowActivity.IntentForResult toCity = shadowOf(info).getNextStartedActivityForResult();
        Activity city = Robolectric.buildActivity(com.zenvoria.bjdkj.cityPicker.CityActivity.class, toCity.intent).setup().get();
        ((ListView) city.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        shadowOf(info).receiveResult(toCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        ((EditText) info.findViewById(R.id.et_daka_company)).setText("华信证券");
        ((EditText) info.findViewById(R.id.et_daka_position)).setText("分析师");
        ((EditText) info.findViewById(R.id.et_daka_introduce)).setText("十年证券研究经验");
        ((EditText) info.findViewById(R.id.et_daka_email)).setText(email);
        // Entries 0 and 1 are ticked. The positive button writes their names, joined by a comma,
        // into tv_edit_daka_field.
        AlertDialog fields = pickFields(info, 0, 1);
        fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("宏观经济,股票投资", text(info, R.id.tv_edit_daka_field));
    }

    /** Opens the field picker (once its entries came) and ticks the given entries. */
    static AlertDialog pickFields(ImproveInfoActivity info, int... picks) {
        // A one-element array lets the lambda hand out the dialog it opened.
        AlertDialog[] d = new AlertDialog[1];
        // The picker is opened again until its list has entries. Each empty dialog is dismissed
        // first so dialogs do not stack.
        waitFor(() -> {
            info.findViewById(R.id.tv_edit_daka_field).performClick();
            d[0] = (AlertDialog) ShadowDialog.getLatestDialog();
            if (d[0].getListView().getAdapter().getCount() > 0) return true;
            d[0].dismiss();
            return false;
        });
        // performItemClick with position p ticks entry p of the multi-choice list.
        for (int p : picks) d[0].getListView().performItemClick(null, p, p);
        return d[0];
    }

    @Test
    public void d10_buyPaidLectureReachesPayment() {
        signIn(phone());
        LectureActivity a = open("L20005");
        assertEquals("购买", text(a, R.id.tv_lstatus));
        a.findViewById(R.id.tv_lstatus).performClick();
        // The terms screen starts only after a reply, so the test waits for the started intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        VersionStatementActivity terms = follow(a);
        assertEquals("版权声明", text(terms, R.id.tv_title));
        // The proInfo extra carries the product id and handLid on to the payment screen.
        ProductInfo pro = (ProductInfo) terms.getIntent().getSerializableExtra("proInfo");
        assertEquals("P002", pro.getPid());
        assertEquals("5", pro.getHandLid());
        terms.findViewById(R.id.btn_agree).performClick();
        PayforActivity pay = follow(terms);
        assertEquals("￥9.90元", text(pay, R.id.tvPrice));
        assertEquals("消费行业研究专题", text(pay, R.id.tvName));
        assertEquals("L20005", text(pay, R.id.tvLecId));
        assertEquals("单售产品", text(pay, R.id.tvGoodsType));
    }

    @Test
    public void d11_encryptedLectureApplyPrompt() {
        Rec l = lecture("ptype", 12);
        Rec u = signIn(phone());
        LectureActivity a = open(l.s("lid"));
        assertEquals("申请收听", text(a, R.id.tv_lstatus));
        a.findViewById(R.id.tv_lstatus).performClick();
        // An encrypted lecture only toasts: no screen starts, and no history or viewer join is
        // written.
        assertEquals("该讲座为加密讲座，获得授权后方可观看", toast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        idle();
        assertFalse(recorded(u, l));
    }

    @Test
    public void d12_collectAndUncollectLecture() {
        Rec u = signIn(phone());
        View intro = tab(open("L20001"), LectureFragment01.class);
        assertEquals("收藏", text(intro, R.id.tv_collect));
        // Each click toggles the label and the backend subscription. A reopened screen must show
        // the stored state.
        intro.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> text(intro, R.id.tv_collect).equals("已收藏"));
        assertEquals("收藏成功", toast());
        assertTrue(collected(u));
        View again = tab(open("L20001"), LectureFragment01.class);
        assertEquals("已收藏", text(again, R.id.tv_collect));
        again.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> text(again, R.id.tv_collect).equals("收藏"));
        assertEquals("取消收藏成功", toast());
        assertFalse(collected(u));
    }

    static boolean collected(Rec u) {
        synchronized (backend.api) {
            // The subscription row counted is the one with subType 1 and subId 1 for this user.
            return backend.api.subs.stream().anyMatch(x -> x.i("uid") == u.i("id") && x.i("subType") == 1 && x.i("subId") == 1);
        }
    }

    @Test
    public void d13_speakerTabShowsProfileAndLectures() {
        signIn(phone());
        LectureActivity a = open("L20001");
        a.findViewById(R.id.text2).performClick();
        idle();
        View t = tab(a, LectureFragment02.class);
        assertEquals("王立新【大咖】", text(t, R.id.tv_name));
        assertEquals("T10001", text(t, R.id.tv_daka_id));
        assertEquals("华信证券研究所", text(t, R.id.tv_company));
        ViewGroup tags = t.findViewById(R.id.tv_field);
        assertEquals("股票投资", ((TextView) tags.getChildAt(1)).getText().toString());
        List<String> expected;
        synchronized (backend.api) {
            // The expected list holds checked lectures of expert 1, newest first, the order the
            // tab must show.
            expected = backend.api.lectures.stream().filter(l -> l.i("expert") == 1 && l.i("ischeck") == 19)
                    .sorted(Comparator.comparingInt((Rec l) -> -l.i("id"))).map(l -> l.s("name")).collect(Collectors.toList());
        }
        ListView lv = t.findViewById(R.id.lv_daka_lecture);
        waitFor(() -> texts(lv, R.id.tv_lecture_title).equals(expected));
        // Position 2 must open the first expected lecture.
        lv.performItemClick(null, 2, 0);
        assertEquals(expected.get(0), seed(shadowOf(a).getNextStartedActivity().getStringExtra("lid")).s("name"));
    }

    @Test
    public void d14_channelTabShowsProducts() {
        signIn(phone());
        LectureActivity a = open("L20003");
        a.findViewById(R.id.text3).performClick();
        idle();
        View t = tab(a, LectureFragment03.class);
        assertEquals("明远投资学堂", text(t, R.id.tv_name));
        assertEquals("C1002", text(t, R.id.tv_daka_id));
        ListView lv = t.findViewById(R.id.lv_daka_lecture);
        // The channel tab lists two products. Position 3 opens ProductActivity with product id
        // "2".
        waitFor(() -> texts(lv, R.id.tv_title).equals(list("价值投资实战课（套装）", "消费行业研究专题")));
        lv.performItemClick(null, 3, 0);
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals("com.zenvoria.bjdkj.ui.ProductActivity", product.getComponent().getClassName());
        assertEquals("2", product.getStringExtra("id"));
    }

    @Test
    public void d15_postCommentSeeItLiveAndInHistory() {
        Rec l = lecture();
        Rec u = signIn(phone());
        synchronized (backend.api) {
            u.put("name", "听众甲");
        }
        ActivityController<LectureActivity> first = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("lid", l.s("lid"))).setup();
        View t = comments(first.get());
        ListView lv = t.findViewById(R.id.alv);
        waitFor(() -> footer(lv).equals("暂无数据")); // the history came: none yet (a later reply would replace the list)
        t.findViewById(R.id.btn_send).performClick(); // nothing typed: nothing sent
        ((EditText) t.findViewById(R.id.et_msg)).setText("讲得真好");
        t.findViewById(R.id.btn_send).performClick();
        waitFor(() -> texts(lv, R.id.tv_msg).contains("讲得真好")); // back from the broker
        assertEquals("听众甲", texts(lv, R.id.tv_name).get(0));
        // Sending clears the input field.
        assertEquals("", text(t, R.id.et_msg));
        synchronized (backend.api) {
            assertEquals(list("讲得真好"), backend.api.comments.stream().filter(c -> c.i("lid") == l.i("id"))
                    .map(c -> c.s("content")).collect(Collectors.toList()));
        }
        // Destroying the screen before reopening it means the second list comes only from stored
        // history.
        first.pause().stop().destroy();

        View again = comments(Robolectric.buildActivity(LectureActivity.class, new Intent().putExtra("lid", l.s("lid"))).setup().get());
        ListView history = again.findViewById(R.id.alv);
        waitFor(() -> texts(history, R.id.tv_msg).equals(list("讲得真好")));
        assertEquals("听众甲", texts(history, R.id.tv_name).get(0));
    }

    static View comments(LectureActivity a) {
        // The code waits for the tabs, opens tab four, and idles so its fragment attaches before
        // tab() looks it up.
        waitFor(() -> a.findViewById(R.id.tv_collect) != null);
        a.findViewById(R.id.text4).performClick();
        idle();
        return tab(a, LectureFragment04.class);
    }

    /**
     * Both full screens must pass the same swap and pause checks, so tests loop over this list.
     */
    static final List<Class<? extends Activity>> FULL_SCREENS = Arrays.asList(LectureScreenActivity.class, LectureCrossScreenActivity.class);

    /** The speakers A, B and C as the lecture screen hands them to its full screens. */
    private static void handOver() {
        String[] ids = {"A", "B", "C", "", ""};
        // Keys id1 to id5 are written. Only the first three carry speakers, A, B and C.
        for (int i = 0; i < ids.length; i++) SharedPreUtil.put(RuntimeEnvironment.getApplication(), "id" + (i + 1), ids[i]);
    }

    /** The speaker that the main view and views 2 and 3 of a full screen play ("-": none). */
    private static String shows(Activity a) {
        StringBuilder out = new StringBuilder();
        for (String p : new String[]{"npCreator", "npKeynote", "npFirstnote"}) {
            try {
                String url = playing(a, p);
                // A stream url ends with the speaker id, so its last character names the speaker,
                // for example "ABC".
                out.append(url == null ? "-" : url.substring(url.length() - 1));
            } catch (Exception e) {
                // Reflection failures are rethrown unchecked, so shows can be called inside
                // waitFor lambdas.
                throw new AssertionError(e);
            }
        }
        return out.toString();
    }

    @Test
    public void fullScreensSwapWhatTheViewsShowNow() {
        Rec l = lecture();
        signIn(phone());
        for (Class<? extends Activity> c : FULL_SCREENS) {
            handOver();
            Activity s = Robolectric.buildActivity(c, new Intent().putExtra("lid", l.s("lid"))).setup().get();
            waitFor(() -> shows(s).equals("ABC"));
            // A touched side view swaps its speaker with the main view. From ABC, touching view 2
            // gives BAC. Touching view 3 then swaps B with C and gives CAB. Touching view 2 again
            // gives ACB.
            touch(s.findViewById(R.id.video2));
            assertEquals("BAC", shows(s));
            touch(s.findViewById(R.id.video3)); // the main view now shows B
            assertEquals("CAB", shows(s));
            touch(s.findViewById(R.id.video2));
            assertEquals("ACB", shows(s));
        }
    }

    @Test
    public void fullScreensLeftAndReturnedToKeepPermissionAndPause() {
        // ptype 11 makes the lecture paid, so the full screen refuses to play it.
        Rec paid = lecture("ptype", 11);
        Rec free = lecture();
        signIn(phone());
        for (Class<? extends Activity> c : FULL_SCREENS) {
            // Toasts are cleared for each class, so showedToast sees only this class's refusal.
            ShadowToast.reset();
            handOver();
            ActivityController<? extends Activity> denied = Robolectric.buildActivity(c, new Intent().putExtra("lid", paid.s("lid"))).setup();
            waitFor(() -> ShadowToast.showedToast("该讲座为收费讲座，请购买后观看"));
            // After leaving and returning, a refused screen still plays nothing.
            denied.pause().stop().restart().resume();
            assertEquals("---", shows(denied.get()));

            handOver();
            ActivityController<? extends Activity> paused = Robolectric.buildActivity(c, new Intent().putExtra("lid", free.s("lid"))).setup();
            waitFor(() -> shows(paused.get()).equals("ABC"));
            paused.get().findViewById(R.id.iv_live_pause).performClick();
            // A screen paused by its button stays paused after leaving and returning.
            paused.pause().stop().restart().resume();
            assertEquals("---", shows(paused.get()));
        }
    }

    @Test
    public void crossScreenTakesSideTouchesBeforeTheLiveAndOnlyTheBackKey() {
        // lstatus 21 means the lecture is not live yet.
        Rec l = lecture("lstatus", 21);
        signIn(phone());
        LectureCrossScreenActivity cross = Robolectric.buildActivity(LectureCrossScreenActivity.class,
                new Intent().putExtra("lid", l.s("lid"))).setup().get();
        touch(cross.mVideoView2); // nothing plays yet
        waitFor(() -> ShadowToast.showedToast("直播尚未开始，请耐心等待"));
        touch(cross.mVideoView3);
        // A volume key, pressed and released, must not close the cross screen.
        cross.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        cross.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(cross.isFinishing());
        // A back-key press alone closes the cross screen.
        cross.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cross.isFinishing());
    }

    private static boolean polls(Activity a) throws Exception {
        // This is true when handlerTime still holds runnableTime, that is, while the viewer-count
        // poll is queued. Either lookup throws if the field is absent.
        Field h = a.getClass().getDeclaredField("handlerTime"), r = a.getClass().getDeclaredField("runnableTime");
        h.setAccessible(true);
        r.setAccessible(true);
        return ((Handler) h.get(a)).hasCallbacks((Runnable) r.get(a));
    }

    /** Runs the main looper for a while of real time (the live screen's own check comes 3 s after it opened). */
    private static void idleFor(long millis) throws InterruptedException {
        // idle runs every 50 ms until the deadline, because the delay counts real time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) idle();
    }

    @Test
    public void liveScreensClosedBeforeTheirLectureCameStartNothingAfterwards() throws Exception {
        Rec me = signIn(phone());
        Rec live = lecture("mid", me.i("id"));
        Rec soon = lecture("mid", me.i("id"), "lstatus", 21);
        List<Activity> closed = new ArrayList<Activity>();
        synchronized (backend.api) { // the replies wait until the screens have gone
            for (Class<? extends Activity> c : Arrays.asList(LectureScreenActivity.class, LectureCrossScreenActivity.class, LiveScreenActivity.class, LectureLiveActivity.class)) {
                handOver();
                // Each screen is set up and destroyed while the monitor is held, so it is gone
                // before any reply reaches it.
                closed.add(Robolectric.buildActivity(c, new Intent().putExtra("lid", live.s("lid"))).setup().pause().stop().destroy().get());
            }
        }
        ActivityController<LiveScreenActivity> host = Robolectric.buildActivity(LiveScreenActivity.class,
                new Intent().putExtra("lid", soon.s("lid"))).setup();
        waitFor(() -> text(host.get(), R.id.tv_num).length() > 0); // its lecture came
        host.pause().stop().destroy(); // and the host left before the screen's own check
        // The wait of four seconds runs past the screens' own check three seconds after opening.
        idleFor(4000);
        List<String> polling = new ArrayList<String>();
        // Every closed screen that still queues its count poll is added by class name.
        for (Activity a : closed) if (polls(a)) polling.add(a.getClass().getSimpleName());
        assertEquals("[] 21", polling + " " + soon.i("lstatus")); // no count poll left; not put live by a screen that has gone
    }

    @Test
    public void liveScreenChecksTheLectureOnceItCameAndAsksBeforeTheBackKeyLeaves() throws Exception {
        Rec me = signIn(phone());
        // Port 1 makes the first request fail, so the network toast appears.
        CommenUrl.server = "http://localhost:1";
        Robolectric.buildActivity(LiveScreenActivity.class, new Intent().putExtra("lid", lecture("mid", me.i("id"), "lstatus", 21).s("lid"))).setup();
        waitFor(() -> ShadowToast.showedToast("提交数据失败，请检查网络后重试"));
        CommenUrl.server = "http://localhost:" + backend.port(); // back before the screen's own check
        idleFor(4000);
        assertFalse(ShadowToast.showedToast("该讲座还没有绑定主讲嘉宾，不能发起直播!")); // the speaker is bound

        Rec unbound = lecture("mid", me.i("id"), "expert", 0); // live, its speaker not bound
        LiveScreenActivity live = Robolectric.buildActivity(LiveScreenActivity.class, new Intent().putExtra("lid", unbound.s("lid"))).setup().get();
        waitFor(() -> live.findViewById(R.id.iv_play).getVisibility() == View.GONE); // publishing again
        // Back, pressed and released, must not close the live screen. It must show the
        // confirmation dialog instead.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(live.isFinishing());
        assertEquals("下麦确认", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content)).getText().toString());
    }
}
