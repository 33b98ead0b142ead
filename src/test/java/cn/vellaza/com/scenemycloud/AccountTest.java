package cn.vellaza.com.scenemycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import cn.vellaza.com.scenemycloud.ui.activity.*;
import cn.vellaza.com.scenemycloud.ui.widget.UpdataDialog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import stubserver.StubServer;

public class AccountTest extends AppTest {

    // register
    @Test
    public void register() {
        HLoginActivity login = start(HLoginActivity.class, null);
        click(login, R.id.tv_register_btn);
        Intent req = shadowOf(login).getNextStartedActivity();
        RegistActivity reg = start(RegistActivity.class, req);
        sendCode(reg, "13800000002");
        type(reg, R.id.ed_verify, StubServer.smsCode("13800000002"));
        click(reg, R.id.tv_verify_btn);
        waitForToast("验证成功");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.set_pass_linear).getVisibility());
        type(reg, R.id.ed_pass, "abc123");
        click(reg, R.id.tv_submit_btn);
        waitForToast("注册成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.regist_positive).performClick();
        assertTrue(reg.isFinishing());
        shadowOf(login).receiveResult(req, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13800000002", text(login, R.id.ed_input_account));
        assertEquals("abc123", text(login, R.id.ed_inout_pass));
        assertNotEquals("", StubServer.userId("13800000002"));
    }

    @Test
    public void registrationRefusesAWrongCode() {
        RegistActivity reg = start(RegistActivity.class, null);
        sendCode(reg, "13800000012");
        String wrong = StubServer.smsCode("13800000012").equals("000000") ? "111111" : "000000";
        type(reg, R.id.ed_verify, wrong);
        click(reg, R.id.tv_verify_btn);
        waitForToast("验证码错误");
        assertEquals(View.GONE, reg.findViewById(R.id.set_pass_linear).getVisibility());
        assertEquals("", StubServer.userId("13800000012"));
    }

    // log in
    @Test
    public void logIn() throws Exception {
        String id = register("13800000003", "abc123");
        HLoginActivity login = loginForm("13800000003", "abc123");
        imDisconnected();
        click(login, R.id.tv_login_btn);
        assertEquals(SexyActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(id, prefs().getString("loginid", ""));
        post(API + "User/setSex", "key", prefs().getString("token", ""), "sex", "1");
        login = start(HLoginActivity.class, null);
        assertEquals("13800000003", text(login, R.id.ed_input_account));
        click(login, R.id.tv_login_btn);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void loginChecksTheFormAndTheServersAnswer() throws Exception {
        register("13800000013", "abc123");
        HLoginActivity login = loginForm("", "abc123");
        click(login, R.id.tv_login_btn);
        assertEquals(login.getString(R.string.phone_number_is_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_input_account, "1380000001");
        click(login, R.id.tv_login_btn);
        assertEquals(login.getString(R.string.Illegal_phone_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_input_account, "13800000013");
        type(login, R.id.ed_inout_pass, "abc 123");
        click(login, R.id.tv_login_btn);
        assertEquals(login.getString(R.string.password_cannot_contain_spaces), ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_inout_pass, "abc124");
        click(login, R.id.tv_login_btn);
        waitForToast("手机号或密码错误");
        assertFalse(prefs().getBoolean("isLogin", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithoutNetworkClosesTheDialogAndSaysSo() {
        HLoginActivity login = loginForm("13800000023", "abc123");
        StubServer.stop();
        click(login, R.id.tv_login_btn);
        waitForToast(login.getString(R.string.rc_voip_call_network_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // first-login profile
    @Test
    public void firstLoginProfile() throws Exception {
        login("13800000004");
        SexyActivity sexy = start(SexyActivity.class, null);
        click(sexy, R.id.iv_men);
        PersonalityMenActivity pers = start(PersonalityMenActivity.class, waitForStarted(sexy));
        click(pers, R.id.tv_zhai);
        click(pers, R.id.tv_men_submit_btn);
        SetHeadActivity head = start(SetHeadActivity.class, waitForStarted(pers));
        type(head, R.id.edit_nickname, "小鹿");
        click(head, R.id.tv_submit_btn);
        InformationActivity info = start(InformationActivity.class, waitForStarted(head));
        fillInformation(info, R.id.tv_like_evidence);
        click(info, R.id.tv_submit_btn);
        assertEquals(MainActivity.class.getName(), waitForStarted(info).getComponent().getClassName());
        JSONObject me = myhome();
        assertEquals("1", me.getString("sex"));
        assertEquals(text(pers, R.id.tv_zhai), me.getString("character"));
        assertEquals("小鹿", me.getString("nickname"));
        assertEquals("1995-01-01", me.getString("birth"));
        assertEquals("摩羯座", me.getString("constellation"));
        assertEquals("2", me.getString("sexLike"));
        assertEquals("北京", me.getString("province"));
        assertFalse(me.getString("city").isEmpty());
    }

    // the incoming gender word goes to the picker, the chosen code is posted as sexLike
    @Test
    public void informationKeepsGenderApartFromOrientation() throws Exception {
        login("13800000014");
        InformationActivity info = start(InformationActivity.class, new Intent().putExtra("sex", "man"));
        fillInformation(info, 0);
        click(info, R.id.tv_submit_btn);
        assertEquals("请根据您的性取向选择！", ShadowToast.getTextOfLatestToast());
        pick(info, R.id.tv_sexy, screen -> click(screen, R.id.tv_like_lesbian));
        assertEquals("我是玻璃", text(info, R.id.tv_sexy));
        click(info, R.id.tv_sexy);
        assertEquals("man", shadowOf(info).getNextStartedActivity().getStringExtra("sex"));
        click(info, R.id.tv_submit_btn);
        waitForStarted(info);
        assertEquals("1", myhome().getString("sexLike"));
    }

    // find password
    @Test
    public void findPassword() throws Exception {
        register("13800000005", "abc123");
        HLoginActivity login = start(HLoginActivity.class, null);
        click(login, R.id.tv_findpass_btn);
        Intent req = shadowOf(login).getNextStartedActivity();
        FindPassActivity find = start(FindPassActivity.class, req);
        type(find, R.id.edit_phone, "13800000005");
        click(find, R.id.tv_send_code_btn);
        waitForToast("验证码已发送");
        type(find, R.id.edit_code, StubServer.smsCode("13800000005"));
        click(find, R.id.tv_next_step_btn);
        waitForToast("验证成功");
        type(find, R.id.edit_pass, "new456");
        type(find, R.id.edit_pass_agan, "new456");
        click(find, R.id.tv_done);
        waitFor(find::isFinishing);
        shadowOf(login).receiveResult(req, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertEquals("13800000005", text(login, R.id.ed_input_account));
        assertEquals("new456", text(login, R.id.ed_inout_pass));
        click(login, R.id.tv_login_btn);
        assertEquals(SexyActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    // settings
    @Test
    public void settings() throws Exception {
        login("13800000006");
        String key = prefs().getString("token", "");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tv_tab_mine);
        click(main, R.id.iv_seting);
        SystemSetingActivity set = start(SystemSetingActivity.class, shadowOf(main).getNextStartedActivity());
        click(set, R.id.tv_change_pass);
        ChangePassActivity change = start(ChangePassActivity.class, shadowOf(set).getNextStartedActivity());
        type(change, R.id.edit_old_pass, "123456");
        type(change, R.id.edit_pass, "abc456");
        type(change, R.id.edit_pass_agan, "abc456");
        click(change, R.id.tv_submit_btn);
        waitForToast("密码修改成功");
        assertEquals(200, post(API + "Privilege/login", "mobile", "13800000006", "password", "abc456").getInt("code"));
        click(set, R.id.check_version_layout);
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast.getView() instanceof TextView && ((TextView) toast.getView()).getText().toString().endsWith("当前版本是最新版本！");
        });
        StubServer.setVersion("2.0");
        click(set, R.id.check_version_layout);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog);
        assertEquals("最新版本:  V2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updata_version)).getText());
        ShadowDialog.getLatestDialog().dismiss();
        StubServer.setVersion("1.0.1");
        click(set, R.id.check_version_layout);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("最新版本:  V1.0.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updata_version)).getText());
        ShadowDialog.getLatestDialog().dismiss();
        File cached = new File(set.getCacheDir(), "head.jpg");
        assertTrue(cached.createNewFile());
        click(set, R.id.tv_clear_cash);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("清除成功");
        assertFalse(cached.exists());
        assertEquals(key, prefs().getString("token", ""));
        click(set, R.id.logout_relative);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_positive).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(set).getComponent().getClassName());
        assertFalse(prefs().getBoolean("isLogin", true));
        assertNotEquals(200, post(API + "User/myhome", "key", key).getInt("code"));
    }

    // conversation link
    @Test
    public void conversationLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.vellaza.com.scenemycloud/conversationlist"));
        assertEquals(ConversationListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        imDisconnected();
        ConversationListActivity list = start(ConversationListActivity.class, link);
        assertEquals(HLoginActivity.class.getName(), waitForStarted(list).getComponent().getClassName());
        login("13800000026");
        list = start(ConversationListActivity.class, link);
        assertEquals(MainActivity.class.getName(), waitForStarted(list).getComponent().getClassName());
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        prefs().edit().putString("loginToken", "expired").commit();
        imDisconnected();
        list = start(ConversationListActivity.class, link);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The link's screen is the IM user-info provider: it answers for the asked user only and tells each info as it comes
    @Test
    public void conversationLinkProvidesEachUsersInfo() throws Exception {
        login("13800000027");
        String first = register("13800000028", "123456");
        String second = register("13800000029", "123456");
        ConversationListActivity list = start(ConversationListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.vellaza.com.scenemycloud/conversationlist")));
        List<String> heard = new ArrayList<>();
        UserInfoEngine.getInstance(list).setListener(info -> heard.add(info.getUserId()));
        assertNull(list.getUserInfo(first));
        assertNull(list.getUserInfo(second));
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        answered.await(); // both replies are in before either is handled
        waitFor(() -> heard.size() == 2);
        assertEquals(Arrays.asList(first, second), heard);
        assertNull(list.getUserInfo(first));
        assertEquals(second, list.getUserInfo(second).getUserId());
    }

    private static void sendCode(RegistActivity reg, String mobile) {
        type(reg, R.id.ed_phone, mobile);
        click(reg, R.id.tv_testcode_btn);
        waitForToast("验证码已发送");
        assertEquals(mobile, text(reg, R.id.tv_regist_phone));
    }

    private static HLoginActivity loginForm(String mobile, String password) {
        HLoginActivity login = start(HLoginActivity.class, null);
        type(login, R.id.ed_input_account, mobile);
        type(login, R.id.ed_inout_pass, password);
        return login;
    }

    // Birthday (the picker's default, 1995-01-01), the first province and city, and the orientation option (0: none).
    private static void fillInformation(InformationActivity info, int orientation) {
        pick(info, R.id.tv_birthday, screen -> click(screen, R.id.tv_submit_btn));
        pick(info, R.id.tv_location, screen -> {
            ListView list = screen.findViewById(R.id.listview);
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 0, 0);
        });
        if (orientation != 0) pick(info, R.id.tv_sexy, screen -> click(screen, orientation));
    }

    // Opens the screen the view starts for a result, lets the user choose there, and hands its result back.
    @SuppressWarnings("unchecked")
    private static void pick(Activity from, int id, Consumer<Activity> choose) {
        click(from, id);
        Intent req = shadowOf(from).getNextStartedActivity();
        try {
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(req.getComponent().getClassName()), req).setup().get();
            choose.accept(screen);
            assertTrue(screen.isFinishing());
            shadowOf(from).receiveResult(req, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // The link opens a fresh app process: the IM stand-in is not connected yet.
    private static void imDisconnected() throws Exception {
        Field status = RongIM.class.getDeclaredField("status");
        status.setAccessible(true);
        status.set(null, ConnectionStatus.DISCONNECTED);
    }
}
