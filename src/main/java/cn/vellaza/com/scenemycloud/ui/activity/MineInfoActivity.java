/*
 * Shows the signed-in user's profile and lets them change the portrait, nickname, birthday, sexual
 * orientation and location. On creation it reads the saved token from the "config" preferences,
 * and GetUserInfoTask loads the profile from the server. The JSON fills the views and a Friend
 * object. Birthday, orientation and location come back from child activities into shared String
 * fields, and each of those changes runs SetUserinfoTask, which posts all of the fields together.
 * A picked photo is shrunk and then uploaded on a plain thread through UploadUtil, whose callbacks
 * post messages to the main-thread handler that shows the outcome.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.App;
import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.location.City;
import cn.vellaza.com.scenemycloud.location.LocationActivity;
import cn.vellaza.com.scenemycloud.server.utils.photo.PhotoUtils;
import cn.vellaza.com.scenemycloud.server.widget.BottomMenuDialog;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.utils.FileUtil;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import cn.vellaza.com.scenemycloud.utils.UploadUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UploadManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the profile rows and as UploadUtil's progress listener, so
 * upload callbacks arrive in this instance and are forwarded to handler.
 */
public class MineInfoActivity extends BaseNoTitleActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    private SelectableRoundedImageView mine_header;
    private RelativeLayout birth_relative, sexualorientation_relative, portraitItem, location_relative;
    private TextView tv_location, tv_sexualorientation, tv_birthday, tv_sex, tv_phone, tv_nick_name;

    private BottomMenuDialog dialog;
    private UploadManager uploadManager;
    /**
     * Codes used to start the child activities. onActivityResult switches on the result code, so a
     * branch below runs only when the child finishes with this same number as its result code.
     */
    private static final int BIRTHDAY = 1000;
    private static final int SEX_RESULT = 1001;
    private static final int NICKNAME_RESULT = 1002;
    RelativeLayout user_name_layout, level_linear;
    TextView tv_level, tv_inviteCode;

    /**
     * Codes and extra key for the city picker. The location row starts LocationActivity with
     * RESULT_CITY, and the result branch also matches RESULT_CITY.
     */
    public static final int REQUEST_CITY = 10000;
    public static final int REQUEST_CITY_MULTY = 10001;
    public static final int RESULT_CITY = 10010;
    public static final int RESULT_CITY_MULTY = 10011;
    public static final String CITY_CODE = "city";
    City resultCity;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private PhotoUtils photoUtils;
    /**
     * Request code for SelectPicActivity. Its photo comes back through the RESULT_OK branch, which
     * is chosen by result code alone.
     */
    public static final int TO_SELECT_PHOTO = 3;
    private String imagePath;
    private Uri selectUri;

    /**
     * Message codes for handler: TO_UPLOAD_FILE starts the upload thread, and the others carry
     * UploadUtil callbacks back to the main thread.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private static final int UPLOAD_END_PROCESS = 6;
    private static final int UPLOADPORTRAIT = 8;

    private String imageUrl;
    /**
     * The login token, sent as "key" by every request here. It is empty until onCreate reads it
     * from preferences.
     */
    String token = "", Level, inviteCode;
    String userInfoResult, SetUserinfoResult;
    /**
     * Values posted by SetUserinfoTask. Each starts as "" and is set only by its own child result,
     * so an update sends "" for every field the user has not changed during this visit.
     */
    String birthday = "", sexy = "", province = "", city = "", constellation = "";
    /**
     * Stays null until a profile load succeeds, which is why onClick checks it before use.
     */
    Friend friend;
    /**
     * Holds the file size reported through initUpload.
     */
    int mnProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);

        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        initView();

        // The token is read before the task starts because doInBackground posts it as "key".
        // initView does not need it.
        token = sp.getString("token", "");
        new GetUserInfoTask().execute();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        user_name_layout = (RelativeLayout) findViewById(R.id.user_name_layout);
        birth_relative = (RelativeLayout) findViewById(R.id.birth_relative);
        sexualorientation_relative = (RelativeLayout) findViewById(R.id.sexualorientation_relative);
        location_relative = (RelativeLayout) findViewById(R.id.location_relative);
        mine_header = (SelectableRoundedImageView) findViewById(R.id.mine_header);
        portraitItem = (RelativeLayout) findViewById(R.id.rl_my_portrait);
        level_linear = (RelativeLayout) findViewById(R.id.level_linear);

        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_inviteCode = (TextView) findViewById(R.id.tv_inviteCode);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_sexualorientation = (TextView) findViewById(R.id.tv_sexualorientation);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);

        birth_relative.setOnClickListener(this);
        sexualorientation_relative.setOnClickListener(this);
        location_relative.setOnClickListener(this);
        portraitItem.setOnClickListener(this);
        user_name_layout.setOnClickListener(this);
        level_linear.setOnClickListener(this);

        // Cached login values are shown at once so the rows are not blank while the server request
        // runs. A later successful load overwrites the nickname.
        String cacheName = sp.getString("loginnickname", "");
        String cachePhone = sp.getString("loginphone", "");

        if (!TextUtils.isEmpty(cachePhone)) tv_phone.setText("+86 " + cachePhone);

        if (!TextUtils.isEmpty(cacheName)) {
            tv_nick_name.setText(cacheName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.level_linear:
                startActivity(new Intent(this, LevelActivity.class));
                break;
            case R.id.rl_my_portrait:
                Intent intent = new Intent();
                intent.setClass(this, SelectPicActivity.class);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.user_name_layout:
                // user info may not be loaded yet; fall back to the displayed name
                String nickname = friend != null ? friend.getName() : tv_nick_name.getText().toString();
                startActivityForResult(new Intent(this, UpdateNameActivity.class).putExtra("nickname", nickname), NICKNAME_RESULT);
                break;
            case R.id.birth_relative:
                startActivityForResult(new Intent(this, BirthDayActivity.class), BIRTHDAY);
                break;
            // 性取向
            case R.id.sexualorientation_relative:
                // Passes "man" when the loaded sex is "0" and "men" otherwise, including when the
                // profile has not loaded yet.
                startActivityForResult(new Intent(this, SexualorientationActivity.class).putExtra("sex", friend != null && "0".equals(friend.getSex()) ? "man" : "men"), SEX_RESULT);
                break;
            case R.id.location_relative: // 选择城市
                Intent in = new Intent(this, LocationActivity.class);
                startActivityForResult(in, RESULT_CITY);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the child returns, not on the request code.
        switch (resultCode) {
            case RESULT_OK:
                // The picked file is resized with the 480 and 800 bounds and then uploaded from a
                // background thread that the handler message starts.
                imagePath = data.getStringExtra("photo_path");
                FileUtil.savePicByPath(imagePath, 480, 800);
                handler.sendEmptyMessage(TO_UPLOAD_FILE);
                break;
            // 性取向
            case SEX_RESULT:
                String sexualorientation = data.getStringExtra("sexualorientation");
                // The "int" extra is what goes to the server as sexLike. The "sexualorientation"
                // text is only displayed.
                sexy = data.getStringExtra("int");
                tv_sexualorientation.setText(sexualorientation);
                new SetUserinfoTask().execute();
                break;
            // 生日
            case BIRTHDAY:
                String birthdayText = data.getStringExtra("birthday");
                constellation = data.getStringExtra("constellation");
                // "day" is the value posted as birth. The formatted "birthday" text only updates
                // the row.
                birthday = data.getStringExtra("day");
                tv_birthday.setText(birthdayText);
                new SetUserinfoTask().execute();
                break;
            case NICKNAME_RESULT: // 昵称
                // The name change is handled in UpdateNameActivity, so the whole profile is
                // reloaded to show it.
                new GetUserInfoTask().execute();
                break;
            case RESULT_CITY:
                City resultCity = data.getParcelableExtra(CITY_CODE);
                // An empty province leaves the location fields and the row unchanged, and no
                // update is sent.
                if (!resultCity.getProvince().equals("")) {
                    province = resultCity.getProvince();
                    city = resultCity.getCity();
                    new SetUserinfoTask().execute();
                    // Province and city are joined with no separator; for example, province "A"
                    // and city "B" display as "AB".
                    tv_location.setText(resultCity.getProvince() + resultCity.getCity());
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    // Runs toUploadFile on its own thread so the network upload stays off the main
                    // thread.
                    new UpdateImageThread().start();
                    break;
                case UPLOAD_INIT_PROCESS:
                    mnProgress = msg.arg1;
                    break;
                case UPLOAD_IN_PROCESS:
                    Log.e("setProgress", msg.arg1 + "%");
                    break;
                case UPLOAD_FILE_DONE:
                    // A null obj becomes the string "null". That fails to parse, and the exception
                    // is caught without a toast.
                    String result = "" + msg.obj;
                    try {
                        JSONObject response = new JSONObject(result);
                        // Only code 200 replaces the header with the local file. The server's
                        // message is shown whatever the code.
                        if (response.getInt("code") == 200) {
                            Bitmap bm = BitmapFactory.decodeFile(imagePath);
                            mine_header.setImageBitmap(bm);
                        }
                        String message = response.getString("message");
                        Toast.makeText(MineInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_END_PROCESS:
                    // 结束上传
                    String imageUrl = msg.obj.toString();
                    Intent lastIntent = getIntent();
                    lastIntent.putExtra("url", imageUrl);
                    setResult(RESULT_OK, lastIntent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onUploadDone(int responseCode, String message) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    private class UpdateImageThread extends Thread {
        @Override
        public void run() {
            toUploadFile();
        }
    }

    private void toUploadFile() {
        // With no picked path, nothing is uploaded and no message or toast follows.
        if (imagePath != null) {
            // The image is sent as form part "headerPic" with the token as the "key" parameter.
            String fileKey = "headerPic";
            UploadUtil uploadUtil = UploadUtil.getInstance();
            uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
            Map<String, String> params = new HashMap<>();
            params.put("key", token);
            uploadUtil.uploadFile(imagePath, fileKey, "https://api.example/api.php/User/setUserHN", params);
        }
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    /**
     * Fetches the profile on a background thread and stores the raw body in userInfoResult. The
     * nested handler then parses it on the main thread.
     */
    class GetUserInfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");
                param.put("key", token);
                userInfoResult = NativeHttpUtil.post("https://api.example/api.php/User/myhome", param);
                // Signalled even when the body is empty, in which case the handler returns at
                // once. A thrown exception skips the signal entirely.
                userInfoHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Built when the task object is created, which happens on the main thread in onCreate and
         * onActivityResult, so the parsing and view updates below run there.
         */
        private Handler userInfoHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(userInfoResult)) return;
                try {
                    JSONObject response = new JSONObject(userInfoResult);
                    int jsonCode = response.getInt("code");
                    if (jsonCode == 200) {
                        JSONObject data = response.getJSONObject("data");
                        inviteCode = data.getString("inviteCode");

                        JSONObject baseInfo = data.getJSONObject("baseInfo");
                        Level = baseInfo.getString("gradeText");

                        friend = new Friend();
                        // Friend's userId is filled from "targetId" and its targetId from
                        // "userid". The chat cache below uses getTargetId, so it receives the
                        // server's "userid".
                        friend.setUserId(baseInfo.getString("targetId"));
                        friend.setTargetId(baseInfo.getString("userid"));
                        friend.setName(baseInfo.getString("nickname"));
                        friend.setSex(baseInfo.getString("sex"));
                        friend.setAge(baseInfo.getString("age"));
                        friend.setBirth(baseInfo.getString("birth"));
                        friend.setConstellation(baseInfo.getString("constellation"));
                        friend.setSexualorientation(baseInfo.getString("sexLike"));
                        friend.setProvince(baseInfo.getString("province"));
                        friend.setCity(baseInfo.getString("city"));
                        friend.setPrice(baseInfo.getString("price"));
                        friend.setFollow(baseInfo.getString("follow"));
                        friend.setFans(baseInfo.getString("fans"));
                        friend.setDynamic(baseInfo.getString("dynamic"));
                        friend.setVisitors(baseInfo.getString("visitors"));
                        friend.setHeadPic(baseInfo.getString("headPic"));
                        friend.setPortraitUri(baseInfo.getString("headPic"));

                        // Updates RongIM's cached name and portrait for this id so chat screens
                        // show the new profile.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getTargetId(), friend.getName(), Uri.parse(friend.getPortraitUri())));

                        if (!TextUtils.isEmpty(friend.getAge()))
                            tv_birthday.setText(friend.getAge() + " " + friend.getConstellation());
                        tv_nick_name.setText(friend.getName());

                        // The label comes from sex and sexLike together. sexLike "0" and anything
                        // other than "1" give the same two labels for both sexes, while "1" gives
                        // a different label for sex "0" than for the other sexes.
                        if (!TextUtils.isEmpty(friend.getSexualorientation())) {
                            if (friend.getSex().equals("0")) {
                                if (friend.getSexualorientation().equals("0")) {
                                    tv_sexualorientation.setText("喜欢异性");
                                } else if (friend.getSexualorientation().equals("1")) {
                                    tv_sexualorientation.setText("我是玻璃");
                                } else {
                                    tv_sexualorientation.setText("男女通吃");
                                }

                            } else {
                                if (friend.getSexualorientation().equals("0")) {
                                    tv_sexualorientation.setText("喜欢异性");
                                } else if (friend.getSexualorientation().equals("1")) {
                                    tv_sexualorientation.setText("拉拉至上");
                                } else {
                                    tv_sexualorientation.setText("男女通吃");
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(friend.getProvince()))
                            tv_location.setText(friend.getProvince() + friend.getCity());

                        // Sex "0" shows the first label, and any other non-empty value shows the
                        // second.
                        if (!TextUtils.isEmpty(friend.getSex())) {
                            if (friend.getSex().equals("0")) {
                                tv_sex.setText("男");
                            } else {
                                tv_sex.setText("女");
                            }
                        }
                        // The grade text is shown with a fixed suffix. inviteCode is required,
                        // because a missing key throws before any view is set.
                        tv_level.setText(Level + "级");
                        tv_inviteCode.setText(inviteCode);
                        // The portrait loads asynchronously through ImageLoader with the app's
                        // shared display options.
                        if (!TextUtils.isEmpty(friend.getHeadPic()))
                            ImageLoader.getInstance().displayImage(friend.getHeadPic(), mine_header, App.getOptions());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts all six profile fields in one request, whichever one changed, and toasts the server's
     * reply.
     */
    class SetUserinfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("birth", birthday);
                param.put("sexLike", sexy);
                param.put("constellation", constellation);
                param.put("province", province);
                param.put("city", city);

                SetUserinfoResult = NativeHttpUtil.post("https://api.example/api.php/User/updatePersonInfo", param);
                // The result field is written on the background thread and read by the handler
                // after this message.
                SetUserinfoHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private Handler SetUserinfoHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(SetUserinfoResult)) return;
                try {
                    JSONObject response = new JSONObject(SetUserinfoResult);
                    int jsonCode = response.getInt("code");
                    if (jsonCode == 200) {

                    }
                    // The server's message is toasted for every response code. A missing "message"
                    // key is caught silently.
                    String message = response.getString("message");
                    Toast.makeText(MineInfoActivity.this, message, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


}
