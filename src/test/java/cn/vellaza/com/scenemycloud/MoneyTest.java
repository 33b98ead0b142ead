/*
 * Robolectric tests drive the app's money screens (gifts, paid calls, the wallet ledger, recharge
 * and withdrawal) against a stub backend. Each test builds its state first: it logs in, registers
 * or seeds users, and posts recharges and gifts straight to the backend. Only then does it open
 * the screens and check their text, toasts and dialogs. Screens are started from the intents that
 * earlier screens produced, so a test follows the same chain a user would. Toast and dialog checks
 * read Robolectric's latest-toast and latest-dialog records, so each check must come right after
 * the action that raised it.
 */
package cn.vellaza.com.scenemycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.vellaza.com.scenemycloud.ui.activity.CallPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.ConsumptionParticularsActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.HourPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.IncomeParticularsActivity;
import cn.vellaza.com.scenemycloud.ui.activity.LoadingActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineConsumptionActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineIncomeActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineRechargeActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineRechargeParticularsActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineWalletActivity;
import cn.vellaza.com.scenemycloud.ui.activity.RechargeListActivity;
import cn.vellaza.com.scenemycloud.ui.activity.RechragePopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.WithdrawDepositActivity;
import cn.vellaza.com.scenemycloud.wxapi.WXPayEntryActivity;
import io.rong.imkit.PresentActivity;
import io.rong.imkit.StandInCallActivity;
import io.rong.imkit.StandInConversationActivity;
import stubserver.StubServer;

public class MoneyTest extends AppTest {

