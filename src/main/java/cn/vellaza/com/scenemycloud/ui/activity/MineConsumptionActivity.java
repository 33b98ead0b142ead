/*
 * Lists the user's consumption records page by page from a POST endpoint, with pull-to-refresh and
 * pull-up paging. Each resume clears the list and loads page 1. Refresh reloads page 1, and
 * load-more requests the next page while the page number is below the server's count.
 * ConsumptionTask leaves the raw body in a shared field and signals its own Handler, which parses
 * it on the UI thread into consumptionInfos, the list the adapter reads directly. Tapping a row
 * opens a detail screen keyed by that row's start date.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.ConsumptionInfo;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineConsumptionActivity extends Activity {
    /**
     * Set from the reply's count and compared with the page number, so paging stops once position
     * reaches it. It is 0 until the first reply arrives, which blocks load-more.
     */
    int count = 0;
    String ConsumptionResult;
    String token = "";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ListView mine_consumption_listview;
    private ConsumptionAdapter adapter;
    /**
     * Page number sent as p. It starts at 1 and is reset to 1 on resume and on refresh.
     */
    int position = 1;
    private LinkedList<ConsumptionInfo> consumptionInfos = new LinkedList<ConsumptionInfo>();
    private QRefreshLayout swipeLayout;
    private Handler mHandler = new Handler();
    /**
     * These flags tell the handler how to merge the reply. Both are false for the load started in
     * onResume, and each keeps its value until the next pull sets it.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_consumption);

        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        initView();
        // Reading the token after initView is still early enough, because the first request is
        // sent from onResume, which follows onCreate.
        token = sp.getString("token","");
    }

    private void initView() {
        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mine_consumption_listview =(ListView)findViewById(R.id.listview);
        adapter = new ConsumptionAdapter();
        mine_consumption_listview.setAdapter(adapter);

        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {

            @Override
            public void onRefresh(QRefreshLayout refresh) {// 下拉执行刷新操作
                // The reload runs after a 2000 ms delay.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 下拉获取数据
                        isRefresh=true;
                        isOnload=false;
                        position = 1;
                        // The request is asynchronous, so the notify and refreshComplete calls
                        // below run before the reply arrives. The old rows are cleared only when
                        // the reply is handled.
                        new ConsumptionTask().execute();
                        adapter.notifyDataSetChanged();
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {// 上拉加载数据操作
                // 上拉获取数据
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload=true;
                        isRefresh=false;
                        // With count 3, two pulls request pages 2 and 3. After that, position
                        // equals count and a pull only ends the load-more indicator.
                        if (position < count) {
                            position++;
                            new ConsumptionTask().execute();
                        }
                        adapter.notifyDataSetChanged();
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shown rows and restarts at page 1, so each resume rebuilds the list rather
        // than adding to it.
        if(consumptionInfos != null){
            consumptionInfos.clear();
            adapter.notifyDataSetChanged();
            position = 1;
            new ConsumptionTask().execute();
        }else{
            new ConsumptionTask().execute();
        }
    }

    class ConsumptionTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("key", token);
                data.put("p",position+"");

                ConsumptionResult = NativeHttpUtil
                        .post("https://api.example/api.php/User/consumeLog",
                                data);
                ConsumptionHandler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        /**
         * Created with the task on the main thread, so parsing and adapter updates happen on the
         * UI thread.
         */
        private Handler ConsumptionHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(ConsumptionResult)) {
                    try {
                        JSONObject response = new JSONObject(ConsumptionResult);
                        Log.e("??????", ConsumptionResult);
                        if(response.getInt("code")==200){
                            JSONObject data = response.getJSONObject("data");
                            count = data.getInt("count");
                            JSONArray consumptionList = data.getJSONArray("list");
                            // A refresh reply replaces the list. The clearing happens here, when
                            // the reply is handled, not when the pull fires.
                            if (isRefresh) {
                                consumptionInfos.clear();
                            }
                            for (int i = 0; i < consumptionList.length(); i++) {
                                JSONObject entry = (JSONObject) consumptionList.opt(i);
                                final ConsumptionInfo consumptionInfo = new ConsumptionInfo();
                                consumptionInfo.setId(entry.getString("id"));
                                consumptionInfo.setStartDate(entry.getString("start"));
                                consumptionInfo.setAmount(entry.getString("amount"));
                                // On a LinkedList, add and addLast both append at the tail, so
                                // every branch keeps the server's order after any existing rows.
                                if(isRefresh) {
                                    consumptionInfos.add(consumptionInfo);
                                }else if(isOnload){
                                    consumptionInfos.addLast(consumptionInfo);
                                }else{
                                    consumptionInfos.add(consumptionInfo);
                                }

                            }
                        }
                        // Runs even when the code is not 200, in which case it only redraws the
                        // current rows.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // A missing field aborts the loop, so rows parsed before it stay in the
                        // list.
                        e.printStackTrace();
                    }

                }
            }

        };
    }


    /**
     * Holds a row's two text views, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tv_consumption_data, tv_consumption_price;
    }

    class ConsumptionAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                // Rows reuse the income item layout and its view ids.
                view = getLayoutInflater().inflate(R.layout.mine_income_item, null);
                holder = new ViewHolder();
                holder.tv_consumption_data = (TextView) view.findViewById(R.id.tv_income_data);
                holder.tv_consumption_price = (TextView) view.findViewById(R.id.tv_income_price);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The white background is reapplied on every bind, recycled rows included.
            view.setBackgroundColor(getResources().getColor(R.color.white));
            // Declared final so the click listener can use it to pass this row's start date to the
            // detail screen.
            final ConsumptionInfo consumptionInfo = consumptionInfos.get(position);
            holder.tv_consumption_data.setText(consumptionInfos.get(position).getStartDate());
            holder.tv_consumption_price.setText(consumptionInfos.get(position).getAmount());
            // A new listener is set on each bind and replaces the one left from the row's previous
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MineConsumptionActivity.this, ConsumptionParticularsActivity.class)
                            .putExtra("start",consumptionInfo.getStartDate()));
                }
            });
            return view;
        }
    }
}
