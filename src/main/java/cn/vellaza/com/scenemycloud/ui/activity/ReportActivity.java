/*
 * Sends a report made of the typed reason, the saved token as "key" and the "did" and "userId"
 * extras to the report URL, then shows the server's message. onClick checks the reason and starts
 * ReportTask, which posts in the background, keeps the reply in ReportResult and signals
 * ReportHandler. That handler is bound to the main thread: it toasts the message and closes the
 * screen only on code 200, so a failed report can be edited and sent again.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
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
 * 举报用户 ("userId") 或动态 ("did")
 */
public class ReportActivity extends Activity implements View.OnClickListener {
    private EditText edit_content;
    private SharedPreferences sp;
    /**
     * did and userId start as "", but getStringExtra returns null for an absent extra, so
     * whichever one the caller leaves out is null when posted.
     */
    String token = "", did = "", userId = "", content;
    String ReportResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        did = getIntent().getStringExtra("did");
        userId = getIntent().getStringExtra("userId");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit_btn).setOnClickListener(this);
        edit_content = (EditText) findViewById(R.id.edit_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit_btn:
                // The text is trimmed first, so a reason of only spaces counts as empty and is
                // refused.
                content = edit_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    NToast.shortToast(this, "请填写举报原因");
                    return;
                }
                new ReportTask().execute();
                break;
        }
    }

    class ReportTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("did", did);
                param.put("userId", userId);
                param.put("content", content);
                // Written before the message is sent, so the handler reads this reply.
                ReportResult = NativeHttpUtil.post(Constants.REPORT_URL, param);
                ReportHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private Handler ReportHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(ReportResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(ReportResult);
                    // The message is shown for every parsed reply, success or not; a reply without
                    // "message" or "code" throws JSONException, which is only printed.
                    Toast.makeText(ReportActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