    // send a gift
    @Test
    public void giftFromTheProfile() throws Exception {
        // The logged-in account has not been recharged yet, so the first send below must be
        // refused with the low-balance toast and the recharge dialog.
        login("13900000001");
        String to = register("13900000002", "123456");
        DetailActivity profile = profile(to);
        click(profile, R.id.tv_present);
        pick(profile.findViewById(R.id.gridView), 0);
        click(profile, R.id.tv_send_present);
        waitForToast("余额不足，请先充值");
        assertEquals(RechargeListActivity.class.getName(), resolve(goRecharge(profile)));

        // The profile screen stays open, so after this paid recharge the same send button is
        // pressed again instead of opening a new screen.
        pay(prefs().getString("token", ""), "6");
        // The matching message lines are counted before sending, so the check below needs exactly
        // one new line whatever the conversation already held.
        int sent = Collections.frequency(conversation(to), "送出礼物 0 x1");
        click(profile, R.id.tv_send_present);
        // the reply's task alone: the gift overlay is up, it fades away within seconds
        for (int i = 0; i < 500 && !"赠送成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(giftShown());
        // Moving the main looper's clock on five seconds runs the delayed work that takes the gift
        // overlay down.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(giftShown());
        assertEquals(sent + 1, Collections.frequency(conversation(to), "送出礼物 0 x1"));
        DetailActivity again = profile(to);
        // Worked through: the recharge credits 60 (the wallet test shows 6元 as 60), gift 0 sent
        // once costs 1, so 59 is left.
        assertEquals("59 H币", text(again, R.id.tv_amount));
        assertEquals(Arrays.asList("鲜花", "x1"), texts(again.findViewById(R.id.presend_linear)));
    }

    // chat
    @Test
    public void giftInTheConversation() throws Exception {
        login("13900000001");
        String to = register("13900000002", "123456");
        pay(prefs().getString("token", ""), "6");
        DetailActivity profile = profile(to);
        click(profile, R.id.tv_send_message);
        ActivityController<StandInConversationActivity> screen =
                Robolectric.buildActivity(StandInConversationActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        StandInConversationActivity chat = screen.get();
        List<String> before = texts(chat.getWindow().getDecorView());
        assertEquals("用户0002", before.get(0));
        button(chat.getWindow().getDecorView(), "礼物").performClick();
        Intent ask = shadowOf(chat).getNextStartedActivity();
        PresentActivity present = start(PresentActivity.class, ask);
        pick(present.findViewById(R.id.gridView), 2);
        type(present, R.id.edit_count, "3");
        click(present, R.id.tv_send_present);
        waitFor(present::isFinishing);
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        // The present screen's result is handed back to the chat by hand, the way the system would
        // deliver it on return.
        shadowOf(chat).receiveResult(ask, shadowOf(present).getResultCode(), shadowOf(present).getResultIntent());
        // Pausing and resuming the chat makes it lay out its messages again, so the new gift line
        // can be counted.
        screen.pause().resume();
        List<String> after = texts(chat.getWindow().getDecorView());
        assertEquals(Collections.frequency(before, "送出礼物 2 x3") + 1, Collections.frequency(after, "送出礼物 2 x3"));
        // Worked through: 60 from the recharge, less three of gift 2 at 20 each (the price the
        // wallet test checks), leaves 0.
        assertEquals("0 H币", text(profile(to), R.id.tv_amount));
    }

    // call
    @Test
    public void callFromTheProfile() throws Exception {
        StubServer.seed();
        login("13900000001");
        pay(prefs().getString("token", ""), "7");
        DetailActivity profile = profile("10001");
        click(profile, R.id.tv_call);
        // The call pop opens the hour pop by itself, so the test waits for that start instead of
        // clicking through.
        CallPopActivity pop = start(CallPopActivity.class, shadowOf(profile).getNextStartedActivity());
        HourPopActivity hour = start(HourPopActivity.class, waitForStarted(pop));
        assertEquals("(200H币/小时)", text(hour, R.id.tv_normal));
        assertEquals("(320H币/小时)", text(hour, R.id.tv_definition));
        click(hour, R.id.normal_linear);
        waitForToast("正在呼叫");
        assertTrue(hour.isFinishing());
        // The call screen is started from the application context, so its intent is read from the
        // application's shadow and not from the pop's.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StandInCallActivity.class.getName(), resolve(call));
        assertEquals("10001", call.getStringExtra("targetId"));
        // Worked through: the refresh test shows item 7 as 30元, which at the 6元-to-60 rate is 300;
        // less the 200 hourly price shown above, 100 is left.
        assertEquals("100 H币", text(profile("10001"), R.id.tv_amount));
    }

    // wallet
    @Test
    public void walletShowsTheLedger() throws Exception {
        String me = login("13900000001");
        String friend = register("13900000002", "123456");
        String key = prefs().getString("token", "");
        pay(key, "6");
        // Gift 2 is sent straight through the backend to the friend, which makes the 20 spent that
        // this test checks.
        post(API + "Visitor/gift", "key", key, "userid", friend, "id", "2");
        giftFrom("13900000003", me, "1");
        MineWalletActivity wallet = start(MineWalletActivity.class, new Intent());
        // The balance arrives asynchronously, so the test polls the screen's text instead of
        // reading it once.
        waitFor(() -> text(wallet, R.id.tv_balance).equals("40"));
        click(wallet, R.id.iv_recharge_btn);
        MineRechargeActivity account = start(MineRechargeActivity.class, shadowOf(wallet).getNextStartedActivity());
        waitFor(() -> text(account, R.id.tv_blance).equals("40H币"));
        assertEquals(Arrays.asList("60H币", "20H币", "5H币"),
                Arrays.asList(text(account, R.id.tv_recharge), text(account, R.id.tv_consume), text(account, R.id.tv_income)));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        click(account, R.id.tv_recharge_particulars);
        List<String> paid = texts(row(start(MineRechargeParticularsActivity.class, shadowOf(account).getNextStartedActivity())));
        // Row fields 0 and 2 hold the amount paid and the H币 credited; field 1 is a timestamp, so
        // only its date prefix is compared.
        assertEquals(Arrays.asList("6元", "60"), Arrays.asList(paid.get(0), paid.get(2)));
        assertTrue(paid.get(1).startsWith(today));
        click(account, R.id.tv_recharge_consumption);
        MineConsumptionActivity spent = start(MineConsumptionActivity.class, shadowOf(account).getNextStartedActivity());
        View day = row(spent);
        assertEquals(Arrays.asList(today, "20"), texts(day));
        day.performClick();
        // Only the first three texts of the row are compared: the other user, the amount and the
        // gift.
        assertEquals(Arrays.asList("用户0002", "20H币", "热气球"), texts(row(start(ConsumptionParticularsActivity.class,
                shadowOf(spent).getNextStartedActivity()))).subList(0, 3));
        click(account, R.id.tv_recharge_income);
        MineIncomeActivity earned = start(MineIncomeActivity.class, shadowOf(account).getNextStartedActivity());
        day = row(earned);
        assertEquals(Arrays.asList(today, "5"), texts(day));
        day.performClick();
        assertEquals(Arrays.asList("用户0003", "5H币", "飞吻"), texts(row(start(IncomeParticularsActivity.class,
                shadowOf(earned).getNextStartedActivity()))).subList(0, 3));
    }

    // the recharge log pages on from where it is, and pulled down it reloads its first page
    @Test
    public void rechargeLogPagesAndRefreshes() throws Exception {
        login("13900000001");
        String key = prefs().getString("token", "");
        // Eleven payments fill a first page of ten rows and leave exactly one row for the second
        // page.
        for (int i = 0; i < 11; i++) pay(key, "6");
        ListView rows = start(MineRechargeParticularsActivity.class, new Intent()).findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getCount() == 11);
        // The list must keep its scroll position when the second page is added, rather than
        // jumping back to the top.
        assertTrue(rows.getFirstVisiblePosition() > 0);
        // The newer item-7 payment becomes the newest record, so after a reload the top row reads
        // 30元.
        pay(key, "7");
        pullDown(rows);
        // The count going back to 10 shows the pull-down replaced the list with the first page
        // instead of appending to it.
        waitFor(() -> rows.getAdapter().getCount() == 10 && text(rows.getAdapter().getView(0, null, rows), R.id.tv_recharge_denomination).equals("30元"));
    }

    // the day lists, pulled down, show the day's new totals
    @Test
    public void dayListsRefresh() throws Exception {
        String me = login("13900000001");
        String friend = register("13900000002", "123456");
        String key = prefs().getString("token", "");
        pay(key, "6");
        post(API + "Visitor/gift", "key", key, "userid", friend, "id", "2");
        giftFrom("13900000003", me, "1");
        ListView spent = start(MineConsumptionActivity.class, new Intent()).findViewById(R.id.listview);
        ListView earned = start(MineIncomeActivity.class, new Intent()).findViewById(R.id.listview);
        // Each list starts with a single row for today.
        waitFor(() -> spent.getAdapter().getCount() == 1 && earned.getAdapter().getCount() == 1);
        post(API + "Visitor/gift", "key", key, "userid", friend, "id", "0");
        giftFrom("13900000004", me, "0");
        pullDown(spent);
        pullDown(earned);
        settle();
        // Worked through: spending was 20 for gift 2 plus 1 for gift 0, which is 21; income was 5
        // for gift 1 plus 1 for gift 0, which is 6.
        assertEquals(Arrays.asList("21", "6"), Arrays.asList(text(spent.getAdapter().getView(0, null, spent), R.id.tv_income_price),
                text(earned.getAdapter().getView(0, null, earned), R.id.tv_income_price)));
        // The new gifts fall on the same day, so they update that day's totals and add no row.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(spent.getAdapter().getCount(), earned.getAdapter().getCount()));
    }

    // recharge
    @Test
    public void rechargeAnsweredUnpaid() throws Exception {
        login("13900000001");
        // The screen is opened with this action string as its intent.
        RechargeListActivity list = start(RechargeListActivity.class, new Intent("io.rong.intent.action.voip.SINGLERECHARGE"));
        View item = row(list);
        assertEquals(Arrays.asList("60", "0", "6"), Arrays.asList(text(item, R.id.tv_recharge_ybill),
                text(item, R.id.tv_free_ybill), text(item, R.id.tv_recharge_price)));
        item.findViewById(R.id.recharge_relative).performClick();
        RechragePopActivity pop = start(RechragePopActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("充值金额：6元", text(pop, R.id.tv_price));
        click(pop, R.id.tv_pay_btn);
        Intent answer = waitForStarted(pop);
        // Pressing pay must create a backend order even though nothing marks it paid.
        assertFalse(StubServer.lastOrderId().isEmpty());
        WXPayEntryActivity wx = start(WXPayEntryActivity.class, answer);
        // The pay-result screen, fed the answer intent from the pop, reports cancellation and
        // closes.
        assertEquals("✕ 取消支付", hud());
        assertTrue(wx.isFinishing());
        MineWalletActivity wallet = start(MineWalletActivity.class, new Intent());
        // The wallet stores the balance in preferences once the reply is in; waiting for that key
        // makes the 0 below the backend's figure and not a placeholder.
        waitFor(() -> prefs().contains("balance"));
        assertEquals("0", text(wallet, R.id.tv_balance));
    }

    // withdraw
    @Test
    public void withdrawTheIncome() throws Exception {
        String me = login("13900000001");
        giftFrom("13900000002", me, "2");
        WithdrawDepositActivity withdraw = start(WithdrawDepositActivity.class, new Intent());
        // Gift 2 received shows as 20H币, and the cash field reads it as 2元.
        waitFor(() -> text(withdraw, R.id.tv_account_balance).equals("2元"));
        assertEquals("20H币", text(withdraw, R.id.tv_account_y_balance));
        type(withdraw, R.id.bank_card_edit, "6222020200112233445");
        type(withdraw, R.id.bank_open_card_name, "张三");
        click(withdraw, R.id.bank_card_relative);
        row(withdraw, R.id.bank_card_listview).findViewById(R.id.tv_bank_name).performClick();
        assertEquals("中国工商银行", text(withdraw, R.id.bank_check_text));
        // 3 is above the 2 available, so the backend's refusal toast must come first.
        type(withdraw, R.id.withdraw_deposit_edit, "3");
        click(withdraw, R.id.tv_commit_btn);
        waitForToast("可提现金额不足");
        type(withdraw, R.id.withdraw_deposit_edit, "2");
        click(withdraw, R.id.tv_commit_btn);
        waitForToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());
        WithdrawDepositActivity again = start(WithdrawDepositActivity.class, new Intent());
        // Once 2元 is withdrawn, a fresh screen must show the H币 balance at zero.
        waitFor(() -> text(again, R.id.tv_account_y_balance).equals("0H币"));
    }

    // a refused withdrawal can be sent again; a second tap while one is on its way sends nothing more
    @Test
    public void withdrawTappedTwiceIsSentOnce() throws Exception {
        String me = login("13900000001");
        giftFrom("13900000002", me, "2");
        WithdrawDepositActivity withdraw = start(WithdrawDepositActivity.class, new Intent());
        waitFor(() -> text(withdraw, R.id.tv_account_balance).equals("2元"));
        type(withdraw, R.id.bank_card_edit, "6222020200112233445");
        type(withdraw, R.id.bank_open_card_name, "张三");
        click(withdraw, R.id.bank_card_relative);
        row(withdraw, R.id.bank_card_listview).findViewById(R.id.tv_bank_name).performClick();
        type(withdraw, R.id.withdraw_deposit_edit, "3");
        // Taps go through real touch events, so each click is handled on the main thread the way a
        // finger's would be.
        tap(withdraw.findViewById(R.id.tv_commit_btn));
        waitForToast("可提现金额不足");
        type(withdraw, R.id.withdraw_deposit_edit, "1");
        tap(withdraw.findViewById(R.id.tv_commit_btn));
        // If this second tap were sent as well, two 1元 withdrawals would take the 2元 to 0. The 1元
        // expected below shows only one was sent.
        tap(withdraw.findViewById(R.id.tv_commit_btn));
        settle();
        WithdrawDepositActivity again = start(WithdrawDepositActivity.class, new Intent());
        settle();
        assertEquals("1元", text(again, R.id.tv_account_balance));
    }

    @Test
    public void callsWithoutBalanceOfferRecharge() throws Exception {
        StubServer.seed();
        login("13900000001");
        // The extras are what the call pop passes on: a 200 hourly price and the person being
        // called.
        Intent asked = new Intent().putExtra("price", 200).putExtra("userid", "10001").putExtra("username", "小雨").putExtra("targetId", "10001");
        HourPopActivity normal = start(HourPopActivity.class, asked);
        click(normal, R.id.normal_linear);
        waitForToast("余额不足，请先充值");
        assertFalse(normal.isFinishing());
        assertEquals(RechargeListActivity.class.getName(), resolve(goRecharge(normal)));

        HourPopActivity hd = start(HourPopActivity.class, asked);
        click(hd, R.id.definition_linear);
        // Choosing HD first starts the loading screen, named after the person, before the recharge
        // dialog appears.
        Intent loading = shadowOf(hd).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("小雨", loading.getStringExtra("name"));
        assertEquals(RechargeListActivity.class.getName(), resolve(goRecharge(hd)));
        // the HD pop stays open under its dialog
        assertFalse(hd.isFinishing());
    }

    @Test
    public void conversationGiftWithoutBalance() throws Exception {
        login("13900000001");
        String to = register("13900000002", "123456");
        PresentActivity present = start(PresentActivity.class, new Intent().putExtra("targetid", to));
        click(present, R.id.tv_send_present);
        // The checks run in order. With no gift picked the send is refused before any count or
        // balance check, and a count of 0 is refused next.
        assertEquals("至少选择一个礼物发送!", ShadowToast.getTextOfLatestToast());
        pick(present.findViewById(R.id.gridView), 5);
        type(present, R.id.edit_count, "0");
        click(present, R.id.tv_send_present);
        assertEquals("请输入礼物数量", ShadowToast.getTextOfLatestToast());
        type(present, R.id.edit_count, "1");
        click(present, R.id.tv_send_present);
        waitForToast("余额不足，请先充值");
        assertEquals(RechargeListActivity.class.getName(), resolve(goRecharge(present)));
        present.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(present).getResultCode());
        // The default given here is true, so this passes only if the screen sets the extra to
        // false.
        assertFalse(shadowOf(present).getResultIntent().getBooleanExtra("sendOrigin", true));
    }

