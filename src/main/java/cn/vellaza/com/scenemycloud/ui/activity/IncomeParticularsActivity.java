/*
 * Shows a list of income records for one date. onCreate reads the saved token and the "start"
 * extra, builds the list adapter, then runs IncomeTask once. The task posts the token, date and
 * page to the server on a background thread, stores the raw reply in IncomeResult and pings a
 * Handler. The Handler parses the JSON on the UI thread, appends one ConsumptionInfo per entry to
 * consumptionInfos and refreshes the adapter. consumptionInfos is the one list the adapter and the
 * handler share, so rows appear only after that refresh.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.ConsumptionInfo;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入明细
 */

public class IncomeParticularsActivity extends Activity {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ListView income_listview;
    private IncomeParticularsAdapter adapter;
    private List<ConsumptionInfo> consumptionInfos = new ArrayList<>();
    /**
     * Login key read from the "config" preferences; it is empty when none has been saved, and it
     * is sent unchanged as the request's key field.
     */
    String token = "";
    int count = 1;
    /**
     * Sent as the "p" field of the request; nothing in this class changes it, so every request
     * carries 1.
     */
    int position = 1;
    /**
     * Raw server reply. doInBackground writes it on the worker thread, and the handler reads it
     * after the empty message arrives.
     */
    String IncomeResult;
    String start = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_particulars);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        // Date filter passed by the caller; if the extra is absent this becomes null and goes into
        // the request map as is.
        start = getIntent().getStringExtra("start");
        initView();
        // Loads the first batch right away; the list stays empty until the handler appends
        // entries.
        new IncomeTask().execute();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        income_listview = (ListView) findViewById(R.id.listview);
        adapter = new IncomeParticularsAdapter();
        adapter.notifyDataSetChanged();
        income_listview.setAdapter(adapter);
    }

    /**
     * Adapter that reads rows straight from consumptionInfos; getItem returns null and getItemId
     * returns 0, so rows can only be reached through that list, not through the adapter.
     */
    class IncomeParticularsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return consumptionInfos.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only new rows inflate the layout and cache the four TextViews in a ViewHolder;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.income_particulars_item, null);
                holder = new ViewHolder();
                holder.tv_income_second = (TextView) convertView.findViewById(R.id.tv_income_second);
                holder.tv_income_client = (TextView) convertView.findViewById(R.id.tv_income_client);
                holder.tv_income_bill = (TextView) convertView.findViewById(R.id.tv_income_bill);
                holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is reset on every bind, so a recycled row always comes back white.
            convertView.setBackgroundColor(getResources().getColor(R.color.white));
            ConsumptionInfo consumptionInfo = consumptionInfos.get(position);
            convertView.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_income_second.setText(consumptionInfo.getStartDate());
            holder.tv_income_client.setText(consumptionInfo.getNickname());
            holder.tv_income.setText(consumptionInfo.getConsumer_content());
            // The amount is shown as received with the currency suffix appended, e.g. an amount of
            // "50" shows as "50H币".
            holder.tv_income_bill.setText(consumptionInfo.getAmount() + "H币");
            return convertView;

        }
    }

    class ViewHolder {
        TextView tv_income_second;
        TextView tv_income_client;
        TextView tv_income_bill;
        TextView tv_income;

    }

    //全部记录
    class IncomeTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Built when the task is constructed on the UI thread, so this Handler is bound to the
         * main looper and handleMessage may update the adapter and list.
         */
        private Handler incomeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // An empty or null reply is ignored and the list is left unchanged.
                if (!TextUtils.isEmpty(IncomeResult)) {
                    try {
                        JSONObject response = new JSONObject(IncomeResult);
                        Log.e("??????IncomeResult", IncomeResult);
                        // Only a code of 200 is parsed; any other code is skipped with nothing
                        // shown to the user.
                        if (response.getInt("code") == 200) {
                            JSONArray incomeList = response.getJSONObject("data").getJSONArray("list");
                            for (int i = 0; i < incomeList.length(); i++) {
                                JSONObject jsonObject = (JSONObject) incomeList.opt(i);
                                ConsumptionInfo consumptionInfo = new ConsumptionInfo();
                                // getString throws JSONException when a key is missing, which ends
                                // the loop: entries added before it stay in consumptionInfos, but
                                // the adapter is not notified.
                                consumptionInfo.setId(jsonObject.getString("id"));
                                consumptionInfo.setNickname(jsonObject.getString("nickname"));
                                consumptionInfo.setStartDate(jsonObject.getString("start"));
                                consumptionInfo.setAmount(jsonObject.getString("amount"));
                                consumptionInfo.setConsumer_content(jsonObject.getString("item"));
                                // Entries are appended, never replaced, so running the task a
                                // second time would list the same records twice.
                                consumptionInfos.add(consumptionInfo);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Request fields: key is the login token, date is the start extra, and p is the
                // position value.
                HashMap<String, String> map = new HashMap<>();
                map.put("key", token);
                map.put("date", start);
                map.put("p", position + "");
                IncomeResult = NativeHttpUtil.post("https://chat.app.example/api.php/User/incomeDetail", map);

                // The message carries no data; the handler reads IncomeResult, which is assigned
                // just before this call.
                incomeHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
