/*
 * Covers the channel screens against the backend's seed data and records the tests add. The tests
 * list open channels on the main tab and by label, show a channel's header, lectures and products,
 * open and create the user's own channel, edit it and close and reopen it. Screens are driven by
 * clicks and pickers through helpers inherited from ChannelTestBase. Results are checked both on
 * screen and in backend.api records. Replies come from the server on other threads, so each check
 * that depends on one waits through waitFor first.
 */
package com.evbenex.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvoria.bjdkj.ui.ChannelActivity;
import com.zenvoria.bjdkj.ui.ChannelStateActivity;
import com.zenvoria.bjdkj.ui.ChannelUserActivity;
import com.zenvoria.bjdkj.ui.CreateChannelActivity;
import com.zenvoria.bjdkj.ui.LectureActivity;
import com.zenvoria.bjdkj.ui.MyChannelActivity;
import com.zenvoria.bjdkj.ui.MyChannelDetailActivity;
import com.zenvoria.bjdkj.ui.PagerChannel;
import com.zenvoria.bjdkj.ui.ProductActivity;
import com.zenvoria.bjdkj.ui.SubscribeChannelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Rec;

/** Jobs E1–E10: channels. */
public class ChannelJobsTest extends ChannelTestBase {

    /**
     * Channel lists use the id lstv; this returns null until the list is inflated, which the
     * waitFor conditions allow for.
     */
    static ListView listIn(View root) {
        return root.findViewById(R.id.lstv);
    }

