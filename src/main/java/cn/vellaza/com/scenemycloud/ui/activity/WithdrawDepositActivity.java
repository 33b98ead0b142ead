/*
 * Screen for withdrawing money to a bank card. onCreate posts the saved token to cashApply, and
 * the reply fills the balances and the bank list. Tapping the bank row toggles that list, and
 * picking a bank sets bankId and its label. Commit checks four inputs in order, then posts them
 * with the token to doCashApply; the button stays disabled until that task finishes. Both tasks
 * write the shared WithdrawDepositResult and signal a Handler created on the main thread, which
 * parses the reply.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.Bank;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方法描述：提现
 */

public class WithdrawDepositActivity extends Activity implements View.OnClickListener {


    private TextView tv_account_y_balance,tv_account_balance,bank_check_text;
    private EditText withdraw_deposit_edit,bank_open_card_name,bank_card_edit;
    TextView tv_commit_btn;
    private RelativeLayout bank_list_linear,bank_card_relative;
    private ListView bank_card_listview;
    private BankListAdapter adapter;
    /**
     * Tracks whether the bank list is open; it is flipped only by setCheck.
     */
    private boolean isCheck = false;
    /**
     * Raw reply shared by both tasks; each handler reads it right after its own task writes it.
     */
    String WithdrawDepositResult="";
    String token="";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Stays -1 until a bank is tapped in the list.
     */
    int selectposition=-1;
    List<Bank> bankList=new ArrayList<>();
    /**
     * Stays empty until a bank is picked, and the commit check refuses to submit while it is
     * empty.
     */
    String bankId="";
    String card="";
    /**
     * Sent as the trimmed text the user typed; only "" and "0" are rejected here, so text such as
     * "0.00" passes this check.
     */
    String amount="0";
    String bankname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        // The token is sent as the "key" field by both requests.
        token = sp.getString("token", "");
        initView();
        // Runs once per activity creation; bankList is filled only from this reply.
        new CashApplyTask().execute();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_account_y_balance=findViewById(R.id.tv_account_y_balance);
        tv_account_balance=findViewById(R.id.tv_account_balance);
        bank_list_linear=findViewById(R.id.bank_list_linear);
        withdraw_deposit_edit=findViewById(R.id.withdraw_deposit_edit);
        bank_open_card_name=findViewById(R.id.bank_open_card_name);
        bank_check_text=findViewById(R.id.bank_check_text);
        bank_card_edit=findViewById(R.id.bank_card_edit);
        bank_card_relative=findViewById(R.id.bank_card_relative);
        bank_card_listview=findViewById(R.id.bank_card_listview);
        tv_commit_btn=findViewById(R.id.tv_commit_btn);
        adapter=new BankListAdapter();
        bank_card_listview.setAdapter(adapter);
        bank_card_relative.setOnClickListener(this);
        tv_commit_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bank_card_relative:
                setCheck();
                break;
            case R.id.tv_commit_btn:
                // The inputs are copied into fields because WithdrawTask reads them from its
                // background thread.
                card=bank_card_edit.getText().toString().trim();
                amount=withdraw_deposit_edit.getText().toString().trim();
                bankname=bank_open_card_name.getText().toString().trim();
                // The checks run in this order and only the first failure is shown; for example,
                // an empty card and an empty amount give just the card toast.
                if (card.equals("")){
                    Toast.makeText(this,"请填写提现卡号!",Toast.LENGTH_SHORT).show();
                }else if(amount.equals("") || amount.equals("0")){
                    Toast.makeText(this,"请输入提现金额!",Toast.LENGTH_SHORT).show();
                } else if (bankname.equals("")){
                    Toast.makeText(this,"请填写开户人姓名!",Toast.LENGTH_SHORT).show();
                }else if (bankId.equals("")){
                    Toast.makeText(this,"请选择开户行!",Toast.LENGTH_SHORT).show();
                }else {
                    // Disabling the button before starting keeps a second tap from sending another
                    // request while one is in flight.
                    tv_commit_btn.setEnabled(false);
                    new WithdrawTask().execute();
                }
                break;
        }
    }

    private void setCheck() {

        // Each tap on the bank row switches between showing and hiding the list.
        isCheck = !isCheck;

        if (isCheck) {
            openCheck();
        } else {
            closeCheck();
        }
    }



    private void closeCheck() {
        bank_list_linear.setVisibility(View.GONE);
    }

    private void openCheck() {
        bank_list_linear.setVisibility(View.VISIBLE);
    }





    /**
     * Loads the balances and the banks the user can withdraw to.
     */
    class CashApplyTask extends AsyncTask<String,Integer,Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                WithdrawDepositResult=NativeHttpUtil.post("https://api.example/api.php/User/cashApply", param);
                // The reply is parsed by cashApplyHandler, on the thread that built the task, not
                // here.
                cashApplyHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        /**
         * Created with the task on the main thread, so its handleMessage may touch views.
         */
        private Handler cashApplyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(WithdrawDepositResult)){
                    try {
                        JSONObject response = new JSONObject(WithdrawDepositResult);
                        int resultCode = response.getInt("code");
                        // Any other code leaves the balances and the list unchanged.
                        if (resultCode == 200) {
                            JSONObject dataObj = response.getJSONObject("data");
                            String amount=dataObj.getString("amount");
                            String income=dataObj.getString("income");
                            tv_account_y_balance.setText(income+"H币");
                            tv_account_balance.setText(amount+"元");
                            JSONArray list = dataObj.getJSONArray("list");
                            // Banks are appended without clearing first, which matches this task
                            // running once per onCreate.
                            for (int i =0;i<list.length();i++){
                                JSONObject jsonObject = (JSONObject)list.opt(i);
                                Bank bank=new Bank();
                                bank.setId(jsonObject.getString("id"));
                                bank.setBank(jsonObject.getString("bank"));
                                bankList.add(bank);
                            }
                            adapter.notifyDataSetChanged();
                            // Setting the adapter again rebinds the ListView to the filled list.
                            bank_card_listview.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

    }

    /**
     * Sends the withdrawal using the card, name, bank id and amount captured at commit.
     */
    class WithdrawTask extends AsyncTask<String,Integer,Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("card",card);
                param.put("user",bankname);
                param.put("bankId", bankId);
                param.put("amount",amount);
                WithdrawDepositResult=NativeHttpUtil.post("https://api.example/api.php/User/doCashApply", param);
                withdrawHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // the reply, handled before this, closes the screen on success; else it may be sent again
            if (!isFinishing()) {
                tv_commit_btn.setEnabled(true);
            }
        }
        /**
         * Runs on the main thread and is queued before onPostExecute, because both are posted to
         * the main looper in that order.
         */
        private Handler withdrawHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(WithdrawDepositResult)){
                    try {
                        JSONObject response = new JSONObject(WithdrawDepositResult);
                        int resultCode = response.getInt("code");
                        if (resultCode == 200) {
                            // finish only marks the activity to close, so the lines below still
                            // run and the server's message is shown for every code, 200 included.
                            finish();
                        }
                        // A reply without "message" throws here, and no toast is shown.
                        String message = response.getString("message");
                        Toast.makeText(WithdrawDepositActivity.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

    }
    /**
     * Caches the name view of one bank_list_item row.
     */
    class ViewHolder {
        TextView tv_bank_name;
        ImageView imgGoods;

    }
    /**
     * Lists the banks in bankList in server order; getItem and getItemId are not used by this
     * code.
     */
    class BankListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return bankList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(
                        R.layout.bank_list_item, null);
                holder = new ViewHolder();
                holder.tv_bank_name = (TextView) view
                        .findViewById(R.id.tv_bank_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();

            }
            view.setBackgroundColor(getResources().getColor(R.color.white));

            holder.tv_bank_name.setText(bankList.get(position).getBank());
            // The listener is set again on each bind, so a recycled row picks the bank now at its
            // position, not the one it showed before.
            holder.tv_bank_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking a bank stores its id for the request, shows its name and hides the
                    // list.
                    selectposition = position;
                    bank_check_text.setText(bankList.get(selectposition).getBank());
                    bankId=bankList.get(selectposition).getId();
                    bank_list_linear.setVisibility(View.GONE);
                }
            });
            return view;
        }
    }
}
