package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenvoria.bjdkj.bean.LectureInfo;
import com.zenvoria.bjdkj.fragment.LectureFragment01;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sharing needs a lecture name (it is the share's title). */
public class ShareRulesTest extends AppTest {

    @Test
    public void aLectureWithoutANameIsNotShared() {
        signIn("13900001351");
        // LectureActivity builds its intro tab this way from the lecture detail it got
        LectureInfo info = new Gson().fromJson("{\"id\":9,\"name\":\"\",\"tName\":\"张三\"}", LectureInfo.class);
        Activity host = Robolectric.setupActivity(Activity.class);
        LectureFragment01 intro = new LectureFragment01().newInstance(info);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, intro).commitNow();
        assertEquals("张三", InvoiceJobsTest.text(intro.getView(), R.id.tv_daka));
        intro.getView().findViewById(R.id.tv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // where the share board's answer would arrive
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
