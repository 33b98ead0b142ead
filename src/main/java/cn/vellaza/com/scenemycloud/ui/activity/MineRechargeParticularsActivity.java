/*
 * Shows a paged recharge history. On start, and on each pull-to-refresh or load-more gesture, a
 * background task posts the saved token and a page number, and the JSON reply is parsed on the
 * main thread into RechargeInfo rows that the adapter renders. The refresh callbacks, the task and
 * its handler share the fields isRefresh, isOnload, position and count. The callbacks set these
 * before starting a task, and the handler reads isRefresh to decide whether to replace the list or
 * append to it. Pages start at 1, and the count from each successful reply limits how far
 * load-more goes.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.RechargeInfo;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineRechargeParticularsActivity extends Activity {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Raw response body, written by the background task and read by its handler; each task run
     * overwrites it.
     */
    private String RechargeParticularsResult;

    private ListView mine_particulars_listview;
    private ParticularsAdapter adapter;

    String token = "";
    /**
     * Backing list for the adapter; it is changed only inside the handler, which runs on the main
     * thread.
     */
    private LinkedList<RechargeInfo> rechargeInfos = new LinkedList<>();

    private QRefreshLayout swipeLayout;
    private Handler mHandler = new Handler();


    /**
     * When true, the next parsed reply clears the list before adding its rows.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;

    /**
     * Taken from data.count in the last 200 reply and compared with position before loading more;
     * it stays 0 until a reply arrives, so an early load-more sends no request.
     */
    int count;
    int position = 1; //页数从1开始


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_recharge_particulars);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        initView();
        // Read after initView but before the first task, which sends it as "key"; it is an empty
        // string if nothing was saved.
        token = sp.getString("token", "");
        new RechargeParticularsTask().execute();
    }

    private void initView() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //充值list
        mine_particulars_listview = (ListView) findViewById(R.id.listview);
        adapter = new ParticularsAdapter();
        mine_particulars_listview.setAdapter(adapter);
        //listview刷新
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                // Waits 2 s, then starts the request and ends the refresh indicator at once,
                // without waiting for the reply.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        isOnload = false;
                        // Going back to page 1 together with isRefresh makes the reply replace the
                        // rows instead of appending them.
                        position = 1;
                        new RechargeParticularsTask().execute();
                        adapter.notifyDataSetChanged();
                        swipeLayout.refreshComplete();

                    }
                }, 2000);
            }

            //加载更多
            @Override
            public void onLoadMore(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // Example: with count 3 and position 2, position becomes 3 and page 3 is
                        // requested; the next load-more with position 3 sends nothing but still
                        // ends the indicator.
                        if (position < count) {//最后一页不请求服务器
                            position++;
                            new RechargeParticularsTask().execute();
                        }
                        adapter.notifyDataSetChanged();
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);

            }
        });
    }


    //充值明细
    class RechargeParticularsTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                // The page is read from the outer field when the task runs, not when it was
                // created.
                param.put("p", position + "");
                RechargeParticularsResult = NativeHttpUtil.post("https://api.example/api.php/User/rechargeLog", param);
                // The message is sent only if post returns without throwing; an exception returns
                // false, no message goes out, and the list stays as it was.
                RechargeParticularsHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Built when the task object is constructed; every task is constructed on the main thread,
         * so handleMessage runs there and may touch the list and adapter.
         */
        private Handler RechargeParticularsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(RechargeParticularsResult)) {
                    try {
                        JSONObject result = new JSONObject(RechargeParticularsResult);
                        // A code other than 200 leaves both the rows and count unchanged; a
                        // missing key throws JSONException, which is logged below.
                        if (result.getInt("code") == 200) {
                            JSONObject data = result.getJSONObject("data");
                            count = data.getInt("count");
                            JSONArray rechargelist = data.getJSONArray("list");
                            // Old rows are dropped only after a 200 reply has been parsed this
                            // far, so a failed refresh keeps what was shown.
                            if (isRefresh) {
                                rechargeInfos.clear();
                            }
                            for (int i = 0; i < rechargelist.length(); i++) {
                                JSONObject jsonObject = (JSONObject) rechargelist.opt(i);
                                RechargeInfo rechargeInfo = new RechargeInfo();
                                // Each entry's payTime, fee and amount become the date,
                                // denomination and price strings.
                                rechargeInfo.setDate(jsonObject.getString("payTime"));
                                rechargeInfo.setDenomination(jsonObject.getString("fee"));
                                rechargeInfo.setPrice(jsonObject.getString("amount"));
                                rechargeInfos.add(rechargeInfo);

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

    //充值
    class ParticularsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rechargeInfos.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            final ViewHolder holder;
            // A recycled row already carries its ViewHolder in the tag, so the findViewById
            // lookups run only for newly inflated rows.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.mine_recharge_item, null);
                holder = new ViewHolder();
                holder.tv_recharge_data = (TextView) view.findViewById(R.id.tv_recharge_data);
                holder.tv_recharge_denomination = (TextView) view.findViewById(R.id.tv_recharge_denomination);
                holder.tv_recharge_price = (TextView) view.findViewById(R.id.tv_recharge_price);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Reset on every bind so that recycled rows get the same background.
            view.setBackgroundColor(getResources().getColor(R.color.white));

            holder.tv_recharge_data.setText(rechargeInfos.get(position).getDate());
            // For example, fee "50" is shown as "50元".
            holder.tv_recharge_denomination.setText(rechargeInfos.get(position).getDenomination() + "元");
            holder.tv_recharge_price.setText(rechargeInfos.get(position).getPrice());

            return view;
        }
    }

    class ViewHolder {
        TextView tv_recharge_data, tv_recharge_denomination, tv_recharge_price;
    }
}
