package com.evbenex.tp;

import static com.evbenex.tp.InvoiceJobsTest.open;
import static com.evbenex.tp.InvoiceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.priralix.wt.ui.CopyrightedInfoActivity;
import com.priralix.wt.ui.ShowPDFActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.fragment.UserFragment;
import com.zenvoria.bjdkj.ui.ContactUsActivity;
import com.zenvoria.bjdkj.ui.MessageListActivity;
import com.zenvoria.bjdkj.ui.ReturnUserActivity;
import com.zenvoria.bjdkj.ui.SetActivity;
import com.zenvoria.bjdkj.ui.StatementActivity;
import com.zenvoria.bjdkj.ui.UseDescriptionActivity;
import com.zenvoria.bjdkj.ui.VersionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import backend.Rec;

/** K1–K8: the settings hub and the pages it opens, clearing the cache, the version check, the handout screen. */
public class SettingsJobsTest extends AppTest {

    /**
     * From the me tab, `rl_9` must start `SetActivity`. Each of its six rows must then start the
     * page at the same index in `pages`.
     */
    @Test
    public void settingsHubOpensItsPages() {
        signIn("13900001321");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        meTab(main).findViewById(R.id.rl_9).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());

        SetActivity set = open(SetActivity.class, next);
        assertEquals("系统设置", text(set, R.id.tv_title));
        assertEquals(View.GONE, set.findViewById(R.id.tvUpdate).getVisibility()); // the stand-in's version is this one
        // `rows[i]` must open `pages[i]`, so the two arrays must stay the same length and in the
        // same order.
        int[] rows = {R.id.rl_0, R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_7};
        Class<?>[] pages = {MessageListActivity.class, UseDescriptionActivity.class, ReturnUserActivity.class,
                StatementActivity.class, VersionActivity.class, CopyrightedInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            // Each click's intent is popped as it is made, so one row's intent cannot satisfy
            // another row's check.
            assertEquals(pages[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Creates an empty file under the app's `pdf` directory and one in the cache directory.
     * Cancelling the confirm dialog must keep both, and confirming must delete both and toast.
     */
    @Test
    public void clearTheCache() throws Exception {
        File saved = new File(CommenUrl.rootpath, "pdf/handout.pdf");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        for (File f : new File[]{saved, cached}) {
            // `mkdirs` makes the `pdf` directory when it is missing, because the
            // `FileOutputStream` would fail without it.
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        set.findViewById(R.id.rl_6).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认清除缓存？", text(confirm.findViewById(R.id.tvTitle)));
        confirm.findViewById(R.id.bt_cancel).performClick();
        assertTrue(saved.exists() && cached.exists());

        set.findViewById(R.id.rl_6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists() || cached.exists());
    }

    /**
     * The help page must load `CommenUrl.getUserHelp()`, and that URL must actually serve a page
     * with the expected text.
     */
    @Test
    public void usageHelpShowsTheServedPage() throws Exception {
        // SetActivity rl_1 starts this screen
        UseDescriptionActivity help = Robolectric.setupActivity(UseDescriptionActivity.class);
        assertEquals("使用帮助", text(help, R.id.tv_title));
        WebView web = help.findViewById(R.id.wv_aboutus);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(CommenUrl.getUserHelp(), url);
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The `\A` delimiter makes one `next()` return the whole stream.
            assertTrue(page.useDelimiter("\\A").next().contains("使用说明"));
        }
        // A `true` result means the page's WebViewClient takes over that URL instead of letting
        // the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.host.example/other"));
    }

    /**
     * Raising the seeded version to `v1.1` shows the update panel and the change text. Confirming
     * the size dialog downloads the package, which fails the signature check. No APK file may be
     * left and no install may start.
     */
    @Test
    public void updateToANewerVersionIsDownloadedAndItsSignatureChecked() {
        Rec version = (Rec) backend.api.seed.get("version");
        String number = version.s("number");
        // The original number and content are kept so that `finally` can put them back for other
        // tests.
        String content = version.s("content");
        synchronized (backend.api) {
            version.with("number", "v1.1").with("content", "修复若干问题");
        }
        try {
            // SetActivity rl_4 starts this screen
            VersionActivity check = Robolectric.setupActivity(VersionActivity.class);
            waitFor(() -> check.findViewById(R.id.rl_update).getVisibility() == View.VISIBLE);
            assertEquals("更新v1.1版本", text(check, R.id.btn_update));
            ListView changes = check.findViewById(R.id.lvUpdate);
            // The first change row is built through the adapter, so it is checked without laying
            // out the list.
            assertEquals("修复若干问题", text(changes.getAdapter().getView(0, null, changes), R.id.tv_content));

            check.findViewById(R.id.btn_update).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDVersion) != null); // after the loading one
            Dialog size = ShadowDialog.getLatestDialog();
            assertEquals("v1.1", text(size.findViewById(R.id.tvDVersion)));
            // Only non-empty is checked, because the size depends on the downloaded body.
            assertTrue(text(size.findViewById(R.id.tvDSize)).length() > 0);
            size.findViewById(R.id.btnDUpdate).performClick();
            // The stand-in's download is not an APK signed like this app: it is refused, not installed.
            waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(CommenUrl.rootpath + "apk/Topspeaker.apk").exists());
            assertNull(shadowOf(check).getNextStartedActivity());
        } finally {
            synchronized (backend.api) {
                version.with("number", number).with("content", content);
            }
        }
    }