    @Test
    public void weChatPayAnswers() {
        // Each case pairs an error code with the text of the toast it should raise; null means no
        // toast at all.
        String[][] cases = {{"-1", "✕ 支付失败"}, {"0", "✓ 充值成功！"}, {"-5", null}};
        for (String[] answer : cases) {
            // Clearing the toast record keeps the previous case's toast from being read as this
            // case's.
            ShadowToast.reset();
            WXPayEntryActivity wx = start(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 5)
                    .putExtra("_wxapi_baseresp_errcode", Integer.parseInt(answer[0])));
            // The error code is the assertion message, so a failure names the case that broke.
            assertEquals(answer[0], answer[1], ShadowToast.getLatestToast() == null ? null : hud());
            assertTrue(wx.isFinishing());
        }
    }

    /** A finger put down on the view and lifted: the click it makes runs on the main thread. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (1,1) inside the view, and lifts there 50 ms later so the pair
        // reads as one tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click to the main looper, so idling runs the click before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(AdapterView<?> grid, int gift) {
        // A fresh row is built from the adapter and clicked. This runs the row's own click
        // listener, not the grid's item listener.
        grid.getAdapter().getView(gift, null, grid).performClick();
    }

    /** The recharge dialog a 301 brings up: its message, then its 去充值 button; returns the intent it starts. */
    private static Intent goRecharge(Activity from) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账户余额不足", ((TextView) dialog.findViewById(R.id.custom_message)).getText().toString());
        dialog.findViewById(R.id.custom_positive).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static String resolve(Intent intent) {
        // Resolving through the package manager checks the intent against the manifest. An
        // action-only intent therefore also yields its target class name.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private static View button(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the label is returned. If none matches, the get
        // throws and the test fails.
        return found.get(0);
    }

    private static boolean giftShown() {
        // Every window's root is searched, so an overlay outside the activity's own window is
        // found too.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) if (v.findViewById(R.id.im_present) != null) return true;
        return false;
    }

    private static String hud() {
        // The toast's view is taken to be a TextView, so this reads the custom text the app put in
        // its toast.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static View row(Activity screen) {
        return row(screen, R.id.listview);
    }

    /** The first row of a screen's list, once its reply is in, as the list's adapter makes it. */
    private static View row(Activity screen, int listId) {
        AdapterView<?> list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // With a null convertView the adapter inflates a new, detached row, so its texts can be
        // read without scrolling the list.
        return list.getAdapter().getView(0, null, list);
    }

    private static void pay(String key, String item) throws Exception {
        // The recharge only creates an order. Marking that latest order paid at the stub is what
        // credits the account.
        post(API + "Recharge/recharge", "key", key, "id", item);
        assertTrue(StubServer.markPaid(StubServer.lastOrderId()));
    }

    /** Another user who recharges (a paid order) and sends a gift through the backend. */
    private static void giftFrom(String mobile, String to, String gift) throws Exception {
        String key = key(mobile);
        pay(key, "6");
        // Code 200 is required, so a gift the backend refuses fails the test here instead of in a
        // later check.
        assertEquals(200, post(API + "Visitor/gift", "key", key, "userid", to, "id", gift).getInt("code"));
    }
}
