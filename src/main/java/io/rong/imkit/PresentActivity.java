package io.rong.imkit;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.entity.ProdctBean;
import cn.vellaza.com.scenemycloud.ui.adapter.GridViewAdapter;
import cn.vellaza.com.scenemycloud.utils.Constants;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话里送礼物: 选礼物和数量, 结果 (code 0) 交回 PresentInputProvider
 */
public class PresentActivity extends Activity implements View.OnClickListener {
    private SharedPreferences sp;
    String token = "", targetid = "", count = "1";
    String PresentResult;
    boolean sendOrigin = false;
    private EditText edit_count;
    private GridViewAdapter mGridViewAdapter;
    private String[] proName = {
            "鲜花", "飞吻", "热气球", "瓜念你", "生日蛋糕", "999玫瑰", "红酒", "蕾丝勾花包", "水晶鞋", "礼服",
            "钻石手包", "求爱直升机", "总统套房", "爱神", "金牌男友", "房车", "豪华跑车", "泳池别墅", "豪华游艇",
            "雅典娜"
    };
    private String[] proPrice = {
            "1", "5", "20", "50", "80", "99", "180", "388", "399", "480",
            "488", "500", "666", "676", "750", "999", "1314", "1616", "1818",
            "2000"
    };
    private int[] proIcon = {
            R.drawable.icon_flower1, R.drawable.icon_kiss5, R.drawable.icon_balloon20, R.drawable.icon_melon50, R.drawable.icon_cake80,
            R.drawable.icon_flower99, R.drawable.icon_wine180, R.drawable.icon_bag388, R.drawable.icon_crystal_shone399, R.drawable.icon_full_dress480,
            R.drawable.icon_purse488, R.drawable.icon_court500, R.drawable.icon_suite666, R.drawable.icon_cupid676, R.drawable.icon_boy750,
            R.drawable.icon_limo999, R.drawable.icon_tourer1314, R.drawable.icon_villa1616, R.drawable.icon_yacht1818, R.drawable.icon_athena2000
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        targetid = getIntent().getStringExtra("targetid");
        initView();
        putResult();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_send_present).setOnClickListener(this);
        edit_count = (EditText) findViewById(R.id.edit_count);
        List<ProdctBean> listDatas = new ArrayList<>();
        for (int i = 0; i < proName.length; i++) {
            listDatas.add(new ProdctBean(proName[i], proIcon[i], proPrice[i]));
        }
        mGridViewAdapter = new GridViewAdapter(this, listDatas);
        ((GridView) findViewById(R.id.gridView)).setAdapter(mGridViewAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_send_present:
                count = edit_count.getText().toString().trim();
                if (mGridViewAdapter.lastPosition == -1) {
                    Toast.makeText(this, "至少选择一个礼物发送!", Toast.LENGTH_SHORT).show();
                } else if (!count.matches("[1-9][0-9]*")) {
                    Toast.makeText(this, "请输入礼物数量", Toast.LENGTH_SHORT).show();
                } else {
                    new PresentTask().execute();
                }
                break;
        }
    }

    // 每种退出 (返回键、取消、送出后) 都交回结果
    private void putResult() {
        setResult(0, new Intent().putExtra("sendOrigin", sendOrigin)
                .putExtra("presentId", mGridViewAdapter.presentId).putExtra("count", count));
    }

    @Override
    public void finish() {
        putResult();
        super.finish();
    }

    class PresentTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("userid", targetid);
                param.put("id", mGridViewAdapter.presentId + "");
                param.put("count", count);
                PresentResult = NativeHttpUtil.post(Constants.PRESENT_URL, param);
                PresentHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private Handler PresentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (TextUtils.isEmpty(PresentResult)) return;
                try {
                    JSONObject jsonObject = new JSONObject(PresentResult);
                    int code = jsonObject.getInt("code");
                    Toast.makeText(PresentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (code == 200) {
                        sendOrigin = true;
                        finish();
                    } else if (code == 301) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(PresentActivity.this);
                        builder.setMessage("您的账户余额不足");
                        builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent("io.rong.intent.action.voip.SINGLERECHARGE"));
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
