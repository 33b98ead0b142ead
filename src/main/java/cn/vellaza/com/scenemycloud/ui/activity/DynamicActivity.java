/*
 * Publishes a post made of text and an optional picture. Tapping the picture opens
 * SelectPicActivity; onActivityResult stores the returned path, calls FileUtil.savePicByPath with
 * 480 and 800, and previews the file. Submitting fills the shared params map. With no picture,
 * DynamicTask posts the map; otherwise a plain thread uploads the file under the "pic" field
 * through UploadUtil, which reports back through onUploadDone. Both paths end in the same handler,
 * which shows the server message and closes the screen on code 200.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.server.utils.NToast;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.FileUtil;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import cn.vellaza.com.scenemycloud.utils.UploadUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态: 文字和一张可选的图片
 */
public class DynamicActivity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    /**
     * Request code used to match the result coming back from SelectPicActivity.
     */
    public static final int TO_SELECT_PHOTO = 3;
    private EditText edit_content;
    private ImageView iv_add_pic;
    private SharedPreferences sp;
    /**
     * imagePath stays null until a picture is picked, and that null is what selects the text-only
     * path on submit.
     */
    String token = "", content, imagePath;
    /**
     * Both submit paths use this one map; each submit overwrites the key and content entries.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit_btn).setOnClickListener(this);
        edit_content = (EditText) findViewById(R.id.edit_content);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        iv_add_pic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add_pic:
                startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
                break;
            case R.id.tv_submit_btn:
                content = edit_content.getText().toString().trim();
                // Either text or a picture is enough, so a post with only a picture sends an empty
                // content string.
                if (TextUtils.isEmpty(content) && imagePath == null) {
                    NToast.shortToast(this, "请输入动态内容");
                    return;
                }
                params.put("key", token);
                params.put("content", content);
                if (imagePath == null) {
                    new DynamicTask().execute();
                } else {
                    // uploadFile is called off the main thread, and its outcome reaches the screen
                    // only through the onUploadDone callback.
                    new Thread() {
                        @Override
                        public void run() {
                            UploadUtil uploadUtil = UploadUtil.getInstance();
                            // The listener is set on the shared UploadUtil instance before each
                            // upload, so its callbacks go to this activity.
                            uploadUtil.setOnUploadProcessListener(DynamicActivity.this);
                            uploadUtil.uploadFile(imagePath, "pic", Constants.UPLOAD_DYNAMIC_URL, params);
                        }
                    }.start();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
            imagePath = data.getStringExtra("photo_path");
            // savePicByPath runs with 480 and 800 before the preview is decoded from the same
            // path, so the preview and the upload both use the file after that call.
            FileUtil.savePicByPath(imagePath, 480, 800);
            iv_add_pic.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Concatenating with "" turns a null obj into the text "null". That text does not
            // parse to an object, so it lands in the catch and shows the failure toast; a failed
            // DynamicTask request reaches the user this way.
            String result = "" + msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(result);
                Toast.makeText(DynamicActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                if (jsonObject.getInt("code") == 200) {
                    finish();
                }
            } catch (JSONException e) {
                Toast.makeText(DynamicActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Forwards the raw response text to the same handler that DynamicTask uses. responseCode
        // is not checked, so the parsed body alone decides success.
        handler.sendMessage(handler.obtainMessage(1, message));
    }

    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    /**
     * Sends params without a file. The handler is messaged even when post throws, with a null
     * result, so the user still sees the failure toast.
     */
    class DynamicTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            String result = null;
            try {
                result = NativeHttpUtil.post(Constants.UPLOAD_DYNAMIC_URL, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(handler.obtainMessage(1, result));
            return result != null;
        }
    }
}
