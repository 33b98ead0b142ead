/*
 * Runs a three-step password recovery for a phone number: request an SMS code, check the code,
 * then submit a new password. Every button click goes through onClick, which copies the input
 * fields into mPhone, mCode and mPassword, validates them and starts one of three AsyncTask
 * subclasses. Each task posts a form on a background thread, stores the raw reply in a shared
 * string field and signals its own Handler. That Handler parses the JSON on the UI thread and acts
 * only when code is 200. A successful check swaps the verification panel for the password panel,
 * and a successful reset returns the phone and password to the caller and closes the screen.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.server.utils.downtime.DownTimer;
import cn.vellaza.com.scenemycloud.server.utils.downtime.DownTimerListener;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class FindPassActivity extends Activity implements View.OnClickListener, DownTimerListener {

    private EditText edit_phone;
    private EditText edit_code;
    private EditText edit_pass;
    private EditText edit_pass_agan;
    private TextView tv_send_code_btn;
    private TextView tv_next_step_btn;
    private TextView tv_done;
    private LinearLayout verify_linear;
    private LinearLayout edit_pass_linear;
    /**
     * Trimmed copies of the inputs, refreshed on every click; the background tasks read these
     * fields, not the views.
     */
    private String mPhone;
    private String mCode;
    private String mPassword;
    /**
     * Created anew on each successful code request, with this activity as its listener, so its
     * ticks arrive in onTick and onFinish.
     */
    private DownTimer downTimer;
    /**
     * Raw server replies, written in each task's doInBackground and read by the matching Handler
     * once the empty message arrives; an empty reply makes the handler do nothing.
     */
    String SendCodeResult;
    String VerifyResult;
    String FindPassResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        verify_linear = (LinearLayout) findViewById(R.id.verify_linear);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        tv_send_code_btn = (TextView) findViewById(R.id.tv_send_code_btn);
        edit_code = (EditText) findViewById(R.id.edit_code);
        tv_next_step_btn = (TextView) findViewById(R.id.tv_next_step_btn);
        edit_pass_linear = (LinearLayout) findViewById(R.id.edit_pass_linear);
        edit_pass = (EditText) findViewById(R.id.edit_pass);
        edit_pass_agan = (EditText) findViewById(R.id.edit_pass_agan);
        tv_done = (TextView) findViewById(R.id.tv_done);

        tv_send_code_btn.setOnClickListener(this);
        tv_next_step_btn.setOnClickListener(this);
        tv_done.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whatever the button, so the done step still
        // checks phone and code after the verification panel has been hidden.
        mPhone = edit_phone.getText().toString().trim();
        mCode = edit_code.getText().toString().trim();
        mPassword = edit_pass.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_send_code_btn:
                if (TextUtils.isEmpty(mPhone)) {
                    NToast.shortToast(this, getString(R.string.phone_number_is_null));

                    return;
                }
                new SendCodeTask().execute();
                break;

            case R.id.tv_next_step_btn:
                if (TextUtils.isEmpty(mPhone)) {
                    NToast.shortToast(this, getString(R.string.phone_number_is_null));

                    return;
                }
                if (TextUtils.isEmpty(mCode)) {
                    NToast.shortToast(this, getString(R.string.code_is_null));

                    return;
                }
                new VerifyCodeTask().execute();
                break;

            case R.id.tv_done:
                if (TextUtils.isEmpty(mPhone)) {
                    NToast.shortToast(this, getString(R.string.phone_number_is_null));

                    return;
                }
                if (TextUtils.isEmpty(mCode)) {
                    NToast.shortToast(this, getString(R.string.code_is_null));

                    return;
                }
                if (TextUtils.isEmpty(mPassword)) {
                    NToast.shortToast(this, getString(R.string.password_is_null));

                    return;
                }
                // Trimming above removes only leading and trailing spaces, so this catches spaces
                // inside the password, e.g. "ab cd12".
                if (mPassword.contains(" ")) {
                    NToast.shortToast(this, getString(R.string.password_cannot_contain_spaces));

                    return;
                }
                // Length must be 6 to 16 characters inclusive: "abc12" (5) is rejected here, and a
                // 16-character password passes both checks.
                if(mPassword.length()<6){
                    NToast.shortToast(this,"为保障您的账户安全，请设置6-16位密码！");
                    return;
                }
                if (mPassword.length()>16){
                    NToast.shortToast(this,"为保障您的账户安全，请设置6-16位密码！");
                    return;
                }

                // The confirmation field is compared untrimmed, so a password "abc123" and a
                // confirmation "abc123 " count as different.
                if (!mPassword.equals(edit_pass_agan.getText().toString())) {
                    NToast.shortToast(this, "两次输入的密码不同!请重新输入!");
                    return;
                }
                new FindPassTask().execute();
                break;
        }
    }


    @Override
    public void onTick(long mis) {
        // mis is the remaining time in milliseconds, shown in whole seconds: 45300 ms becomes
        // "45s" followed by the resend label. The button stays unclickable and grey while
        // counting.
        tv_send_code_btn.setText(String.valueOf(mis / 1000) + "s"+"重新发送");
        tv_send_code_btn.setClickable(false);
        tv_send_code_btn.setBackgroundDrawable(FindPassActivity.this.getResources().getDrawable(R.drawable.rs_select_btn_gray));

    }

    @Override
    public void onFinish() {
        // Restores the label, click handling and normal background when the countdown ends, so
        // another code can be requested.
        tv_send_code_btn.setText(R.string.get_code);
        tv_send_code_btn.setClickable(true);
        tv_send_code_btn.setBackgroundDrawable(FindPassActivity.this.getResources().getDrawable(R.drawable.textview_background_style));
    }

    /**
     * Requests a verification code for mPhone. Its Handler is built when the task is constructed
     * in onClick on the UI thread, so handleMessage runs on the UI thread.
     */
    class SendCodeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");
                param.put("mobile", mPhone);
                SendCodeResult = NativeHttpUtil.post("https://api.example/api.php/Privilege/getForgetCode", param);
                // Only an empty message crosses threads, and the reply itself travels through
                // SendCodeResult. If the post throws, no message is sent and the user sees
                // nothing.
                SendCodeHandler.sendEmptyMessage(1);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        private Handler SendCodeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (!TextUtils.isEmpty(SendCodeResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(SendCodeResult);
                        // Only code 200 starts the 60000 ms (one minute) countdown that blocks
                        // resending; any other code just shows the server message. A reply that is
                        // not JSON or lacks these keys ends in the catch and is only logged.
                        if (jsonObject.getInt("code") == 200) {
                            downTimer = new DownTimer();
                            downTimer.setListener(FindPassActivity.this);
                            downTimer.startDown(1 * 60 * 1000);
                        }
                        String message = jsonObject.getString("message");
                        Toast.makeText(FindPassActivity.this, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

    }

    /**
     * Checks mPhone and mCode with the server. Success only switches panels, and the final request
     * sends the code again.
     */
    class VerifyCodeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");
                param.put("mobile", mPhone);
                param.put("code", mCode);
                VerifyResult = NativeHttpUtil.post("https://api.example/api.php/Privilege/checkForgetCode", param);
                // The reply goes to VerifyResult, and the empty message wakes VerifyHandler on the
                // UI thread.
                VerifyHandler.sendEmptyMessage(1);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        private Handler VerifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (!TextUtils.isEmpty(VerifyResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(VerifyResult);
                        // On success the code entry panel is hidden and the new-password panel is
                        // shown. Otherwise the user stays on the first step with the server's
                        // message.
                        if (jsonObject.getInt("code") == 200) {
                            verify_linear.setVisibility(View.GONE);
                            edit_pass_linear.setVisibility(View.VISIBLE);
                        }
                        String message = jsonObject.getString("message");
                        Toast.makeText(FindPassActivity.this, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Submits phone, code and new password, and runs only after every check on the done button has
     * passed.
     */
    class FindPassTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");
                param.put("mobile", mPhone);
                param.put("code", mCode);
                param.put("password", mPassword);
                // The reply goes to FindPassResult, and the empty message wakes FindPassHandler on
                // the UI thread.
                FindPassResult = NativeHttpUtil.post("https://api.example/api.php/Privilege/getBack", param);
                FindPassHandler.sendEmptyMessage(1);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        private Handler FindPassHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(FindPassResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(FindPassResult);
                        if (jsonObject.getInt("code") == 200) {
                            // Hands the phone and new password back to the activity that started
                            // this one for a result, then closes. The toast below still shows
                            // because it follows the if.
                            setResult(RESULT_OK, new Intent().putExtra("phone", mPhone).putExtra("password", mPassword));
                            finish();
                        }
                        String message = jsonObject.getString("message");
                        Toast.makeText(FindPassActivity.this, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

}
