/*
 * Manages the user's own album. It pages photos from the album list endpoint into a grid, uploads
 * a newly picked picture, and deletes a photo after a long press and a confirmation dialog.
 * AlbumTask fetches the page in position and fills the parallel ids and srcs lists; the long press
 * reads ids by grid index while the adapter shows srcs, so both must keep the same length and
 * order. Pull-to-refresh, a successful upload and a successful delete all call reload, which goes
 * back to page 1 so both lists are cleared and rebuilt.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.ui.widget.DeleteDialog;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.FileUtil;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import cn.vellaza.com.scenemycloud.utils.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册: 上传 (长按删除)
 */
public class PhotosActivity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    public static final int TO_SELECT_PHOTO = 3;
    /**
     * The what value that marks an upload result in handler; messages with any other value are
     * ignored there.
     */
    protected static final int UPLOAD_FILE_DONE = 2;
    private SharedPreferences sp;
    /**
     * deleteId holds the photo id chosen by the last long press, and DeleteTask reads it.
     */
    String token = "", imagePath, deleteId;
    String AlbumResult, DeleteResult;
    GridView gridview;
    private QRefreshLayout swipeLayout;
    /**
     * The adapter is bound to the srcs list object itself, so adding to or clearing srcs and then
     * calling notifyDataSetChanged is what changes the grid.
     */
    private PictureActivity.AlbumAdapter mAdapter;
    private List<String> ids = new ArrayList<>();
    private List<String> srcs = new ArrayList<>();
    /**
     * position is the 1-based page to request. count is compared with it as the last page number
     * and starts at 1, so load-more does nothing until a response reports more pages.
     */
    int position = 1;
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
        new AlbumTask().execute();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_photo).setOnClickListener(this);
        gridview = (GridView) findViewById(R.id.gridview);
        mAdapter = new PictureActivity.AlbumAdapter(this, srcs);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                // i is the grid index. It matches ids because ids and srcs are filled in the same
                // loop.
                deleteId = ids.get(i);
                DeleteDialog.Builder builder = new DeleteDialog.Builder(PhotosActivity.this);
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes right after the task starts; the delete result arrives
                        // later through DeleteHandler.
                        new DeleteTask().execute();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                reload();
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                // Worked example: with count 3, two load-more pulls fetch pages 2 and 3, and a
                // third only ends the loading indicator.
                if (position < count) {
                    position++;
                    new AlbumTask().execute();
                } else {
                    // This ends the load-more indicator when no request is made, because
                    // AlbumHandler would otherwise never run to end it.
                    swipeLayout.LoadMoreComplete();
                }
            }
        });
    }

    /**
     * Setting position to 1 makes AlbumHandler clear both lists before adding, so the grid shows
     * only page 1 again.
     */
    private void reload() {
        position = 1;
        new AlbumTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_photo:
                startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
            imagePath = data.getStringExtra("photo_path");
            // This runs before the upload thread starts, so the upload reads the path after
            // savePicByPath has processed it with 480 and 800.
            FileUtil.savePicByPath(imagePath, 480, 800);
            new Thread() {
                @Override
                public void run() {
                    UploadUtil uploadUtil = UploadUtil.getInstance();
                    uploadUtil.setOnUploadProcessListener(PhotosActivity.this);
                    // Only the token is sent alongside the file, which goes under the "pic" field.
                    Map<String, String> params = new HashMap<>();
                    params.put("key", token);
                    uploadUtil.uploadFile(imagePath, "pic", Constants.UPLOADPHOTO_URL, params);
                }
            }.start();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only upload results are handled here; album and delete responses go to the handlers
            // inside their own tasks.
            if (msg.what == UPLOAD_FILE_DONE) {
                try {
                    // "" + msg.obj turns a null obj into "null", which does not parse to an
                    // object, so the user gets the upload-failure toast.
                    JSONObject jsonObject = new JSONObject("" + msg.obj);
                    // On success the album is reloaded from page 1 so the new photo shows up.
                    if (jsonObject.getInt("code") == 200) {
                        reload();
                    }
                    Toast.makeText(PhotosActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(PhotosActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onUploadDone(int responseCode, String message) {
        // responseCode is not used; the code field in the body decides success.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    /**
     * Each run sends the token and the position as they are when doInBackground reads them. The
     * handler is created together with the task object.
     */
    class AlbumTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("p", position + "");
                AlbumResult = NativeHttpUtil.post(Constants.ALBUM_LIST_URL, param);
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
                // Both indicators are ended first, so they stop even when the response is empty or
                // fails to parse.
                swipeLayout.refreshComplete();
                swipeLayout.LoadMoreComplete();
                if (TextUtils.isEmpty(AlbumResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(AlbumResult);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // count is refreshed from every successful page, so later load-more checks
                        // use the server's latest value.
                        count = data.getInt("count");
                        JSONArray list = data.getJSONArray("list");
                        // Page 1 replaces the lists and later pages append; e.g. a first page of
                        // 10 photos followed by a second page of 10 leaves 20 entries in srcs.
                        if (position == 1) {
                            ids.clear();
                            srcs.clear();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject photo = (JSONObject) list.opt(i);
                            ids.add(photo.getString("id"));
                            srcs.add(photo.getString("src"));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Deletes the photo whose id is in deleteId, using the same token-based request style as
     * AlbumTask.
     */
    class DeleteTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("id", deleteId);
                // Sends the token and the photo id to the VISITOR_ALBUM_DELETE_URL constant.
                DeleteResult = NativeHttpUtil.post(Constants.VISITOR_ALBUM_DELETE_URL, param);
                DeleteHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private Handler DeleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(DeleteResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(DeleteResult);
                    // A successful delete reloads from page 1, so ids and srcs are rebuilt
                    // together and stay aligned with the grid.
                    if (jsonObject.getInt("code") == 200) {
                        reload();
                    }
                    Toast.makeText(PhotosActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
