/*
 * Shows a paged list of the user's posts fetched from the server with the token kept in the
 * "config" preferences. onResume resets to page 1, empties the list and starts DynamicListTask;
 * the pull-to-refresh and load-more callbacks of QRefreshLayout wait 2 seconds, set the
 * isRefresh/isOnload flags and the page number, then start the same task. The task posts the key
 * and page in the background and then messages a Handler, which parses the JSON reply into Dynamic
 * objects appended to the shared dynamics list. DynamicAdapter renders that list, and each row
 * holds an image grid filled by DynamicItemAdapter.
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
import android.widget.ScrollView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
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

public class DynamicListActivity extends Activity {
    /**
     * Opened in onCreate, and the token is read from it once there.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Sent as the "key" parameter of every request; it stays empty when no token is stored.
     */
    String token ="";
    ScrollView scrollView;
    ListView dynamic_listview;
    /**
     * Raw reply body, written by the background thread and read afterwards by the task's handler.
     */
    String DynamicResult;

    /**
     * Posts the refresh and load-more work on the main thread after a 2000 ms delay.
     */
    private Handler mHandler = new Handler();

    private QRefreshLayout swipeLayout;
    private DynamicAdapter mAdapter;

    /**
     * Tells the handler to clear the list before adding the new page; isOnload marks a load-more.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;
    TextView tv_dynamic_upload;
    /**
     * Current 1-based page number, sent as "p" and read by the task when it runs.
     */
    int position=1;
    /**
     * Upper bound for paging, taken from the reply's data.count; with count 3, load-more fetches
     * page 2, then 3, then does nothing more.
     */
    int count=1;
    /**
     * Backing list for DynamicAdapter, filled only by the task's handler.
     */
    private LinkedList<Dynamic> dynamics = new LinkedList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token","");

        initView();
    }
    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_dynamic_upload =(TextView)findViewById(R.id.tv_dynamic_upload);
        dynamic_listview =(ListView)findViewById(R.id.listview);
        mAdapter = new DynamicAdapter(this);
        dynamic_listview.setAdapter(mAdapter);
        tv_dynamic_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the upload screen; when it closes, onResume reloads page 1.
                startActivity(new Intent(DynamicListActivity.this,DynamicActivity.class));
            }
        });
        swipeLayout = (QRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {

            @Override
            public void onRefresh(QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets to page 1 so the handler clears the list and shows only the first
                        // page again.
                        isRefresh = true;
                        isOnload = false;


                        position=1;
                        new DynamicListTask().execute();

                        mAdapter.notifyDataSetChanged();
                        // The spinner stops as soon as the task is started; the rows change later,
                        // when the handler calls notifyDataSetChanged.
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

                        // Once position reaches count, no request is made and only the load-more
                        // indicator is stopped.
                        if(position<count){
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so the list is rebuilt from page
        // 1 each time.
        position=1;
        if(dynamics!=null){
            dynamics.clear();
            mAdapter.notifyDataSetChanged();
            new DynamicListTask().execute();
        }else{
            new DynamicListTask().execute();
        }
    }

    //图片集合
    public static List<ImageItem> imageItems;

    //构造ViewHolder
    class ViewHolder {
        TextView tv_dynamic_context;
        TextView tv_dynamic_time;
        LinearLayout dynamic_item_linear;
        LinearLayout pictrue_linear;
        MyGridView dynamic_gridview_more;
    }

    //自定义Adapter适配器
    class DynamicAdapter extends BaseAdapter {
        //自定义LayoutInflater
        private LayoutInflater inflater;
        /**
         * The inflater is taken once from the activity context and reused for every row.
         */
        public DynamicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound straight from dynamics by index, so no item object or id is provided.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View mView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view gets its child views looked up once and stored as the tag; recycled
            // rows reuse them.
            if (mView == null) {
                //加载自定义样式布局
                mView = inflater.inflate(R.layout.dynamic_item, null);
                //初始化控件
                holder = new ViewHolder();
                holder.tv_dynamic_context = (TextView) mView.findViewById(R.id.tv_dynamic_context);
                holder.tv_dynamic_time = (TextView) mView.findViewById(R.id.tv_dynamic_time);
                holder.dynamic_item_linear = (LinearLayout) mView.findViewById(R.id.dynamic_item_linear);
                holder.pictrue_linear = (LinearLayout) mView.findViewById(R.id.pictrue_linear);
                holder.dynamic_gridview_more = (MyGridView) mView.findViewById(R.id.dynamic_gridview_more);
                mView.setTag(holder);
            } else {
                holder = (ViewHolder) mView.getTag();
            }
            // The index must be below dynamics.size(), which getCount reports.
            Dynamic mDynamic = dynamics.get(position);
            mView.setBackgroundColor(getResources().getColor((R.color.white)));
            holder.tv_dynamic_context.setText(mDynamic.getContent());
            holder.tv_dynamic_time.setText(mDynamic.getAddTime());
            //图片集合
            imageItems = mDynamic.getPics();

            holder.dynamic_gridview_more.setVisibility(View.VISIBLE);
            // A fresh grid adapter is made on every bind, so a recycled row shows only this post's
            // images.
            holder.dynamic_gridview_more.setAdapter(new DynamicItemAdapter(imageItems));
            // One image gives one column, two give two, three or more give three; for example five
            // images form rows of three and two.
            if(imageItems.size()==1){
                holder.dynamic_gridview_more.setNumColumns(1);
            }else if(imageItems.size()==2){
                holder.dynamic_gridview_more.setNumColumns(2);
            }else if(imageItems.size()>2){
                holder.dynamic_gridview_more.setNumColumns(3);
            }

            holder.dynamic_item_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position here is getView's row index captured in the listener, not the
                    // activity's page number; the detail screen gets the post id and an empty
                    // userId.
                    startActivity(new Intent(DynamicListActivity.this,DynamicDetailActivity.class).putExtra("did",dynamics.get(position).getId()).putExtra("userId",""));
                }
            });
            // Tapping any image opens the same post detail as tapping the row.
            holder.dynamic_gridview_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    startActivity(new Intent(DynamicListActivity.this,DynamicDetailActivity.class).putExtra("did",dynamics.get(position).getId()).putExtra("userId",""));
                }
            });
            return mView;
        }

    }
    /**
     * Fetches one page in the background; the result is parsed by its handler rather than by
     * onPostExecute.
     */
    class DynamicListTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {

            boolean isSuccess;
            try {

                // For page 2 the body is key=<token> and p="2".
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("p", position + "");
                DynamicResult =
                        NativeHttpUtil.post("https://app.example/api.php/User/dynamic", param);
                // The message is sent even for an empty reply, which the handler then ignores.
                dynamicListHandler.sendEmptyMessage(1);
                isSuccess =  true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;

        }
        /**
         * Built when the task is constructed on the main thread, so handleMessage runs there and
         * may touch the list and adapter.
         */
        private Handler dynamicListHandler = new Handler() {
            public void handleMessage(Message msg) {

                if(!TextUtils.isEmpty(DynamicResult)) {
                    try {

                        JSONObject resultJson = new JSONObject(DynamicResult);
                        RLog.e("..............","DynamicResult="+DynamicResult);
                        // Only a reply with code 200 changes the list; any other code leaves it
                        // untouched.
                        if (resultJson.getInt("code") == 200) {

                            JSONObject dataObj = resultJson.getJSONObject("data");

                            // Refreshed from every page, so the paging limit follows the server's
                            // latest value.
                            count = dataObj.getInt("count");
                            if(isRefresh){
                                dynamics.clear();
                            }

                            JSONArray list = dataObj.getJSONArray("list");

                            for (int i = 0; i < list.length(); i++) {
                                // Each entry must carry did, content, addTime and a pics array; a
                                // missing key raises JSONException.
                                JSONObject jsonObject = (JSONObject)list.opt(i);
                                Dynamic dynamic =new Dynamic();
                                dynamic.setId(jsonObject.getString("did"));
                                dynamic.setContent(jsonObject.getString("content"));
                                dynamic.setAddTime(jsonObject.getString("addTime"));
                                JSONArray pics = jsonObject.getJSONArray("pics");
                                // Each post gets its own image list, which is also stored in the
                                // static imageItems.
                                imageItems = new ArrayList<>();
                                for (int j = 0; j < pics.length(); j++) {
                                    JSONObject jsonObjects = (JSONObject)pics.opt(j);
                                    ImageItem imageItem =new ImageItem();
                                    imageItem.setImagePath(jsonObjects.getString("src"));
                                    imageItems.add(imageItem);
                                    }
                                dynamic.setPics(imageItems);

                                // Every branch appends to the end of the list; the refresh case
                                // was emptied just above.
                                if(isRefresh){
                                    dynamics.add(dynamic);
                                }else if(isOnload){
                                    dynamics.addLast(dynamic);
                                }else{
                                    dynamics.add(dynamic);
                                }
                            }

                            mAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {

                        // Posts parsed before the error stay in the list and are still shown.
                        e.printStackTrace();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

    }

    class DynamicItemAdapter extends BaseAdapter{
        /**
         * Holds the post's image list by reference; the grid size follows its size.
         */
        List<ImageItem> tempSelectBitmap;
        public DynamicItemAdapter(List<ImageItem> tempSelectBitmap) {
            this.tempSelectBitmap = tempSelectBitmap;
        }

        @Override
        public int getCount() {
            return tempSelectBitmap.size();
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
        public View getView(int i, View mView, ViewGroup viewGroup) {

            GridViewHolder mHolder;
            if (mView == null) {
                // Uses the activity's inflater; the holder keeps the ImageView so recycled cells
                // skip the lookup.
                mView = getLayoutInflater().inflate(R.layout.image_item, null);
                mHolder = new GridViewHolder();
                mHolder.item_grida_image = (ImageView) mView
                        .findViewById(R.id.item_grida_image);
                mView.setTag(mHolder);
            } else {
                mHolder = (GridViewHolder) mView.getTag();
            }
            mView.setBackgroundColor(getResources().getColor((R.color.white)));
            // The image is loaded from its src path into the cell's ImageView through the shared
            // ImageLoader instance.
            ImageLoader.getInstance().displayImage(tempSelectBitmap.get(i).getImagePath(), mHolder.item_grida_image);
            return mView;

        }

    }
    class GridViewHolder {
        ImageView item_grida_image;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the static image list before closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(imageItems!=null){
                imageItems.clear();
            }
            finish();
        }
        // Returns true for every key, so the activity handles each key itself and no other key
        // reaches the default handling.
        return true;
    }
}
