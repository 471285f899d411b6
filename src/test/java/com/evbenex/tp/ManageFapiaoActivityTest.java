package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.priralix.wt.ui.FaPiaoKjListActivity;
import com.priralix.wt.ui.FaPiaoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ManageFapiaoActivityTest extends AppTest {

    @Test
    public void menuRowsOpenTheInvoiceScreens() {
        ManageFapiaoActivity activity = Robolectric.setupActivity(ManageFapiaoActivity.class);
        assertEquals("发票信息", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.rl_1).performClick();
        assertEquals(FaPiaoKjListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_2).performClick();
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaPiaoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("fromType"));
    }
}
