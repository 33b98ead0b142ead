/*
 * Shows a popup offering a one-hour voice call to another user at a normal or an HD rate, then
 * carries out the chosen option. The normal option runs CallNormalTask, whose server check either
 * starts the call through startVoice or offers a recharge dialog. The HD option opens
 * LoadingActivity and runs HdCallTask, which either offers recharge or closes the popup. Both
 * tasks write the reply into the shared callResult field and hand it to a Handler on the UI
 * thread. The API key and the user's own id come from the "config" preferences written at login.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.CustomDialog;
import io.rong.imkit.RongCallAction;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HourPopActivity extends Activity implements View.OnClickListener {

    private TextView tv_normal;
    private TextView tv_definition;
    private TextView tv_cancle;
    private LinearLayout normal_linear;
    private LinearLayout definition_linear;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * API key saved at login under "token", sent as "key" with each request.
     */
    String token = "";
    String targetId = null;
    String userid = "";
    /**
     * Own user id from "loginuserid", or an empty string when it was never saved.
     */
    String myUserId;
    int price = 0;
    String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hour_pop);

        // The price is 0 when the caller passes no "price" extra.
        price = getIntent().getIntExtra("price", 0);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        userid = getIntent().getStringExtra("userid");
        username = getIntent().getStringExtra("username");
        targetId = getIntent().getStringExtra("targetId");

        editor = sp.edit();
        token = sp.getString("token", "");
        myUserId = sp.getString("loginuserid", "");
        initView();

        // The HD rate is the base price plus 120, so a price of 60 shows 60 on the normal label
        // and 180 on the HD label.
        tv_normal.setText("(" + price + "H币/小时)");
        tv_definition.setText("(" + (price + 120) + "H币/小时)");
    }

    private void initView() {
        tv_normal = (TextView) findViewById(R.id.tv_normal);
        tv_definition = (TextView) findViewById(R.id.tv_definition);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        normal_linear = (LinearLayout) findViewById(R.id.normal_linear);
        definition_linear = (LinearLayout) findViewById(R.id.definition_linear);

        normal_linear.setOnClickListener(this);
        definition_linear.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.normal_linear://普通通话，先校验余额再拨打
                // A null userid extra is unequal to any string, so in that case the check passes
                // and the task still runs.
                if (!myUserId.equals(userid)) {
                    new CallNormalTask().execute();
                } else {
                    Toast.makeText(this, "不能给自己打电话哦！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.definition_linear://高清通话，进入呼叫动画并扣款
                // The loading screen opens before the HD request is sent, and it receives only the
                // callee's name.
                startActivity(new Intent(HourPopActivity.this, LoadingActivity.class).putExtra("name", username));

                new HdCallTask().execute();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the outgoing one-to-one audio call screen for targetId. If a session with an active
     * time above 0 already exists, a failure toast is shown instead; if no network is both
     * connected and available, a network-error toast is shown and nothing starts.
     */
    public void startVoice() {
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(this, getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // 有网络，且是连通状态
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {

            Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");

            // The conversation type is passed as the lowercase name of PRIVATE, together with hour
            // "1" and an empty sn.
            intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
            intent.putExtra("targetId", targetId);
            intent.putExtra("hour", "1");
            intent.putExtra("sn", "");
            intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
            // NEW_TASK is needed because the call screen is started from the application context;
            // setPackage limits the implicit action to this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            getApplicationContext().startActivity(intent);

            // The callee id is saved under "targetId" only when the call screen is actually
            // launched.
            editor.putString("targetId", targetId);
            editor.apply();
        } else {
            Toast.makeText(this, getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by both tasks: each writes its reply here in the background, and its own Handler
     * reads it on the UI thread.
     */
    String callResult;

    /**
     * Requests a one-hour HD call with an empty sn; a failed request only prints the stack trace
     * and shows no message.
     */
    class HdCallTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("userid", userid);
                param.put("sn", "");
                param.put("hour", "1");
                callResult = NativeHttpUtil
                        .post("https://api.example/api.php/Visitor/callByQing", param);
                payHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Built when onClick creates the task on the UI thread, so handleMessage runs on the main
         * looper.
         */
        private Handler payHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(callResult)) {// 获取成功

                    try {
                        JSONObject response = new JSONObject(callResult);
                        Log.e("???????rechargeResult", "rechargeResult=" + callResult);
                        int code = response.getInt("code");
                        // Code 301 keeps the popup open behind a low-balance dialog; any other
                        // code closes it, leaving the loading screen started earlier on top.
                        if (code == 301) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(HourPopActivity.this);
                            builder.setMessage("您的账户余额不足");
                            builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("io.rong.intent.action.voip.SINGLERECHARGE"));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.create().show();
                        } else {
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Asks the server whether a one-hour normal call to userid may start; the reply decides
     * between starting the call and offering a recharge.
     */
    class CallNormalTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("userid", userid);
                param.put("hour", "1");
                callResult = NativeHttpUtil
                        .post("https://api.example/api.php/Visitor/callCheck", param);
                payHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        private Handler payHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(callResult)) {// 获取成功

                    try {
                        JSONObject response = new JSONObject(callResult);
                        int code = response.getInt("code");
                        // Code 200 starts the call and closes this popup; 301 shows the same
                        // low-balance dialog as the HD path; other codes only show the message
                        // below.
                        if (code == 200) {
                            startVoice();
                            finish();
                        } else if (code == 301) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(HourPopActivity.this);
                            builder.setMessage("您的账户余额不足");
                            builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("io.rong.intent.action.voip.SINGLERECHARGE"));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.create().show();

                        }

                        // Runs for every code, including 200 after the call has started; a missing
                        // "message" throws JSONException here, which is caught and printed.
                        String message = response.getString("message");
                        Toast.makeText(HourPopActivity.this, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
