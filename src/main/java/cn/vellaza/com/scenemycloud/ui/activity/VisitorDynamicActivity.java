/*
 * Shows the posts of the friend passed in the intent, fetched from the server one page at a time.
 * onResume empties the list and loads page 1. Pull-to-refresh and load-more change the page number
 * and the isRefresh/isOnload flags, then start a new DynamicListTask. Each task posts userid and p
 * in the background and stores the raw reply in DynamicResult. It then signals its handler, which
 * parses the JSON on the main thread, updates count and appends Dynamic objects to the dynamics
 * list behind DynamicAdapter. Each row nests a picture grid fed by DynamicItemAdapter, and tapping
 * a row or a picture opens DynamicDetailActivity with the post id and the friend's target id.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.model.Dynamic;
import cn.vellaza.com.scenemycloud.ui.widget.MyGridView;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.ImageItem;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorDynamicActivity extends Activity {
    String token = "";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    Friend friend;
    /**
     * Raw reply body of the latest request, written on the background thread and read by the
     * task's handler; every task writes this same field.
     */
    String DynamicResult;
    ListView visitor_dynamic_listview;
    TextView tv_visitor_name;
    private QRefreshLayout swipeLayout;
    /**
     * Page number sent as "p"; it starts at 1 and is reset to 1 on resume and on refresh.
     */
    int position = 1;
    /**
     * Page total taken from data.count in each reply; load-more advances only while position <
     * count, so with count 3 the pages go 1, 2, 3 and then stop.
     */
    int count = 1;
    /**
     * Backing list read directly by DynamicAdapter; it is cleared on resume and when a refresh
     * reply arrives.
     */
    private LinkedList<Dynamic> dynamics = new LinkedList<>();
    /**
     * Static list that is rebuilt for each post during parsing, reassigned in getView, and cleared
     * on the back key.
     */
    public static List<ImageItem>  imageItems;
    private DynamicAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_dynamic);
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        // onCreate and the task dereference friend without a check, so the starting intent must
        // carry a Friend under "Frienddynamic".
        friend = (Friend) getIntent().getSerializableExtra("Frienddynamic");
        // Must run before the next line, because initView is what looks up tv_visitor_name.
        initView();
        tv_visitor_name.setText(friend.getName()+"的动态");
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_visitor_name=findViewById(R.id.tv_visitor_name);
        visitor_dynamic_listview = findViewById(R.id.listview);
        // The adapter is attached before any data exists; since it reads dynamics directly, a
        // later notifyDataSetChanged is enough to show new rows.
        mAdapter=new DynamicAdapter(this);
        visitor_dynamic_listview.setAdapter(mAdapter);
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                //在这里执行刷新任务,网络请求等，注意不能阻塞当前线程
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These flags make the reply handler clear the list before adding page 1.
                        isRefresh = true;
                        isOnload=false;
                        position = 1;
                        new DynamicListTask().execute();
                        // This runs right after the task is started, not when its reply arrives,
                        // so the spinner hides before the new page is shown.
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final QRefreshLayout refresh) {
                //在这里执行刷新任务,网络请求等，注意不能阻塞当前线程,加载更多
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload= true;
                        isRefresh = false;
                        // No request is made on the last page; for example, with count 1 only the
                        // indicator is closed.
                        if (position<count) {
                            position = position + 1;
                            new DynamicListTask().execute();
                        }
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });

    }



    @Override
    public void onResume() {
        super.onResume();
        // Clearing and notifying before the request empties the screen. Each return to this
        // activity, for example from the detail screen, then reloads page 1 instead of adding it
        // again.
        if(dynamics!=null){
            dynamics.clear();
            mAdapter.notifyDataSetChanged();
            position = 1;
            new DynamicListTask().execute();// 获取数据;
        }else {
            new DynamicListTask().execute();// 获取数据;
        }
    }

    /**
     * Created on the main thread when the activity is built; it only schedules the delayed refresh
     * and load-more work.
     */
    private Handler mHandler = new Handler();
    /**
     * isRefresh decides whether a reply clears dynamics first; isOnload is set by load-more.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;



    /**
     * Each instance serves one request, because an AsyncTask can be executed only once; callers
     * create a new one every time.
     */
    class DynamicListTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Becomes false only when the post throws; in that case no message is sent and the
            // list stays as it was.
            boolean upSuccess = true;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("userid",friend.getTargetId());
                // The request map takes only strings, so the page number is turned into text.
                param.put("p", position +"");
                String uploadPicUrl = "https://api.example/api.php/Visitor/dynamic";
                DynamicResult = NativeHttpUtil.post(uploadPicUrl, param);
                // Parsing is handed to homelistHandler so that views and dynamics are changed only
                // on the thread that built the task, which is the main thread.
                homelistHandler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
                upSuccess = false;
            }
            return upSuccess;
        }

        /**
         * A Handler made with no arguments binds to the looper of the thread that constructs the
         * task.
         */
        private Handler homelistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // An empty or null reply is dropped without any message to the user.
                if (!TextUtils.isEmpty(DynamicResult)) {
                    try {
                        JSONObject jsonObject2 = new JSONObject(DynamicResult);
                        RLog.e("..............", "DynamicResult=" + DynamicResult);
                        int resultCode = jsonObject2.getInt("code");
                        // Any code other than 200 leaves the list and count unchanged.
                        if (resultCode == 200) {
                            JSONObject dataObj = (JSONObject) jsonObject2.getJSONObject("data");

                            // count is refreshed from every page, so the load-more limit follows
                            // the server's latest total.
                            count = dataObj.getInt("count");
                            JSONArray list = dataObj.getJSONArray("list");
                            // Only a refresh reply clears the list; otherwise the page is appended
                            // after the rows already shown.
                            if (isRefresh) {
                                dynamics.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                Dynamic dynamic=new Dynamic();
                                dynamic.setId(jsonObject.getString("did"));
                                String cont = jsonObject.getString("content");
                                String addTime = jsonObject.getString("addTime");
                                dynamic.setContent(cont);
                                dynamic.setAddTime(addTime);
                                JSONArray pics = jsonObject.getJSONArray("pics");
                                // A fresh list is made for each post, so every Dynamic keeps its
                                // own pictures. After the loop the static field points at the last
                                // post's list.
                                imageItems = new ArrayList<ImageItem>();
                                for (int j = 0; j < pics.length(); j++) {
                                    JSONObject jsonObjects = (JSONObject) pics.opt(j);
                                    ImageItem item = new ImageItem();
                                    item.setImagePath(jsonObjects.getString("src"));
                                    imageItems.add(item);
                                }
                                dynamic.setPics(imageItems);
                                // On a LinkedList, add and addLast both append, so all three
                                // branches keep the server's order.
                                if (isRefresh) {
                                    dynamics.add(dynamic);
                                } else {
                                    if (isOnload) {
                                        dynamics.addLast(dynamic);
                                    } else {
                                        dynamics.add(dynamic);
                                    }
                                }
                            }
                            // A single notify after the whole page redraws the list once.
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the shared picture list before finishing. The method returns true for every
        // key, so no key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(imageItems!=null){
                imageItems.clear();
            }
            finish();
        }
        return true;
    }



    /**
     * Binds each Dynamic to a dynamic_item row; getItem and getItemId are not used by this code,
     * which reads dynamics directly.
     */
    class DynamicAdapter  extends BaseAdapter {
        private LayoutInflater inflater;


        public DynamicAdapter(Context context) {
            //获取一个布局填充器
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return dynamics.size();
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // The row's views are looked up once and cached in the tag, so recycled rows skip
            // findViewById.
            ViewHolder holder=null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dynamic_item, null);
                holder = new ViewHolder();
                //获取控件对象
                holder.tv_dynamic_context = (TextView)convertView.findViewById( R.id.tv_dynamic_context );
                holder.tv_dynamic_time = (TextView)convertView.findViewById( R.id.tv_dynamic_time );
                holder.dynamic_item_linear = (LinearLayout) convertView.findViewById( R.id.dynamic_item_linear );
                holder.pictrue_linear = (LinearLayout) convertView.findViewById( R.id.pictrue_linear );
                holder.dynamic_gridview_more = (MyGridView) convertView.findViewById(R.id.dynamic_gridview_more);
                convertView.setTag(holder);
            }else{

                //取出holder
                holder = (ViewHolder) convertView.getTag();

            }
            final Dynamic mDynamic = dynamics.get(position);
            convertView.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_dynamic_context.setText(mDynamic.getContent());
            holder.tv_dynamic_time.setText(mDynamic.getAddTime());
            // Reassigns the static imageItems to this row's pictures, so it ends up holding the
            // last row that was bound.
            imageItems=mDynamic.getPics();
            holder.dynamic_gridview_more.setVisibility(View.VISIBLE);
            DynamicItemAdapter dynamicAdapter=new DynamicItemAdapter(imageItems);
            holder.dynamic_gridview_more.setAdapter(dynamicAdapter);
            // The column count follows the picture count: one picture gives 1 column, two give 2,
            // and three or more give 3. With no pictures the recycled grid keeps its earlier
            // setting.
            if (imageItems.size()==1){
                holder.dynamic_gridview_more.setNumColumns(1);
            }else if (imageItems.size()==2){
                holder.dynamic_gridview_more.setNumColumns(2);
            }else if(imageItems.size()>2){
                holder.dynamic_gridview_more.setNumColumns(3);
            }

            // Both listeners capture this getView's position, which shadows the page field, and
            // look up the post id when tapped, not when bound.
            holder.dynamic_gridview_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    startActivity(new Intent(VisitorDynamicActivity.this,DynamicDetailActivity.class)
                            .putExtra("did", dynamics.get(position).getId())
                            .putExtra("userId", friend.getTargetId())
                    );
                }
            });

            holder.dynamic_item_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(VisitorDynamicActivity.this,DynamicDetailActivity.class)
                            .putExtra("did", dynamics.get(position).getId())
                            .putExtra("userId", friend.getTargetId())
                    );
                }
            });

            return convertView;
        }
    }
    /**
     * Caches the views of one dynamic_item row.
     */
    class ViewHolder{
        TextView tv_dynamic_context;
        TextView tv_dynamic_time;
        LinearLayout dynamic_item_linear;
        LinearLayout pictrue_linear;
        MyGridView dynamic_gridview_more;
    }


    /**
     * Grid adapter over one post's picture list, kept by reference as handed in from getView.
     */
    class DynamicItemAdapter extends BaseAdapter {
        List<ImageItem> tempSelectBitmap;

        public DynamicItemAdapter(List<ImageItem> tempSelectBitmap) {
            this.tempSelectBitmap = tempSelectBitmap;
        }

        @Override
        public int getCount() {
            return tempSelectBitmap.size();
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
            View localView =null;
            GridViewHolder holder=null;

            if (convertView == null) {
                // Inflating with a null parent skips the parent's layout params; the grid lays out
                // the cell itself.
                localView = getLayoutInflater().inflate(
                        R.layout.image_item, null);
                holder=new GridViewHolder();
                holder.item_grida_image= (ImageView) localView
                        .findViewById(R.id.item_grida_image);
                localView.setTag(holder);
            }else{
                localView=convertView;
                holder= (GridViewHolder) localView.getTag();
            }
            localView.setBackgroundColor(getResources().getColor(R.color.white));
            // Universal Image Loader loads the picture path into the cell's ImageView; the
            // singleton must already be initialised when this runs.
            ImageLoader.getInstance().displayImage(tempSelectBitmap.get(position).getImagePath(), holder.item_grida_image);
            return localView;
        }
    }
    class  GridViewHolder{
        ImageView iv_dynamic_one;
        ImageView iv_dynamic_two_1;
        ImageView iv_dynamic_two_2;
        ImageView iv_dynamic_three_1;
        ImageView iv_dynamic_three_2;
        ImageView iv_dynamic_three_3;
        LinearLayout mine_oneimg;
        LinearLayout mine_twoimg;
        LinearLayout mine_threeimg;
        ImageView item_grida_image;
    }
}