    @Test
    public void e1ChannelTabListsOpenChannelsByLabel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlChanel).performClick();
        // The tab's views exist only after its fragment inflates, and the label buttons are filled
        // from the server, so this waits for all four.
        waitFor(() -> main.findViewById(R.id.rg_channel_lab) != null
                && ((RadioGroup) main.findViewById(R.id.rg_channel_lab)).getChildCount() == 4);
        RadioGroup tabs = main.findViewById(R.id.rg_channel_lab);
        assertEquals("全部", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("教育", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        waitFor(() -> listIn(main.getWindow().getDecorView()) != null && rows(listIn(main.getWindow().getDecorView()), R.id.tv_channelId).size() > 0);
        ListView all = listIn(main.getWindow().getDecorView());
        assertTrue(rows(all, R.id.tv_channelId).containsAll(Arrays.asList("ID:C1001", "ID:C1002")));
        // C1003 is in the seed but closed, so it must not be listed.
        assertFalse(rows(all, R.id.tv_channelId).contains("ID:C1003")); // closed
        // Clicks by the row index found through rows, so the test doesn't depend on the order in
        // the list.
        clickRow(all, rows(all, R.id.tv_channelId).indexOf("ID:C1001"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C1001", next.getStringExtra("mid"));
    }

    @Test
    public void e2ChannelDetailShowsHeaderAndLectures() {
        ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("mid", "C1002")).setup().get();
        // The header fills in after a request, so a matching name shows the reply has arrived.
        waitFor(() -> text(ch, R.id.tv_name).equals("明远投资学堂"));
        assertEquals("类型:教育", text(ch, R.id.tv_label));
        assertEquals("机构", text(ch, R.id.tv_rztxt));
        assertEquals("C1002", text(ch, R.id.tv_daka_id));
        ListView lectures = listIn(ch.findViewById(R.id.content));
        // The first lecture row is L20008, which is also the id handed to LectureActivity below.
        waitFor(() -> rows(lectures, R.id.tv_lecture_title).size() == 4);
        assertEquals("ID:L20008", rows(lectures, R.id.tv_lecture_lid).get(0));
        assertTrue(rows(lectures, R.id.tv_lecture_title).contains("价值投资实战（一）：选股"));
        clickRow(lectures, 0);
        Intent next = shadowOf(ch).getNextStartedActivity();
        assertEquals(LectureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L20008", next.getStringExtra("lid"));
    }

    @Test
    public void e3ChannelProductsTab() {
        ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("mid", "C1002")).setup().get();
        waitFor(() -> text(ch, R.id.tv_name).equals("明远投资学堂"));
        // text2 switches to the products tab, which adds a second child under content; the product
        // list is inside that child.
        ch.findViewById(R.id.text2).performClick();
        waitFor(() -> ((ViewGroup) ch.findViewById(R.id.content)).getChildCount() == 2);
        ListView products = listIn(((ViewGroup) ch.findViewById(R.id.content)).getChildAt(1));
        waitFor(() -> rows(products, R.id.tv_title).size() == 1);
        assertEquals("价值投资实战课（套装）", rows(products, R.id.tv_title).get(0)); // the package (typeid 14) only
        assertEquals("所属频道：明远投资学堂", rows(products, R.id.tv_label).get(0));
        clickRow(products, 0);
        Intent next = shadowOf(ch).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void e4MyChannelCardOpensItsDetail() {
        Rec c = ownChannel("13911000004", 3);
        MainActivity main = meTab();
        main.findViewById(R.id.rl_3).performClick();
        MyChannelActivity my = follow(main, MyChannelActivity.class);
        waitFor(() -> text(my, R.id.tv_channel_title).equals(c.s("name")));
        assertEquals("ID:" + c.s("cid"), text(my, R.id.tv_channelId));
        assertEquals("科技", text(my, R.id.tv_label));
        assertEquals("审核通过", text(my, R.id.tv_state));
        assertEquals("详情", text(my, R.id.tv_lecture_title));
        my.findViewById(R.id.tv_lecture_title).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(MyChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(c.s("cid"), next.getStringExtra("cid"));
        // Status and label go on as int extras; label 403 is the one the card shows as 科技.
        assertEquals(3, next.getIntExtra("status", 0));
        assertEquals(403, next.getIntExtra("label", 0));
    }

    @Test
    public void e5CreateChannelFromTheEmptyCard() throws IOException {
        Rec me = signIn("13911000005");
        MainActivity main = meTab();
        main.findViewById(R.id.rl_3).performClick();
        // Keeps the controller of the screen built from the captured intent, so it can be paused
        // and resumed after the channel is created.
        ActivityController<MyChannelActivity> myCtl = Robolectric.buildActivity(MyChannelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyChannelActivity my = myCtl.get();
        LinearLayout content = my.findViewById(R.id.ll_mychannel);
        // With no channel yet, the card container ends with a TextView prompt; clicking that
        // prompt opens the create screen.
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof TextView);
        TextView prompt = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("暂时还未创建频道，点击创建频道", prompt.getText().toString());
        prompt.performClick();
        CreateChannelActivity create = follow(my, CreateChannelActivity.class);

        ((EditText) create.findViewById(R.id.et_channel_name)).setText("新频道");
        openFilled(create.findViewById(R.id.tv_lab_spinner), 3);
        pick(1); // 教育
        create.findViewById(R.id.tv_attribute_spinner).performClick();
        pick(1); // 机构
        create.findViewById(R.id.tv_lstatus).performClick();
        pick(1); // 关闭
        pickCity(create, R.id.tv_city, 1); // 上海
        ((EditText) create.findViewById(R.id.tv_agency)).setText("某机构");
        ((EditText) create.findViewById(R.id.tv_person)).setText("李四");
        ((EditText) create.findViewById(R.id.tv_phone)).setText("13911000005");
        ((EditText) create.findViewById(R.id.et_channel_describe)).setText("频道简介");
        create.findViewById(R.id.updata_photo).performClick();
        Intent toGallery = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());
        // Hands back a gallery image as the pick result; the upload later shows up in
        // backend.api.uploads under the logo key.
        shadowOf(create).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(galleryImage()));

        create.findViewById(R.id.bt_submit_channel).performClick();
        waitFor(() -> "您的频道资料已经提交审核！".equals(toast()));
        assertTrue(create.isFinishing());
        // Finds the new channel by mid equal to the user's id. The picks above are stored as label
        // 402, type 2 and status 5.
        Rec c = backend.api.channels.stream().filter(x -> x.i("mid") == me.i("id")).findFirst().get();
        assertEquals("新频道", c.s("name"));
        assertEquals(402, c.i("label"));
        assertEquals(2, c.i("type"));
        assertEquals(5, c.i("status"));
        assertEquals("上海", c.s("city"));
        assertTrue(backend.api.uploads.containsKey(c.s("logo")));

        // Pausing and resuming makes the screen reload, so the card now shows the new channel and
        // its pending review text.
        myCtl.pause().resume(); // back on 我的频道: it reloads
        waitFor(() -> text(my, R.id.tv_channel_title).equals("新频道"));
        assertEquals("审核中", text(my, R.id.tv_lecture_title));
    }

    @Test
    public void e6EditMyClosedChannel() throws IOException {
        Rec c = ownChannel("13911000006", 5);
        MyChannelDetailActivity d = myChannelDetail();
        assertEquals("关闭", text(d, R.id.tv_channel_state));
        // The form starts read-only; tv_save switches it into editing, which changes that button's
        // text and the title.
        assertFalse(d.findViewById(R.id.et_channel_name).isEnabled());
        d.findViewById(R.id.tv_save).performClick();
        assertEquals("取消", text(d, R.id.tv_save));
        assertEquals("编辑频道", text(d, R.id.tv_title));
        ((EditText) d.findViewById(R.id.et_channel_name)).setText("改过的名字");
        ((EditText) d.findViewById(R.id.et_channel_describe)).setText("新的简介");
        openFilled(d.findViewById(R.id.tv_channel_lab_spinner), 3);
        pick(0); // 财经
        pickCity(d, R.id.et_channel_city, 2); // 天津
        // After a successful save the form is read-only again: ll_9 is visible and tv_up_photo is
        // hidden.
        d.findViewById(R.id.save).performClick();
        waitFor(() -> "频道信息修改成功".equals(toast()));
        assertEquals("编辑", text(d, R.id.tv_save));
        assertEquals("我的频道", text(d, R.id.tv_title)); // back to the read-only form
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_9).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_up_photo).getVisibility());
        assertEquals("改过的名字", c.s("name"));
        assertEquals("新的简介", c.s("description"));
        // The first label pick is stored as 401, and the city becomes the one picked at index 2.
        assertEquals(401, c.i("label"));
        assertEquals("天津", c.s("city"));
        assertTrue(backend.api.uploads.containsKey(c.s("logo")));
    }

    @Test
    public void e7CloseAndReopenMyChannel() throws IOException {
        Rec c = ownChannel("13911000007", 3);
        MyChannelDetailActivity d = myChannelDetail();
        assertEquals("开放", text(d, R.id.tv_channel_state));
        // Tapping the state opens a picker; index 0 closes the channel, and the backend record's
        // status becomes 5.
        d.findViewById(R.id.tv_channel_state).performClick();
        pick(0); // 关闭
        waitFor(() -> c.i("status") == 5);
        // A click before the reply arrives may not switch to editing, so the loop clicks until the
        // button reads cancel.
        waitFor(() -> { // editable once the screen has the reply
            d.findViewById(R.id.tv_save).performClick();
            return text(d, R.id.tv_save).equals("取消");
        });
        assertEquals("关闭", text(d, R.id.tv_channel_state));
        // Leaves editing again, then picks index 1 in the state picker, which reopens the channel
        // (status back to 3).
        d.findViewById(R.id.tv_save).performClick();
        d.findViewById(R.id.tv_channel_state).performClick();
        pick(1); // 开放
        waitFor(() -> c.i("status") == 3);
    }

    @Test
    public void e8ChannelStateScreen() {
        Rec c = ownChannel("13911000008", 3);
        // The status extra 3 shows the channel as open; saving the closed pick sets this test's
        // channel record to 5 and finishes the screen.
        ChannelStateActivity s = Robolectric.buildActivity(ChannelStateActivity.class, new Intent().putExtra("status", 3)).setup().get();
        assertEquals("开放", text(s, R.id.tv_channel_state));
        s.findViewById(R.id.tv_channel_state).performClick();
        pick(0);
        assertEquals("关闭", text(s, R.id.tv_channel_state));
        s.findViewById(R.id.bt_save_channel_state).performClick();
        waitFor(() -> "频道已关闭".equals(toast()));
        assertEquals(5, c.i("status"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void e9ChannelUsersScreenShowsItsHint() {
        ChannelUserActivity u = Robolectric.buildActivity(ChannelUserActivity.class).setup().get();
        assertEquals("频道用户", text(u, R.id.tv_title));
        GridView grid = u.findViewById(R.id.gv);
        // The grid's adapter is empty, so the grid's empty view, the hint text, is what shows.
        assertEquals(0, grid.getAdapter().getCount());
        TextView hint = (TextView) grid.getEmptyView();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(hint.getText().toString().startsWith("请登录大咖PC端"));
    }

    @Test
    public void e10ChannelsOfOneLabel() {
        PagerChannel p = Robolectric.buildActivity(PagerChannel.class, new Intent().putExtra("id", "402")).setup().get();
        ListView list = listIn(p.getWindow().getDecorView());
        waitFor(() -> rows(list, R.id.tv_channelId).size() > 0);
        // Label 402 lists only C1002 from the seed.
        assertEquals(Collections.singletonList("ID:C1002"), rows(list, R.id.tv_channelId));
        clickRow(list, 0);
        assertEquals("C1002", shadowOf(p).getNextStartedActivity().getStringExtra("mid"));
    }

    /** A new user's open channel, filed under a label of its own. */
    private static Rec channelOfLabel(String phone, int label) {
        Rec c = ownChannel(phone, 3);
        // Overriding the label gives this test's channels a label of their own, so no seed
        // channels appear under it.
        c.put("label", label);
        return c;
    }

    @Test
    public void channelsOfALabelComeBackFromTheirFirstPage() {
        channelOfLabel("13911000011", 491);
        ActivityController<PagerChannel> ctl = Robolectric.buildActivity(PagerChannel.class, new Intent().putExtra("id", "491")).setup();
        ListView list = listIn(ctl.get().getWindow().getDecorView());
        waitFor(() -> rows(list, R.id.tv_channelId).size() == 1);
        channelOfLabel("13911000012", 491);
        // The second channel shows up only if going back to the screen reloads the list from its
        // first page.
        ctl.pause().stop().restart().resume(); // back from a channel's page
        waitFor(() -> rows(list, R.id.tv_channelId).size() == 2);
    }

    @Test
    public void theLastVisibleChannelRowOpensItsChannel() {
        List<Rec> made = new ArrayList<Rec>();
        // Eight open channels under label 492, owned by phones 13911000020 to 13911000027.
        for (int i = 0; i < 8; i++) made.add(channelOfLabel("1391100002" + i, 492));
        Rec fan = signIn("13911000030");
        // Subscribes the new user to each channel, adding the records while holding the lock of
        // backend.api.
        synchronized (backend.api) {
            for (Rec c : made) {
                backend.api.subs.add(new Rec().with("id", 9000 + c.i("id")).with("uid", fan.i("id")).with("subType", 2)
                        .with("subId", c.i("id")).with("owner", c.i("mid")).with("time", "2026-01-01 10:00:00"));
            }
        }
        // The label page and the subscribed-channels screen both list the same eight channels.
        Activity[] screens = {Robolectric.buildActivity(PagerChannel.class, new Intent().putExtra("id", "492")).setup().get(),
                Robolectric.buildActivity(SubscribeChannelActivity.class).setup().get()};
        ListView[] lists = {listIn(screens[0].getWindow().getDecorView()), screens[1].findViewById(R.id.listView)};
        for (int i = 0; i < screens.length; i++) {
            ListView list = lists[i];
            waitFor(() -> rows(list, R.id.tv_channelId).size() == 8);
            // Positions are one ahead of the channel ids, so row last - 1 is the one expected;
            // last must stay within the eight channel rows.
            int last = list.getLastVisiblePosition();
            assertTrue(last >= 1 && last <= 8); // a channel row, not the footer
            // Passes 0 as the row id, so the started channel has to come from the clicked
            // position.
            list.performItemClick(null, last, 0);
            Intent next = shadowOf(screens[i]).getNextStartedActivity();
            assertEquals(rows(list, R.id.tv_channelId).get(last - 1), "ID:" + next.getStringExtra("mid"));
        }
    }
}
