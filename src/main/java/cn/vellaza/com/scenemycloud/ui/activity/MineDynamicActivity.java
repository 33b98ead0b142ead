/*
 * Shows a paged list of Dynamic entries fetched from the User/follow endpoint. onResume and
 * pull-to-refresh reload page 1, and load-more fetches the next page while position is below the
 * count from the last reply. DynamicListTask posts the token and page off the main thread, stores
 * the raw reply in dynamicListResult and signals its own Handler. That Handler parses the reply on
 * the main thread into dynamics, which DynamicAdapter draws. The gestures, the task and the
 * handler all share position, count, isRefresh and isOnload.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.model.Dynamic;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.ImageItem;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDynamicActivity extends Activity {

    private ListView dynamic_listview;
    private DynamicAdapter mAdapter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Read from the "config" preferences in onCreate and sent as "key" on every request; it stays
     * an empty string when none is stored.
     */
    String token ="";
    /**
     * Raw reply text, written by the background task and read by its handler on the main thread;
     * the message is sent only after this write.
     */
    String dynamicListResult;
    Dynamic dynamic = new Dynamic();
    /**
     * Page number sent as "p"; refresh and resume reset it to 1, and load-more raises it by one
     * while it is below count.
     */
    int position = 1;
    /**
     * Backing list for the adapter; it is changed only on the main thread, in onResume and in the
     * task's handler.
     */
    private LinkedList<Dynamic>dynamics = new LinkedList<>();
    private QRefreshLayout swipeLayout;
    /**
     * Bound to the main thread's looper when the activity is built, so the delayed gesture
     * runnables may touch views and start tasks.
     */
    private Handler mHandler = new Handler();
    private boolean isRefresh = false;
    private boolean isOnload = false;
    /**
     * Page bound taken from "data.count" in each reply. It stays 0 until the first reply arrives,
     * so load-more before then requests nothing.
     */
    int count = 0;
    ImageItem pictureItem;
    Friend friend;
    /**
     * Replaced with a new list for each parsed entry, so every Dynamic keeps its own pictures
     * instead of sharing one list.
     */
    List<ImageItem> imageItems = new  ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_dynamic);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Read before the first onResume fetch, so the first request already carries the stored
        // token.
        token = sp.getString("token", "");
        initView();

    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dynamic_listview = (ListView) findViewById(R.id.listview);
        mAdapter = new DynamicAdapter();
        dynamic_listview.setAdapter(mAdapter);
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                // Both gestures wait 2000 ms; refresh then reloads page 1, load-more starts the
                // next page if there is one. The spinner is dismissed as soon as the task starts,
                // not when the reply arrives; the list changes later, in dynamicListHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These flags decide where parsed entries go: refresh replaces the list,
                        // load-more adds at the tail.
                        isRefresh = true;
                        isOnload = false;
                        position = 1;
                        new DynamicListTask().execute();
                        mAdapter.notifyDataSetChanged();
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
                        // Example: after a reply with count 3, two load-mores move position 1 to 2
                        // and then 2 to 3, each fetching that page; a third load-more starts no
                        // task.
                        if(position<count) {
                            position++;
                            new DynamicListTask().execute();
                        }
                        mAdapter.notifyDataSetChanged();
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Every resume empties the list and fetches page 1 again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The gesture flags are not reset here; a refresh flag makes the handler clear again,
        // otherwise it appends, and both leave page 1 alone on the emptied list.
        if(dynamics != null){
            dynamics.clear();
            mAdapter.notifyDataSetChanged();
            position = 1;
            new DynamicListTask().execute();
        }else {
            new DynamicListTask().execute();
        }
    }



    /*我的动态列表Task*/
    class DynamicListTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                // position is read when the background work runs, not when execute is called;
                // every caller sets it just before execute.
                param.put("p",position+"");
                dynamicListResult = NativeHttpUtil.post("https://api.example/api.php/User/follow", param);
                //以handler的消息形式发送msg
                dynamicListHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        /**
         * Created when the task object is built, and every task is built on the main thread, so
         * handleMessage runs there and may change dynamics.
         */
        private Handler dynamicListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null or empty reply is ignored and the list is left untouched.
                if (!TextUtils.isEmpty(dynamicListResult)) {
                    try {
                        JSONObject response = new JSONObject(dynamicListResult);
                        int code = response.getInt("code");
                        if (code == 200) {
                            JSONObject dataObj = response.getJSONObject("data");
                            // Taken from every 200 reply, so the latest reply bounds the next
                            // load-more.
                            count = dataObj.getInt("count");
                            JSONArray list = dataObj.getJSONArray("list");
                            // Clearing once, before the loop, makes a refresh reply replace the
                            // whole list even when it holds no entries.
                            if (isRefresh) {
                                dynamics.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                Dynamic dynamic = new Dynamic();
                                // getString and getJSONArray throw JSONException on a missing key;
                                // the catch then ends parsing, entries already added stay, and
                                // notifyDataSetChanged is skipped.
                                dynamic.setId(jsonObject.getString("did"));
                                dynamic.setContent(jsonObject.getString("content"));
                                dynamic.setAddTime(jsonObject.getString("addTime"));
                                JSONArray pics = jsonObject.getJSONArray("pics");
                                imageItems = new ArrayList<>();
                                for (int j=0;j < pics.length();j++){
                                    JSONObject pic = (JSONObject)pics.opt(j);
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.setImagePath(pic.getString("src"));
                                    imageItems.add(imageItem);
                                }
                                dynamic.setPics(imageItems);

                                // A refreshed page 1 replaces the list, entries in the server's order.
                                if (isRefresh) {
                                    dynamics.add(dynamic);
                                } else if (isOnload) {
                                    dynamics.addLast(dynamic);
                                } else {
                                    dynamics.add(dynamic);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Serves rows from dynamics by index; getItem returns null and getItemId returns 0 for every
     * row.
     */
    class DynamicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dynamics.size();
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
            View inflate;
            ImageItem pictureItem;
            // Rows are inflated once and reused through the ViewHolder kept in the tag; each bind
            // sets the background and both texts again, so a reused row shows the entry at this
            // index.
            if (convertView == null) {
                inflate = getLayoutInflater().inflate(R.layout.dynamic_item, null);
                holder = new ViewHolder();
                holder.tv_dynamic_time = (TextView) inflate.findViewById(R.id.tv_dynamic_time);
                holder.tv_dynamic_context = (TextView) inflate.findViewById(R.id.tv_dynamic_context);
                holder.mine_oneimg = (LinearLayout) inflate.findViewById(R.id.mine_oneimg);
                holder.iv_dynamic_one = (ImageView)inflate.findViewById(R.id.iv_dynamic_one);
                holder.mine_twoimg = (LinearLayout) inflate.findViewById(R.id.mine_twoimg);
                holder.iv_dynamic_two_1 = (ImageView)inflate.findViewById(R.id.iv_dynamic_two_1);
                holder.iv_dynamic_two_2 = (ImageView)inflate.findViewById(R.id.iv_dynamic_two_2);
                holder.mine_threeimg = (LinearLayout)inflate.findViewById(R.id.mine_threeimg);
                holder.iv_dynamic_three_1 = (ImageView)inflate.findViewById(R.id.iv_dynamic_three_1);
                holder.iv_dynamic_three_2 = (ImageView)inflate.findViewById(R.id.iv_dynamic_three_2);
                holder.iv_dynamic_three_3 = (ImageView)inflate.findViewById(R.id.iv_dynamic_three_3);
                holder.dynamic_gridview_more = (GridView)inflate.findViewById(R.id.dynamic_gridview_more);
                inflate.setTag(holder);
            }else {
                inflate = convertView ;
                holder = (ViewHolder)inflate.getTag();
            }
            // First picture of the entry, or null when its list is empty; entries parsed by the
            // handler always carry a list, possibly empty.
            pictureItem = dynamics.get(position).getPics().isEmpty() ? null : dynamics.get(position).getPics().get(0);
            inflate.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_dynamic_context.setText(dynamics.get(position).getContent());
            holder.tv_dynamic_time.setText(dynamics.get(position).getAddTime());
            return inflate;
        }
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView tv_dynamic_time;
        TextView tv_dynamic_context;
        ImageView iv_dynamic_one;
        ImageView iv_dynamic_two_1;
        ImageView iv_dynamic_two_2;
        ImageView iv_dynamic_three_1;
        ImageView iv_dynamic_three_2;
        ImageView iv_dynamic_three_3;
        GridView dynamic_gridview_more;
        LinearLayout mine_oneimg;
        LinearLayout mine_threeimg;
        LinearLayout mine_twoimg;
    }
}
