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
import android.view.View;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的标签: 显示已选的两个服务标签
 */
public class ChannelActivity extends Activity implements View.OnClickListener {
    // 与 MineOpenRecordActivity 的 tv_service_1..9 同名同序
    private static final String[] TAGS = {"TAG0", "TAG1", "TAG2", "TAG3", "TAG4", "TAG5", "TAG6", "TAG7", "TAG8"};
    private TextView tv_tag_1, tv_tag_2;
    private SharedPreferences sp;
    String token = "";
    String GetOpenResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_tag_1 = (TextView) findViewById(R.id.tv_tag_1);
        tv_tag_2 = (TextView) findViewById(R.id.tv_tag_2);
        findViewById(R.id.tv_change_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetOpenTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_change_btn:
                startActivity(new Intent(this, MineOpenRecordActivity.class).putExtra("information", "1").putExtra("title", "我的标签"));
                break;
        }
    }

    private String tagName(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (tag.equals(String.valueOf(i))) return TAGS[i];
        }
        return "未设置";
    }

    class GetOpenTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                GetOpenResult = NativeHttpUtil.post(Constants.OPEN_URL, param);
                GetOpenHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private Handler GetOpenHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(GetOpenResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(GetOpenResult);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject openInfo = jsonObject.getJSONObject("data").getJSONObject("openInfo");
                        tv_tag_1.setText(tagName(openInfo.getString("tag_1")));
                        tv_tag_2.setText(tagName(openInfo.getString("tag_2")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