    @Test
    public void copyrightInfo() {
        // SetActivity rl_7 starts this screen
        CopyrightedInfoActivity page = Robolectric.setupActivity(CopyrightedInfoActivity.class);
        assertEquals("版权信息", text(page, R.id.tv_title));
        assertTrue(shown(page).contains("版权归开发者所有"));
    }

    /**
     * From the me tab, `rl_12` must start the contact page. The contact, message and statement
     * pages must each show their title and a known text, and finish on back. The three arrays are
     * matched by index.
     */
    @Test
    public void messagesStatementAndContactPages() {
        signIn("13900001322");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        meTab(main).findViewById(R.id.rl_12).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());

        Activity[] pages = {open(ContactUsActivity.class, contact),
                Robolectric.setupActivity(MessageListActivity.class), Robolectric.setupActivity(StatementActivity.class)};
        String[] titles = {"联系我们", "消息中心", "免责声明"};
        String[] texts = {"客服邮箱", "暂无消息", "不代表本平台立场"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(titles[i], text(pages[i], R.id.tv_title));
            assertTrue(shown(pages[i]).contains(texts[i]));
            pages[i].findViewById(R.id.iv_back).performClick();
            assertTrue(pages[i].isFinishing());
        }
    }

    /**
     * The about page finishes when `tv_return` is tapped.
     */
    @Test
    public void aboutPage() {
        // SetActivity rl_2 (关于我们) starts this screen
        ReturnUserActivity about = Robolectric.setupActivity(ReturnUserActivity.class);
        assertEquals("关于示例讲堂", text(about, R.id.tv_title));
        about.findViewById(R.id.tv_return).performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * Each `btnReseat` tap flips the requested orientation and sets the button's label to the
     * other orientation's name.
     */
    @Test
    public void handoutScreenTurnsToLandscapeAndBack() {
        ShowPDFActivity pdf = open(ShowPDFActivity.class, new Intent().putExtra("pdfName", "handout.pdf"));
        assertEquals("查看讲义", text(pdf, R.id.tv_title));
        pdf.findViewById(R.id.btnReseat).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pdf.getRequestedOrientation());
        assertEquals("竖屏", text(pdf, R.id.btnReseat));
        pdf.findViewById(R.id.btnReseat).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pdf.getRequestedOrientation());
        assertEquals("横屏", text(pdf, R.id.btnReseat));
    }

    // ------------------------------------------------------------------ helpers

    /** MainActivity's 我的 tab (the user must be signed in): the UserFragment's view. */
    static View meTab(MainActivity main) {
        // Empties the started-activity queue, so a caller's next `getNextStartedActivity` returns
        // only what a tab row starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what start-up opened is not the tab's
        }
        main.findViewById(R.id.rlUser).performClick();
        // The tab switch commits its fragment on the main looper, so it must run before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // `UserFragment` is a support fragment, so it is found through the support fragment
        // manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    /** The texts a screen shows. */
    static String shown(Activity a) {
        // Gathers the text of every view in the window.
        return ShadowView.innerText(a.getWindow().getDecorView());
    }
}
