/*
 * Shows a paged list of users fetched over HTTP with filter parameters, supporting
 * pull-to-refresh, load-more, voice clip playback and call or detail actions per row. Arguments
 * from newInstance are read in onCreate, which also loads the login token and registers a filter
 * broadcast receiver; onCreateView then builds the list and starts a HomeListTask. Each task does
 * the GET on a background thread and hands the raw response to a Handler on the main thread, which
 * parses it into friends and notifies HomeListAdapter. The fields friends, page, count,
 * homelistResult and the isRefresh/isOnload flags are shared between the receiver, the refresh
 * callbacks, the task and the adapter.
 */
package cn.vellaza.com.scenemycloud.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.activity.CallPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.LoginPopActivity;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.RefreshHandler;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * ARG_TAGTYPE is not read or written here.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SEX = "sexy";
    private static final String ARG_CHARACTER = "character";
    private static final String ARG_PRICE = "price";
    private static final String ARG_TAGTYPE = "tagType";

    private int position = 0;

    /**
     * Opened in onCreate from the private "config" file; only token and isLogin are read from it
     * here.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Written by HomeListTask on its background thread and read by its Handler on the main thread
     * after the message arrives.
     */
    String homelistResult = "";

    private ListView mListView;
    public HomeListAdapter mAdapter;
    private MediaPlayer mediaPlayer;
    private  QRefreshLayout swipeLayout;

    private String sexy = "1";// 性别
    private String character = "";// 性格
    private String price = "";//价格档
    /**
     * Sent as the "p" parameter; reset to 1 by refresh and by filter broadcasts, and incremented
     * only by load-more while it is below count.
     */
    private int page = 1;//分页 默认1
    private String age = "";//年龄
    private String city = "";//城市 默认传空
    /**
     * Taken from the "count" field of the last successful response and used as the upper bound
     * that page may reach during load-more.
     */
    int count = 0;
    /**
     * Sent as the "key" parameter of every list request.
     */
    String token = "";
    /**
     * Chooses between opening the call screen and the login screen when a row's call button is
     * tapped.
     */
    boolean isLogin;



    /**
     * Backing list for the adapter; it is created at declaration and only ever cleared and
     * refilled.
     */
    private LinkedList<Friend> friends = new LinkedList<>();

    private Handler mHandler = new Handler();
    /**
     * Set by the refresh and load-more callbacks and left unchanged until the other one runs;
     * while isRefresh is true the Handler clears friends before adding a response's rows.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;

    /**
     * Sent as the "tag" parameter; derived from position in onCreate.
     */
    String tagType = "";
    /**
     * Applies new sex, character and price filters from a broadcast and reloads the list from page
     * 1.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.vellaza.com.scenemycloudGET_FRIENDS_STATE")) {
                sexy = intent.getStringExtra("sexy");
                character = intent.getStringExtra("character");
                price =  intent.getStringExtra("price");
                // friends is never null because it is initialised at declaration, so this branch
                // is the one taken; it empties the visible list at once and restarts paging before
                // fetching.
                if (friends != null) {
                    friends.clear();
                    mAdapter.notifyDataSetChanged();
                    page = 1;
                    new HomeListTask().execute();
                }else {
                    new HomeListTask().execute();
                }
            }
        }
    };

    /**
     * Builds the fragment with its tab position and initial filters stored as arguments, so they
     * survive the fragment being recreated by the framework.
     */
    public static NewsFragment newInstance(int position, String sexy, String character,String price) {
        NewsFragment f = new NewsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_SEX, sexy);
        b.putString(ARG_CHARACTER, character);
        b.putString(ARG_PRICE,price);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, which holds in onCreate because the fragment is
        // attached by then.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        isLogin = sp.getBoolean("isLogin",false);
        position = getArguments().getInt(ARG_POSITION);
        sexy = getArguments().getString(ARG_SEX);
        character = getArguments().getString(ARG_CHARACTER);
        price = getArguments().getString(ARG_PRICE);
        // Converts position to a zero-shifted tag string, for example position 0 gives "-1" and
        // position 2 gives "1".
        tagType = position -1+"";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.vellaza.com.scenemycloudGET_FRIENDS_STATE");
        // The receiver is unregistered in onDestroy, pairing with this registration.
        getActivity().registerReceiver(filterReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        initView(view);
        // Every branch starts exactly one HomeListTask, because page is forced to 1 before each
        // loop runs; friends is cleared first so a recreated view does not keep rows from an
        // earlier load.
        if (friends != null){
            friends.clear();
            if (page>1){
                page = 1;
                for (int i=0;i<page;i++){
                    new HomeListTask().execute();
                }
            }else{
                new HomeListTask().execute();
            }

        }else if (page>1){
            page = 1;
            for (int i=0;i<page;i++){
                new HomeListTask().execute();
            }
        }else{
            new HomeListTask().execute();
        }
        return view;
    }

    private void initView(View view) {
        // A new player is created with each view; onDestroyView releases it and sets the field to
        // null.
        mediaPlayer = new MediaPlayer();
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new HomeListAdapter();
        swipeLayout = (QRefreshLayout) view.findViewById(R.id.swipe_container);
        // Both gestures are served by the same HomeListTask; the flags set below tell its Handler
        // whether to clear the list before appending.
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                // 访问网络，执行获取数据的操作
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        isOnload = false;
                        page = 1;
                        new HomeListTask().execute();
                        swipeLayout.refreshComplete();// 刷新完成
                    }
                }, 2000);// 2秒延迟
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                // 访问网络，执行加载更多的操作。。。。。
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // Fetches only while page is below count, for example with count 3 and
                        // page 2 it loads page 3, and the next load-more just completes without a
                        // request.
                        if (page<count){
                            page++;
                            new HomeListTask().execute();
                        }
                        swipeLayout.LoadMoreComplete();// 加载完成

                    }
                }, 2000);// 2秒延迟

            }
        });

    }

    /**
     * Plays a clip from a path or URL without blocking: reset returns the player to idle so a new
     * source can be set, and playback starts from the prepared callback once prepareAsync
     * finishes; any setup exception is only printed.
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
     * The isPlaying check avoids calling stop on a player that is not playing.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView runs before onDestroy, so mediaPlayer is normally already null here and
        // stop does nothing.
        stop();
        getActivity().unregisterReceiver(filterReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stop();
        // Releases the player's native resources; the field is set to null so later play, pause
        // and stop calls skip it.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * One-shot loader: each execute needs a new instance, which is why every caller creates one.
     */
    class HomeListTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Builds the query from the current filter fields and page at the moment the
                // background thread runs, so values changed after execute but before this point
                // are the ones sent.
                HashMap<String, String> param = new HashMap<>();
                param.put("sex", sexy);
                param.put("character", character);
                param.put("age", age);
                param.put("price", price);
                param.put("p", page + "");
                param.put("key", token);
                param.put("city", city);
                param.put("tag", tagType);
                homelistResult = NativeHttpUtil.get("https://api.example/api.php/Index/index", param);
                // Views must not be touched from this thread, so the result is passed through the
                // shared field and the Handler does the parsing and UI updates.
                homelistHandler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
                // On a network failure no message is sent, so the list stays as it was.
                return false;
            }
            return true;
        }

        /**
         * Created when the task is constructed; every task here is constructed on the main thread,
         * so this Handler is bound to the main looper and handleMessage runs there.
         */
        private Handler homelistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(homelistResult)) {
                    try {
                        JSONObject resultJson = new JSONObject(homelistResult);

                        // Any code other than 200, or any missing field that makes a getter throw,
                        // leaves friends and the adapter unchanged.
                        if (resultJson.getInt("code") == 200) {
                            JSONObject dataObj = resultJson.getJSONObject("data");

                            RLog.e("..............page","page="+page+" position="+position);
                            RLog.e("..............","homelistResult="+dataObj);
                            count = dataObj.getInt("count");
                            // Reading linestatus throws if the field is absent, which aborts
                            // parsing of the whole response.
                            dataObj.getString("linestatus");
                            JSONArray list = dataObj.getJSONArray("list");
                            // On pull-to-refresh the old rows are dropped here, after a successful
                            // response, so a failed refresh keeps the old list.
                            if (isRefresh){
                                friends.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                Friend friend = new Friend();
                                friend.setLastTime(jsonObject.getString("lastTime"));
                                // The response's targetId is stored as userId and userid as
                                // targetId; the call button, the user-info provider and the detail
                                // screen all use getUserId.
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
                                friend.setAge(jsonObject.getString("age"));
                                // add and addLast both append to the end of a LinkedList, so every
                                // branch appends in response order.
                                if (isRefresh){
                                    friends.add(friend);
                                }else if(isOnload){
                                    friends.addLast(friend);
                                } else{
                                   friends.add(friend);
                                }

                            }

                            mAdapter.notifyDataSetChanged();
                            // The adapter is attached only after the first successful load, so the
                            // list stays empty until then.
                            if (mListView.getAdapter() == null)
                                mListView.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Binds each friend to a home_item row; rows are recycled through ViewHolder tags.
     */
    class HomeListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewList = null;
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                viewList = getActivity().getLayoutInflater().inflate(R.layout.home_item, null);
                holder.home_linear = (LinearLayout) viewList.findViewById(R.id.home_linear);
                holder.iv_play_image = (ImageView) viewList.findViewById(R.id.iv_play_image);//播放状态
                holder.rc_voice_call = (LinearLayout) viewList.findViewById(R.id.rc_voice_call);//语音聊天
                holder.iv_head = (SelectableRoundedImageView) viewList.findViewById(R.id.iv_head);//头像
                holder.tv_user_name = (TextView) viewList.findViewById(R.id.tv_user_name);//名字
                holder.tv_voice_price = (TextView) viewList.findViewById(R.id.tv_voice_price);//价格
                holder.tv_signed = (TextView) viewList.findViewById(R.id.tv_signed);//描述
                holder.tv_age = (TextView) viewList.findViewById(R.id.tv_age);
                holder.sex_linear = (LinearLayout) viewList.findViewById(R.id.sex_linear);
                holder.rc_play_audio = (RelativeLayout) viewList.findViewById(R.id.rc_play_audio);
                holder.tv_voice_second = (TextView) viewList.findViewById(R.id.tv_voice_second);
                holder.tv_time = (TextView) viewList.findViewById(R.id.tv_time);
                viewList.setTag(holder);
            } else {
                viewList = convertView;
                holder = (ViewHolder) viewList.getTag();
            }
            final Friend friend = friends.get(position);
            viewList.setBackgroundColor(getResources().getColor(R.color.white));
            // The provider answers only for this row's user and returns null for any other id, so
            // it reflects whichever row was bound last.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                return userId.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                }
            }, true);

            holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLogin is read once in onCreate, so a login made afterwards takes effect
                    // only when the fragment is created again.
                    if (isLogin){
                        startActivity(new Intent(getActivity(), CallPopActivity.class).putExtra("targetId",friend.getUserId()));
                    }else{
                        startActivity(new Intent(getActivity(), LoginPopActivity.class));
                    }

                }
            });
                ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);
                // Sex "0" shows the male badge; any other value, including an empty string, shows
                // the female badge.
                if (friend.getSex().equals("0")){
                    holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
                }else{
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
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("FriendDetails", friend);
                    getActivity().startActivity(intent);
                }
            });
            // The icon follows the one shared player, not this row's clip, so during playback
            // every bound row shows the playing icon.
            if (mediaPlayer.isPlaying()){
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            }else{
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }
            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping while anything plays pauses it; otherwise this row's clip is loaded
                    // from the start through play, replacing whatever was loaded before.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(friend.getUserAudio());
                    }
                }
            });

            return viewList;
        }
    }
    /**
     * Caches row subviews so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        LinearLayout home_linear;
        SelectableRoundedImageView iv_head;
        TextView tv_user_name, tv_signed, tv_voice_price,  tv_age,tv_voice_second,tv_time;
        ImageView  iv_play_image;
        LinearLayout sex_linear,rc_voice_call;
        RelativeLayout rc_play_audio;

    }
}
