/*
 * Tests the two answers of the version check. Setting the seeded version to `v1.1` must show the
 * badge on the me tab and in `SetActivity` through the `ifUpdate` extra, and `finally` restores
 * the number. With the seed unchanged, `VersionActivity` shows `1.0`, hides the update panel and
 * toasts on a check.
 */
package com.evbenex.tp;

import static com.evbenex.tp.SettingsJobsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenvoria.bjdkj.ui.SetActivity;
import com.zenvoria.bjdkj.ui.VersionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Rec;

/** The version check's two answers: a newer version (badges) and this one (nothing to update). */
public class SettingsRulesTest extends AppTest {

    @Test
    public void aNewerVersionIsFlaggedOnMeAndInSettings() {
        signIn("13900001341");
        Rec version = (Rec) backend.api.seed.get("version");
        String number = version.s("number");
        synchronized (backend.api) {
            // `put` changes the shared record under the lock, and the original number is restored
            // in `finally`.
            version.put("number", "v1.1");
        }
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            View me = meTab(main);
            // The badge appears only after the version reply, so it is waited for.
            waitFor(() -> me.findViewById(R.id.tvUpdate).getVisibility() == View.VISIBLE);
            me.findViewById(R.id.rl_9).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            // The hub row passes the result on to `SetActivity` as the `ifUpdate` extra.
            assertTrue(open.getBooleanExtra("ifUpdate", false));
            SetActivity set = Robolectric.buildActivity(SetActivity.class, open).setup().get();
            assertEquals(View.VISIBLE, set.findViewById(R.id.tvUpdate).getVisibility());
        } finally {
            synchronized (backend.api) {
                version.put("number", number);
            }
        }
    }

    @Test
    public void theLatestVersionHasNothingToUpdate() {
        VersionActivity check = Robolectric.setupActivity(VersionActivity.class);
        // The check's loading dialog closes when the reply arrives, so the views read below
        // already hold the reply.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // "正在获取版本信息..." closes on the reply
        assertEquals("1.0", InvoiceJobsTest.text(check, R.id.tvVersion));
        assertEquals(View.GONE, check.findViewById(R.id.rl_update).getVisibility());
        check.findViewById(R.id.btn_achieve).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
