/*
 * Drives the Me tab and the screens it opens under Robolectric, against a stub server that is
 * reached by post() calls on API paths. Each test first shapes server state by logging in,
 * registering other numbers and posting follows, visits, sex, pause or open-service data. It then
 * builds activities, clicks views and runs the main looper, and at the end it checks both the
 * views and the server's stored records (myhome, beforeOpen, album, dynamic). Screens that return
 * a result are opened with the intent the caller started, and their result is handed back through
 * receiveResult, so onActivityResult runs as it would on a device. Paged lists are checked at ten
 * rows a page: scrolling to the end loads more, and pulling down or coming back brings page one
 * again.
 */
package cn.vellaza.com.scenemycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import cn.vellaza.com.scenemycloud.location.City;
import cn.vellaza.com.scenemycloud.location.LocationActivity;
import cn.vellaza.com.scenemycloud.ui.activity.AttentionActivity;
import cn.vellaza.com.scenemycloud.ui.activity.AuditActivity;
import cn.vellaza.com.scenemycloud.ui.activity.BirthDayActivity;
import cn.vellaza.com.scenemycloud.ui.activity.ChannelActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DynamicActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DynamicDetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DynamicListActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FansActivity;
import cn.vellaza.com.scenemycloud.ui.activity.IsOpenActivity;
import cn.vellaza.com.scenemycloud.ui.activity.LevelActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MainActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineDynamicActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineInfoActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineOpenRecordActivity;
import cn.vellaza.com.scenemycloud.ui.activity.NewGuidanceActivity;
import cn.vellaza.com.scenemycloud.ui.activity.PhotosActivity;
import cn.vellaza.com.scenemycloud.ui.activity.RECRecordActivity;
import cn.vellaza.com.scenemycloud.ui.activity.RechragePopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.SelectPicActivity;
import cn.vellaza.com.scenemycloud.ui.activity.SexualorientationActivity;
import cn.vellaza.com.scenemycloud.ui.activity.SignActivity;
import cn.vellaza.com.scenemycloud.ui.activity.UpdateNameActivity;
import cn.vellaza.com.scenemycloud.ui.activity.VisitorActivity;
import stubserver.StubServer;

/** The Me tab and the screens it opens: profile, lists, dynamics, album, the paid chat service, web pages. */
public class MineTest extends AppTest {
    /**
     * Audio URL given to other users' open-service data and registered with ShadowMediaPlayer, so
     * a row's play button finds media info for it.
     */
    static final String AUDIO = "http://api.example/upload/intro.amr";

