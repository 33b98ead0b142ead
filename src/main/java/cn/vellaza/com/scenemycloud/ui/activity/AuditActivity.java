/*
 * Fetches the open-review message for the id passed in the Intent and shows its title. onCreate
 * reads the token saved under config, then a background task posts it as key to OPEN_URL and
 * signals a Handler. The Handler parses the JSON reply on the main thread and writes the title
 * view.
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
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通审核消息
 */
public class AuditActivity extends Activity {
    private TextView tv_audit_title;
    private SharedPreferences sp;
    /**
     * token defaults to empty when nothing is saved; id is null when the Intent has no id extra.
     */
    String token = "", id;
    /**
     * Written by the background task and read by the Handler after the message arrives.
     */
    String GetOpenResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        id = getIntent().getStringExtra("id");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_audit_title = (TextView) findViewById(R.id.tv_audit_title);
        new GetOpenTask().execute();
    }

    class GetOpenTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                GetOpenResult = NativeHttpUtil.post(Constants.OPEN_URL, param);
                // The message is sent only after a successful post; if post throws, the title
                // keeps its layout text.
                GetOpenHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The task is built in onCreate on the main thread, so this Handler binds to the main
         * looper and handleMessage may touch views.
         */
        private Handler GetOpenHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(GetOpenResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(GetOpenResult);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject openMessage = jsonObject.getJSONObject("data").getJSONObject("openMessage");
                        String title = openMessage.getString("title");
                        // With reply code 200, openMessage id 7, a non-empty title and Intent id
                        // 7, the title is shown. A different id, a null id or an empty title shows
                        // the no-message text instead. Any other code changes nothing, and missing
                        // keys throw JSONException, which is logged.
                        if (openMessage.getString("id").equals(id) && !TextUtils.isEmpty(title)) {
                            tv_audit_title.setText(title);
                        } else {
                            tv_audit_title.setText("暂无审核消息");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
