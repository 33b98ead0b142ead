/*
 * Lets the user pick one of nine tag views, sends the chosen text with a stored token to a remote
 * API, and on success opens SetHeadActivity with a "sex" extra of "man". onCreate loads the
 * layout, calls initView to bind views and listeners, then reads the token from the "config"
 * preferences. onClick highlights the tapped tag, greys the other eight and stores that tag's
 * URL-encoded text in character. The submit view starts a PersonalityTask, which fetches in the
 * background into PersonalityResult and then signals a Handler that parses the reply on the main
 * thread.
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
 * 备注：选择性别(男)个性标签
 */
public class PersonalityManActivity extends Activity implements View.OnClickListener{
    /**
     * Nine selectable tag views. Exactly one is shown with the blue background and white text
     * after any tag tap, and the others get the gray background and grey text.
     */
    private TextView tv_sweet_guy;//暖男
    private TextView tv_steady;//稳重
    private TextView tv_reserved;//斯文
    private TextView tv_humour;//幽默
    private TextView tv_erudition;//博学
    private TextView tv_metrosexual;//都市
    private TextView tv_stud;//男汉子
    private TextView tv_straight;//直爽
    private TextView tv_hard;//钢铁
    /**
     * Submit view. It is routed through the same onClick as the tags, where it checks character
     * before starting a PersonalityTask.
     */
    private TextView tv_man_submit_btn;//提交按钮
    /**
     * Preferences file "config", opened in onCreate and used here only to read the "token" string.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * URL-encoded text of the last tapped tag. It is null until a tag is tapped, and the submit
     * branch treats null and "" alike through TextUtils.isEmpty.
     */
    private String character;
    /**
     * Raw response body. The background thread writes it before sending the message, so the
     * Handler reads it only after the request has returned.
     */
    String PersonalityResult;
    /**
     * Login key sent as the "key" query parameter. It defaults to "" when the preferences hold no
     * "token".
     */
    String token = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personality_man);
        // MODE_PRIVATE limits the "config" file to this app.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        initView();
        // Read after initView, but still inside onCreate, so it is set before any click can reach
        // the submit branch.
        token = sp.getString("token", "");
    }

    //初始化控件
    private void initView(){
        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            // The back arrow has its own listener instead of going through onClick, so it closes
            // the screen without touching the selection state.
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The casts assume each of these ids is a TextView in activity_personality_man. A missing
        // id would return null and make the setOnClickListener calls below throw.
        tv_sweet_guy = (TextView)findViewById(R.id.tv_sweet_guy);
        tv_steady = (TextView)findViewById(R.id.tv_steady);
        tv_reserved = (TextView)findViewById(R.id.tv_reserved);
        tv_humour = (TextView)findViewById(R.id.tv_humour);
        tv_erudition = (TextView)findViewById(R.id.tv_erudition);
        tv_metrosexual = (TextView)findViewById(R.id.tv_metrosexual);
        tv_stud = (TextView)findViewById(R.id.tv_stud);
        tv_straight = (TextView)findViewById(R.id.tv_straight);
        tv_hard = (TextView)findViewById(R.id.tv_hard);
        tv_man_submit_btn = (TextView)findViewById(R.id.tv_man_submit_btn);
        // Every tag and the submit view share this activity's onClick, which tells them apart by
        // view id.
        tv_sweet_guy.setOnClickListener(this);
        tv_steady.setOnClickListener(this);
        tv_reserved.setOnClickListener(this);
        tv_humour.setOnClickListener(this);
        tv_erudition.setOnClickListener(this);
        tv_metrosexual.setOnClickListener(this);
        tv_stud.setOnClickListener(this);
        tv_straight.setOnClickListener(this);
        tv_hard.setOnClickListener(this);
        tv_man_submit_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Each tag case follows the same three steps: make the tapped view blue with white text,
        // reset the other eight backgrounds and text colors, then encode the tapped view's text
        // into character. Adding a tag means updating every case so the single-selection look
        // stays consistent.
        switch (view.getId()){
            case R.id.tv_sweet_guy:
               // The other eight views are reset on every tap because the previous selection is
               // not tracked. Without the reset, a tag tapped earlier would stay highlighted.
               tv_sweet_guy.setBackgroundResource(R.drawable.textview_blue_style);
                tv_sweet_guy.setTextColor(Color.WHITE);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                // 0xff999999 is the ARGB color literal used for unselected text throughout this
                // method. The selected view instead gets Color.WHITE just after its blue
                // background.
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    // The text is trimmed and then percent-encoded as UTF-8, because it goes
                    // straight into the query string. For example, a label " 暖男 " trims to "暖男"
                    // and encodes to "%E6%9A%96%E7%94%B7".
                    character = (URLEncoder.encode(tv_sweet_guy.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, character keeps its previous value, even though the new
                    // tag is already drawn as selected.
                    e.printStackTrace();
                }
                // Only the highlight and character change on a tag tap. Nothing is sent until the
                // submit view is tapped.
                break;
            case R.id.tv_steady:
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_blue_style);
                tv_steady.setTextColor(Color.WHITE);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_steady.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_reserved:
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_blue_style);
                tv_reserved.setTextColor(Color.WHITE);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_reserved.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_humour:
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_blue_style);
                tv_humour.setTextColor(Color.WHITE);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_humour.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_erudition:
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_blue_style);
                tv_erudition.setTextColor(Color.WHITE);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_erudition.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_metrosexual:
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_blue_style);
                tv_metrosexual.setTextColor(Color.WHITE);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_metrosexual.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern as the earlier cases, with tv_stud as the selected view.
            case R.id.tv_stud: //男汉子
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_blue_style);
                tv_stud.setTextColor(Color.WHITE);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_stud.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern, with tv_straight as the selected view.
            case R.id.tv_straight: //直爽
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_blue_style);
                tv_straight.setTextColor(Color.WHITE);
                tv_hard.setBackgroundResource(R.drawable.textview_gray_style);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_hard.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_straight.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern, with tv_hard as the selected view.
            case R.id.tv_hard: //钢铁
                tv_sweet_guy.setBackgroundResource(R.drawable.textview_gray_style);
                tv_steady.setBackgroundResource(R.drawable.textview_gray_style);
                tv_reserved.setBackgroundResource(R.drawable.textview_gray_style);
                tv_humour.setBackgroundResource(R.drawable.textview_gray_style);
                tv_erudition.setBackgroundResource(R.drawable.textview_gray_style);
                tv_metrosexual.setBackgroundResource(R.drawable.textview_gray_style);
                tv_stud.setBackgroundResource(R.drawable.textview_gray_style);
                tv_straight.setBackgroundResource(R.drawable.textview_gray_style);
                tv_hard.setBackgroundResource(R.drawable.textview_blue_style);
                tv_hard.setTextColor(Color.WHITE);
                tv_sweet_guy.setTextColor(0xff999999);
                tv_steady.setTextColor(0xff999999);
                tv_reserved.setTextColor(0xff999999);
                tv_humour.setTextColor(0xff999999);
                tv_erudition.setTextColor(0xff999999);
                tv_metrosexual.setTextColor(0xff999999);
                tv_stud.setTextColor(0xff999999);
                tv_straight.setTextColor(0xff999999);
                try {
                    character = (URLEncoder.encode(tv_hard.getText().toString().trim(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Submitting depends on an earlier tag tap having set character. The selection is not
            // cleared afterwards, so a second tap on submit sends the same tag again.
            case R.id.tv_man_submit_btn://提交按钮
                // When no tag has been chosen yet, the user gets a short toast and no request is
                // made.
                if (TextUtils.isEmpty(character)){
                    NToast.shortToast(this, "请选择合适的头衔！");
                } else {
                    // The task is constructed here on the main thread, so its Handler field binds
                    // to the main looper and handleMessage runs on the UI thread.
                    new PersonalityTask().execute();
                }
                break;
        }
    }

    //调取个性标签接口
    class PersonalityTask extends AsyncTask<String,Integer,Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The map passed to NativeHttpUtil.get is empty, because both values travel in the
                // URL's query string.
                HashMap<String,String> param = new HashMap<>();
                // The query carries token as the "key" parameter and the already encoded character
                // as the "character" parameter.
                PersonalityResult = NativeHttpUtil.get("https://api.example/api.php/User/setCharacter?key="+token+
                        "&character="+character,param);
                // Sent only after the call returns and PersonalityResult is assigned. This
                // ordering ensures the Handler never parses a value from an earlier or unfinished
                // request.
                PersonalityHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                // If the request throws, no message is sent, so the screen stays as it is and the
                // user sees no feedback.
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Its initializer runs when the PersonalityTask is constructed. That is why the task must
         * be created on the main thread, as onClick does, for this Handler to reach the UI.
         */
        private Handler PersonalityHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An empty or null body is ignored, so nothing happens on screen.
                if (!TextUtils.isEmpty(PersonalityResult)){
                    try {
                        // The body must be a JSON object. Anything else throws JSONException,
                        // which is caught below without any message to the user.
                        JSONObject jsonObject = new JSONObject(PersonalityResult);
                        // getInt throws JSONException when "code" is absent or not numeric, which
                        // leads to the same silent catch.
                        int code = jsonObject.getInt("code");
                        // Only a code of 200 moves the user on. Any other code leaves the user on
                        // this screen with no toast.
                        if (code == 200){ //200 为成功
                            Intent intent = new Intent();
                            intent.setClass(PersonalityManActivity.this,SetHeadActivity.class);
                            // The "sex" extra tells SetHeadActivity that the male flow came
                            // through here.
                            intent.putExtra("sex","man");
                            // This activity is not finished, so pressing back from SetHeadActivity
                            // returns here with the last selection still highlighted.
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the user stays on the tag screen.
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
