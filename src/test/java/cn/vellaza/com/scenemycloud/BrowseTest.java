/*
 * Robolectric tests of the browsing screens: the home tab's pager and filter, search, a user's
 * profile, the profile's lists, the blacklist, invitation and sharing, all run against the
 * StubServer backend that AppTest resets before each test. Each test first builds its users with
 * direct backend posts through open, gifts, register, key and login. It then starts screens, waits
 * on the main looper while their requests answer on background threads, and asserts on adapter
 * rows, background drawables, ShadowMediaPlayer states, toasts and started intents. The private
 * helpers at the end find the home pager's page fragments by their pager tag, read user names from
 * freshly bound adapter rows, and block until a list reaches a given row count. ShadowMediaPlayer
 * listeners and media info are registered inside the tests that use them, before the players they
 * track are created.
 */
package cn.vellaza.com.scenemycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.ui.activity.BlackListActivity;
import cn.vellaza.com.scenemycloud.ui.activity.CallPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DynamicDetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FiltrateSearchActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FriendAttentionActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FriendFansActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FriendVisitorActivity;
import cn.vellaza.com.scenemycloud.ui.activity.InvitationActivity;
import cn.vellaza.com.scenemycloud.ui.activity.LoginPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.PictureActivity;
import cn.vellaza.com.scenemycloud.ui.activity.ReportActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MainActivity;
import cn.vellaza.com.scenemycloud.ui.activity.VisitorDynamicActivity;
import cn.vellaza.com.scenemycloud.ui.fragment.HomesFragment;

import stubserver.StubServer;

/**
 * Inherits AppTest's per-test reset of the backend, the prefs and the tab fragment singletons, and
 * its after-test check that no API call went over plain HTTP.
 */
public class BrowseTest extends AppTest {
    /**
     * AUDIO is the voice intro every opened user gets from open, and the tests register
     * ShadowMediaPlayer media info under the same source; MediaInfo(7000, 3000) means a 7000 ms
     * clip that takes 3000 ms to prepare. PIC plus an index gives distinct album pictures.
     */
    static final String AUDIO = "http://api.example/upload/intro.amr",
            PIC = "http://api.example/upload/photo";

    // start the app
    @Test
    public void startShowsTheSeededHomeList() {
        // The expected rows and their order below come from the seeded users, not from anything
        // the test posts.
        StubServer.seed();
        MainActivity main = start(MainActivity.class, null);
        assertEquals(Arrays.asList("首页", "关注", "我的"), Arrays.asList(text(main, R.id.tv_tab_home), text(main, R.id.tv_tab_attention), text(main, R.id.tv_tab_mine)));
        ListView list = homeList(0);
        // The rows arrive from a background request, so the count is awaited rather than read
        // right after start.
        waitFor(() -> list.getCount() == 3);
        assertEquals(Arrays.asList("小雨", "林夕", "晓晓"), names(list));
        ListView chat = homeList(1); // the second category: service tag 0
        // Page 1 has a view without being selected, because the pager keeps the page next to the
        // current one; it shows only the seeded users who carry that service tag.
        waitFor(() -> names(chat).equals(Arrays.asList("小雨", "晓晓")));
    }

    // a tab left releases its voice players
    @Test
    public void tabsLeftReleaseTheirPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on, so the screens' own
        // players can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = start(MainActivity.class, null);
        homeList(1);
        assertEquals(3, players.size()); // the home tab's and its two pages'
        click(main, R.id.tv_tab_attention);
        click(main, R.id.tv_tab_mine);
        // The two tab switches leave one more player than before, and each of the four must then
        // be in END, that is released.
        assertEquals(4, players.size());
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    // a recycled home row shows its own user's sex, and the IM provider names only the user of its row
    @Test
    public void homeRowsShowTheirOwnUser() throws Exception {
        StubServer.seed();
        MainActivity main = start(MainActivity.class, null);
        ListView list = homeList(0);
        waitFor(() -> list.getCount() == 3);
        // Opens the filter, picks the all chip and submits, so the list reloads with the seeded
        // man, who is not among the three default rows.
        click(main, R.id.tv_filtrate_btn_home);
        click(main, R.id.tv_all);
        click(main, R.id.tv_submit_btn);
        waitFor(() -> names(list).contains("阿杰"));
        // The row for the other user is index 1 when the man is at 0, else 0; either way it is a
        // seeded woman.
        int man = names(list).indexOf("阿杰"), woman = man == 0 ? 1 : 0;
        // Binds the woman's position onto the man's row as a recycled convertView, so any field
        // left over from his binding would show here.
        View row = list.getAdapter().getView(woman, list.getAdapter().getView(man, null, list), list);
        assertEquals(R.drawable.sex_female, shadowOf(row.findViewById(R.id.sex_linear).getBackground()).getCreatedFromResId());
        // The conversation screen shows the name the IM provider gives for the user with that
        // mobile; binding the woman's row must not have put her name under that id.
        assertFalse(conversation(StubServer.userId("13800000003")).contains(text(row, R.id.tv_user_name)));
    }

