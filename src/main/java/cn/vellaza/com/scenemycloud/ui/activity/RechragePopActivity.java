/*
 * Shows the amount to recharge. When the pay button is tapped, it posts the saved token and the
 * item id from the intent to the recharge URL, then hands the returned order fields to the WeChat
 * SDK as a pay request. onCreate reads the token from the "config" preferences and the "id" and
 * "price" extras before initView. RechargeTask runs the request off the UI thread, stores the raw
 * reply in RechargeResult and signals its Handler, which parses the reply on the main thread. A
 * reply with code 200 launches payment and closes this screen; any other code shows the server's
 * message and keeps the screen open.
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
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值确认弹窗: 下单后调起微信支付
 */
public class RechragePopActivity extends Activity implements View.OnClickListener {
    private SharedPreferences sp;
    /**
     * token falls back to "" when no login has been saved; id and price stay null when the
     * starting intent omits those extras.
     */
    String token = "", id, price;
    String RechargeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechrage_pop);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        id = getIntent().getStringExtra("id");
        price = getIntent().getStringExtra("price");
        initView();
    }

    private void initView() {
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        // With no price extra the label keeps the text it has in the layout.
        if (!TextUtils.isEmpty(price)) tv_price.setText("充值金额：" + price + "元");
        findViewById(R.id.tv_pay_btn).setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_btn:
                new RechargeTask().execute();
                break;
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    /**
     * Sends the request in doInBackground and passes the reply to the UI thread through
     * RechargeHandler; a thrown exception only prints the trace, so no message is sent and the
     * user sees nothing.
     */
    class RechargeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("id", id);
                // The reply is stored before the message is sent, so handleMessage reads the value
                // written here.
                RechargeResult = NativeHttpUtil.post(Constants.RECHARGE_URL, param);
                RechargeHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The field initializer runs when onClick constructs the task on the main thread, so this
         * Handler is bound to the main looper and handleMessage may show toasts and call finish.
         */
        private Handler RechargeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or null reply is dropped without any feedback.
                if (TextUtils.isEmpty(RechargeResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(RechargeResult);
                    if (jsonObject.getInt("code") != 200) {
                        Toast.makeText(RechragePopActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each order field must be present in "data"; a missing one throws
                    // JSONException, which is caught below and leaves the screen open with no
                    // request sent.
                    JSONObject data = jsonObject.getJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = Constants.APP_ID;
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    IWXAPI api = WXAPIFactory.createWXAPI(RechragePopActivity.this, Constants.APP_ID);
                    // The app id is registered with the SDK before the request is sent, and the
                    // same Constants.APP_ID also goes into req.appId.
                    api.registerApp(Constants.APP_ID);
                    api.sendReq(req);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
