/*
 * Lets the user edit their nickname: the field starts with the "nickname" intent extra, and a
 * non-empty trimmed value is posted with the saved token. On success, the Handler stores the name
 * under "loginnickname", refreshes the Rong IM user cache with the saved id and portrait, returns
 * result code 1002 and finishes; the server message is shown either way.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.server.widget.ClearWriteEditText;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
修改昵称
 */
public class UpdateNameActivity extends Activity {
    private ClearWriteEditText mNameEditText;
    TextView tv_submit_btn;
    String token = "",nickname="";
    private SharedPreferences sp;
    String updateNameResult;
    private SharedPreferences.Editor editor;
    private static final int UPDATENAME = 7;
    private String newName;
    /**
     * The result code set on success so that the caller can tell that the name changed.
     */
    private static final int NICKNAME_RESULT = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        // May be null when the caller passes no extra, and the field then starts empty.
        nickname = getIntent().getStringExtra("nickname");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNameEditText = (ClearWriteEditText) findViewById(R.id.update_name);
        tv_submit_btn = (TextView) findViewById(R.id.tv_submit_btn);
        mNameEditText.setText(nickname);
        tv_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before the check, so a name of only spaces is rejected with a toast and
                // a shake animation.
                newName = mNameEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(newName)) {
                    new UpdateUserinfoTask().execute();
                } else {
                    NToast.shortToast(UpdateNameActivity.this, "昵称不能为空");
                    mNameEditText.setShakeAnimation();
                }
            }
        });
    }

    class UpdateUserinfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("nickname", newName);
                updateNameResult = NativeHttpUtil.post("https://chat-api.example/api.php/User/setUserHN", param);
                // Posted only when the request returns; an exception leaves the screen unchanged.
                SetUserinfoHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        /**
         * Built when the task is created in the click handler on the main thread, so its messages
         * are handled on the UI thread.
         */
        private Handler SetUserinfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int code;
                String message;
                if (!TextUtils.isEmpty(updateNameResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(updateNameResult);
                        code = jsonObject.getInt("code");
                        if (code == 200) {
                            editor.putString("loginnickname", newName);
                            editor.commit();
                            // Rong IM's cached user is rebuilt from the stored "loginid" and
                            // "loginPortrait" values, so other screens show the new name; missing
                            // values become empty strings.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(sp.getString("loginid", ""), newName, Uri.parse(sp.getString("loginPortrait", ""))));
                            UpdateNameActivity.this.setResult(NICKNAME_RESULT, new Intent());
                            UpdateNameActivity.this.finish();
                        }
                        // Shown whether or not code was 200; if "message" is missing,
                        // JSONException skips the toast.
                        message = jsonObject.getString("message");
                        Toast.makeText(UpdateNameActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

}
