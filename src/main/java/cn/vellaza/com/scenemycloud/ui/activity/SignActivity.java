/*
 * Shows a server-provided list of preset phrases and returns the tapped one to the calling screen.
 * onCreate reads the token, attaches WordsAdapter to the list over the shared words list, and
 * starts SignlistTask. The task posts to the preset-words endpoint in the background, stores the
 * body in SignResult and signals a UI-thread handler. The handler parses the "data" array and
 * appends each entry's "text" to words, then refreshes the list. Tapping a row sets the
 * SIGN_RESULR code with a "sign" extra and finishes.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.entity.ChatRoom;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String token="";
    String SignResult;
    private QRefreshLayout swipeLayout;
    private Handler mHandler = new Handler();
    private boolean isRefresh = false;
    private boolean isOnload = false;
    /**
     * Result code 0x0010, which is 16, sent to the caller together with the chosen phrase.
     */
    private final int SIGN_RESULR=0x0010;
    /**
     * Backing list for WordsAdapter; only the handler appends to it, on the UI thread, and it is
     * never cleared, so each task run adds the full server list again.
     */
    private ArrayList<ChatRoom> words = new ArrayList<ChatRoom>();
    ListView sign_listview;
    WordsAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        initView();
        new SignlistTask().execute();
    }

    private void initView() {
        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sign_listview = (ListView) findViewById(R.id.listview);
        mAdapter = new WordsAdapter();
        sign_listview.setAdapter(mAdapter);
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
    }

    class SignlistTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * The task is created in onCreate on the UI thread, so this handler runs there and may
         * touch the adapter and list view.
         */
        private Handler wordsHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(SignResult)) {
                    try {
                        JSONObject response = new JSONObject(SignResult);
                        // Only code 200 adds rows; any other code still notifies the adapter with
                        // the list unchanged. Each entry's "text" is stored through setId and read
                        // back with getId in getView, so data [{"text":"a"},{"text":"b"}] yields
                        // two rows "a" and "b".
                        if (response.getInt("code") == 200) {
                            JSONArray list = response.getJSONArray("data");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                ChatRoom sign = new ChatRoom();
                                sign.setId(jsonObject.getString("text"));
                                words.add(sign);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Setting the adapter again after the notify rebinds the list, which also
                        // resets its scroll position to the top.
                        sign_listview.setAdapter(mAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @Override
        protected Boolean doInBackground(String... arg) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                // The map holds one entry with an empty key and value; the token is not part of
                // this request.
                param.put("","");
                SignResult = NativeHttpUtil.post("https://chat.example/api.php/Tool/presetUserWords",param);

                wordsHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    class WordsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return words.size();
        }

        /**
         * getItem returns null and getItemId returns 0 for every position, so code needing a row's
         * phrase must read words directly, as getView does.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated and their TextView cached in a ViewHolder tag on first use;
            // recycled rows reuse that tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sign_item, null);
                holder = new ViewHolder();
                holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_sign.setText(words.get(position).getId());
            // A fresh listener is attached on every bind, capturing the current position, so a
            // recycled row returns the phrase it now shows, not the one it showed before.
            holder.tv_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("sign",words.get(position).getId());
                    setResult(SIGN_RESULR,intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_sign;
    }
}
