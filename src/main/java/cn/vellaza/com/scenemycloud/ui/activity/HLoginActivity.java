/*
 * Signs a user in with a phone number and password, then connects to the chat service. A click on
 * the login button validates the inputs, shows a loading dialog and runs LoginTask. LoginTask's
 * background request stores the raw reply in a field and messages a Handler that parses it on the
 * UI thread. A code 200 reply saves the API key, chat token and credentials in the "config"
 * preferences, starts WalletTask to cache the balance, and calls reconnect, which opens the next
 * screen once the chat connection succeeds. The register and find-password screens hand
 * credentials back through onActivityResult.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.DBManager;
import cn.vellaza.com.scenemycloud.server.utils.AMUtils;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.server.widget.LoadDialog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Opened on the "config" preferences file, which HourPopActivity also reads for the "token"
     * key written after login.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private EditText ed_input_account;
    private EditText ed_inout_pass;
    private TextView tv_login_btn;
    private TextView tv_register_btn;
    private TextView tv_findpass_btn;
    private String phoneString, passwordString;
    private String connectResultId;
    private String loginToken;
    /**
     * Chat service token from the login reply's data.token; reconnect passes it to RongIM.connect,
     * so it must be assigned before reconnect runs.
     */
    String Rongcloudtoken = "";
    /**
     * API key from data.key, sent as the "key" parameter by WalletTask; onCreate seeds it with the
     * value saved by an earlier login.
     */
    String token = "";
    String WalletResult = "";
    String LoginResult;
    String GetRongcloudResult;
    /**
     * The login reply's data.first value; reconnect opens SexyActivity when it is "1" and
     * MainActivity otherwise.
     */
    String first;
    int balance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hlogin);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");

        initView();
    }

    private void initView() {
        ed_input_account = (EditText) findViewById(R.id.ed_input_account);
        ed_inout_pass = (EditText) findViewById(R.id.ed_inout_pass);
        tv_login_btn = (TextView) findViewById(R.id.tv_login_btn);
        tv_register_btn = (TextView) findViewById(R.id.tv_register_btn);
        tv_findpass_btn = (TextView) findViewById(R.id.tv_findpass_btn);

        tv_login_btn.setOnClickListener(this);
        tv_register_btn.setOnClickListener(this);
        tv_findpass_btn.setOnClickListener(this);

        // Prefills the form with the credentials saved by the last successful login or
        // registration, using empty strings when none were saved.
        String oldPhone = sp.getString("loginphone", "");
        String oldPassword = sp.getString("loginpassword", "");
        ed_input_account.setText(oldPhone);
        ed_inout_pass.setText(oldPassword);

        // The field was just filled from oldPhone, so its trimmed text differs from oldPhone only
        // when the saved phone has leading or trailing whitespace; only then are the locally
        // stored friend and group tables cleared.
        if (!oldPhone.equals(ed_input_account.getText().toString().trim())) {
            DBManager.getInstance(HLoginActivity.this).getDaoSession().getFriendDao().deleteAll();
            DBManager.getInstance(HLoginActivity.this).getDaoSession().getGroupsDao().deleteAll();
        }

        if (!TextUtils.isEmpty(oldPhone) && !TextUtils.isEmpty(oldPassword)) {
            ed_input_account.setText(oldPhone);
            ed_inout_pass.setText(oldPassword);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_btn:
                // Both values are trimmed, so spaces around the password never reach the space
                // check below; only inner spaces are rejected there.
                phoneString = ed_input_account.getText().toString().trim();
                passwordString = ed_inout_pass.getText().toString().trim();

                // Checks run in order, and the first failure shows its toast and returns, so a
                // request is sent only for a non-empty phone accepted by AMUtils.isMobile and a
                // non-empty password without spaces.
                if (TextUtils.isEmpty(phoneString)) {
                    NToast.shortToast(this, R.string.phone_number_is_null);
                    return;
                }

                if (!AMUtils.isMobile(phoneString)) {
                    NToast.shortToast(this, R.string.Illegal_phone_number);
                    return;
                }

                if (TextUtils.isEmpty(passwordString)) {
                    NToast.shortToast(this, R.string.password_is_null);
                    return;
                }

                if (passwordString.contains(" ")) {
                    NToast.shortToast(this, R.string.password_cannot_contain_spaces);
                    return;
                }

                // The dialog stays up until LoginHandler has parsed a reply or onPostExecute
                // reports a failed request.
                LoadDialog.show(HLoginActivity.this);

                editor.putBoolean("exit", false);
                editor.apply();

                new LoginTask().execute();
                break;

            case R.id.tv_register_btn:
                startActivityForResult(new Intent(HLoginActivity.this, RegistActivity.class), 1);
                break;

            case R.id.tv_findpass_btn:
                startActivityForResult(new Intent(HLoginActivity.this, FindPassActivity.class), 2);
                break;

            default:
                break;
        }
    }

    /**
     * 跳转界面返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The find-password result fills the fields as returned and saves nothing; the result code
        // is not read in either branch.
        if (requestCode == 2 && data != null) {
            String phone = data.getStringExtra("phone");
            String password = data.getStringExtra("password");

            ed_input_account.setText(phone);
            ed_inout_pass.setText(password);
        } else if (data != null && requestCode == 1) {
            String phone = data.getStringExtra("phone");
            String password = data.getStringExtra("password");

            // A registration result is applied only when both phone and password are present, and
            // is then saved so the next launch prefills them.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                ed_input_account.setText(phone);
                ed_inout_pass.setText(password);

                editor.putString("loginphone", phone);
                editor.putString("loginpassword", password);
                editor.apply();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a successful connect moves on: onTokenIncorrect does nothing and onError only logs, so
     * in those cases this screen stays open.
     */
    private void reconnect() {
        RongIM.connect(Rongcloudtoken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String s) {
                // commit writes the chat user id synchronously before the next screen is started.
                editor.putString("loginid", s);
                editor.commit();
                if (first.equals("1")) {
                    startActivity(new Intent(HLoginActivity.this, SexyActivity.class));
                } else {
                    // NEW_TASK with CLEAR_TASK empties the back stack under MainActivity; the
                    // SexyActivity branch keeps it, and finish below closes this screen in both
                    // cases.
                    startActivity(new Intent(HLoginActivity.this, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }

                RongIM.getInstance().setMessageAttachedUserInfo(true);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                RLog.e("..............", "ErrorCode=" + e.getMessage());
            }
        });
    }

    /**
     * Sends the login form in the background. The reply reaches LoginHandler through a message
     * instead of being returned, so parsing and preference writes happen on the UI thread; the
     * Boolean only tells whether the request threw.
     */
    class LoginTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");
                param.put("mobile", phoneString);
                param.put("password", passwordString);
                LoginResult = NativeHttpUtil
                        .post("https://api.example/api.php/Privilege/login", param);
                LoginHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        // 请求失败 (无网络、超时) 时没有结果交给 handler
        @Override
        protected void onPostExecute(Boolean result) {
            // True means the reply already went to LoginHandler, which dismisses the dialog
            // itself, so only the failure case is handled here.
            if (!result) {
                LoadDialog.dismiss(HLoginActivity.this);
                NToast.shortToast(HLoginActivity.this, R.string.rc_voip_call_network_error);
            }
        }

        /**
         * The task is created in onClick on the UI thread, so this Handler binds to the main
         * looper and handleMessage runs there.
         */
        private Handler LoginHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(LoginResult)) {// 获取成功

                    try {
                        JSONObject jsonObject = new JSONObject(LoginResult);
                        RLog.e("..............", "LoginResult code=" + jsonObject.optInt("code"));
                        // getInt throws JSONException when "code" is missing or not numeric,
                        // whereas optInt in the log line above yields 0 in that case.
                        if (jsonObject.getInt("code") == 200) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            // All three values are read before anything is saved, so a missing key
                            // throws and none of them is stored.
                            first = data.getString("first");
                            token = data.getString("key");
                            Rongcloudtoken = data.getString("token");

                            editor.putString("token", token);
                            editor.putString("loginToken", Rongcloudtoken);
                            editor.putString("loginphone", phoneString);
                            editor.putString("loginpassword", passwordString);
                            editor.putString("first", first);
                            editor.putBoolean("isLogin", true);
                            editor.apply();

                            // token was assigned just above, so the wallet request carries the new
                            // key; the balance fetch and the chat connect then run independently.
                            new WalletTask().execute();

                            reconnect();
                        } else {
                            String message = jsonObject.getString("message");

                            Toast.makeText(HLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both the success branch and the server-message branch.
                        LoadDialog.dismiss(HLoginActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

    }

    /**
     * Fetches the wallet balance for the login key and caches it under "balance", passing the
     * reply to a UI-thread Handler as LoginTask does; a failed request only prints the stack
     * trace.
     */
    class WalletTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                WalletResult = NativeHttpUtil
                        .post("https://api.example/api.php/User/wallet", param);
                WalletHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        private Handler WalletHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(WalletResult)) {// 获取成功

                    try {
                        JSONObject jsonObject = new JSONObject(WalletResult);
                        if (jsonObject.getInt("code") == 200) {

                            // The whole data field is read as an int; any other code leaves the
                            // saved balance unchanged.
                            balance = jsonObject.getInt("data");

                            editor.putInt("balance", balance);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

    }

}
