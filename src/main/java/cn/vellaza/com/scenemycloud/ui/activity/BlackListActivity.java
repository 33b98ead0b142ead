/*
 * Shows the signed-in user's blacklist as a paged list where a row can be swiped to remove it.
 * onCreate reads the token from the "config" preferences, and onResume clears the list and starts
 * BlackListTask for page 1. Each task posts the token and page number in the background, then
 * hands the raw response to a Handler. The Handler parses the JSON into Friend objects and
 * refreshes the adapter on the UI thread. Pull-to-refresh and load-more set the isRefresh/isOnload
 * flags and position before starting a task. A swipe delete stores the row's id and index in
 * fields that DeleteblacklistTask reads.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.App;
import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.location.ScreenUtils;
import cn.vellaza.com.scenemycloud.server.response.GetBlackListResponse;
import cn.vellaza.com.scenemycloud.server.widget.LoadDialog;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends Activity{
    private String TAG = BlackListActivity.class.getSimpleName();
    private List<GetBlackListResponse.ResultEntity> dataList;
    private MyBlackListAdapter adapter;
    private SwipeMenuListView blackList;
    private TextView isShowData;
    private QRefreshLayout swipeLayout;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String token="";

    private Handler mHandler = new Handler();
    private boolean isRefresh = false;
    private boolean isOnload = false;
    /**
     * position is the 1-based page number sent as "p". count is the server's "count" value from
     * the last successful page and is the upper bound load-more checks position against.
     */
    int count=0,position = 1;

    /**
     * Backing list for MyBlackListAdapter; it is only changed on the UI thread, from the task
     * handlers, onResume and the delete result.
     */
    private LinkedList<Friend> friends = new LinkedList<>();
    Friend friend;
    /**
     * Raw response bodies, written by the background threads and read later by each task's
     * Handler; TextUtils.isEmpty treats the initial null of blackListResult as empty.
     */
    String blackListResult,deleteblacklistResult="";
    /**
     * Set by deleteItem just before DeleteblacklistTask starts, so the background request and its
     * result handler act on the same row.
     */
    String userid;int deletePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_black);
        sp=getSharedPreferences("config",MODE_PRIVATE);
        editor=sp.edit();
        // Falls back to an empty token when none has been saved; requests are still sent with it.
        token=sp.getString("token","");
        initView();
    }

    private void requestData() {
        LoadDialog.show(this);
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        blackList = (SwipeMenuListView) findViewById(R.id.blacklsit_list);
        adapter = new MyBlackListAdapter();
        blackList.setAdapter(adapter);

        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);

        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {

                // After a 2 second delay this resets to page 1 and sets isRefresh so the handler
                // clears the list before adding. refreshComplete runs right away, before the
                // task's response arrives; the handler notifies the adapter again when the data
                // comes in.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        isOnload = false;
                        position = 1;
                        new BlackListTask().execute();
                        adapter.notifyDataSetChanged();
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // Only fetches while pages remain. For example, with count 3 and position
                        // 3 no request is made and the spinner just completes, while position 2
                        // advances to 3 and fetches.
                        if (position<count) {
                            position++;
                            new BlackListTask().execute();
                        }
                        adapter.notifyDataSetChanged();
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(BlackListActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Red delete action a quarter of the screen wide, e.g. 270 px on a 1080 px wide
                // screen.
                deleteItem.setWidth(ScreenUtils.getScreenWidth(BlackListActivity.this) / 4);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        blackList.setMenuCreator(creator);
        blackList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                deleteItem(position);
            }
        });
    }

    private void deleteItem(int position) {
        userid = friends.get(position).getTargetId();
        deletePosition=position;
        new DeleteblacklistTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts over from page 1 each time the screen returns, clearing the old rows first so the
        // reload does not append duplicates. Both branches start the page-1 fetch.
        position = 1;
        if (friends!=null){
            friends.clear();
            adapter.notifyDataSetChanged();
            new BlackListTask().execute();
        }else {
            new BlackListTask().execute();
        }

    }

    class MyBlackListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its cached child views, so findViewById runs only when a
            // new row is inflated.
            ViewHoler viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHoler();
                convertView = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.black_item_new, null);
                viewHolder.mName = (TextView) convertView.findViewById(R.id.blackname);
                viewHolder.mHead = (SelectableRoundedImageView) convertView.findViewById(R.id.blackuri);
                viewHolder.sex_linear = (LinearLayout) convertView.findViewById(R.id.sex_linear);
                viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
                viewHolder.tv_send_time = (TextView) convertView.findViewById(R.id.tv_send_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHoler) convertView.getTag();
            }
            viewHolder.mName.setText(friends.get(position).getName());
            ImageLoader.getInstance().displayImage(friends.get(position).getPortraitUri(), viewHolder.mHead, App.getOptions());
            // The sex string "0" selects the male background; any other value shows the female
            // one.
            if (friends.get(position).getSex().equals("0")) {
                viewHolder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                viewHolder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }
            viewHolder.tv_age.setText(friends.get(position).getAge());
            viewHolder.tv_send_time.setText(friends.get(position).getUserWords());
            return convertView;
        }

        class ViewHoler {
            TextView mName, tv_age, tv_send_time;
            SelectableRoundedImageView mHead;
            LinearLayout sex_linear;
        }
    }

    class BlackListTask extends AsyncTask<String, Integer, Boolean> {


        /**
         * Created when the task is constructed, which happens on the main thread, so this Handler
         * uses the main looper and may touch views. The message's what value is ignored.
         */
        private Handler blackListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(blackListResult)){
                    try {
                        JSONObject resultJson = new JSONObject(blackListResult);
                        RLog.e("........addblacklistResult......","addblacklistResult=" + blackListResult);

                        // Only code 200 changes the list; any other code leaves the rows and count
                        // unchanged without notice.
                        if (resultJson.getInt("code")==200){
                            JSONObject dataObj = resultJson.getJSONObject("data");
                            count = dataObj.getInt("count");
                            // A refresh replaces the list: old rows are dropped only once a 200
                            // response has arrived, so a failed refresh keeps them.
                            if (isRefresh) {
                                friends.clear();
                            }
                            JSONArray list =dataObj.getJSONArray("list");
                            for (int i=0;i<list.length();i++){
                                JSONObject jsonObject=(JSONObject) list.opt(i);
                                friend=new Friend();
                                friend.setTargetId(jsonObject.getString("userid"));
                                friend.setName(jsonObject.getString("nickname"));
                                friend.setHeadPic(jsonObject.getString("headPic"));
                                friend.setPortraitUri(jsonObject.getString("headPic"));
                                friend.setSex(jsonObject.getString("sex"));
                                friend.setUserWords(jsonObject.getString("userWords"));
                                friend.setAge(jsonObject.getString("age"));
                                // All three branches append to the end of the LinkedList, so pages
                                // accumulate in server order.
                                if (isRefresh) {
                                    friends.add(friend);
                                } else if (isOnload) {
                                    friends.addLast(friend);
                                } else {
                                    friends.add(friend);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        };

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key",token);
                // position is read when the background work runs, so it reflects any change made
                // before this point.
                param.put("p", position + "");
                blackListResult=NativeHttpUtil.post("https://app.example/api.php/User/blackList",param);
                // Passes control to the UI thread, where blackListHandler parses blackListResult.
                blackListHandler.sendEmptyMessage(1);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    class DeleteblacklistTask extends AsyncTask<String, Integer, Boolean> {


        private Handler DeleteblacklistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(deleteblacklistResult)){
                    try {
                        JSONObject resultJson = new JSONObject(deleteblacklistResult);
                        RLog.e("........addblacklistResult......","addblacklistResult=" + blackListResult);

                        // Removes by the index saved in deleteItem; a 200 response is needed
                        // before the row leaves the list.
                        if (resultJson.getInt("code")==200){
                            friends.remove(deletePosition);
                            adapter.notifyDataSetChanged();
                        }
                        // The server's message is shown for success and failure alike; if
                        // "message" is absent the JSONException skips the toast, but a row already
                        // removed stays removed.
                        String message = resultJson.getString("message");
                        Toast.makeText(BlackListActivity.this,message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key",token);
                // userid is the target id stored by deleteItem for the swiped row.
                param.put("userid",userid);
                deleteblacklistResult=NativeHttpUtil.post("https://app.example/api.php/User/removeBlack",param);
                // Hands the response to DeleteblacklistHandler on the main thread; if the post
                // throws, no message is sent and the row stays.
                DeleteblacklistHandler.sendEmptyMessage(1);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
