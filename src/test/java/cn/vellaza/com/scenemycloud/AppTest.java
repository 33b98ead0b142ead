package cn.vellaza.com.scenemycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
import cn.vellaza.com.scenemycloud.ui.fragment.AttentionFragment;
import cn.vellaza.com.scenemycloud.ui.fragment.HomesFragment;
import cn.vellaza.com.scenemycloud.ui.fragment.MineCenterFragment;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import io.rong.imkit.RongIM;
import io.rong.imkit.StandInConversationActivity;
import io.rong.imlib.model.UserInfo;
import stubserver.StubServer;

/** Base of the app tests: the backend stand-in on this machine, fresh state and prefs for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String API = "https://api.example/api.php/";

    @Before
    public void startBackend() {
        StubServer.start();
        StubServer.reset();
        prefs().edit().clear().commit();
        // the tab fragments are process-wide singletons: each test is a fresh app start
        HomesFragment.instance = null;
        AttentionFragment.instance = null;
        MineCenterFragment.instance = null;
    }

    @After
    public void noApiCallInClearText() {
        assertEquals("API calls over plain HTTP", new ArrayList<String>(), new ArrayList<>(StubServer.plainApiCalls()));
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Registers a user at the backend as RegistActivity does and returns its userid. */
    protected static String register(String mobile, String password) throws Exception {
        post("https://app.example/api.php/Privilege/getRegisterCode", "mobile", mobile);
        post("https://app.example/api.php/Privilege/register", "mobile", mobile, "code", StubServer.smsCode(mobile), "password", password, "invite", "");
        return StubServer.userId(mobile);
    }

    /** Registers and logs a user in at the backend only; returns its session key. */
    protected static String key(String mobile) throws Exception {
        register(mobile, "123456");
        return post(API + "Privilege/login", "mobile", mobile, "password", "123456").getJSONObject("data").getString("key");
    }

    /** The logged-in user's profile as User/myhome returns it. */
    protected static JSONObject myhome() throws Exception {
        return post(API + "User/myhome", "key", prefs().getString("token", "")).getJSONObject("data").getJSONObject("baseInfo");
    }

    /** Registers and logs a user in, keeping the session in the prefs as HLoginActivity does; returns its userid. */
    protected static String login(String mobile) throws Exception {
        String userid = register(mobile, "123456");
        JSONObject data = post(API + "Privilege/login", "mobile", mobile, "password", "123456").getJSONObject("data");
        prefs().edit().putString("token", data.getString("key")).putString("loginToken", data.getString("token"))
                .putBoolean("isLogin", true).putString("loginid", userid).putString("first", data.getString("first")).commit();
        return userid;
    }

    /** A backend call made by the test itself, with client=0 and the given name/value pairs. */
    protected static JSONObject post(String url, String... params) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("client", "0");
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        return new JSONObject(NativeHttpUtil.post(url, map));
    }

    /** Runs the main looper until the condition holds (requests run on real background threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the screens started (AsyncTask, one after another) has answered. */
    protected static void settle() {
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent waitForStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks a view and returns the intent of the screen it starts, checking which screen that is. */
    protected static Intent opened(Activity from, int id, Class<?> screen) {
        click(from, id);
        Intent intent = waitForStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The profile screen as a list row opens it, once its info has loaded. */
    protected static DetailActivity profile(String userid) {
        Friend friend = new Friend();
        friend.setTargetId(userid);
        DetailActivity screen = start(DetailActivity.class, new Intent().putExtra("FriendDetails", friend));
        waitFor(() -> !text(screen, R.id.tv_name).isEmpty());
        return screen;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Every text shown below the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Drags the list to its end as a finger does, then lets the screens' 2 s load-more delay pass. */
    protected static void scrollToEnd(AbsListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        View box = (View) list.getParent();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        for (int n = 0; n < 10 && list.canScrollVertically(1); n++) drag(box, x, y, 0, -y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** Scrolls the list back to its top and pulls it down as a finger does, then lets the screens' 2 s refresh delay pass. */
    protected static void pullDown(AbsListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View box = (View) list.getParent();
        drag(box, box.getWidth() / 2f, 10, 0, box.getHeight() - 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** A finger put down at (x, y) and moved by (dx, dy) over half a second. */
    protected static void drag(View box, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + i * dx / 10, y + i * dy / 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text of the stand-in conversation screen with the user: the name the IM provider gives, then the messages. */
    protected static List<String> conversation(String targetId) {
        return texts(start(StandInConversationActivity.class, new Intent().putExtra("targetId", targetId)).getWindow().getDecorView());
    }

    /** What the app's user-info provider answers when the chat library asks it about the id. */
    protected static UserInfo askedInfo(String id) throws Exception {
        Field provider = RongIM.class.getDeclaredField("userInfoProvider");
        provider.setAccessible(true);
        return ((RongIM.UserInfoProvider) provider.get(null)).getUserInfo(id);
    }
}
