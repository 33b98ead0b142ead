/*
 * Shows another user's album, read-only. The Friend passed as the "Friendalbum" extra supplies the
 * name for the title and the target id for requests. AlbumTask posts the token, that id and the
 * page number to the visitor album endpoint. Results replace srcs on page 1 and are appended to it
 * on later pages, and the grid redraws through AlbumAdapter, which PhotosActivity also uses with
 * its own list. Pull-to-refresh resets to page 1, and load-more advances position while it is
 * below the count the server last returned.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ta的相册
 */
public class PictureActivity extends Activity {
    private SharedPreferences sp;
    String token = "";
    /**
     * initView and AlbumTask both read this, so it must be non-null before they run; onCreate
     * ensures that by leaving early when it is missing.
     */
    Friend friend;
    String AlbumResult;
    GridView gridview;
    private QRefreshLayout swipeLayout;
    private AlbumAdapter mAdapter;
    private List<String> srcs = new ArrayList<>();
    /**
     * 1-based page number. count starts at 1, so load-more stays idle until the first response
     * reports more pages.
     */
    int position = 1;
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friend = (Friend) getIntent().getSerializableExtra("Friendalbum");
        // Without the extra, the screen shows a toast and finishes before setContentView, so no
        // views or tasks are set up.
        if (friend == null) {
            Toast.makeText(this, "资料加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps initView and AlbumTask from being reached with a null friend.
            return;
        }
        setContentView(R.layout.activity_picture);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
        new AlbumTask().execute();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(friend.getName() + "的相册");
        gridview = (GridView) findViewById(R.id.gridview);
        mAdapter = new AlbumAdapter(this, srcs);
        gridview.setAdapter(mAdapter);
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                position = 1;
                new AlbumTask().execute();
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                // e.g. with count 2, one load-more fetches page 2, and the next one only stops the
                // indicator.
                if (position < count) {
                    position++;
                    new AlbumTask().execute();
                } else {
                    swipeLayout.LoadMoreComplete();
                }
            }
        });
    }

    class AlbumTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("userid", friend.getTargetId());
                param.put("p", position + "");
                AlbumResult = NativeHttpUtil.post(Constants.VISITOR_ALBUM_LIST_URL, param);
                AlbumHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private Handler AlbumHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both indicators end before the empty check, so a failed request still stops the
                // spinners.
                swipeLayout.refreshComplete();
                swipeLayout.LoadMoreComplete();
                if (TextUtils.isEmpty(AlbumResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(AlbumResult);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The page count is taken from every successful response and is used by
                        // the next load-more check.
                        count = data.getInt("count");
                        JSONArray list = data.getJSONArray("list");
                        // Only the first page clears the list; later pages add after the entries
                        // already shown.
                        if (position == 1) {
                            srcs.clear();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            srcs.add(((JSONObject) list.opt(i)).getString("src"));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // 相册格子: 一张图一格 (PhotosActivity 也用)
    static class AlbumAdapter extends BaseAdapter {
        private final Context context;
        /**
         * The caller's list object is kept, not copied from, so getCount and getView always read
         * its current contents after the caller calls notifyDataSetChanged.
         */
        private final List<String> srcs;

        AlbumAdapter(Context context, List<String> srcs) {
            this.context = context;
            this.srcs = srcs;
        }

        @Override
        public int getCount() {
            return srcs.size();
        }

        @Override
        public Object getItem(int position) {
            return srcs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the adapter has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid passes back a recycled cell when it has one; only a brand-new cell gets its
            // size, scale type and background set here.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(context);
                // Cell height is 110 dp converted to pixels, e.g. 220 px at density 2.0; the width
                // fills the grid column.
                int size = (int) (110 * context.getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                // CENTER_CROP fills the fixed-height cell and crops the overflow, so pictures of
                // any shape take the same space.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0xffeeeeee);
            }
            // Universal Image Loader loads the URL into the view on every call, which also
            // replaces any image left in a recycled cell.
            ImageLoader.getInstance().displayImage(srcs.get(position), imageView);
            return imageView;
        }
    }
}
