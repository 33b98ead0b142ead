/*
 * Lets the signed-in user change their password. onCreate reads the saved token from the "config"
 * preferences, and onClick validates the three input fields. ChangePassTask then posts the token,
 * old password and new password to the change-password endpoint off the UI thread. The raw
 * response is stored in ChangePassResult, and the task's handler, running on the main thread,
 * shows the server's message and closes the screen when the code is 200. The task reads
 * mOldPassword and mPassword, so onClick must set them before execute is called.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePassActivity extends Activity implements View.OnClickListener {
    private EditText edit_old_pass, edit_pass, edit_pass_agan;
    private SharedPreferences sp;
    String token = "", mOldPassword, mPassword;
    String ChangePassResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        edit_old_pass = (EditText) findViewById(R.id.edit_old_pass);
        edit_pass = (EditText) findViewById(R.id.edit_pass);
        edit_pass_agan = (EditText) findViewById(R.id.edit_pass_agan);
        findViewById(R.id.tv_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit_btn:
                mOldPassword = edit_old_pass.getText().toString().trim();
                mPassword = edit_pass.getText().toString().trim();
                // Both values were trimmed first, so input made only of spaces counts as empty
                // here.
                if (TextUtils.isEmpty(mOldPassword) || TextUtils.isEmpty(mPassword)) {
                    NToast.shortToast(this, getString(R.string.password_is_null));
                    return;
                }
                // Only the new password is checked for spaces, and since it was trimmed this
                // catches only inner spaces, e.g. "ab cd".
                if (mPassword.contains(" ")) {
                    NToast.shortToast(this, getString(R.string.password_cannot_contain_spaces));
                    return;
                }
                // Length is counted after trimming: "12345" (5) is rejected, "123456" (6) and any
                // 16-character value pass, and 17 characters fail.
                if (mPassword.length() < 6 || mPassword.length() > 16) {
                    NToast.shortToast(this, "为保障您的账户安全，请设置6-16位密码！");
                    return;
                }
                // The confirmation field is trimmed the same way before comparing, so a trailing
                // space in either field does not cause a mismatch.
                if (!mPassword.equals(edit_pass_agan.getText().toString().trim())) {
                    NToast.shortToast(this, "两次输入的密码不同!请重新输入!");
                    return;
                }
                new ChangePassTask().execute();
                break;
        }
    }

    /**
     * doInBackground ignores its varargs; all input comes from the activity fields.
     */
    class ChangePassTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("oldpwd", mOldPassword);
                param.put("newpwd", mPassword);
                // When post throws, the catch returns false without messaging the handler, so
                // nothing is shown on screen.
                ChangePassResult = NativeHttpUtil.post(Constants.CHANGE_PASS_URL, param);
                ChangePassHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The Handler is built together with the task object, which onClick creates on the main
         * thread, so handleMessage runs there and can show toasts and call finish.
         */
        private Handler ChangePassHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or null response is dropped with no message to the user.
                if (TextUtils.isEmpty(ChangePassResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(ChangePassResult);
                    Toast.makeText(ChangePassActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // Any code other than 200 keeps the screen open after the message, so the user
                    // can edit the fields and submit again.
                    if (jsonObject.getInt("code") == 200) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
