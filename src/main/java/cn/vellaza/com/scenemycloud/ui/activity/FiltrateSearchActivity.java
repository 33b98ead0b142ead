/*
 * Shows a keyword search of users as a paged, pull-to-refresh list, with voice preview, call and
 * detail actions on each row. The search button, pull-to-refresh and load-more each set page and
 * start SearchListTask. That task fetches one page over HTTP in the background and passes the raw
 * reply, through the shared SearchlistResult field, to a Handler. The Handler parses the reply
 * into the shared friends list and notifies SearchListAdapter, which binds each Friend to a
 * recycled row. All rows share one MediaPlayer through play; onDestroy releases it and nulls the
 * field, after which play does nothing.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltrateSearchActivity extends Activity implements View.OnClickListener {

    ListView search_listview;
    EditText ed_search;
    TextView tv_search_btn;
    /**
     * SearchlistResult carries the raw response from the background thread to searchListHandler,
     * so only the latest fetch's reply is kept.
     */
    String SearchlistResult,age="",price="";
    /**
     * page is the 1-based page to request next; count is the total page count from the last
     * successful reply and caps load-more.
     */
    int page=1,count=0;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    SearchListAdapter mAdapter;
    /**
     * keyword holds the URL-encoded query text, so it can be placed straight into the request
     * query string.
     */
    String token = "",keyword="";
    private MediaPlayer mediaPlayer;
    /**
     * Backing data for SearchListAdapter; it is only changed on the main thread, in onClick and in
     * searchListHandler.
     */
    private LinkedList<Friend> friends = new LinkedList<>();
    private Handler mHandler = new Handler();
    /**
     * These flags tell the reply handler whether the fetch came from a refresh (the list is
     * cleared first) or a load-more; they are not reset by the search button.
     */
    private boolean isRefresh = false,isOnload=false;
    private QRefreshLayout swipeLayout;
    String userid = "";
    boolean isLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtrate_search);

        // token, loginuserid and isLogin are read once here from the "config" preferences, so a
        // login made while this screen is open is not seen until it is recreated.
        sp = getSharedPreferences("config",
                Activity.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        userid = sp.getString("loginuserid", "");
        isLogin = sp.getBoolean("isLogin", false);
        mediaPlayer = new MediaPlayer();

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        search_listview = (ListView) findViewById(R.id.listview);
        ed_search = (EditText) findViewById(R.id.ed_search);
        tv_search_btn = (TextView) findViewById(R.id.tv_search_btn);
        tv_search_btn.setOnClickListener(this);

        mAdapter = new SearchListAdapter();
        search_listview.setAdapter(mAdapter);

        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        //刷新
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                // The fetch starts after a fixed 2000 ms delay, and refreshComplete runs right
                // after the task is started, not when its reply arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        isOnload = false;
                        // With no search run yet (empty keyword), a refresh only ends the spinner
                        // and requests nothing.
                        if (!keyword.equals("")) {
                            page = 1;
                            new SearchListTask().execute();
                        }
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            //加载更多
            @Override
            public void onLoadMore(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // count is treated as a page count: with count=3, load-more steps page
                        // from 1 to 2 to 3, and at 3 no further request is sent.
                        if (page < count) {
                            page++;
                            new SearchListTask().execute();
                        }
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_btn:

                try {
                    // An empty field encodes to an empty string and is rejected below; if encoding
                    // throws, keyword keeps its previous value.
                    keyword=URLEncoder.encode(ed_search.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (keyword.equals("")){
                    Toast.makeText(this, "搜索内容不能为空!", Toast.LENGTH_SHORT).show();
                }else {
                    // a new search starts again from the first page
                    page = 1;
                    // The list is cleared and redrawn before the request, so old results disappear
                    // at once, before the first page arrives.
                    if (friends.size() != 0) {
                        friends.clear();
                        mAdapter.notifyDataSetChanged();
                        new SearchListTask().execute();
                    } else {
                        new SearchListTask().execute();
                    }
                }
                break;
        }
    }

    /**
     * Each instance fetches the page held in the page field when doInBackground runs, and reports
     * success only as its Boolean result, which is not consumed.
     */
    class SearchListTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                HashMap<String, String> param = new HashMap<>();

                // The request puts page, token and keyword in the query string; the empty param
                // map adds nothing.
                SearchlistResult = NativeHttpUtil.get("https://api.example/api.php/Index/index?p=" + page + "&key=" + token + "&keyword=" + keyword, param);
                // The reply is passed to the main thread through this Handler, which is bound to
                // the looper of the thread that built the task; every shown call site builds it on
                // the UI thread.
                searchListHandler.sendEmptyMessage(1);


                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        private Handler searchListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or null reply (for example after a network exception) leaves the list
                // unchanged.
                if (!TextUtils.isEmpty(SearchlistResult)) {
                    try {
                        JSONObject resultJson = new JSONObject(SearchlistResult);
                        // Only code 200 replies are applied; any other code is silently ignored.
                        if (resultJson.getInt("code") == 200) {
                            JSONObject dataObj = resultJson.getJSONObject("data");
                            RLog.e("..............", "SearchlistResult=" + SearchlistResult);
                            count = dataObj.getInt("count");
                            // On refresh the old rows are dropped only once a valid reply is in
                            // hand, so a failed refresh keeps the previous list.
                            if (isRefresh) {
                                friends.clear();
                            }
                            JSONArray list = dataObj.getJSONArray("list");
                            for (int i = 0; i < list.length(); i++) {
                                // Every field below is read with getString, so one missing key
                                // throws JSONException and skips the rest of the page.
                                JSONObject jsonObject = (JSONObject) list.opt(i);

                                Friend friend = new Friend();
                                //创建新的好友对象

                                friend.setLastTime(jsonObject.getString("lastTime"));
                                // The reply's targetId is stored as userId, and its userid as
                                // targetId; the call button relies on this mapping.
                                friend.setUserId(jsonObject.getString("targetId"));
                                friend.setTargetId(jsonObject.getString("userid"));

                                friend.setName(jsonObject.getString("nickname"));
                                friend.setPortraitUri(jsonObject.getString("headPic"));
                                friend.setSex(jsonObject.getString("sex"));
                                friend.setProvince(jsonObject.getString("province"));
                                friend.setCity(jsonObject.getString("city"));
                                friend.setLineStatus(jsonObject.getString("lineStatus"));
                                friend.setBirth(jsonObject.getString("birth"));
                                friend.setUserAudio(jsonObject.getString("userAudio"));
                                friend.setAudioSecond(jsonObject.getString("audioSecond"));
                                friend.setUserWords(jsonObject.getString("userWords"));
                                friend.setPrice(jsonObject.getString("price"));
                                friend.setHourPrice(jsonObject.getString("hourPrice"));
                                friend.setIsOpen(jsonObject.getString("open"));
                                friend.setAge(jsonObject.getString("age"));
                                // On a LinkedList, add and addLast both append, so every branch
                                // appends the row to the end of the list.
                                if (isRefresh) {
                                    friends.add(friend);
                                } else if (isOnload) {
                                    friends.addLast(friend);
                                } else {
                                    friends.add(friend);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }
    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        SelectableRoundedImageView iv_head;
        TextView tv_user_name;
        TextView tv_voice_price;
        TextView tv_signed;
        TextView tv_age;
        LinearLayout sex_linear;
        ImageView iv_play_image;
        TextView tv_voice_second;
        TextView tv_time;
        LinearLayout home_linear;
        RelativeLayout rc_play_audio;
        private LinearLayout rc_voice_call;
    }

    class SearchListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Row count is the size of friends; getItem and getItemId below are placeholders, and
            // getView reads friends by position directly.
            return friends.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // A null convertView means a new row must be inflated; otherwise the recycled row's
            // holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.home_item, null);

                holder = new ViewHolder();

                holder.home_linear = (LinearLayout) convertView.findViewById(R.id.home_linear);
                holder.iv_play_image = (ImageView) convertView.findViewById(R.id.iv_play_image);
                holder.rc_voice_call = (LinearLayout) convertView.findViewById(R.id.rc_voice_call);
                holder.iv_head = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_voice_price = (TextView) convertView.findViewById(R.id.tv_voice_price);
                holder.tv_signed = (TextView) convertView.findViewById(R.id.tv_signed);

                holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
                holder.sex_linear = (LinearLayout) convertView.findViewById(R.id.sex_linear);

                holder.rc_play_audio = (RelativeLayout) convertView.findViewById(R.id.rc_play_audio);
                holder.tv_voice_second = (TextView) convertView.findViewById(R.id.tv_voice_second);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Friend friend = friends.get(position);

            convertView.setBackgroundColor(getResources().getColor(R.color.white));

            // Listeners are set again on every bind because a recycled row may now show a
            // different friend.
            holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLogin) {
                        // The comparison uses getTargetId, which holds the reply's userid field,
                        // against the logged-in user's id. The call screen gets getUserId, the
                        // reply's targetId. Calls go ahead only when the open flag is "1".
                        if (!userid.equals(friend.getTargetId())){
                            if (friend.getIsOpen().equals("1")) {
                                startActivity(new Intent(FiltrateSearchActivity.this, CallPopActivity.class)
                                        .putExtra("targetId", friend.getUserId()));
                            }else{
                                Toast.makeText(FiltrateSearchActivity.this, "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(FiltrateSearchActivity.this, "不能给自己打电话哦！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        startActivity(new Intent(FiltrateSearchActivity.this, LoginPopActivity.class));
                    }
                }
            });


            ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);

            // Sex "0" gets the male badge; any other value, including an empty one, gets the
            // female badge.
            if (friend.getSex().equals("0")) {
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }

            holder.tv_age.setText(friend.getAge());
            holder.tv_user_name.setText(friend.getName());
            holder.tv_voice_price.setText(friend.getPrice() + "H币/分");
            holder.tv_signed.setText(friend.getUserWords());

            holder.tv_voice_second.setText(friend.getAudioSecond() + " ''");

            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FiltrateSearchActivity.this, DetailActivity.class);
                    intent.putExtra("FriendDetails", friend);
                    startActivity(intent);
                }
            });

            // The single shared player decides the icon, so while any clip plays, every row bound
            // at that moment shows the playing icon.
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }
            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // If any clip is playing, this tap pauses it, even one started from another
                    // row; otherwise it starts this friend's clip.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(friend.getUserAudio());
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Plays a clip without blocking the UI: reset clears any earlier source, so setDataSource is
     * allowed again. prepareAsync then loads it, and onPrepared starts playback. Errors are only
     * logged, and nothing happens after onDestroy has nulled the player.
     */
    public void play(String soundFilePath) {
        if (mediaPlayer != null) {
            try {

                mediaPlayer.reset();
                mediaPlayer.setDataSource(soundFilePath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Only a playing player is stopped, so calling this when idle or paused does nothing.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped, then released and nulled, so play, pause and stop become no-ops
        // for any late callbacks.
        stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

}
