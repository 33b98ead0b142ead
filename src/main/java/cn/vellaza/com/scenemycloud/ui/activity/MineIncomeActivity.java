/*
 * Shows a paged list of income records from the User/incomeLog endpoint, each row giving a start
 * date and an amount. Tapping a row opens IncomeParticularsActivity with that start date. onResume
 * and pull-to-refresh load page 1, and load-more fetches the next page while position is below
 * count. IncomeTask posts the token and page off the main thread, stores the reply in IncomeResult
 * and signals its handler. The handler parses the reply on the main thread into consumptionInfos,
 * clearing it first when isRefresh is set, and redraws through IncomeAdapter.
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

public class MineIncomeActivity extends Activity {

    private ListView mine_income_listview;
    private IncomeAdapter adapter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Raw reply, written by the background task before it signals incomeHandler, which reads it on
     * the main thread.
     */
    String IncomeResult;
    String token = "";
    /**
     * count starts at 1, so load-more starts no task until a reply raises it. position is the
     * page sent as "p"; refresh and resume set it back to 1.
     */
    int count = 1;
    int position = 1;
    /**
     * Backing list for IncomeAdapter; it is changed only on the main thread, in onResume and in
     * incomeHandler.
     */
    private LinkedList<ConsumptionInfo> consumptionInfos = new LinkedList<>();
    private QRefreshLayout swipeLayout;
    /**
     * Bound to the main thread's looper, so the delayed gesture runnables run there.
     */
    private Handler mHandler = new Handler();
    private boolean isRefresh = false;
    private boolean isOnload = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_income);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        initView();
        // Read after initView but still before the first IncomeTask, since onResume follows
        // onCreate.
        token = sp.getString("token", "");
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mine_income_listview = (ListView) findViewById(R.id.listview);
        adapter = new IncomeAdapter();
        mine_income_listview.setAdapter(adapter);
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each gesture clears the other's flag; the last one set stays for the
                        // fetches made from onResume.
                        isRefresh = true;
                        isOnload = false;
                        position = 1;
                        new IncomeTask().execute();
                        adapter.notifyDataSetChanged();
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // Example: a reply with count 2 lets one load-more raise position from 1
                        // to 2 and fetch page 2; the next load-more starts nothing.
                        if(position<count) {
                            position++;
                            new IncomeTask().execute();
                        }
                        // Runs whether or not a fetch started; new rows arrive later through
                        // incomeHandler, after the load-more spinner is already dismissed.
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
        // Clearing and going back to page 1 stops a resumed screen from adding page 1 after the
        // old rows; the gesture flags stay as the last gesture left them.
        if(consumptionInfos != null){
            consumptionInfos.clear();
            adapter.notifyDataSetChanged();
            position = 1;
            new IncomeTask().execute();
        }else {
            new IncomeTask().execute();
        }
    }
    /**
     * Posts the token and the page and passes the reply to incomeHandler. An exception returns
     * false and sends no message.
     */
    class IncomeTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String,String> param = new HashMap<String,String>();
                param.put("key",token);
                // position is read when the background work runs; every caller sets it right
                // before execute.
                param.put("p", position + "");
                IncomeResult = NativeHttpUtil.post("https://api.example/api.php/User/incomeLog",param);
                // Sent only after IncomeResult is assigned, so the handler parses this reply.
                incomeHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        /**
         * Created when the task object is built on the main thread, so handleMessage runs there
         * and may change consumptionInfos.
         */
        private Handler incomeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null or empty reply is ignored and the list is not redrawn.
                if (!TextUtils.isEmpty(IncomeResult)) {
                    try {
                        JSONObject response = new JSONObject(IncomeResult);
                        int code = response.getInt("code");
                        // A code other than 200 adds nothing, but the adapter is still notified
                        // below.
                        if (code == 200) {
                            JSONObject data = response.getJSONObject("data");
                            // Taken from every 200 reply, so the latest reply bounds the next
                            // load-more.
                            count = data.getInt("count");
                            JSONArray incomeList = data.getJSONArray("list");
                            // Cleared once, before the loop, so a refresh reply replaces the list
                            // even when it holds no records.
                            if (isRefresh) {
                                consumptionInfos.clear();
                            }
                            for (int i = 0; i < incomeList.length(); i++) {
                                JSONObject jsonObject = (JSONObject) incomeList.opt(i);
                                ConsumptionInfo consumptionInfo = new ConsumptionInfo();
                                // A missing key throws JSONException; the catch ends parsing,
                                // records already added stay, and the redraw below is skipped.
                                consumptionInfo.setId(jsonObject.getString("id"));
                                consumptionInfo.setStartDate(jsonObject.getString("start"));
                                consumptionInfo.setAmount(jsonObject.getString("amount"));
                                // A refreshed page 1 replaces the list, entries in the server's order.
                                if (isRefresh) {
                                    consumptionInfos.add(consumptionInfo);
                                } else if (isOnload) {
                                    consumptionInfos.addLast(consumptionInfo);
                                } else {
                                    consumptionInfos.add(consumptionInfo);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
    /**
     * Serves rows from consumptionInfos by index; getItem returns null and getItemId returns 0 for
     * every row.
     */
    class IncomeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return consumptionInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View inflate;
        // Rows are inflated once and reused through the ViewHolder in the tag; each bind sets the
        // background and both texts again for the record at this index.
        if (convertView == null){
            inflate = getLayoutInflater().inflate(R.layout.mine_income_item,null);
            holder = new ViewHolder();
            holder.tv_income_data = (TextView) inflate.findViewById(R.id.tv_income_data);
            holder.tv_income_price = (TextView)inflate.findViewById(R.id.tv_income_price);
            inflate.setTag(holder);
        }else {
            inflate = convertView;
            holder = (ViewHolder)inflate.getTag();
        }
            inflate.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_income_data.setText(consumptionInfos.get(i).getStartDate());
            holder.tv_income_price.setText(consumptionInfos.get(i).getAmount());
            // Captured as final so the listener opens the record bound now; the listener is set on
            // every bind, so a reused row never keeps an earlier record's listener.
            final ConsumptionInfo consumptionInfo = consumptionInfos.get(i);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives only the start date, under the extra "start".
                    startActivity(new Intent(MineIncomeActivity.this, IncomeParticularsActivity.class).putExtra("start",consumptionInfo.getStartDate()));
                }
            });
        return inflate;
        }
    }
    /**
     * Holds a row's two text views, looked up once when the row is inflated.
     */
    class ViewHolder{
        TextView tv_income_data;
        TextView tv_income_price;
    }
}
