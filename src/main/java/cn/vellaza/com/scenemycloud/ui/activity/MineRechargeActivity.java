/*
 * Shows the user's wallet totals and links to the recharge history, consumption and income lists.
 * onCreate reads the token from the "config" preferences before starting WalletTask, because the
 * task posts it as the key. The task fetches the wallet figures on a background thread and hands
 * the raw response to a handler, which parses it and fills six text views on the main thread.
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
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import io.rong.common.RLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineRechargeActivity extends Activity implements View.OnClickListener {
    private TextView tv_recharge_particulars, tv_recharge_consumption, tv_recharge_income;
    TextView tv_blance, tv_block, tv_income, tv_recharge, tv_withdraw_deposit, tv_consume;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String token = "";
    String WalletResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_recharge);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        // Read before WalletTask starts. An empty token is still sent as "".
        token = sp.getString("token", "");
        initView();
        new WalletTask().execute();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_recharge_particulars = (TextView) findViewById(R.id.tv_recharge_particulars);
        tv_recharge_consumption = (TextView) findViewById(R.id.tv_recharge_consumption);
        tv_recharge_income = (TextView) findViewById(R.id.tv_recharge_income);
        tv_blance = (TextView) findViewById(R.id.tv_blance);
        tv_block = (TextView) findViewById(R.id.tv_block);
        tv_income = (TextView) findViewById(R.id.tv_income);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_withdraw_deposit = (TextView) findViewById(R.id.tv_withdraw_deposit);
        tv_consume = (TextView) findViewById(R.id.tv_consume);
        tv_recharge_particulars.setOnClickListener(this);
        tv_recharge_consumption.setOnClickListener(this);
        tv_recharge_income.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge_particulars:
                startActivity(new Intent(this, MineRechargeParticularsActivity.class));
                break;
            case R.id.tv_recharge_consumption:
                startActivity(new Intent(this, MineConsumptionActivity.class));
                break;
            case R.id.tv_recharge_income:
                startActivity(new Intent(this, MineIncomeActivity.class));
                break;
        }
    }

    /**
     * Fetches the wallet summary into WalletResult, then signals walletHandler to parse it on the
     * main thread.
     */
    class WalletTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                WalletResult = NativeHttpUtil.post("https://api.example/api.php/User/walletList", param);
                walletHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Created with the task on the main thread, so it can set the text views directly.
         */
        private Handler walletHandler = new Handler() {
            public void handleMessage(Message msg) {
                // An empty or missing body leaves every total unchanged.
                if (TextUtils.isEmpty(WalletResult)) return;
                try {
                    JSONObject response = new JSONObject(WalletResult);
                    RLog.e("..............", "WalletResult=" + WalletResult);
                    int jsonCode = response.getInt("code");
                    if (jsonCode == 200) {
                        JSONObject data = response.getJSONObject("data");
                        // All six keys are read before any view is set. If one is missing, the
                        // JSONException is caught and every total keeps its layout value.
                        String amount = data.getString("amount");
                        String income = data.getString("income");
                        String frozen = data.getString("frozen");
                        String balance = data.getString("balance");
                        String cash = data.getString("cash");
                        String vail = data.getString("vail");

                        // Each figure is shown with the "H币" suffix. The server's "vail" fills the
                        // consume row and "cash" fills the withdrawal row.
                        tv_blance.setText(balance + "H币");
                        tv_block.setText(frozen + "H币");
                        tv_income.setText(income + "H币");
                        tv_recharge.setText(amount + "H币");
                        tv_withdraw_deposit.setText(cash + "H币");
                        tv_consume.setText(vail + "H币");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
