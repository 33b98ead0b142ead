/*
 * Collects a nickname and an optional head picture during registration and sends them to one URL
 * with the saved token as "key". Tapping the head opens SelectPicActivity, whose "photo_path" is
 * kept in imagePath and previewed. On submit, a chosen picture is uploaded through UploadUtil on
 * an UploadThread; with no picture, SetNameTask posts only the nickname. Both paths deliver the
 * reply as an UPLOAD_FILE_DONE message to handler, which runs showResult on the main thread. Code
 * 200 opens InformationActivity with the "sex" extra from the intent; any other code shows the
 * server's message.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册流程: 设置头像和昵称
 */
public class SetHeadActivity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    /**
     * Request code for SelectPicActivity; UPLOAD_FILE_DONE is the message what value used by both
     * submit paths.
     */
    private static final int TO_SELECT_PHOTO = 3;
    private static final int UPLOAD_FILE_DONE = 2;
    private ImageView iv_head;
    private EditText edit_nickname;
    private SharedPreferences sp;
    /**
     * imagePath stays null until a picture is picked, and that null is what sends submit down the
     * nickname-only path.
     */
    String token = "", sex, nickname, imagePath;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is turned into a string here, so a null reply becomes "null", fails to parse
            // and is only printed in showResult.
            if (msg.what == UPLOAD_FILE_DONE) showResult("" + msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_head);
        sex = getIntent().getStringExtra("sex");
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        iv_head.setOnClickListener(this);
        findViewById(R.id.tv_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head:
                startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
                break;
            case R.id.tv_submit_btn:
                nickname = edit_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    NToast.shortToast(this, "请填写昵称！");
                    return;
                }
                if (imagePath != null) {
                    new UploadThread().start();
                } else {
                    new SetNameTask().execute();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK) {
            // SelectPicActivity sets RESULT_OK only together with "photo_path", so data is not
            // null on this branch when the result comes from it.
            imagePath = data.getStringExtra("photo_path");
            // FileUtil.savePicByPath is given the path before the file is decoded for the preview.
            FileUtil.savePicByPath(imagePath, 480, 800);
            iv_head.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    private void showResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("code") == 200) {
                // This screen is not finished, so going back from InformationActivity returns
                // here.
                startActivity(new Intent(this, InformationActivity.class).putExtra("sex", sex));
            } else {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class UploadThread extends Thread {
        @Override
        public void run() {
            UploadUtil uploadUtil = UploadUtil.getInstance();
            uploadUtil.setOnUploadProcessListener(SetHeadActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("key", token);
            params.put("nickname", nickname);
            // The picture goes as the "headerPic" file part next to the key and nickname fields;
            // the reply comes back through onUploadDone.
            uploadUtil.uploadFile(imagePath, "headerPic", Constants.SEX_HEAD_URL, params);
        }
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Hands the reply to handler, so showResult runs on the main thread whichever thread calls
        // this.
        handler.sendMessage(handler.obtainMessage(UPLOAD_FILE_DONE, message));
    }

    /**
     * Progress callbacks are required by the listener interface and left empty, so no upload
     * progress is shown.
     */
    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    class SetNameTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("nickname", nickname);
                // Same URL as the upload, but with no picture part.
                String result = NativeHttpUtil.post(Constants.SEX_HEAD_URL, param);
                handler.sendMessage(handler.obtainMessage(UPLOAD_FILE_DONE, result));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
