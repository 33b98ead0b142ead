/*
 * Shows the wallet balance. On creation it posts the saved token in a background task, then on the
 * main thread parses the reply, displays the integer balance and saves it under "balance" in the
 * "config" preferences. Three buttons open the recharge, withdraw and recharge-list screens, and
 * this screen stays on the back stack.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWalletActivity extends Activity implements View.OnClickListener {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    String token = "";
    String WalletResult = "";
    /**
     * Holds the balance from the last 200 reply; it stays 0 until one arrives.
     */
    int balance = 0;

    private ImageView iv_recharge_btn, iv_withdraw_btn;
    private LinearLayout recharge_btn;//充值明细
    private TextView tv_balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        initView();

        // Read after initView but before the task sends it as "key"; it is an empty string if none
        // was saved.
        token = sp.getString("token", "");
        new WalletTask().execute();

    }

    private void initView() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_recharge_btn = (ImageView) findViewById(R.id.iv_recharge_btn);
        iv_withdraw_btn = (ImageView) findViewById(R.id.iv_withdraw_btn);
        recharge_btn = (LinearLayout) findViewById(R.id.recharge_btn);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        iv_recharge_btn.setOnClickListener(this);
        iv_withdraw_btn.setOnClickListener(this);
        recharge_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three views registered in initView; each one starts a
        // separate activity.
        switch (v.getId()) {
            //充值
            case R.id.iv_recharge_btn:
                startActivity(new Intent(this, MineRechargeActivity.class));
                break;
            //提现
            case R.id.iv_withdraw_btn:
                startActivity(new Intent(this, WithdrawDepositActivity.class));
                break;
            //充值明细
            case R.id.recharge_btn:
                startActivity(new Intent(this, RechargeListActivity.class));
                break;
        }
    }

    //钱包，用token
    class WalletTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                // The body is kept in a field for the handler; the message below is sent only if
                // post did not throw.
                WalletResult = NativeHttpUtil.post("https://api.example/api.php/User/wallet", param);
                walletHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Created together with the task on the main thread, so handleMessage runs there and may
         * update tv_balance.
         */
        private Handler walletHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //获取钱包里的钱
                if (!TextUtils.isEmpty(WalletResult)) {
                    try {
                        JSONObject result = new JSONObject(WalletResult);
                        if (result.getInt("code") == 200) {
                            // A value in "data" that cannot be read as an int throws
                            // JSONException, which is caught below, so nothing is shown or saved.
                            balance = result.getInt("data");
                            tv_balance.setText("" + balance);
                            // apply writes in the background, so later reads of "balance" from
                            // config return this value.
                            editor.putInt("balance", balance);
                            editor.apply();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }
}
