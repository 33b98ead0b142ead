/*
 * Shows a paged consumption history for the logged-in user. onCreate reads the date passed in the
 * launching intent as "start" and the saved API token, attaches an adapter bound to
 * consumptionInfos, then starts ConsumptionTask. The task posts the token, date and page number to
 * the consume-detail endpoint off the main thread and hands the raw reply to a Handler. The
 * Handler parses the reply into ConsumptionInfo entries, appends them to the shared list and
 * refreshes the adapter, so rows appear only after that message is handled.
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
import android.widget.LinearLayout;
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

public class ConsumptionParticularsActivity extends Activity {


    private ListView consumption_listview;
    private ConsumptionParticularsAdapter adapter;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Raw reply text written by ConsumptionTask in the background and read later by its Handler;
     * the message sent after the write is what tells the Handler the text is ready.
     */
    String ConsumptionResult;
    String start="";
    String token="";
    /**
     * Backing list for the adapter; parsed entries are only ever appended here, so each run of the
     * task adds to what is already shown.
     */
    private List<ConsumptionInfo> consumptionInfos = new ArrayList<>();
    int count = 1;
    /**
     * Page number sent as "p" with each request.
     */
    int position = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumption_particulars);

        start=getIntent().getStringExtra("start");

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Empty string when no token has been saved; the request is still sent with it as "key".
        token=sp.getString("token", "");

        initView();
        new ConsumptionTask().execute();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        consumption_listview = (ListView) findViewById(R.id.listview);
        //添加并且显示
        adapter = new ConsumptionParticularsAdapter();
        // The adapter is attached while the list is empty; getCount returns 0 until the Handler
        // fills consumptionInfos.
        consumption_listview.setAdapter(adapter);
    }

    class ConsumptionTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... voids) {
            try {

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("date", start);
                // The number is concatenated with "" to give the string value the parameter map
                // needs, so 1 becomes "1".
                param.put("p", "" + position);
                ConsumptionResult = NativeHttpUtil.post("https://app.example/api.php/User/consumeDetail", param);
                // The message is sent only when post returns without throwing; on an exception the
                // Handler never runs and the list stays as it was.
                ConsumptionHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The Handler is built with no Looper argument while the task is constructed in onCreate,
         * so it binds to the main thread's looper and handleMessage can touch the adapter and
         * ListView.
         */
        private Handler ConsumptionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or null reply does nothing, not even a refresh.
                if (!TextUtils.isEmpty(ConsumptionResult)) {
                    try {
                        JSONObject response = new JSONObject(ConsumptionResult);
                        Log.e("??????ConsumptionResult", ConsumptionResult);
                        int code = response.getInt("code");
                        // Any other code leaves the list unchanged but still falls through to the
                        // refresh below.
                        if (code == 200) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray consumptionList = data.getJSONArray("list");
                            for (int i = 0; i < consumptionList.length(); i++) {
                                JSONObject entry = (JSONObject) consumptionList.opt(i);
                                ConsumptionInfo consumptionInfo = new ConsumptionInfo();
                                // getString throws if a key is missing; the catch then skips the
                                // refresh, though entries parsed before the bad one stay in the
                                // list.
                                consumptionInfo.setId(entry.getString("id"));
                                consumptionInfo.setNickname(entry.getString("nickname"));
                                consumptionInfo.setStartDate(entry.getString("start"));
                                consumptionInfo.setAmount(entry.getString("amount"));
                                consumptionInfo.setConsumer_content(entry.getString("item"));
                                consumptionInfos.add(consumptionInfo);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        consumption_listview.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Holds a row's TextViews so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder {
        TextView tv_consumption_bill;
        TextView tv_consumption_nickname;
        TextView tv_consumption_second;
        TextView tv_consume;
        private LinearLayout rc_voice_call;

    }

    class ConsumptionParticularsAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return consumptionInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from consumptionInfos in getView, so getView does not go
            // through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            ViewHolder holder;
            // A new row is inflated only when ListView has none to recycle; a recycled row already
            // carries its holder as its tag.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.consumption_particulars_item, null);

                holder = new ViewHolder();
                holder.tv_consumption_bill = (TextView) v.findViewById(R.id.tv_consumption_bill);
                holder.tv_consumption_nickname = (TextView) v.findViewById(R.id.tv_consumption_nickname);
                holder.tv_consumption_second = (TextView) v.findViewById(R.id.tv_consumption_second);
                holder.tv_consume = (TextView) v.findViewById(R.id.tv_consume);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            ConsumptionInfo consumptionInfo = consumptionInfos.get(position);
            // The background is reset on each bind because a recycled row keeps whatever it had
            // before.
            v.setBackgroundColor(getResources().getColor(R.color.white));

            holder.tv_consumption_second.setText(consumptionInfo.getStartDate());
            holder.tv_consumption_nickname.setText(consumptionInfo.getNickname());
            holder.tv_consume.setText(consumptionInfo.getConsumer_content());

            // The amount string gets the currency suffix, so "30" shows as "30H币".
            holder.tv_consumption_bill.setText(consumptionInfo.getAmount()+"H币");
            return v;
        }
    }
}
