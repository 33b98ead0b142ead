/*
 * An Android screen for choosing one of nine options and sending that choice to a server. Tapping
 * an option highlights it, dims the other eight, and stores its trimmed text, URL-encoded, in
 * `character`. The submit button refuses to go on while `character` is empty; otherwise it starts
 * `PersonalityTask`. That task sends a GET request carrying the saved token and the choice, keeps
 * the raw reply in `PersonalityResult`, and signals a handler. The handler parses the reply and
 * opens `SetHeadActivity` when the JSON `code` is 200.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the nine option views and the submit button, so `onClick`
 * tells them apart by view id. Only the back arrow gets its own anonymous listener.
 */
public class PersonalityMenActivity extends Activity implements View.OnClickListener {
    /**
     * Nine selectable option views plus the submit button. An option's displayed text is the exact
     * value that gets encoded and sent, so changing a label in the layout changes what the server
     * receives.
     */
    private TextView tv_luoli, tv_zhai, tv_yujie, tv_cognitive, tv_xianqi, tv_qinxin, tv_yaorao, tv_baqi, tv_reqing,
            tv_men_submit_btn;
    /**
     * Preferences file "config", opened in onCreate. In this screen it is only the source of the
     * token read below.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Starts empty and is replaced in onCreate by the stored "token" value, or by "" when that key
     * is absent. It is appended to the query string without URL encoding.
     */
    String token = "";
    /**
     * Raw response body. It is written on the background thread by doInBackground and read on the
     * main thread by the handler. It stays null until the first request succeeds, and each later
     * request overwrites it.
     */
    String PersonalityResult;
    /**
     * Null until an option is tapped, then holds the URL-encoded form of that option's trimmed
     * text, ready to concatenate into the query. For example, a trimmed label "A B" is stored as
     * "A+B", because URLEncoder turns spaces into plus signs.
     */
    private String character;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById searches only the
        // current content view and would return null otherwise.
        setContentView(R.layout.activity_personality_men);
        sp = getSharedPreferences("config",MODE_PRIVATE);
        editor = sp.edit();
        initView();
        // Reading the token here, during onCreate, guarantees it is set before any click can reach
        // the submit branch of onClick.
        token = sp.getString("token","");
    }

    private void initView() {
        // The back arrow just finishes this screen. No request is sent and no result is handed
        // back to the caller.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalityMenActivity.this.finish();
            }
        });
        tv_luoli = (TextView) findViewById(R.id.tv_luoli);
        tv_zhai = (TextView) findViewById(R.id.tv_zhai);
        tv_yujie = (TextView) findViewById(R.id.tv_yujie);
        tv_cognitive = (TextView) findViewById(R.id.tv_cognitive);
        tv_xianqi = (TextView) findViewById(R.id.tv_xianqi);
        tv_qinxin = (TextView) findViewById(R.id.tv_qinxin);
        tv_yaorao = (TextView) findViewById(R.id.tv_yaorao);
        tv_baqi = (TextView) findViewById(R.id.tv_baqi);
        tv_reqing = (TextView) findViewById(R.id.tv_reqing);
        tv_men_submit_btn = (TextView) findViewById(R.id.tv_men_submit_btn);

        // Every option and the submit button share one listener, so new options must be registered
        // here and also given a case in onClick.
        tv_luoli.setOnClickListener(this);
        tv_zhai.setOnClickListener(this);
        tv_yujie.setOnClickListener(this);
        tv_cognitive.setOnClickListener(this);
        tv_xianqi.setOnClickListener(this);
        tv_qinxin.setOnClickListener(this);
        tv_yaorao.setOnClickListener(this);
        tv_baqi.setOnClickListener(this);
        tv_reqing.setOnClickListener(this);
        tv_men_submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option case applies the same single-selection rule. The tapped view gets the pink
        // background and white text, and the other eight get the gray background and the dimmed
        // text color. The previous selection is never tracked, so every case resets all other
        // views explicitly, and adding an option means adding it to every existing case as well.
        switch (v.getId()) {
            case R.id.tv_luoli:
                tv_luoli.setBackgroundResource(R.drawable.textview_pink_style);
                tv_luoli.setTextColor(Color.WHITE);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);

                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                // Java requires every platform to support UTF-8, so this catch only logs. If it
                // ever ran, `character` would keep whatever the previous tap stored.
                try {
                    character = URLEncoder.encode(tv_luoli.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_zhai:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_pink_style);
                tv_zhai.setTextColor(Color.WHITE);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);

                tv_luoli.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    // Selecting a different option overwrites `character`, so only the last tap
                    // before submit is sent.
                    character = URLEncoder.encode(tv_zhai.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_yujie:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_pink_style);
                tv_yujie.setTextColor(Color.WHITE);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);

                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_yujie.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_cognitive:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_pink_style);
                tv_cognitive.setTextColor(Color.WHITE);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);

                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_cognitive.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_xianqi:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_pink_style);
                tv_xianqi.setTextColor(Color.WHITE);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);

                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_xianqi.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_qinxin:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_pink_style);
                tv_qinxin.setTextColor(Color.WHITE);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);
                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_qinxin.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_yaorao:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_pink_style);
                tv_yaorao.setTextColor(Color.WHITE);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);
                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_yaorao.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_baqi:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_pink_style);
                tv_baqi.setTextColor(Color.WHITE);
                tv_reqing.setBackgroundResource(R.drawable.textview_gray_style);
                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_reqing.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_baqi.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_reqing:
                tv_luoli.setBackgroundResource(R.drawable.textview_gray_style);
                tv_zhai.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yujie.setBackgroundResource(R.drawable.textview_gray_style);
                tv_cognitive.setBackgroundResource(R.drawable.textview_gray_style);
                tv_xianqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_qinxin.setBackgroundResource(R.drawable.textview_gray_style);
                tv_yaorao.setBackgroundResource(R.drawable.textview_gray_style);
                tv_baqi.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reqing.setBackgroundResource(R.drawable.textview_pink_style);
                tv_reqing.setTextColor(Color.WHITE);
                tv_luoli.setTextColor(0xFF999999);
                tv_zhai.setTextColor(0xFF999999);
                tv_yujie.setTextColor(0xFF999999);
                tv_cognitive.setTextColor(0xFF999999);
                tv_xianqi.setTextColor(0xFF999999);
                tv_qinxin.setTextColor(0xFF999999);
                tv_yaorao.setTextColor(0xFF999999);
                tv_baqi.setTextColor(0xFF999999);
                try {
                    character = URLEncoder.encode(tv_reqing.getText().toString().trim(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // The submit button does not change any highlight. It only checks the current choice
            // and starts the request.
            case R.id.tv_men_submit_btn:
                // TextUtils.isEmpty is true for both null and a zero-length string. Submission is
                // therefore blocked when no option has been tapped, and also when the tapped
                // option's trimmed text is empty, since encoding "" gives "". In either case a
                // short toast appears and no request is made.
                if (TextUtils.isEmpty(character)) {
                    NToast.shortToast(this, "请选择合适的头衔！");
                    return;
                } else {
                    // An AsyncTask instance can execute only once, so each press builds a fresh
                    // task. Pressing submit twice sends two independent requests that both write
                    // `PersonalityResult`.
                    new PersonalityTask().execute();
                }
                break;
        }
    }

    /**
     * The network call runs in doInBackground. The outcome reaches the UI through the handler
     * below, not through onPostExecute, so the Boolean returned from doInBackground decides
     * nothing on screen.
     */
    class PersonalityTask extends AsyncTask<String,Integer,Boolean>{
        /**
         * The no-argument Handler binds to the Looper of the thread that constructs it. The task
         * is constructed in onClick on the UI thread, so handleMessage runs on the main thread,
         * where starting an activity is allowed.
         */
        private Handler PersonalityHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A null or empty reply is ignored without any message to the user. A reply that
                // is not valid JSON is caught and only logged.
                if (!TextUtils.isEmpty(PersonalityResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(PersonalityResult);
                        // getInt throws JSONException when "code" is missing or not numeric, and
                        // the catch below handles it. For example, {"code":200} opens the next
                        // screen, while {"code":500} does nothing and leaves the user here with no
                        // feedback.
                        if (jsonObject.getInt("code") == 200) {
                            Intent intent = new Intent();
                            intent.setClass(PersonalityMenActivity.this, SetHeadActivity.class);
                            // The next screen receives the fixed string "men" under the key "sex".
                            // This activity is not finished, so pressing back on the next screen
                            // returns here with the last selection still highlighted.
                            intent.putExtra("sex","men");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            try {
                // The map is empty, and every parameter travels in the URL query string instead.
                HashMap<String, String> param = new HashMap<>();
                // The GET runs synchronously on the background thread. `character` is already
                // encoded, but `token` is inserted as stored. The response is assigned before the
                // message is sent, so when the handler runs it reads this request's reply.
                PersonalityResult = NativeHttpUtil.get("https://chat.example/api.php/User/setCharacter?key=" + token + "&character=" + character, param);
                // The handler ignores the message's what value; any empty message simply triggers
                // parsing of `PersonalityResult`.
                PersonalityHandler.sendEmptyMessage(1);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }
}
