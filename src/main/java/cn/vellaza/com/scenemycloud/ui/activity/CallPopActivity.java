/*
 * Looks up the call price for the target passed in the Intent, then either opens HourPopActivity
 * with the returned details or toasts the server message, and closes itself in every case. A
 * background task posts the saved token and targetId to HOUR_TICK_URL and always signals a Handler
 * on the main thread, which parses the reply and calls finish.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打前查询对方的通话价格, 再打开 HourPopActivity 选择通话方式
 */
public class CallPopActivity extends Activity {
    private SharedPreferences sp;
    /**
     * targetId is replaced by the Intent extra, which is null when that extra is absent.
     */
    String token = "", targetId = "";
    String CallBeforeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_pop);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        targetId = getIntent().getStringExtra("targetId");
        new CallBeforeTask().execute();
    }

    class CallBeforeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("targetId", targetId);
                CallBeforeResult = NativeHttpUtil.post(Constants.HOUR_TICK_URL, param);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even when post throws, so the screen always finishes instead of staying open.
            CallBeforeHandler.sendEmptyMessage(1);
            return b;
        }

        /**
         * Built in onCreate along with the task, so it runs on the main thread, where views,
         * toasts and startActivity belong.
         */
        private Handler CallBeforeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or null reply skips parsing, and no toast is shown.
                if (!TextUtils.isEmpty(CallBeforeResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(CallBeforeResult);
                        if (jsonObject.getInt("code") == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // price is read with getInt, so a non-numeric value throws
                            // JSONException; that is logged and the screen closes without opening
                            // anything.
                            startActivity(new Intent(CallPopActivity.this, HourPopActivity.class)
                                    .putExtra("price", data.getInt("price"))
                                    .putExtra("userid", data.getString("userid"))
                                    .putExtra("username", data.getString("username"))
                                    .putExtra("targetId", data.getString("targetId")));
                        } else {
                            Toast.makeText(CallPopActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Finishing here closes this screen after HourPopActivity starts, after an error
                // code, and after a parse failure.
                finish();
            }
        };
    }
}
