/*
 * Shows the signed-in user's profile and grade using two chained POST requests, each run by an
 * AsyncTask, which fill the header and then a progress bar. onCreate reads the saved token from
 * the "config" preferences, and both requests send it as key. Each task stores its raw response in
 * an activity field and then signals a Handler it owns. That handler parses the JSON on the UI
 * thread and updates the views. The grade from the first reply is an input to the second request,
 * so the progress task is started only from the first handler, after a code of 200.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.App;
import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelActivity extends Activity {

    /**
     * Raw response bodies. doInBackground writes them and the matching handler reads them; a null
     * or empty body means there is nothing to show.
     */
    String LevelResult,LevelprogressResult;
    String token = "";
    /**
     * Level holds the grade string from the first reply and is sent as the grade field of the
     * progress request.
     */
    String gradeText,Level;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    SelectableRoundedImageView dynamic_head;
    ProgressBar pb_progressbar;
    TextView tv_user_name,tv_age,tv_send_time;
    LinearLayout sex_linear;
    Friend friend;
    ImageView iv_level_present,iv_level_next;
    /**
     * Values from the progress reply. progress is current divided by all, a fraction from 0 to 1
     * when current does not exceed all.
     */
    float currentProgress = 0, neededProgress = 0, allProgress = 0, progress = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        // Starts as an empty string and is replaced only when the first reply returns code 200.
        Level = "";
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        // An empty default means the request goes out with an empty key if no token was saved.
        token = sp.getString("token","");
        initView();
        // The views must be bound first, because the handler writes to them when the reply
        // arrives.
        new GetUserInfoTask().execute();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dynamic_head = (SelectableRoundedImageView)findViewById(R.id.dynamic_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        sex_linear = (LinearLayout) findViewById(R.id.sex_linear);
        tv_send_time = (TextView) findViewById(R.id.tv_send_time);
        pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
        iv_level_present = (ImageView) findViewById(R.id.iv_level_present);
        iv_level_next = (ImageView) findViewById(R.id.iv_level_next);

    }

    /**
     * Fetches the home profile. The task and its Handler are created here on the main thread, so
     * handleMessage runs on the UI thread while doInBackground runs off it.
     */
    class GetUserInfoTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("client", "0");
                data.put("key", token);


                // The message carries no payload, so the body reaches the handler only through
                // this field.
                LevelResult = NativeHttpUtil
                        .post("https://api.example/api.php/User/myhome",
                                data);
                // Sent only if post returned without throwing. On an exception no message goes out
                // and the screen keeps its layout defaults.
                UserInfoHandler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        private Handler UserInfoHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // An empty body is ignored. A reply whose code is not 200 is skipped as well, and
                // then the progress request is never made.
                if (!TextUtils.isEmpty(LevelResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(LevelResult);
                        if(jsonObject.getInt("code")==200){
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data")
                                    .getJSONObject("baseInfo");
                            gradeText = jsonObject2.getString("gradeText");
                            Level = jsonObject2.getString("grade");
                            // The Friend only carries the parsed fields. The response's userid
                            // becomes its target id, which keys the cache entry refreshed below.
                            friend  = new Friend();
                            friend.setUserId(jsonObject2.getString("targetId"));
                            friend.setTargetId(jsonObject2.getString("userid"));
                            friend.setName(jsonObject2.getString("nickname"));
                            friend.setSex(jsonObject2.getString("sex"));
                            friend.setAge(jsonObject2.getString("age"));
                            friend.setHeadPic(jsonObject2.getString("headPic"));
                            friend.setPortraitUri(jsonObject2.getString("headPic"));
                            // Refreshes RongIM's cached name and portrait for this id, so later
                            // lookups of that id get the fetched values.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getTargetId(), friend.getName(), Uri.parse(friend.getPortraitUri())));

                            tv_user_name.setText(friend.getName());
                            // Only "0" changes the sex badge background; any other value keeps the
                            // layout's default.
                            if(friend.getSex().equals("0")){
                                sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
                            }
                            tv_age.setText(friend.getAge());
                            // Grades 0 to 4 map to badge pairs. At 0 there is no current badge and
                            // the first badge is shown as next; at n the nth badge is current and
                            // badge n+1 is next. Any other grade leaves both images as the layout
                            // set them.
                            if(Level.equals("0")){
                                iv_level_present.setVisibility(View.GONE);
                                iv_level_next.setImageResource(R.drawable.original_poster_one1);
                            }else if(Level.equals("1")){
                                iv_level_present.setImageResource(R.drawable.original_poster_one1);
                                iv_level_next.setImageResource(R.drawable.original_poster_two1);
                            }else if(Level.equals("2")){
                                iv_level_present.setImageResource(R.drawable.original_poster_two1);
                                iv_level_next.setImageResource(R.drawable.original_poster_three1);
                            }else if(Level.equals("3")){
                                iv_level_present.setImageResource(R.drawable.original_poster_three1);
                                iv_level_next.setImageResource(R.drawable.original_poster_four1);
                            }else if(Level.equals("4")){
                                iv_level_present.setImageResource(R.drawable.original_poster_four1);
                                iv_level_next.setImageResource(R.drawable.original_poster_five1);
                            }

                            // The portrait loads asynchronously through the shared ImageLoader
                            // with the app-wide display options.
                            if (!TextUtils.isEmpty(friend.getPortraitUri())) {
                                ImageLoader.getInstance().displayImage(friend.getPortraitUri(), dynamic_head, App.getOptions());
                            }
                            // Started only here, after Level is set, because the progress request
                            // sends that grade.
                            new LevelprogressTask().execute();
                        }

                    } catch (JSONException e) {
                        // A missing or mistyped field stops parsing at that point. Views set
                        // before it keep their new values, and the progress request is not
                        // started.
                        e.printStackTrace();
                    }

                }
            }

        };
    }

    /**
     * Fetches the experience toward the next grade for the token and grade. It is created from the
     * first handler on the UI thread, so its own handler also runs there.
     */
    class LevelprogressTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("key", token);
                data.put("grade", Level);

                LevelprogressResult = NativeHttpUtil
                        .post("https://api.example/api.php/User/gradeProgress",
                                data);

                // As in the first task, the body passes through the field and the message is sent
                // only when post did not throw.
                ProgressHandler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        private Handler ProgressHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(LevelprogressResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(LevelprogressResult);
                        RLog.e("..............","LevelprogressResult="+LevelprogressResult);
                        if(jsonObject.getInt("code")==200){
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                    // The getInt values are stored as floats, so the division
                                    // below is not integer division.
                                    currentProgress = jsonObject2.getInt("current");
                                    neededProgress = jsonObject2.getInt("need");
                                    allProgress =  jsonObject2.getInt("all");
                                    // Example: current 30 and all 120 give 0.25, which sets the
                                    // bar to 25. The int cast truncates, so 0.999 shows as 99.
                                    progress = currentProgress/allProgress;
                                    pb_progressbar.setProgress((int)(progress*100));
                                    // Shows the reply's need value as the points still required to
                                    // reach the next level.
                                    tv_send_time.setText("还差"+(int)neededProgress+"点经验值升级到下一级");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
    }

}
