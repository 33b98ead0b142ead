/*
 * Routing screen opened through a data URI carrying a targetId, which decides whether to reconnect
 * to RongIM or go straight to MainActivity. onCreate sends a "rong" URI with push=true, or any
 * other URI while the client reports DISCONNECTED, to enterActivity; otherwise it opens
 * MainActivity and finishes. enterActivity sends the user to login when no loginToken is stored,
 * else shows the loading dialog and calls reconnect, whose success callback opens MainActivity.
 * The activity also acts as RongIM's user-info provider, and UserinfoTask fetches the target's
 * profile and pushes it into RongIM's current-user info and cache.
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
import android.util.Log;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.UserInfoEngine;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.ui.widget.LoadingDialog;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NLog;

import io.rong.common.RLog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListActivity extends Activity implements RongIM.UserInfoProvider {

    private static final String TAG = ConversationListActivity.class.getSimpleName();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private LoadingDialog mDialog;
    private String mTargetId;
    Friend mFriend;
    String userid="";
    /**
     * Value of the "token" preference, sent as "key" by UserinfoTask; it is separate from the
     * "loginToken" used to connect to RongIM.
     */
    String token="";

    /**
     * Raw reply from the user-info endpoint, written in the background and read by the Handler
     * after its message arrives.
     */
    String UserinfoResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_message);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        mDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        token=sp.getString("token","");
        // targetId from the URI query; it is null when absent and is sent as-is with the user-info
        // request.
        mTargetId= intent.getData().getQueryParameter("targetId");
        // A rong URI with push present but not "true" matches this branch and does nothing,
        // leaving this screen open.
        if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("push") != null) {
            if (intent.getData().getQueryParameter("push").equals("true")) {
                enterActivity();

            }
        } else {

            // Only the DISCONNECTED status triggers a reconnect; any other status goes directly to
            // MainActivity.
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                Log.e(TAG, "---已经登录--");
                enterActivity();
            } else {
                startActivity(new Intent(this, MainActivity.class));

                finish();
            }
        }
    }

    private void enterActivity() {

        // This local token shadows the field: it is the RongIM login token, and Constants.DEFAULT
        // marks that none was saved.
        String token = sp.getString("loginToken", Constants.DEFAULT);
        if (token.equals(Constants.DEFAULT)) {

            // NEW_TASK with CLEAR_TASK starts login on a fresh task and drops this activity's
            // stack, so Back cannot return here.
            startActivity(new Intent(this, HLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            // The guard avoids calling show on a dialog that is already visible.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
            reconnect(token);

        }

    }

    private void reconnect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            // The failure callbacks only dismiss the dialog; the activity stays open with no
            // navigation.
            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "---onTokenIncorrect--");
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String userId) {
                Log.i(TAG, "---onSuccess--" + userId);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Only a successful connect moves on to MainActivity and closes this screen.
                startActivity(new Intent(ConversationListActivity.this, MainActivity.class));

                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "---onError--" + errorCode);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }


    @Override
    public UserInfo getUserInfo(String userId) {

        NLog.e("Rongcloudevent : getUserInfo:" + userId);
        // RongIM calls this with a userId when it needs that user's info; the lookup is handed
        // entirely to UserInfoEngine.
        return UserInfoEngine.getInstance(this).startEngine(userId);
    }

    class UserinfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {

            Boolean result = false;
            try {

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("targetId", mTargetId);
                UserinfoResult = NativeHttpUtil.post("https://app.example/api.php/Visitor/getUserInfoByTarget", param);
                // The message is posted only after post returns normally; an exception leaves
                // result false and the Handler does not run.
                userinfoHandler.sendEmptyMessage(1);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * A no-arg Handler binds to the looper of the thread that constructs the task.
         */
        private Handler userinfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(UserinfoResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(UserinfoResult);

                        RLog.e(".........UserinfoResult.....", "UserinfoResult=" + UserinfoResult);
                        int code = jsonObject.getInt("code");
                        // Non-200 codes and an empty reply leave mFriend and RongIM's user info
                        // unchanged.
                        if (code == 200) {


                            JSONObject datas = jsonObject.getJSONObject("data");

                            mFriend = new Friend();
                            mFriend.setTargetId(datas.getString("userid"));
                            mFriend.setName(datas.getString("nickname"));
                            mFriend.setPortraitUri(datas.getString("headPic"));

                            // The same id, name and portrait, with the portrait string turned into
                            // a Uri by Uri.parse, are set as the current user and also written
                            // into RongIM's user-info cache.
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(mFriend.getTargetId(), mFriend.getName(), Uri.parse(mFriend.getPortraitUri())));
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(mFriend.getTargetId(), mFriend.getName(), Uri.parse(mFriend.getPortraitUri())));


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        };

    }
}
