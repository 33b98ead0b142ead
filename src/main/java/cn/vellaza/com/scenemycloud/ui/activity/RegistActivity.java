/*
 * Runs a three-step phone sign-up: request a code, verify it, then set a password and register.
 * Each step starts an AsyncTask that posts form fields with NativeHttpUtil on a worker thread and
 * stores the raw response in a shared string field. The task then signals its own Handler, which
 * parses the JSON on the main thread. On code 200 the handler swaps which LinearLayout panel is
 * visible. A successful code send also starts a 60-second DownTimer whose callbacks relabel the
 * resend button. A successful registration hands phone and password back to the caller.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import cn.vellaza.com.scenemycloud.ui.widget.RegistDialog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//注册
public class RegistActivity extends Activity implements View.OnClickListener,DownTimerListener {

    private TextView tv_submit_btn;
    private TextView tv_testcode_btn;
    private LinearLayout ed_phone_linear, ed_verify_linear,set_pass_linear;
    private EditText ed_phone,ed_verify,ed_pass,ed_invitation;
    private TextView tv_verify_btn,tv_regist_phone,tv_recapturing_btn;
      /**
       * Result code for setResult after registration succeeds; the caller finds the phone and
       * password in the intent extras "phone" and "password".
       */
      private static final int REGIST_BACK = 1001;
    boolean isBright = true;
    /**
     * mPhone, mCode and mPassword are refreshed from the EditTexts on every click and then read by
     * the background tasks; invite is filled only when submitting.
     */
    private String mPhone,mCode,mPassword,mNickName,mCodeToken,invite;
    private static final int CHECKPHONE = 0x01;
    private static final int SENDCODE = 0x02;
    private static final int VERIFYCODE = 0x03;
    private static final int REGISTER = 0x04;

    /**
     * A new countdown is created after each successful code send, with this activity as its
     * listener.
     */
    private DownTimer downTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist);

        initView();

    }

    /**
     * Binds the views of all three panels (phone, verify, password), makes the back arrow finish
     * the activity, and routes the four action buttons to onClick.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ed_phone_linear = (LinearLayout) findViewById(R.id.ed_phone_linear);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        tv_testcode_btn = (TextView) findViewById(R.id.tv_testcode_btn);

        ed_verify_linear = (LinearLayout) findViewById(R.id.ed_verify_linear);
        tv_regist_phone = (TextView) findViewById(R.id.tv_regist_phone);
        ed_verify = (EditText) findViewById(R.id.ed_verify);
        tv_recapturing_btn = (TextView) findViewById(R.id.tv_recapturing_btn);
        tv_verify_btn = (TextView) findViewById(R.id.tv_verify_btn);

        set_pass_linear = (LinearLayout) findViewById(R.id.set_pass_linear);
        ed_pass = (EditText) findViewById(R.id.ed_pass);
        tv_submit_btn = (TextView) findViewById(R.id.tv_submit_btn);

        ed_invitation = (EditText) findViewById(R.id.ed_invitation);


        tv_testcode_btn.setOnClickListener(this);
        tv_recapturing_btn.setOnClickListener(this);
        tv_verify_btn.setOnClickListener(this);
        tv_submit_btn.setOnClickListener(this);
    }



    @Override
    public void onTick(long millisUntilFinished) {
        tv_recapturing_btn.setText(String.valueOf(millisUntilFinished / 1000) + "s重新发送");
        tv_recapturing_btn.setTextColor(Color.WHITE);
        tv_recapturing_btn.setClickable(false);
        tv_recapturing_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
    }

    @Override
    public void onFinish() {
        tv_recapturing_btn.setText(R.string.get_code);
        tv_recapturing_btn.setClickable(true);
        tv_recapturing_btn.setTextColor(Color.WHITE);
        tv_recapturing_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue));
    }

    @Override
    public void onClick(View v) {

        mPhone = ed_phone.getText().toString().trim();
        mCode = ed_verify.getText().toString().trim();
        mPassword = ed_pass.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_testcode_btn:

                // Only this first send checks for an empty phone number.
                if (TextUtils.isEmpty(mPhone)) {
                    NToast.shortToast(RegistActivity.this, getString(R.string.phone_number_is_null));
                } else {
                    new SendCodeTask().execute();
                }

                break;
            // Resend posts mPhone as re-read from ed_phone, which still holds its text although
            // its panel is hidden.
            case R.id.tv_recapturing_btn:

                new SendCodeTask().execute();

                break;

            case R.id.tv_verify_btn:

                // The typed code is sent as-is, even if empty; the server's reply decides whether
                // the flow advances.
                new VerifyCodeTask().execute();
                break;

            case R.id.tv_submit_btn:
                invite = ed_invitation.getText().toString().trim();
                // Checks run in order and the first failure shows its toast and stops. For
                // example, "abc 123" hits the space rule before length, and "12345" (5 chars after
                // trim) hits the length rule. Lengths 6 through 16 pass.
                if (TextUtils.isEmpty(mPhone)) {
                    NToast.shortToast(RegistActivity.this, getString(R.string.phone_number_is_null));
                } else if (TextUtils.isEmpty(mCode)) {
                    NToast.shortToast(RegistActivity.this, getString(R.string.code_is_null));
                } else if (TextUtils.isEmpty(mPassword)) {
                    NToast.shortToast(RegistActivity.this, getString(R.string.password_is_null));
                } else if(mPassword.contains(" ")) {
                    NToast.shortToast(RegistActivity.this, getString(R.string.password_cannot_contain_spaces));
                } else if (mPassword.length() < 6 || mPassword.length()>16) {
                    NToast.shortToast(RegistActivity.this, "密码长度为6-16位!");
                } else {
                    new RegistTask().execute();
                }


                break;
        }

    }

   /**
    * Raw response bodies, written by doInBackground on the worker thread and read by the matching
    * handler after its message arrives.
    */
   String SendCodeResult,VerifyResult,RegistResult;

    /**
     * Requests a registration code for mPhone with client "0".
     */
    class SendCodeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("client", "0");
                hashMap.put("mobile", mPhone);

                // If post throws, the catch below skips the handler message, so the UI stays
                // unchanged and no toast appears.
                SendCodeResult = NativeHttpUtil.post("https://app.example/api.php/Privilege/getRegisterCode", hashMap);
                // Hands control back to the handler, whose thread is where the task object was
                // constructed.
                SendCodeHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * A Handler built without a Looper binds to the creating thread's looper. The task is
         * constructed in onClick on the main thread, so UI calls in handleMessage run there.
         */
        private Handler SendCodeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
             // A null or empty body is ignored silently.
             if(!TextUtils.isEmpty(SendCodeResult)){
                    try {
                        JSONObject jsonObject = new JSONObject(SendCodeResult);
                        int code = jsonObject.getInt("code");
                        // Only code 200 moves the UI to the verify panel and starts the countdown;
                        // other codes just toast the server message.
                        if(code==200){

                            ed_phone_linear.setVisibility(View.GONE);
                            ed_verify_linear.setVisibility(View.VISIBLE);
                            tv_regist_phone.setText(mPhone);

                            downTimer = new DownTimer();
                            downTimer.setListener(RegistActivity.this);
                            // 60 * 1000 = 60000 ms of countdown before the resend button is
                            // enabled again.
                            downTimer.startDown(60 * 1000);
                        }
                        // The server message is toasted for success and failure alike. A missing
                        // "message" key throws JSONException after any panel switch has already
                        // happened.
                        String message = jsonObject.getString("message");
                        Toast.makeText(RegistActivity.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }

    /**
     * Checks the typed code against mPhone on the server.
     */
    class VerifyCodeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {

                HashMap<String, String> maps = new HashMap<>();
                maps.put("client", "0");
                maps.put("mobile", mPhone);
                maps.put("code", mCode);

                VerifyResult = NativeHttpUtil.post("https://app.example/api.php/Privilege/checkRegisterCode", maps);
                VerifyHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private Handler VerifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!TextUtils.isEmpty(VerifyResult)){
                    try {
                        JSONObject jsonObject = new JSONObject(VerifyResult);
                        int code = jsonObject.getInt("code");
                        // Success replaces the verify panel with the password panel; the phone
                        // panel stays gone.
                        if(code==200){
                            ed_verify_linear.setVisibility(View.GONE);
                           set_pass_linear.setVisibility(View.VISIBLE);
                        }
                        String message = jsonObject.getString("message");
                        Toast.makeText(RegistActivity.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }

    /**
     * Submits mobile, code, password and invite; invite is an empty string when the field is
     * blank.
     */
    class RegistTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("client", "0");
                hashMap.put("mobile", mPhone);
                hashMap.put("code", mCode);
                hashMap.put("password", mPassword);
                hashMap.put("invite", invite);

                RegistResult = NativeHttpUtil.post("https://app.example/api.php/Privilege/register", hashMap);
                RegistHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private Handler RegistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!TextUtils.isEmpty(RegistResult)){
                    try {
                        JSONObject jsonObject = new JSONObject(RegistResult);
                        int code = jsonObject.getInt("code");
                        // On success a dialog is shown whose confirm button returns the
                        // credentials to the caller.
                        if(code==200){
                            RegistDialog.Builder builder = new RegistDialog.Builder(RegistActivity.this);
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            Intent intent = new Intent();
                                            intent.putExtra("phone",mPhone);
                                            intent.putExtra("password",mPassword);
                                            // setResult is called before finish so the result
                                            // travels back with the closing activity.
                                            setResult(REGIST_BACK,intent);

                                            finish();
                                            dialog.dismiss();
                                        }
                                    });


                            builder.create().show();
                        }
                        // This toast appears alongside the success dialog and is also the only
                        // feedback on a failure code.
                        String message = jsonObject.getString("message");

                        Toast.makeText(RegistActivity.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }


}
