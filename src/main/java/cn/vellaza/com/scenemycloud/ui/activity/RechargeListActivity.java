/*
 * Shows the recharge options from a server in a list and opens a payment screen for the chosen
 * one. onCreate reads the token from the "config" preferences and starts RechargeTask. The task
 * fetches the JSON off the main thread, stores it in RechargeResult and messages a Handler on the
 * main thread. That handler parses each entry into RechargeListInfo, appends it to
 * rechargeListInfoList and refreshes RechargeAdapter. Tapping a row starts RechragePopActivity
 * with that entry's id and fee.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.RechargeListInfo;
import cn.vellaza.com.scenemycloud.ui.widget.fresh.RefreshLayout;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeListActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
    private TextView tv_recharge_29, tv_recharge_49, tv_recharge_79, tv_recharge_99, tv_recharge_199, tv_recharge_499,
            tv_recharge_999, tv_recharge_2999, tv_recharge_4999, tv_recharge_9999;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String token = "";
    private ListView mine_recharge_listview;
    private RechargeAdapter adapter;
    String RechargeResult;

    /**
     * The adapter's only data source. Parsed entries are appended to it, and nothing here clears
     * it.
     */
    List<RechargeListInfo> rechargeListInfoList = new ArrayList<>();

    int position = 1;
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        initView();
        token = sp.getString("token", "");
        // Each onCreate starts a fresh fetch, so a recreated activity loads the list again.
        new RechargeTask().execute();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mine_recharge_listview = (ListView) findViewById(R.id.listview);
        adapter = new RechargeAdapter();
        mine_recharge_listview.setAdapter(adapter);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs the fetch in the background and returns true whenever the request does not throw, even
     * for an empty body.
     */
    class RechargeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // The request is sent with an empty parameter map. The body goes into the activity
                // field that the handler reads.
                RechargeResult = NativeHttpUtil.get("https://api.example/api.php/Recharge/items", params);
                // The message is sent after the field is written, so the handler sees the finished
                // response.
                rechargeHandler.sendEmptyMessage(1);

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        // 在主线程解析充值列表并刷新界面
        private Handler rechargeHandler = new Handler() {
            // The handler is created along with the task in onCreate on the main thread, so
            // parsing and adapter updates run on the UI thread.
            @Override
            public void handleMessage(Message msg) {
                // A null or empty response is ignored and the list stays as it was.
                if (!TextUtils.isEmpty(RechargeResult)) {

                    try {
                        JSONObject response = new JSONObject(RechargeResult);
                        RLog.e("..............", "RechargeResult=" + RechargeResult);
                        // Only code 200 adds items. Any other code still reaches the adapter
                        // refresh with the list unchanged.
                        if (response.getInt("code") == 200) {
                            JSONArray rechargelist = response.getJSONArray("data");

                            // Each entry must carry id, amount, fee and reward. If the second of
                            // three lacks fee, getString throws after the first is added, and the
                            // catch then skips the refresh.
                            for (int i = 0; i < rechargelist.length(); i++) {
                                JSONObject jsonObject = (JSONObject) (rechargelist.opt(i));
                                RechargeListInfo rechargeListInfo = new RechargeListInfo();
                                rechargeListInfo.setId(jsonObject.getString("id"));
                                rechargeListInfo.setAmount(jsonObject.getString("amount"));
                                rechargeListInfo.setFee(jsonObject.getString("fee"));
                                rechargeListInfo.setReward(jsonObject.getString("reward"));
                                rechargeListInfoList.add(rechargeListInfo);
                            }
                        }
                        // Notifies the adapter and then sets it on the list again, so the ListView
                        // rebuilds its rows from the current list.
                        adapter.notifyDataSetChanged();
                        mine_recharge_listview.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    /**
     * Reads rechargeListInfoList directly, so the row count always equals the list's current size.
     */
    class RechargeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return rechargeListInfoList.size();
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
            ViewHolder holder;
            // Rows are inflated only when no recycled view is available. Otherwise the cached
            // ViewHolder from the tag is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.recharge_list_item, null);
                holder = new ViewHolder();
                holder.recharge_relative = (RelativeLayout) convertView.findViewById(R.id.recharge_relative);
                holder.tv_recharge_ybill = (TextView) convertView.findViewById(R.id.tv_recharge_ybill);
                holder.tv_free_ybill = (TextView) convertView.findViewById(R.id.tv_free_ybill);
                holder.tv_recharge_price = (TextView) convertView.findViewById(R.id.tv_recharge_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is set on every bind so a recycled row never keeps an earlier colour.
            convertView.setBackgroundColor(RechargeListActivity.this.getResources().getColor(R.color.white));
            // A final reference is captured by the click listener. The listener is replaced on
            // each bind, so a recycled row opens its current entry.
            final RechargeListInfo rechargeListInfo = rechargeListInfoList.get(position);
            holder.tv_recharge_ybill.setText(rechargeListInfoList.get(position).getAmount());
            holder.tv_free_ybill.setText(rechargeListInfoList.get(position).getReward());
            holder.tv_recharge_price.setText(rechargeListInfoList.get(position).getFee());

            holder.recharge_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The fee is passed under the key "price" along with the entry id.
                        startActivity(new Intent(RechargeListActivity.this, RechragePopActivity.class)
                                .putExtra("id",rechargeListInfo.getId())
                                .putExtra("price",rechargeListInfo.getFee()));
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's views so getView skips findViewById for recycled rows.
     */
    class ViewHolder {
        RelativeLayout recharge_relative;
        TextView tv_recharge_ybill, tv_recharge_price, tv_free_ybill;

    }


}