    // load more keeps the list's place; a page shown again after two more pages, a filter and a pull to refresh each start at page one
    @Test
    public void homeListLoadsMoreInPlaceAndReloadsFromPageOne() throws Exception {
        // Opens 21 users, mobiles ending 10 to 30, so with 10 rows a page the list fills as 10,
        // 20, then 21.
        for (int i = 10; i < 31; i++) open("137000000" + i, "女孩" + i, "1", "萝莉", "5");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
        MainActivity main = start(MainActivity.class, null);
        ListView list = homeList(0);
        waitFor(() -> list.getCount() == 10);
        List<String> first = names(list);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 20);
        // Draws frames so the list lays out the appended rows before its position is read.
        frames(main);
        // After appending page two the list has not jumped back to its top.
        assertTrue(list.getFirstVisiblePosition() > 0);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 21);
        // The strip's first child holds the category tabs; selecting tab 3 takes the pager far
        // enough that page 0 loses its view, and selecting tab 0 builds a new one.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        frames(main);
        tabs.getChildAt(0).performClick();
        frames(main);
        // The list is looked up again because page 0 now has a new view.
        ListView again = homeList(0);
        settle();
        // Back on page 0 the list shows page one again, the same ten names as before, not the 21
        // it had.
        assertEquals(first, names(again));
        scrollToEnd(again);
        waitFor(() -> again.getCount() == 20);
        click(main, R.id.tv_filtrate_btn_home);
        // Submitting the filter without choosing anything must also drop page two and show page
        // one.
        click(main, R.id.tv_submit_btn);
        settle();
        assertEquals(first, names(again));
        // A new opened user is added before the pull; page one then starts with that user and
        // holds the first nine of the old page one, 1 + 9 = 10 rows.
        open("13700000031", "新来的", "1", "萝莉", "5");
        pullDown(again);
        settle();
        List<String> now = new ArrayList<>(Arrays.asList("新来的"));
        now.addAll(first.subList(0, 9));
        assertEquals(now, names(again));
    }

    // home filter
    @Test
    public void filterReloadsThePagesWithTheChosenSexCharacterAndPrice() throws Exception {
        StubServer.seed(); // 阿杰: 男, 暖男, 6 H币/分
        // A male user at price 5 whose character matches the chip chosen below.
        String key = open("13700000001", "阿明", "0", "暖男", "5");
        gifts(StubServer.userId("13700000001"));
        // Raises his price to 12, with hourPrice 480 at the same 40-to-1 ratio that open uses.
        post(API + "User/updatePrice", "key", key, "price", "12", "hourPrice", "480");
        MainActivity main = start(MainActivity.class, null);
        ListView list = homeList(0);
        waitFor(() -> list.getCount() == 3);
        click(main, R.id.tv_filtrate_btn_home);
        click(main, R.id.tv_man);
        click(main, R.id.tv_honor_man_nuannan);
        // Man, his character and the 11 to 15 price chip: only the user at 12 fits, and the seeded
        // man at 6 falls out.
        click(main, R.id.tv_price_men_11_15);
        click(main, R.id.tv_submit_btn);
        waitFor(() -> names(list).equals(Arrays.asList("阿明")));
        // The row shows the price followed by the unit text H币/分.
        assertEquals("12H币/分", text(list.getAdapter().getView(0, null, list), R.id.tv_voice_price));
    }

    // a woman's character chip filters the pages, those made later too, each row once after the app came back to the front
    @Test
    public void filterByAWomansCharacterReachesEveryPageOnce() throws Exception {
        StubServer.seed(); // 小雨: 萝莉, service tags 0 and 2
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ListView list = homeList(0);
        waitFor(() -> list.getCount() == 3);
        // After this stop and restart cycle the filter has to reach the list with each row once,
        // not twice.
        screen.pause().stop().restart().start().resume(); // a profile opened from the list, then back
        click(main, R.id.tv_filtrate_btn_home);
        click(main, R.id.tv_honor_men_luoli);
        click(main, R.id.tv_submit_btn);
        settle();
        // Exactly one row is left, so the filter did not add rows on top of the old ones.
        assertEquals(Arrays.asList("小雨"), names(list));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0)).getChildAt(3).performClick();
        frames(main);
        // Page 3 is made only after the filter was applied, and it still loads with the filter.
        ListView tag2 = homeList(3);
        settle();
        assertEquals(Arrays.asList("小雨"), names(tag2));
    }

    // search
    @Test
    public void searchListsTheUsersWhoseNameHoldsTheKeyword() {
        StubServer.seed();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.im_search);
        // Starts the search screen with the intent the home tab sent.
        FiltrateSearchActivity search = start(FiltrateSearchActivity.class, waitForStarted(main));
        click(search, R.id.tv_search_btn);
        // An empty keyword only shows this toast.
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
        type(search, R.id.ed_search, "林");
        click(search, R.id.tv_search_btn);
        ListView list = search.findViewById(R.id.listview);
        // Only the user whose name holds the keyword is listed.
        waitFor(() -> names(list).equals(Arrays.asList("林夕")));
    }

    // more results keep the list's place, pulling down reloads page one, a recycled row takes its user's badge, a clip plays once loaded, the player goes with the screen
    @Test
    public void searchPagesKeepThePlaceAndPullDownReloadsPageOne() throws Exception {
        // Eleven users, mobiles ending 10 to 20; the last has sex "0", so 女孩20 is a man despite
        // the name.
        for (int i = 10; i < 21; i++) open("137000000" + i, "女孩" + i, i == 20 ? "0" : "1", "萝莉", "5");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a device
        // The clip takes 3000 ms to prepare, which shows whether the tap waits for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(7000, 3000));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Built through a controller so the test can destroy the screen at the end.
        ActivityController<FiltrateSearchActivity> screen = Robolectric.buildActivity(FiltrateSearchActivity.class, new Intent()).setup();
        type(screen.get(), R.id.ed_search, "女孩");
        click(screen.get(), R.id.tv_search_btn);
        ListView list = screen.get().findViewById(R.id.listview);
        // Page one holds 10 rows, and the scroll then brings page two with the one left.
        waitFor(() -> list.getCount() == 10);
        List<String> first = names(list);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 11);
        // Lets the scroll settle before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getFirstVisiblePosition() > 0);
        int man = names(list).indexOf("女孩20");
        View row = list.getAdapter().getView(man, null, list);
        // The man's row is recycled for a woman; its sex background must be hers.
        list.getAdapter().getView(man == 0 ? 1 : 0, row, list);
        assertEquals(R.drawable.sex_female, shadowOf(row.findViewById(R.id.sex_linear).getBackground()).getCreatedFromResId());
        pullDown(list);
        settle();
        // Pulling down gives the same first page again, not 11 rows.
        assertEquals(first, names(list));
        long before = SystemClock.uptimeMillis();
        // Taps play on the recycled row, which now shows a woman whose intro is AUDIO.
        row.findViewById(R.id.rc_play_audio).performClick();
        assertEquals(before, SystemClock.uptimeMillis()); // the tap does not wait for the clip to load
        // Once the 3000 ms preparation has passed, the first player created is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(players.get(0).isPlaying());
        screen.pause().stop().destroy();
        // Destroying the screen releases that player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    // a user's profile
    @Test
    public void listRowOpensTheProfileWithItsDetailsAndPlaysTheVoiceIntro() throws Exception {
        // A woman with character 御姐 and price 5 who opened the chat service.
        String key = open("13700000002", "小美", "1", "御姐", "5");
        gifts(StubServer.userId("13700000002"));
        post(API + "User/uploadAlbum", "key", key, "pic", PIC);
        post(API + "User/addDynamic", "key", key, "content", "今天去看海", "pic", "");
        // The viewer logs in; a user without a nickname shows as 用户 plus the mobile's last four
        // digits, as 用户0001 here.
        login("13600000001");
        MainActivity main = start(MainActivity.class, null);
        ListView list = homeList(0);
        // Only the opened user is a home row, so the list holds one child.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.home_linear).performClick();
        DetailActivity profile = start(DetailActivity.class, waitForStarted(main));
        waitFor(() -> text(profile, R.id.tv_name).equals("小美"));
        // Expected values: she follows nobody (0), has the one fan that gifts made (1), one
        // visitor, the viewer opening this profile (1), level 1 from the two gifts, her price with
        // its unit, and the 7 seconds set by open.
        assertEquals(Arrays.asList("小美的签名", "御姐", "女", "今天去看海", "Ta的相册（1）", "0", "1", "1", "1", "5H币/分", "7''"),
                Arrays.asList(text(profile, R.id.tv_signed), text(profile, R.id.tv_lable), text(profile, R.id.tv_sex), text(profile, R.id.tv_dynamic_context),
                        text(profile, R.id.tv_album_num), text(profile, R.id.tv_attention_num), text(profile, R.id.tv_fans_num), text(profile, R.id.tv_visitors_num),
                        text(profile, R.id.tv_usercp_num), text(profile, R.id.tv_call), text(profile, R.id.tv_voice_second)));
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.album_linear)).getChildCount());
        assertEquals(Arrays.asList("瓜念你", "x2"), texts(profile.findViewById(R.id.presend_linear)));
        // No preparation delay here, so a tap plays at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(7000, 0));
        click(profile, R.id.video_linear);
        // The first tap shows the playing background, and the second tap brings back the idle one.
        assertEquals(R.drawable.original_poster_voice_broadcast, shadowOf(profile.findViewById(R.id.video_linear).getBackground()).getCreatedFromResId());
        click(profile, R.id.video_linear);
        assertEquals(R.drawable.original_poster_voice, shadowOf(profile.findViewById(R.id.video_linear).getBackground()).getCreatedFromResId());
    }

    // the voice intro loads without holding up the screen; a clip that fails shows the play state again; the player goes with the screen
    @Test
    public void profileVoiceLoadsInTheBackgroundAndIsReleased() throws Exception {
        open("13700000012", "小美", "1", "御姐", "5");
        login("13600000001");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Friend friend = new Friend();
        friend.setTargetId(StubServer.userId("13700000012"));
        // Built through a controller so the screen can be destroyed and its player checked.
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("FriendDetails", friend)).setup();
        DetailActivity profile = screen.get();
        waitFor(() -> !text(profile, R.id.tv_name).isEmpty());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(7000, 3000));
        long before = SystemClock.uptimeMillis();
        click(profile, R.id.video_linear);
        // The tap returns before the 3000 ms preparation, so preparing does not hold up the
        // screen.
        assertTrue(SystemClock.uptimeMillis() - before < 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // After the delay the first player is started.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // From now on setting the AUDIO source on a player throws, so the next play attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AUDIO), new IOException("unreachable"));
        click(profile, R.id.video_linear);
        // The first of these taps stops the clip and the second tries again and fails; the button
        // ends on the idle background.
        click(profile, R.id.video_linear);
        assertEquals(R.drawable.original_poster_voice, shadowOf(profile.findViewById(R.id.video_linear).getBackground()).getCreatedFromResId());
        screen.destroy();
        // Destroying the screen releases the first player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    // before the profile's info has loaded (here it never does) its buttons do nothing
    @Test
    public void profileButtonsWaitForItsInfo() throws Exception {
        login("13600000001");
        Friend gone = new Friend();
        // No such user exists at the backend, so the profile's info never arrives.
        gone.setTargetId("99999");
        DetailActivity profile = start(DetailActivity.class, new Intent().putExtra("FriendDetails", gone));
        // Waits until the failed request has answered before tapping.
        settle();
        for (int id : new int[]{R.id.video_linear, R.id.attention_linear, R.id.fans_linear, R.id.visitors_linear, R.id.album_linear, R.id.dynamic_list_linear,
                R.id.visitor_linear, R.id.tv_call, R.id.tv_send_message, R.id.tv_noattention, R.id.tv_attention, R.id.iv_share, R.id.tv_send_present, R.id.img_more}) {
            click(profile, id);
        }
        // No tap started any screen.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    // the profile and its chat answer the chat library only for the profile's user
    @Test
    public void profileNamesOnlyItsUserToTheChat() throws Exception {
        String uid = register("13700000013", "123456"), me = login("13600000001");
        DetailActivity profile = profile(uid);
        // The provider gives nothing for the logged-in user's own id, before and after the chat is
        // opened.
        assertNull(askedInfo(me));
        click(profile, R.id.tv_send_message);
        assertNull(askedInfo(me));
        // The profile's user is answered with the default name derived from the mobile.
        assertEquals("用户0013", askedInfo(uid).getName());
    }

    // a user's lists
    @Test
    public void profileListsComeFromTheirEndpointsAndPage() throws Exception {
        String key = open("13700000003", "小美", "1", "御姐", "5"), uid = StubServer.userId("13700000003");
        gifts(uid);
        // The user follows the fan that gifts just made, whose mobile is 139000 followed by the
        // userid, so the attention list also shows 粉丝.
        post(API + "Visitor/follow", "key", key, "userid", StubServer.userId("139000" + uid), "act", "");
        // Eleven pictures, PIC0 to PIC10, which is one more than a page.
        for (int i = 0; i < 11; i++) post(API + "User/uploadAlbum", "key", key, "pic", PIC + i);
        post(API + "User/addDynamic", "key", key, "content", "今天去看海", "pic", "");
        login("13600000001");
        DetailActivity profile = profile(uid);
        assertEquals(Arrays.asList("粉丝"), names(list(startOpened(profile, R.id.attention_linear, FriendAttentionActivity.class), 1)));
        assertEquals(Arrays.asList("粉丝"), names(list(startOpened(profile, R.id.fans_linear, FriendFansActivity.class), 1)));
        // The only visitor is the viewer, who opened the profile just above.
        assertEquals(Arrays.asList("用户0001"), names(list(startOpened(profile, R.id.visitors_linear, FriendVisitorActivity.class), 1)));
        PictureActivity album = startOpened(profile, R.id.album_linear, PictureActivity.class);
        AbsListView grid = list(album, 10);
        // The newest picture comes first, so PIC10 heads page one and PIC0 ends page two.
        assertEquals(PIC + 10, grid.getAdapter().getItem(0));
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getCount() == 11);
        assertEquals(PIC + 0, grid.getAdapter().getItem(10));
        VisitorDynamicActivity dynamics = startOpened(profile, R.id.dynamic_list_linear, VisitorDynamicActivity.class);
        AbsListView rows = list(dynamics, 1);
        assertEquals("今天去看海", text(rows.getChildAt(0), R.id.tv_dynamic_context));
        rows.getChildAt(0).findViewById(R.id.dynamic_item_linear).performClick();
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, waitForStarted(dynamics));
        waitFor(() -> text(detail, R.id.tv_signed).equals("今天去看海"));
        assertEquals("小美", text(detail, R.id.tv_user_name));
    }

    // pulling a list down reloads its first page, loading more keeps the list where it was, coming back shows the first page again
    @Test
    public void profileListsRefreshTheFirstPageAndKeepTheirPlace() throws Exception {
        String key = open("13700000014", "小美", "1", "御姐", "5"), uid = StubServer.userId("13700000014");
        for (int i = 0; i < 11; i++) {
            // Each of eleven others, mobiles ending 10 to 20, follows the user, is followed back
            // and visits, while the user posts one dynamic per round; every list then has 11
            // entries, one more than a page.
            String other = key("138000000" + (10 + i)), id = StubServer.userId("138000000" + (10 + i));
            post(API + "Visitor/follow", "key", other, "userid", uid, "act", "");
            post(API + "Visitor/follow", "key", key, "userid", id, "act", "");
            post(API + "Visitor/home", "key", other, "userid", uid);
            post(API + "User/addDynamic", "key", key, "content", "动态" + i, "pic", "");
        }
        login("13600000001");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger scrolls the lists
        DetailActivity d = profile(uid);
        int[] entries = {R.id.attention_linear, R.id.fans_linear, R.id.visitors_linear, R.id.dynamic_list_linear};
        List<Class<? extends Activity>> screens = Arrays.asList(FriendAttentionActivity.class, FriendFansActivity.class, FriendVisitorActivity.class, VisitorDynamicActivity.class);
        for (int n = 0; n < entries.length; n++) {
            // Starts each list screen with the intent the profile sent, through a controller for
            // the pause and resume below.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screens.get(n), opened(d, entries[n], screens.get(n))).setup();
            AbsListView rows = list(c.get(), 10);
            List<String> first = rowTexts(rows);
            // A finger drag down from the top of the list is a pull to refresh; after its 2 s
            // delay page one must come back unchanged.
            drag((View) rows.getParent(), rows.getWidth() / 2f, 10, 0, rows.getHeight() - 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            settle();
            assertEquals(first, rowTexts(rows));
            scrollToEnd(rows);
            waitFor(() -> rows.getAdapter().getCount() > 10);
            // Loading page two leaves the list scrolled, not back at its top.
            assertTrue(rows.getFirstVisiblePosition() > 0);
            if (n == 1 || n == 2) continue; // these two load only when made
            // Pause and resume bring the attention and dynamics lists back to page one.
            c.pause().resume();
            settle();
            assertEquals(first, rowTexts(rows));
        }
    }

    // a recycled row shows its own user's sex and call button, the chat library gets only that user's info,
    // a clip loads without holding up the list and the player goes with the screen
    @Test
    public void profileListRowsShowTheirOwnUser() throws Exception {
        String key = open("13700000015", "小美", "1", "御姐", "5"), uid = StubServer.userId("13700000015");
        // A man and a woman, each opened at price 6; the man then pauses his service.
        String he = open("13800000001", "阿杰", "0", "暖男", "6"), she = open("13800000002", "阿花", "1", "萝莉", "6");
        post(API + "User/pause", "key", he, "act", "1");
        for (String other : new String[]{he, she}) {
            post(API + "Visitor/follow", "key", other, "userid", uid, "act", "");
            post(API + "Visitor/home", "key", other, "userid", uid);
        }
        // The user follows both back, so each of the three lists holds both of them.
        post(API + "Visitor/follow", "key", key, "userid", StubServer.userId("13800000001"), "act", "");
        post(API + "Visitor/follow", "key", key, "userid", StubServer.userId("13800000002"), "act", "");
        String me = login("13600000001");
        DetailActivity profile = profile(uid);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(7000, 3000));
        int[] entries = {R.id.attention_linear, R.id.fans_linear, R.id.visitors_linear};
        List<Class<? extends Activity>> screens = Arrays.asList(FriendAttentionActivity.class, FriendFansActivity.class, FriendVisitorActivity.class);
        for (int n = 0; n < entries.length; n++) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens.get(n), opened(profile, entries[n], screens.get(n))).setup();
            // The visitors list also holds the viewer from profile(), hence 3 rows instead of 2.
            AbsListView rows = list(screen.get(), n == 2 ? 3 : 2);
            int man = names(rows).indexOf("阿杰"), woman = names(rows).indexOf("阿花");
            // The woman's row is bound onto the paused man's recycled row.
            View row = rows.getAdapter().getView(woman, rows.getAdapter().getView(man, null, rows), rows);
            assertEquals("阿花", text(row, R.id.tv_user_name));
            // Her call button is enabled although the view came from a row whose button was
            // disabled.
            assertTrue(row.findViewById(R.id.rc_voice_call).isEnabled());
            assertEquals(R.drawable.sex_female, shadowOf(row.findViewById(R.id.sex_linear).getBackground()).getCreatedFromResId());
            assertNull(askedInfo(me));
            long before = SystemClock.uptimeMillis();
            row.findViewById(R.id.rc_play_audio).performClick();
            // The tap returns before the 3000 ms preparation of the clip.
            assertTrue(SystemClock.uptimeMillis() - before < 3000);
            screen.destroy();
            // The last player created, the one of the screen just destroyed, is released.
            assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        }
    }

    // the more button of a dynamic whose detail did not load (it was deleted) does nothing
    @Test
    public void dynamicDetailMoreWaitsForTheDetail() throws Exception {
        String key = key("13700000016");
        post(API + "User/addDynamic", "key", key, "content", "今天去看海", "pic", "");
        // Reads the id of the dynamic just posted, then deletes it, so the detail screen's request
        // finds nothing.
        String did = post(API + "User/dynamic", "key", key).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("did");
        post(API + "User/delDynamic", "key", key, "id", did);
        login("13600000001");
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, new Intent().putExtra("did", did).putExtra("userId", StubServer.userId("13700000016")));
        settle();
        click(detail, R.id.img_more);
        // The more button opened no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // follow, blacklist, report
    @Test
    public void profileFollowsBlacklistsAndReports() throws Exception {
        String uid = register("13700000005", "123456"), me = login("13600000001");
        DetailActivity profile = profile(uid);
        click(profile, R.id.tv_noattention);
        waitForToast("关注成功");
        // Following raises the fan count to 1, and unfollowing brings it back to 0 and shows the
        // follow button again.
        waitFor(() -> text(profile, R.id.tv_fans_num).equals("1"));
        click(profile, R.id.tv_attention);
        waitForToast("已取消关注");
        waitFor(() -> text(profile, R.id.tv_fans_num).equals("0") && profile.findViewById(R.id.tv_noattention).getVisibility() == View.VISIBLE);
        click(profile, R.id.img_more);
        // The more dialog's blacklist entry puts the user on the blacklist.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_blacklist).performClick();
        waitForToast("已加入黑名单");
        BlackListActivity black = start(BlackListActivity.class, new Intent());
        SwipeMenuListView rows = black.findViewById(R.id.blacklsit_list);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("用户0005", text(rows.getChildAt(0), R.id.blackname));
        View first = rows.getChildAt(0);
        // Swipes the row from its right edge to 20 px from the left to reveal its swipe menu.
        drag(rows, rows.getWidth() - 10, first.getTop() + first.getHeight() / 2f, 20 - rows.getWidth(), 0);
        // Finds the menu item by its text, since the menu views are built in code.
        find(rows.getChildAt(0), "删除").performClick();
        waitForToast("已移出黑名单");
        // The row leaves the adapter once the backend confirms.
        assertEquals(0, rows.getAdapter().getCount());
        BlackListActivity again = start(BlackListActivity.class, new Intent());
        settle();
        // A new blacklist screen loads nothing, so the removal reached the backend.
        assertEquals(0, ((ListView) again.findViewById(R.id.blacklsit_list)).getAdapter().getCount());
        click(profile, R.id.img_more);
        // The other dialog entry opens the report screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_positive).performClick();
        ReportActivity report = start(ReportActivity.class, waitForStarted(profile));
        type(report, R.id.edit_content, "骚扰");
        click(report, R.id.tv_submit_btn);
        waitForToast("举报成功，我们会尽快处理");
        // The backend holds exactly one report, from the logged-in user about the profile's user,
        // with the text typed.
        assertEquals(Arrays.asList(me + "|" + uid + "||骚扰"), StubServer.reports());
    }

    // the blacklist pages, each page once; pulling down and coming back reload page one
    @Test
    public void blacklistPagesAndPullDownReloadsPageOne() throws Exception {
        login("13600000001");
        // Blacklists eleven users, mobiles ending 10 to 20: one page of 10 and a second of 1.
        for (int i = 10; i < 21; i++) post(API + "Visitor/pullBlack", "key", prefs().getString("token", ""), "userid", register("137000000" + i, "123456"));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a device
        ActivityController<BlackListActivity> black = Robolectric.buildActivity(BlackListActivity.class, new Intent()).setup();
        ListView rows = black.get().findViewById(R.id.blacklsit_list);
        settle();
        assertEquals(10, rows.getCount());
        for (int round = 0; round < 2; round++) { // more rows, then more rows after a pull-down
            scrollToEnd(rows);
            settle();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < rows.getCount(); i++) names.add(text(rows.getAdapter().getView(i, null, rows), R.id.blackname));
            // Eleven names, all distinct, so page two was appended once.
            assertEquals(Arrays.asList(11, 11), Arrays.asList(names.size(), new HashSet<>(names).size()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The list stayed scrolled after the append.
            assertTrue(rows.getFirstVisiblePosition() > 0);
            pullDown(rows);
            settle();
            // The pull down dropped page two.
            assertEquals(10, rows.getCount());
        }
        scrollToEnd(rows);
        settle();
        // After loading page two again, a pause and resume also shows page one alone.
        black.pause().resume();
        settle();
        assertEquals(10, rows.getCount());
    }

    // invite and share
    @Test
    public void invitationAndProfileShareHandTitleTextAndLinkToAndroid() throws Exception {
        String me = login("13600000001");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tv_tab_mine);
        // The mine tab stores the logged-in userid under loginuserid once its data has loaded; the
        // invitation link is built from it.
        waitFor(() -> prefs().getString("loginuserid", "").equals(me));
        click(main, R.id.invitation_linear);
        InvitationActivity invite = start(InvitationActivity.class, waitForStarted(main));
        assertEquals("邀请好友注册", text(invite, R.id.tv_title));
        // The invitation page's URL ends with the user's id.
        assertEquals("http://app.example/wap.php/Share/invite_my/userid/" + me, shadowOf((WebView) invite.findViewById(R.id.webview)).getLastLoadedUrl());
        click(invite, R.id.tv_share_wx);
        // Sharing hands Android a chooser with the user's name in the title and the share link
        // after it.
        assertShared(waitForStarted(invite), "用户0001 邀请你来聊天，聊你想聊！", "http://chat.app.example/wap.php/Share/share?userid=" + me);
        open("13700000006", "小美", "1", "御姐", "5");
        String uid = StubServer.userId("13700000006");
        DetailActivity profile = profile(uid);
        click(profile, R.id.iv_share);
        // The share popup is the newest window, so its view is the last one.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.ShareWXF).performClick();
        assertShared(waitForStarted(profile), "小美 邀请你来聊天，聊你想聊！", "http://chat.example/wap.php/Share/share?userid=" + uid);
    }

    // paging stops at p == count
    @Test
    public void dynamicsPagingStopsAtTheLastPage() throws Exception {
        String key = open("13700000007", "小美", "1", "御姐", "5"), uid = StubServer.userId("13700000007");
        // Eleven dynamics, so the list has two pages of 10 and 1.
        for (int i = 0; i < 11; i++) post(API + "User/addDynamic", "key", key, "content", "动态" + i, "pic", "");
        VisitorDynamicActivity dynamics = startOpened(profile(uid), R.id.dynamic_list_linear, VisitorDynamicActivity.class);
        AbsListView rows = list(dynamics, 10);
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getCount() == 11);
        // Ten more are posted after the last page has loaded.
        for (int i = 11; i < 21; i++) post(API + "User/addDynamic", "key", key, "content", "动态" + i, "pic", "");
        scrollToEnd(rows);
        settle();
        // The list stays at 11: with the last page reached, scrolling fetches nothing more, though
        // the backend now holds 21.
        assertEquals(11, rows.getAdapter().getCount());
    }

    // one visitor's pause flag does not disable the other rows' call buttons
    @Test
    public void visitorRowsFollowTheirOwnPauseFlag() throws Exception {
        String key = open("13700000008", "小美", "1", "御姐", "5"), uid = StubServer.userId("13700000008");
        post(API + "User/pause", "key", key, "act", "1");
        // Two visitors, one open at price 6 and one at price 8 that pauses right after.
        String openKey = open("13700000009", "阿花", "1", "萝莉", "6"), pausedKey = open("13700000010", "阿草", "1", "萝莉", "8");
        post(API + "User/pause", "key", pausedKey, "act", "1");
        post(API + "Visitor/home", "key", openKey, "userid", uid);
        post(API + "Visitor/home", "key", pausedKey, "userid", uid);
        login("13600000001");
        FriendVisitorActivity visitors = startOpened(profile(uid), R.id.visitors_linear, FriendVisitorActivity.class);
        // Three rows: the two visitors and the viewer who opened the profile.
        AbsListView rows = list(visitors, 3);
        // Rows come from the backend newest first, which puts the open visitor at 2 and the paused
        // one at 1.
        View open = rows.getAdapter().getView(2, null, rows), paused = rows.getAdapter().getView(1, null, rows);
        assertEquals(Arrays.asList("阿花", "6H币/分", "阿草", "0H币/分"), Arrays.asList(text(open, R.id.tv_user_name),
                text(open, R.id.tv_voice_price), text(paused, R.id.tv_user_name), text(paused, R.id.tv_voice_price)));
        assertFalse(paused.findViewById(R.id.rc_voice_call).isEnabled());
        open.findViewById(R.id.rc_voice_call).performClick();
        Intent call = waitForStarted(visitors);
        assertEquals(CallPopActivity.class.getName(), call.getComponent().getClassName());
        // The call screen gets the open visitor's id.
        assertEquals(StubServer.userId("13700000009"), call.getStringExtra("targetId"));
    }

    // login-gated buttons on the profile, logged out
    @Test
    public void loggedOutProfileButtonsAskToLogIn() throws Exception {
        open("13700000011", "小美", "1", "御姐", "5");
        // Nobody is logged in, because AppTest cleared the prefs before the test.
        DetailActivity profile = profile(StubServer.userId("13700000011"));
        for (int id : new int[]{R.id.tv_call, R.id.tv_send_message, R.id.tv_noattention, R.id.tv_attention, R.id.tv_recharge, R.id.tv_send_present, R.id.img_more}) {
            click(profile, id);
            // waitForStarted takes the next started intent, so each turn checks the intent of its
            // own tap.
            assertEquals(LoginPopActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        }
    }

    // a pager tab that had loaded page 2, shown again, reloads page 1
    @Test
    public void pagerTabShownAgainReloadsItsFirstPage() throws Exception {
        for (int i = 10; i < 21; i++) open("137000000" + i, "女孩" + i, "1", "萝莉", "5");
        MainActivity main = start(MainActivity.class, null);
        ListView list = homeList(0);
        waitFor(() -> list.getCount() == 10);
        List<String> first = names(list);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 11);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        // Lets the pager scroll to tab 3; page 0 is then without a view.
        frames(main);
        assertNull(newsPage(0).getView());
        tabs.getChildAt(0).performClick();
        frames(main);
        ListView again = homeList(0);
        // The recreated page loads page one again, 10 rows.
        waitFor(() -> again.getCount() == 10);
        assertEquals(first, names(again));
    }

    /** A user who has opened the paid chat service; returns its session key. */
    private static String open(String mobile, String nick, String sex, String character, String price) throws Exception {
        // Registers and logs in the user, then sets sex, character and nickname before opening the
        // paid service.
        String key = key(mobile);
        post(API + "User/setSex", "key", key, "sex", sex);
        post(API + "User/setCharacter", "key", key, "character", character);
        post(API + "User/setUserHN", "key", key, "nickname", nick);
        // The intro is AUDIO, 7 seconds long, the signature is the nickname followed by 的签名, and
        // hourPrice is 40 times the price, e.g. price 5 gives 200.
        post(API + "User/open", "key", key, "audio", AUDIO, "second", "7", "words", nick + "的签名", "price", price, "hourPrice", "" + 40 * Integer.parseInt(price));
        return key;
    }

    /** A new fan recharges, follows the user and sends two gifts of 50 H币 (level 1 for the receiver); returns the fan's key. */
    private static String gifts(String userid) throws Exception {
        // The fan's mobile is 139000 followed by the userid, so each user gets its own fan.
        String fan = key("139000" + userid);
        post(API + "Recharge/recharge", "key", fan, "id", "7");
        // Marks the recharge order as paid so the fan's balance can pay for the gifts.
        StubServer.markPaid(StubServer.lastOrderId());
        post(API + "Visitor/gift", "key", fan, "userid", userid, "id", "3", "count", "2");
        post(API + "Visitor/follow", "key", fan, "userid", userid, "act", "");
        post(API + "User/setUserHN", "key", fan, "nickname", "粉丝");
        return fan;
    }

    /** One second of drawn frames, so animated scrolls (the pager's) run to their end. */
    private static void frames(Activity screen) {
        // 60 steps of 17 ms is about one second; drawing the decor view each step lets the pager's
        // scroll animation advance.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            screen.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** Clicks a profile entry and starts the screen it opens with the intent it sent. */
    private static <T extends Activity> T startOpened(Activity from, int id, Class<T> type) {
        // Fails unless the click opened that screen class, then starts it with the intent sent.
        return start(type, opened(from, id, type));
    }

    /** The screen's list once it holds n rows. */
    private static AbsListView list(Activity screen, int n) {
        // The album screen shows a grid; every other list screen uses R.id.listview.
        AbsListView list = screen.findViewById(screen instanceof PictureActivity ? R.id.gridview : R.id.listview);
        // Fails with a timeout after 15 s if the count never reaches n.
        waitFor(() -> list.getAdapter().getCount() == n);
        return list;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one; returns null when
     * none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The chooser wraps the SEND intent; its text is the title, a space, then the link.
     */
    private static void assertShared(Intent chooser, String title, String link) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, title, title + " " + link),
                Arrays.asList(send.getAction(), send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)));
    }

    /**
     * Waits until the pager has made the page's fragment and given it a view.
     */
    private static ListView homeList(int page) {
        waitFor(() -> newsPage(page) != null && newsPage(page).getView() != null);
        return newsPage(page).getView().findViewById(R.id.listview);
    }

    /**
     * Pager fragments are tagged android:switcher: with the pager's id and the position; null
     * while that page has not been added.
     */
    private static Fragment newsPage(int page) {
        return HomesFragment.getInstance().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
    }

    /**
     * Binds a fresh row for each adapter position, so rows scrolled off screen are read too.
     */
    private static List<String> names(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) { // a list gets its adapter with its first rows
            out.add(text(list.getAdapter().getView(i, null, list), R.id.tv_user_name));
        }
        return out;
    }

    /** The rows' user names, or a dynamic's content. */
    private static List<String> rowTexts(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, row.findViewById(R.id.tv_user_name) != null ? R.id.tv_user_name : R.id.tv_dynamic_context));
        }
        return out;
    }
}
