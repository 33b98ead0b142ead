/*
 * Lets the user pick one of two images, sends that choice with the stored token to the server, and
 * on success moves to one of two follow-up screens. onCreate loads the token from the "config"
 * preferences, and onClick sets sex to "0" or "1" and starts SetSexTask. The task runs the GET
 * request in the background, stores the raw body in the shared SetSexResult field, then posts to a
 * handler that parses it and either navigates or only shows the server's message.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SexyActivity extends Activity implements View.OnClickListener {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ImageView iv_man,iv_men;
    /**
     * Read once in onCreate; it is an empty string when nothing is stored, and it is placed in the
     * query string unchanged.
     */
    String token="";
    String sex="";
    /**
     * Written by doInBackground on the worker thread and read by the handler only after the
     * message is sent, so the handler always sees the latest response.
     */
    String SetSexResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sexy);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_man = (ImageView) findViewById(R.id.iv_man);
        iv_men = (ImageView) findViewById(R.id.iv_men);
        iv_man.setOnClickListener(this);
        iv_men.setOnClickListener(this);
        token = sp.getString("token", "");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_man:
                // "0" leads to PersonalityManActivity on success and "1" leads to
                // PersonalityMenActivity; the handler compares against "0" only.
                sex="0";
                new SetSexTask().execute();
                break;
            case R.id.iv_men:
                sex="1";
                new SetSexTask().execute();
                break;

        }

    }

    class SetSexTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * The task is constructed in onClick on the UI thread, so this handler binds to the main
         * looper and can start activities and show toasts safely from handleMessage.
         */
        private Handler SetSexHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(SetSexResult)) {
                    try {
                        JSONObject response = new JSONObject(SetSexResult);
                        // Only code 200 navigates and finishes this screen, but the "message"
                        // toast runs for any parsed response. A body lacking "code" or "message"
                        // throws JSONException, which is only logged.
                        if (response.getInt("code") == 200) {
                            Intent intent = new Intent();
                            if (sex.equals("0")) {
                                intent.setClass(SexyActivity.this, PersonalityManActivity.class);
                                startActivity(intent);
                            } else {
                                intent.setClass(SexyActivity.this, PersonalityMenActivity.class);
                                startActivity(intent);
                            }

                            finish();
                        }

                        String message = response.getString("message");
                        Toast.makeText(SexyActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @Override
        protected Boolean doInBackground(String... arg) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                // The parameter map stays empty because key and sex travel in the URL. If the
                // request throws, no message is sent, so the user sees nothing and the task
                // returns false.
                SetSexResult = NativeHttpUtil.get("https://chat.example/api.php/User/setSex?key=" + token + "&sex=" + sex, param);
                SetSexHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
