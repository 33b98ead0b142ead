/*
 * Fetches a user's nickname and avatar from a remote endpoint and pushes the result into RongIM's
 * user info cache. startEngine stores the target id and starts an AsyncTask whose background
 * thread posts the saved token and that id; the task's Handler then parses the JSON reply, and on
 * code 200 builds a UserInfo, refreshes the cache and notifies the listener. The OnDataListener
 * methods run a second path that posts using the targetId field and parses the UserinfoResult
 * field. Both paths write the same userid, userInfo and listener state on the one shared instance.
 */
package cn.vellaza.com.scenemycloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.vellaza.com.scenemycloud.server.network.http.HttpException;
import cn.vellaza.com.scenemycloud.utils.OnDataListener;

import io.rong.common.RLog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEngine implements OnDataListener {
    private static Context context;
    private static UserInfoEngine instance;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * userid starts as the requested id and is overwritten with the id in a successful reply;
     * targetId is what the OnDataListener request sends.
     */
    String userid = "", token = "", username, targetId;
    String head = "";
    String UserinfoResult;
    private UserInfo userInfo;
    private static final int REQUSERINFO = 4234;

    /**
     * Only the first call's context builds the engine; later calls return the same instance and
     * ignore their argument.
     */
    public static UserInfoEngine getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoEngine(context);
        }
        return instance;
    }

    private UserInfoEngine(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The token is read once, here, so a value saved under "token" after construction is not
        // seen by this instance.
        token = sp.getString("token", "");

    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo startEngine(String userid) {
        setUserid(userid);
        targetId = userid;
        // The task creates its Handler when it is constructed, and the no-argument Handler
        // constructor needs a Looper, so startEngine must run on a Looper thread such as the main
        // thread.
        new UserinfoTask().execute(userid);
        // The reply comes later and refreshes the cache; until then answer only with info already loaded for this user
        return userInfo != null && userid.equals(userInfo.getUserId()) ? userInfo : null;
    }

    /**
     * The id argument is ignored; the request is built from token and the targetId field, so
     * targetId must already be set, as startEngine does.
     */
    @Override
    public Object doInBackground(String id) throws HttpException {
        HashMap<String, String> param = new HashMap<>();
        param.put("key", token);
        param.put("targetId", targetId);
        UserinfoResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/getUserInfoByTarget", param);
        return UserinfoResult;
    }

    /**
     * result is only checked for null; the text parsed is the UserinfoResult field stored by
     * doInBackground. A non-200 code or a JSONException leaves userInfo unchanged and does not
     * call the listener.
     */
    @Override
    public void onSuccess(Object result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(UserinfoResult);
                RLog.e("getUserInfo////.........", "UserinfoResult=" + UserinfoResult);
                if (jsonObject.getInt("code") == 200) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // From here getUserid returns the server's id, not the requested one.
                    userid = dataObj.getString("userid");
                    username = dataObj.getString("nickname");
                    head = dataObj.getString("headPic");
                    userInfo = new UserInfo(userid, username, Uri.parse(head));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    if (mListener != null) {
                        mListener.onResult(userInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int state, Object result) {
        // Reports null so a listener waiting on this path learns the lookup ended.
        if (mListener != null)
            mListener.onResult(null);
    }

    class UserinfoTask extends AsyncTask<String, Integer, Boolean> {
        // Each lookup keeps its own response
        private String UserinfoResult;
        // Bound to the thread that creates the task; parses the response there
        private Handler userinfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null or empty response skips parsing, so the listener is not called for it.
                if (!TextUtils.isEmpty(UserinfoResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(UserinfoResult);
                        RLog.e("getUserInfo////.........", "UserinfoResult=" + UserinfoResult);
                        if (jsonObject.getInt("code") == 200) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            userid = dataObj.getString("userid");
                            username = dataObj.getString("nickname");
                            head = dataObj.getString("headPic");
                            userInfo = new UserInfo(userid, username, Uri.parse(head));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            if (mListener != null) {
                                mListener.onResult(userInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns true only when the post and the message send both complete without throwing;
            // if post throws, no message is sent and the listener is never called.
            boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("targetId", params[0]);
                UserinfoResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/getUserInfoByTarget", param);
                // The message is sent only after the response is stored, so handleMessage always
                // reads this lookup's reply.
                userinfoHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }
    }

    /**
     * One listener at a time: a new call replaces the old one, and null stops notifications.
     */
    public void setListener(UserInfoListener listener) {
        mListener = listener;
    }

    private UserInfoListener mListener;

    /**
     * onResult gets the parsed UserInfo on success, and null when onFailure runs.
     */
    public interface UserInfoListener {
        void onResult(UserInfo userInfo);
    }
}