    // Me tab
    @Test
    public void meTab_showsMyhome_pausesAndRecharges() throws Exception {
        // login returns the user id, which the assertion below expects to find stored under
        // loginuserid once the Me tab has loaded.
        String me = login("13800000001");
        post(API + "Visitor/follow", "key", key("13800000002"), "userid", me);
        MainActivity main = meTab().get();
        assertEquals("用户0001", text(main, R.id.mine_name));
        assertEquals("1", text(main, R.id.tv_fans_num));
        assertEquals("0", text(main, R.id.tv_attention_num));
        assertEquals(me, prefs().getString("loginuserid", ""));
        // Tapping the status label opens the state panel, and the next tap inside that panel
        // pauses answering.
        click(main, R.id.tv_changer_staus);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_stateus_linear).getVisibility());
        click(main, R.id.tv_arornli_state);
        waitForToast("已暂停接听");
        assertEquals("暂停接听", text(main, R.id.tv_changer_staus));
        // Index 0 of getCompoundDrawables is the left drawable, and its shadow records the
        // resource id it was inflated from.
        Drawable status = ((TextView) main.findViewById(R.id.tv_changer_staus)).getCompoundDrawables()[0];
        assertEquals(R.drawable.sayu_state_pulldown_no_line, shadowOf(status).getCreatedFromResId());
        // The pause must be stored at the server, not only shown on the label.
        assertEquals("1", myhome().getString("pause"));
        // Picking a recharge option and then the button passes that option's id extra: the 499
        // option gives "10" and the 99 option gives "8", and a second pick replaces the first.
        click(main, R.id.iv_recharge_499);
        assertEquals("10", opened(main, R.id.tv_recharge_btn, RechragePopActivity.class).getStringExtra("id"));
        click(main, R.id.iv_recharge_99);
        assertEquals("8", opened(main, R.id.tv_recharge_btn, RechragePopActivity.class).getStringExtra("id"));
    }

    // the IM provider the Me tab sets names me only
    @Test
    public void meTab_providerNamesMeOnly() throws Exception {
        login("13800000001");
        // The second user neither follows me nor is followed, so only my own name could leak into
        // the chat layer.
        String other = register("13800000002", "123456");
        meTab();
        // conversation(other) returns what the chat layer shows for that user, so my name
        // appearing there would mean the Me tab's provider answers for ids other than mine.
        assertFalse(conversation(other).contains("用户0001"));
    }

    // while my profile is not loaded (logged out it never is), invite and open do nothing
    @Test
    public void meTab_inviteAndOpenWaitForMyProfile() throws Exception {
        // Not logged in, so the Me tab never receives a profile; meTab() would wait for a name
        // that never comes.
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tv_tab_mine);
        settle();
        click(main, R.id.invitation_linear);
        click(main, R.id.tv_open_btn);
        // Neither click started any screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // my profile
    @Test
    public void myProfile_eachFieldIsStoredAtTheServer() throws Exception {
        login("13800000001");
        // The sex is set at the server before the profile loads, and the orientation screen's
        // label is checked below under that setting.
        post(API + "User/setSex", "key", prefs().getString("token", ""), "sex", "0");
        MineInfoActivity info = profile();
        // answer opens the name screen, types and submits, waits for it to finish and then hands
        // its result back to the profile.
        answer(info, R.id.user_name_layout, UpdateNameActivity.class, screen -> {
            type(screen, R.id.update_name, "小鹿");
            click(screen, R.id.tv_submit_btn);
        });
        // Both the label and the server's copy must change; waitFor keeps running the looper until
        // the condition holds.
        waitFor(() -> text(info, R.id.tv_nick_name).equals("小鹿") && myhome().getString("nickname").equals("小鹿"));
        // The picker's result carries a PNG path in the cache dir under "photo_path"; the profile
        // uploads it, and the stored head URL must match upload/<digits>.png.
        shadowOf(info).receiveResult(opened(info, R.id.rl_my_portrait, SelectPicActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("photo_path", png()));
        waitFor(() -> myhome().getString("headPic").matches("http://api\\.example/upload/\\d+\\.png"));
        answer(info, R.id.birth_relative, BirthDayActivity.class, screen -> {
            ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(1990, 4, 20);
            click(screen, R.id.tv_submit_btn);
        });
        waitFor(() -> myhome().getString("birth").equals("1990-05-20"));
        // The constellation is stored together with the birth date.
        assertEquals("金牛座", myhome().getString("constellation"));
        answer(info, R.id.sexualorientation_relative, SexualorientationActivity.class, screen -> {
            assertEquals("我是玻璃", text(screen, R.id.tv_like_lesbian));
            click(screen, R.id.tv_like_lesbian);
        });
        waitFor(() -> myhome().getString("sexLike").equals("1"));
        assertEquals("我是玻璃", text(info, R.id.tv_sexualorientation));
        answer(info, R.id.location_relative, LocationActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.listview);
            // The first click takes position 2, and the second takes position 1 of the list shown
            // after it; together they must yield province 广东 and city 深圳.
            list.performItemClick(null, 2, 2);
            list.performItemClick(null, 1, 1);
        });
        waitFor(() -> myhome().getString("city").equals("深圳"));
        assertEquals("广东深圳", text(info, R.id.tv_location));
        // The level screen is started from the very intent the profile built.
        LevelActivity level = start(LevelActivity.class, opened(info, R.id.level_linear, LevelActivity.class));
        // At level 0 the screen reports 100 points still missing for the next level.
        waitFor(() -> text(level, R.id.tv_send_time).equals("还差100点经验值升级到下一级"));
    }

    // my lists
    @Test
    public void myLists_fansFollowsAndVisitors() throws Exception {
        String me = login("13800000001");
        // 0002 follows me, so it is a fan.
        post(API + "Visitor/follow", "key", key("13800000002"), "userid", me);
        // 0003 visits my home, so it is a visitor.
        post(API + "Visitor/home", "key", key("13800000003"), "userid", me);
        register("13800000004", "123456");
        post(API + "Visitor/follow", "key", prefs().getString("token", ""), "userid", StubServer.userId("13800000004"));
        MainActivity main = meTab().get();
        // Each list holds exactly the one user posted for it.
        assertEquals(Collections.singletonList("用户0002"), rows(start(FansActivity.class, opened(main, R.id.fans_linear, FansActivity.class))));
        assertEquals(Collections.singletonList("用户0004"), rows(start(AttentionActivity.class, opened(main, R.id.attention_linear, AttentionActivity.class))));
        assertEquals(Collections.singletonList("用户0003"), rows(start(VisitorActivity.class, opened(main, R.id.visitor_linear, VisitorActivity.class))));
    }

    // my follows load more in place; coming back to them and pulling to refresh start at page one
    @Test
    public void myFollows_loadMoreInPlaceAndReloadFromPageOne() throws Exception {
        login("13800000001");
        for (int i = 10; i < 21; i++) post(API + "Visitor/follow", "key", prefs().getString("token", ""), "userid", register("138000000" + i, "123456"));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
        // The controller is kept so that the lifecycle can be replayed below.
        ActivityController<AttentionActivity> screen = Robolectric.buildActivity(AttentionActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 10);
        List<String> first = rows(screen.get());
        // Reaching the end loads page two, which holds the eleventh follow.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 11);
        // A first visible position above 0 shows the list kept its scroll place after appending,
        // instead of jumping back to the top.
        assertTrue(list.getFirstVisiblePosition() > 0);
        screen.pause().stop().restart().start().resume(); // a profile opened from the list, then back
        // Coming back shows the same page one, ten rows in the same order, not eleven.
        assertEquals(first, rows(screen.get()));
        post(API + "Visitor/follow", "key", prefs().getString("token", ""), "userid", register("13800000021", "123456"));
        pullDown(list);
        // Newest comes first, so page one becomes 用户0021 followed by the first nine rows of the
        // earlier page, and the tenth moves to page two.
        List<String> now = new ArrayList<>(Arrays.asList("用户0021"));
        now.addAll(first.subList(0, 9));
        assertEquals(now, rows(screen.get()));
    }

    // a recycled follow row shows its own user's call button and sex, and the IM provider names only the user of its row
    @Test
    public void myFollows_recycledRowShowsItsOwnUser() throws Exception {
        login("13800000001");
        // key gives the user's token and StubServer.userId gives the id.
        String he = key("13800000002"), him = StubServer.userId("13800000002");
        post(API + "User/setSex", "key", he, "sex", "0");
        // He has sex "0" and is paused, which is the state a stale row would keep.
        post(API + "User/pause", "key", he, "act", "1");
        post(API + "Visitor/follow", "key", prefs().getString("token", ""), "userid", him);
        // 0003 is followed second, so it is row 0 and he is row 1.
        post(API + "Visitor/follow", "key", prefs().getString("token", ""), "userid", register("13800000003", "123456"));
        AttentionActivity follows = start(AttentionActivity.class, new Intent());
        ListView list = follows.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 2);
        // His row is built fresh and then passed as convertView for row 0, so the adapter must
        // rebind every field rather than keep his.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("用户0003", text(row, R.id.tv_user_name));
        // The call button is enabled for 0003, who is not paused, even though the view came from a
        // paused user.
        assertTrue(row.findViewById(R.id.rc_voice_call).isEnabled());
        assertEquals(R.drawable.sex_female, shadowOf(row.findViewById(R.id.sex_linear).getBackground()).getCreatedFromResId());
        // Rebinding must not hand 0003's name to the chat layer for his id.
        assertFalse(conversation(him).contains("用户0003"));
    }

    // more pages keep the list's place, coming back and pulling down reload page one
    @Test
    public void myLists_morePagesKeepThePlaceAndPullDownReloadsPageOne() throws Exception {
        String me = login("13800000001");
        for (int i = 10; i < 21; i++) {
            // Each of the eleven users both follows and visits me, so fans and visitors each have
            // one entry past a page.
            String fan = key("138000000" + i);
            post(API + "Visitor/follow", "key", fan, "userid", me);
            post(API + "Visitor/home", "key", fan, "userid", me);
        }
        // This user acts only after the first load, so a refresh must show it at the top.
        String fresh = key("13800000021");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a device
        for (Class<? extends Activity> type : Arrays.asList(FansActivity.class, VisitorActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()).setup();
            ListView list = screen.get().findViewById(R.id.listview);
            waitFor(() -> list.getAdapter().getCount() == 10);
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() == 11);
            // Running 100 ms of looper time lets delayed list work finish before the scroll
            // position is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(list.getFirstVisiblePosition() > 0);
            screen.pause().resume(); // the visitors reload on resume, the fans keep their rows
            // Fans keep all 11 rows, while visitors reload to page one's 10.
            assertEquals(type == FansActivity.class ? 11 : 10, rows(screen.get()).size());
            // The fresh user follows for the fans list and visits for the visitors list, so each
            // list gains a newest entry.
            post(API + (type == FansActivity.class ? "Visitor/follow" : "Visitor/home"), "key", fresh, "userid", me);
            pullDown(list);
            List<String> names = rows(screen.get());
            // Pull-down goes back to page one: 10 rows, with the fresh user first.
            assertEquals(Arrays.asList("10", "用户0021"), Arrays.asList("" + names.size(), names.get(0)));
        }
    }

    // a row answers the chat layer for its own user, a recycled row takes the new user's state, a clip plays once loaded, the player goes with the screen
    @Test
    public void myLists_rowsKeepToTheirUserAndThePlayerGoesWithTheScreen() throws Exception {
        // The first value is my id, and the other two are tokens for the two users listed below.
        String me = login("13800000001"), man = key("13800000002"), woman = key("13800000003");
        for (String key : new String[]{man, woman}) {
            // The man gets sex "0" and the woman "1"; the woman's row is later expected to show
            // the female drawable.
            post(API + "User/setSex", "key", key, "sex", key.equals(man) ? "0" : "1");
            // Both open the service with the same 7-second audio, so each row has a clip to play.
            post(API + "User/open", "key", key, "audio", AUDIO, "second", "7", "words", "签名", "price", "5", "hourPrice", "200");
            post(API + "Visitor/follow", "key", key, "userid", me);
            post(API + "Visitor/home", "key", key, "userid", me);
        }
        // Only the man is paused, so a rebound row must drop his disabled call button.
        post(API + "User/pause", "key", man, "act", "1");
        // The media info gives a 7000 ms duration and a 3000 ms preparation delay for the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(7000, 3000));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created is recorded, so the last one in the list is the one the latest tap
        // made, across both screens of the loop.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (Class<? extends Activity> type : Arrays.asList(FansActivity.class, VisitorActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()).setup();
            ListView list = screen.get().findViewById(R.id.listview);
            // Two rows; the woman was posted later and sits at row 0.
            waitFor(() -> list.getAdapter().getCount() == 2);
            View row = list.getAdapter().getView(1, null, list); // the paused man's row, then recycled for the woman
            list.getAdapter().getView(0, row, list);
            assertTrue(row.findViewById(R.id.rc_voice_call).isEnabled());
            assertEquals(R.drawable.sex_female, shadowOf(row.findViewById(R.id.sex_linear).getBackground()).getCreatedFromResId());
            // askedInfo(id) returns what the chat layer was given for that id: the woman's name,
            // and nothing for the man.
            assertEquals("用户0003", askedInfo(StubServer.userId("13800000003")).getName());
            assertNull(askedInfo(StubServer.userId("13800000002")));
            long before = SystemClock.uptimeMillis();
            row.findViewById(R.id.rc_play_audio).performClick();
            // With the 3000 ms preparation delay registered above, a load that blocked the tap
            // would move the clock forward.
            assertEquals(before, SystemClock.uptimeMillis()); // the tap does not wait for the clip to load
            MediaPlayer player = players.get(players.size() - 1);
            // Idling past the preparation delay lets the clip finish loading and start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertTrue(player.isPlaying());
            screen.pause().stop().destroy();
            // END after destroy means the player was released together with the screen.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    // my dynamics
    @Test
    public void myDynamics_postAppearsAndDeleteRemovesIt() throws Exception {
        login("13800000001");
        MainActivity main = meTab().get();
        // The controller is kept so that pause and resume can reload the list after posting and
        // after deleting.
        ActivityController<DynamicListActivity> list = Robolectric.buildActivity(DynamicListActivity.class,
                opened(main, R.id.tv_dynamic_btn, DynamicListActivity.class)).setup();
        DynamicActivity post = start(DynamicActivity.class, opened(list.get(), R.id.tv_dynamic_upload, DynamicActivity.class));
        type(post, R.id.edit_content, "今天天气很好");
        click(post, R.id.tv_submit_btn);
        waitForToast("发布成功");
        // A successful post closes the post screen.
        assertTrue(post.isFinishing());
        // Coming back to the list reloads it, so it picks up the new dynamic.
        list.pause().resume();
        waitFor(() -> rows(list.get()).size() == 1);
        View row = row(list.get(), 0);
        assertEquals("今天天气很好", text(row, R.id.tv_dynamic_context));
        row.findViewById(R.id.dynamic_item_linear).performClick();
        // waitForStarted returns the intent the list started for the detail screen.
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, waitForStarted(list.get()));
        waitFor(() -> text(detail, R.id.tv_signed).equals("今天天气很好"));
        click(detail, R.id.img_more);
        // Confirms the delete dialog that img_more opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_positive).performClick();
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        list.pause().resume();
        assertEquals(0, rows(list.get()).size());
        // Both the list and the server's copy are empty after the delete.
        assertEquals(0, post(API + "User/dynamic", "key", prefs().getString("token", "")).getJSONObject("data").getJSONArray("list").length());
    }

    // more pages keep the list's place, coming back and pulling down reload page one
    @Test
    public void myDynamics_morePagesKeepThePlaceAndPullDownReloadsPageOne() throws Exception {
        login("13800000001");
        String key = prefs().getString("token", "");
        // Eleven dynamics with no picture, one past a page.
        for (int i = 0; i < 11; i++) post(API + "User/addDynamic", "key", key, "content", "动态" + i, "pic", "");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a device
        ActivityController<DynamicListActivity> screen = Robolectric.buildActivity(DynamicListActivity.class, new Intent()).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getFirstVisiblePosition() > 0);
        screen.pause().resume();
        // Returning reloads page one, which holds 10 rows.
        assertEquals(10, rows(screen.get()).size());
        post(API + "User/addDynamic", "key", key, "content", "新动态", "pic", "");
        pullDown(list);
        // After a new post, pull-down still shows 10 rows, with the newest at the top.
        assertEquals(10, rows(screen.get()).size());
        assertEquals("新动态", text(row(screen.get(), 0), R.id.tv_dynamic_context));
    }

    // MineDynamicActivity: each row reads its own entry; load-more keeps the place; shown again or pulled down, page 1 comes back alone
    @Test
    public void mineDynamics_pageOnReloadAndRefresh() throws Exception {
        login("13800000001");
        String key = prefs().getString("token", "");
        // The %02d format pads the numbers, giving 13800000002 to 13800000012, eleven follows in
        // all.
        for (int i = 2; i <= 12; i++) post(API + "Visitor/follow", "key", key, "userid", register(String.format("138000000%02d", i), "123456"));
        ActivityController<MineDynamicActivity> screen = Robolectric.buildActivity(MineDynamicActivity.class, new Intent()).setup();
        ListView rows = screen.get().findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        // Row 0 shows a time taken from its own entry.
        assertFalse(text(row(screen.get(), 0), R.id.tv_dynamic_time).isEmpty());
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getCount() == 11);
        assertTrue(rows.getFirstVisiblePosition() > 0);
        screen.pause().resume();
        pullDown(rows);
        settle();
        // Each pull-down leaves exactly ten rows, so refreshing replaces the rows rather than
        // appending.
        assertEquals(10, rows.getAdapter().getCount());
        pullDown(rows);
        settle();
        assertEquals(10, rows.getAdapter().getCount());
    }

    // my album
    @Test
    public void myAlbum_uploadListDelete() throws Exception {
        login("13800000001");
        MainActivity main = meTab().get();
        PhotosActivity photos = start(PhotosActivity.class, opened(main, R.id.tv_album_btn, PhotosActivity.class));
        // The picker hands back a PNG path, and the album uploads it.
        shadowOf(photos).receiveResult(opened(photos, R.id.tv_add_photo, SelectPicActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("photo_path", png()));
        waitForToast("上传成功");
        AdapterView<?> grid = photos.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        JSONObject album = post(API + "User/album", "key", prefs().getString("token", "")).getJSONObject("data");
        // The grid's item 0 is the same src string the server stores.
        assertEquals(album.getJSONArray("list").getJSONObject(0).getString("src"), grid.getAdapter().getItem(0));
        // A long press on item 0 asks for deletion through a dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_positive).performClick();
        waitForToast("删除成功");
        waitFor(() -> grid.getAdapter().getCount() == 0);
        // The server's album total drops back to "0".
        assertEquals("0", post(API + "User/album", "key", prefs().getString("token", "")).getJSONObject("data").getString("total"));
    }

    // open the paid chat service
    @Test
    public void openService_applyThenPriceLabelsAndReview() throws Exception {
        String me = login("13800000001");
        ActivityController<MainActivity> main = meTab();
        // For an account not yet open, the Me tab opens the form with information "0"; openForm
        // checks this and supplies a recording.
        MineOpenRecordActivity form = openForm(opened(main.get(), R.id.tv_open_btn, MineOpenRecordActivity.class));
        answer(form, R.id.tv_check_sign, SignActivity.class, screen -> {
            // The signature list holds six entries, and picking the first fills the form's
            // signature field.
            waitFor(() -> rows(screen).size() == 6);
            row(screen, 0).findViewById(R.id.tv_sign).performClick();
        });
        assertEquals("有故事的人，等一个愿意听的人", text(form, R.id.edit_sign));
        click(form, R.id.tv_service_1);
        click(form, R.id.tv_service_2);
        type(form, R.id.edit_price, "5");
        type(form, R.id.edit_hour_price, "200");
        click(form, R.id.tv_open_ychat_btn);
        waitForToast("开通成功");
        JSONObject open = beforeOpen();
        // The server record must read open 1, price 5, hour price 200, the two tag values, and the
        // picked words.
        assertEquals("1|5|200|0|1|有故事的人，等一个愿意听的人", open.getString("open") + "|" + open.getString("price") + "|" + open.getString("hourPrice")
                + "|" + open.getString("tag_1") + "|" + open.getString("tag_2") + "|" + open.getString("userWords"));
        // The uploaded recording is stored under a URL ending in .amr.
        assertTrue(open.getString("userAudio").endsWith(".amr"));
        // Resuming reloads my profile, so the open button now leads to IsOpenActivity instead of
        // the form.
        main.pause().resume();
        settle();
        IsOpenActivity isOpen = start(IsOpenActivity.class, opened(main.get(), R.id.tv_open_btn, IsOpenActivity.class));
        MineOpenRecordActivity price = start(MineOpenRecordActivity.class, opened(isOpen, R.id.price_tv, MineOpenRecordActivity.class));
        // The price screen comes prefilled with the stored price.
        waitFor(() -> text(price, R.id.edit_price).equals("5"));
        type(price, R.id.edit_price, "6");
        type(price, R.id.edit_hour_price, "300");
        click(price, R.id.tv_change_price_btn);
        waitForToast("修改成功");
        assertEquals("6/300", beforeOpen().getString("price") + "/" + beforeOpen().getString("hourPrice"));
        ChannelActivity labels = start(ChannelActivity.class, opened(isOpen, R.id.lable_tv, ChannelActivity.class));
        // The labels screen shows the names of the two tags chosen on the form.
        waitFor(() -> text(labels, R.id.tv_tag_1).equals("情感倾诉") && text(labels, R.id.tv_tag_2).equals("聊天交友"));
        // StubServer.review stores a review message for me and returns its id.
        String msgId = StubServer.review(me, "语音不清晰，请重新录制");
        MineOpenRecordActivity info = start(MineOpenRecordActivity.class, opened(isOpen, R.id.information_tv, MineOpenRecordActivity.class));
        waitFor(() -> text(info, R.id.tv_normal).equals("语音不清晰，请重新录制"));
        Intent audit = opened(info, R.id.fail_linear, AuditActivity.class);
        // The fail row passes that message id to the audit screen.
        assertEquals(msgId, audit.getStringExtra("id"));
        AuditActivity review = start(AuditActivity.class, audit);
        waitFor(() -> text(review, R.id.tv_audit_title).equals("语音不清晰，请重新录制"));
        // With RECORD_AUDIO granted, the re-record button opens the recorder.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        opened(info, R.id.tv_record_transcribe_btn, RECRecordActivity.class);
    }

    // RECRecordActivity: a take held still after a too-short press is kept; a take slid up to cancel leaves the record button, not the submit panel
    @Test
    public void recorder_keepsTheNextTakeAndCancelShowsNoSubmit() throws Exception {
        // The permission is granted before the recorder starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RECRecordActivity rec = start(RECRecordActivity.class, new Intent());
        View button = rec.findViewById(R.id.tv_recording_btn);
        touch(button, MotionEvent.ACTION_DOWN, 200);
        // Down and up come with no time between them, so the take is refused as too short.
        touch(button, MotionEvent.ACTION_UP, 200);
        assertEquals("录音时间太短，长按开始录音", ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_DOWN, 200);
        // Over a second of real time passes between down and up, so this take is not too short.
        Thread.sleep(1100);
        touch(button, MotionEvent.ACTION_UP, 200);
        assertEquals(View.VISIBLE, rec.findViewById(R.id.record_or_submit_linear).getVisibility());
        click(rec, R.id.tv_submit_upload_btn);
        // The submitted result carries the take's path, ending in .amr.
        assertTrue(shadowOf(rec).getResultIntent().getStringExtra("voice").endsWith(".amr"));

        RECRecordActivity again = start(RECRecordActivity.class, new Intent());
        button = again.findViewById(R.id.tv_recording_btn);
        touch(button, MotionEvent.ACTION_DOWN, 200);
        // Moving from y 200 to y 50 slides up, and releasing there cancels the take.
        touch(button, MotionEvent.ACTION_MOVE, 50);
        Thread.sleep(1100);
        touch(button, MotionEvent.ACTION_UP, 50);
        assertEquals(View.GONE, again.findViewById(R.id.record_or_submit_linear).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.record_relatve).getVisibility());
    }

    // web pages
    @Test
    public void guide_loadsItsPageWithItsTitle() throws Exception {
        login("13800000001");
        MainActivity main = meTab().get();
        NewGuidanceActivity guide = start(NewGuidanceActivity.class, opened(main, R.id.tv_new_guide_btn, NewGuidanceActivity.class));
        assertEquals("新手指导", text(guide, R.id.tv_title));
        // The web view's last loaded URL is the guide page.
        assertEquals("http://app.example/guide/", shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // MineInfoActivity switches on result codes: a picker left with back, or a result under another code, changes nothing.
    @Test
    public void profile_resultsWithOtherCodesChangeNothing() throws Exception {
        login("13800000001");
        MineInfoActivity info = profile();
        // Each picker is left with back; answer still forwards whatever code it finished with.
        answer(info, R.id.birth_relative, BirthDayActivity.class, screen -> click(screen, R.id.iv_back));
        answer(info, R.id.location_relative, LocationActivity.class, screen -> click(screen, R.id.iv_back));
        answer(info, R.id.user_name_layout, UpdateNameActivity.class, screen -> click(screen, R.id.iv_back));
        Intent orientation = opened(info, R.id.sexualorientation_relative, SexualorientationActivity.class);
        // Orientation extras are delivered under code 1003, and nothing may be stored from them.
        shadowOf(info).receiveResult(orientation, 1003, new Intent().putExtra("sexualorientation", "男女通吃").putExtra("int", "2"));
        Intent city = opened(info, R.id.location_relative, LocationActivity.class);
        // A City with both names empty is delivered under RESULT_CITY.
        shadowOf(info).receiveResult(city, LocationActivity.RESULT_CITY, new Intent().putExtra("city", new City("", "")));
        // Pending looper work runs before the server is read.
        settle();
        JSONObject home = myhome();
        // The nickname keeps its registered value, and birth, sexLike, province and city stay
        // empty.
        assertEquals("用户0001||||", home.getString("nickname") + "|" + home.getString("birth") + "|" + home.getString("sexLike")
                + "|" + home.getString("province") + "|" + home.getString("city"));
        // None of the three labels took a value.
        assertEquals("", text(info, R.id.tv_location) + text(info, R.id.tv_sexualorientation) + text(info, R.id.tv_birthday));
    }

    // Logged out, the Me tab loads nothing, and pausing is refused with the server's message.
    @Test
    public void meTab_loggedOut_loadsNothing() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tv_tab_mine);
        settle();
        // Logged out, the name stays empty and the fan count stays 0.
        assertEquals("", text(main, R.id.mine_name));
        assertEquals("0", text(main, R.id.tv_fans_num));
        // No user id was stored.
        assertFalse(prefs().contains("loginuserid"));
        click(main, R.id.tv_arornli_state);
        // The pause is refused with the server's message.
        waitForToast("请先登录");
        // The label keeps its answering state.
        assertEquals("接听中", text(main, R.id.tv_changer_staus));
    }

    // The open-service form refuses what the server would refuse, and nothing is stored.
    @Test
    public void openForm_checksBeforeSending() throws Exception {
        login("13800000001");
        // The form is opened directly with information "0", as the Me tab does for an account not
        // yet open.
        MineOpenRecordActivity form = start(MineOpenRecordActivity.class, new Intent().putExtra("information", "0"));
        settle();
        type(form, R.id.edit_sign, "声音好听");
        // With no recording yet, the form refuses first.
        click(form, R.id.tv_open_ychat_btn);
        waitForToast("没有音频文件上传，请先前往录制音频！");
        // A recorder result with code 1, a voice path and 5 seconds supplies the audio.
        shadowOf(form).receiveResult(opened(form, R.id.tv_record_btn, RECRecordActivity.class), 1,
                new Intent().putExtra("voice", voice()).putExtra("second", 5));
        click(form, R.id.tv_open_ychat_btn);
        // An empty price is refused next.
        waitForToast("请填写花鹿价格！");
        type(form, R.id.edit_price, "5");
        type(form, R.id.edit_hour_price, "100");
        click(form, R.id.tv_open_ychat_btn);
        // An hour price of 100 is refused.
        waitForToast("小时单价格不符合！");
        // Choosing tag 5 calls for a reason, so an hour price of 200 passes and the empty reason
        // is refused.
        click(form, R.id.tv_service_5);
        type(form, R.id.edit_hour_price, "200");
        click(form, R.id.tv_open_ychat_btn);
        waitForToast("请输入您的申请理由");
        click(form, R.id.tv_service_1);
        click(form, R.id.tv_service_2);
        // Tag 5 is already chosen, so picking 1 and 2 would make three, which is refused.
        waitForToast("最多只能同时选择2个");
        assertFalse(form.isFinishing());
        // The form stays open, and the server still shows the service as not open.
        assertEquals("0", beforeOpen().getString("open"));
    }

    // The open-service form: a tag that needs a reason, chosen and then unchosen, needs none
    @Test
    public void openForm_unchosenTagNeedsNoReason() throws Exception {
        login("13800000001");
        MineOpenRecordActivity form = start(MineOpenRecordActivity.class, new Intent().putExtra("information", "0"));
        settle();
        shadowOf(form).receiveResult(opened(form, R.id.tv_record_btn, RECRecordActivity.class), 1,
                new Intent().putExtra("voice", voice()).putExtra("second", 5));
        type(form, R.id.edit_sign, "声音好听");
        click(form, R.id.tv_service_5);
        // Choosing tag 5 twice unchooses it, which hides the reason panel.
        click(form, R.id.tv_service_5);
        assertEquals(View.GONE, form.findViewById(R.id.apply_reason_linear).getVisibility());
        type(form, R.id.edit_price, "5");
        type(form, R.id.edit_hour_price, "200");
        click(form, R.id.tv_open_ychat_btn);
        waitForToast("开通成功");
        // The service is stored as open, so no reason was required.
        assertEquals("1", beforeOpen().getString("open"));
    }

    /**
     * Builds MainActivity through setup (create, start, resume), switches to the Me tab and waits
     * until my name shows, which marks the profile as loaded; logged-out tests start MainActivity
     * directly instead, since no name ever shows there. The controller is returned so that callers
     * can pause and resume to reload.
     */
    private ActivityController<MainActivity> meTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tv_tab_mine);
        waitFor(() -> !text(main.get(), R.id.mine_name).isEmpty());
        return main;
    }

    /**
     * Opens the profile screen from the Me tab and waits for the level label to read "0级" as the
     * sign that its details have loaded.
     */
    private MineInfoActivity profile() {
        MainActivity main = meTab().get();
        MineInfoActivity info = start(MineInfoActivity.class, opened(main, R.id.start_user_profile, MineInfoActivity.class));
        waitFor(() -> text(info, R.id.tv_level).equals("0级"));
        return info;
    }

    /**
     * Checks that the intent marks the account as not open, waits for the level notice, then hands
     * back a recorder result (code 1, voice path, 5 seconds) so the form already has audio before
     * the test fills in the rest.
     */
    private MineOpenRecordActivity openForm(Intent intent) throws Exception {
        assertEquals("0", intent.getStringExtra("information"));
        MineOpenRecordActivity form = start(MineOpenRecordActivity.class, intent);
        waitFor(() -> text(form, R.id.tv_elevle).startsWith("*您当前的会员等级为0级"));
        shadowOf(form).receiveResult(opened(form, R.id.tv_record_btn, RECRecordActivity.class), 1,
                new Intent().putExtra("voice", voice()).putExtra("second", 5));
        return form;
    }

    /** Opens a screen for a result by clicking the view, drives it until it finishes and hands its result back. */
    private static <T extends Activity> void answer(Activity caller, int id, Class<T> type, Consumer<T> drive) {
        Intent intent = opened(caller, id, type);
        T screen = start(type, intent);
        drive.accept(screen);
        // The result is forwarded only after the screen is finishing, and it carries whatever code
        // and data the screen set, including after a back press.
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Runs the looper first so pending loads are bound, then reads one entry per adapter position
     * from a freshly built row view; a row with no user-name view yields "", so the list size
     * still counts every row.
     */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View name = row(activity, i).findViewById(R.id.tv_user_name);
            names.add(name == null ? "" : ((TextView) name).getText().toString());
        }
        return names;
    }

    /**
     * Down time and event time are both now, x is fixed at 10, and only y varies, which is what
     * sliding up depends on.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    /**
     * Passing a null convertView makes the adapter inflate a new view, so the row is built from
     * the adapter's data and not taken from the screen.
     */
    private static View row(Activity activity, int i) {
        ListView list = activity.findViewById(R.id.listview);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Reads the openInfo object from the server's pre-open data for the logged-in token.
     */
    private static JSONObject beforeOpen() throws Exception {
        return post(API + "User/beforeOpen", "key", prefs().getString("token", "")).getJSONObject("data").getJSONObject("openInfo");
    }

    /** A 1x1 PNG written to a file, as SelectPicActivity hands back. */
    private static String png() throws Exception {
        // The decoded bytes are written as head.png in the cache dir, and the path is returned.
        return file("head.png", Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
    }

    /**
     * Writes these ASCII bytes as voice.amr in the cache dir, and the returned path serves as the
     * recorder's "voice" result.
     */
    private static String voice() throws Exception {
        return file("voice.amr", "#!AMR\n0123456789".getBytes("US-ASCII"));
    }

    /**
     * Writes into the app's cache dir, replacing any earlier file of the same name;
     * try-with-resources closes the stream even when the write throws, and the absolute path is
     * returned.
     */
    private static String file(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getAbsolutePath();
    }
}
