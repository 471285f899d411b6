/*
 * One test walks from the Me tab through the finance menu to the invoice screen. It checks that
 * each step starts the expected activity. Each captured intent is used to build the next screen,
 * so the extras of that intent reach it.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priralix.wt.ui.FaPiaoKjListActivity;
import com.priralix.wt.ui.FaPiaoListActivity;
import com.priralix.wt.ui.MyFinanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ManageFapiaoActivityTest extends AppTest {

    @Test
    public void menuRowsOpenTheInvoiceScreens() {
        signIn("13900001300");
        // Me ▸ 我的财务 (rl_11) ▸ 发票信息 (rl_5)
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // meTab comes from SettingsJobsTest and gives the view of the Me tab, where rl_11 is the
        // finance row.
        SettingsJobsTest.meTab(main).findViewById(R.id.rl_11).performClick();
        Intent finance = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFinanceActivity.class.getName(), finance.getComponent().getClassName());
        MyFinanceActivity menu = Robolectric.buildActivity(MyFinanceActivity.class, finance).setup().get();
        menu.findViewById(R.id.rl_5).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(ManageFapiaoActivity.class.getName(), open.getComponent().getClassName());

        ManageFapiaoActivity activity = Robolectric.buildActivity(ManageFapiaoActivity.class, open).setup().get();
        assertEquals("发票信息", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.rl_1).performClick();
        assertEquals(FaPiaoKjListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second row opens the invoice list with fromType "0"; the first row starts its screen
        // with no extra checked here.
        activity.findViewById(R.id.rl_2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaPiaoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("fromType"));
    }
}
