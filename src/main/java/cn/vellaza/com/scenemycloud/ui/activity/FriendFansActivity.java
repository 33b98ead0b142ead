/*
 * Shows a paged, pull-to-refresh list of the fans of the user passed in the launch intent, with
 * per-row voice-call, profile and audio-preview actions. FansListTask posts the page number and
 * that user's id, then hands the raw response to a handler that parses it into Friend objects in
 * the shared friends list, which FansAdapter renders. position, count, isRefresh and isOnload are
 * shared between the refresh callbacks and the parser and decide whether a page replaces or
 * extends the list. One MediaPlayer, created in onCreate and released in onDestroy, serves every
 * row's audio button.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongCallAction;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state and the current user id come from the "config" preferences, and the user whose fans
 * are listed comes from the "Friendfans" intent extra.
 */
public class FriendFansActivity extends Activity {

    private FansAdapter mAdapter;
    private Handler mHandler = new Handler();

    /**
     * Read once in onCreate; the call button opens the login screen instead of calling when this
     * is false.
     */
    boolean isLogin;

    /**
     * Set from the server's data.count on each successful page; onLoadMore only requests another
     * page while position is below it.
     */
    int  count= 0;

    String token = "";
    /**
     * 1-based page number sent as "p"; reset to 1 on refresh and incremented on load-more.
     */
    int position = 1;

    String userid = "";

    int balance=0;

    private ListView friend_fans_listview;
    private QRefreshLayout swipeLayout;
    /**
     * Written by FansListTask on its background thread and read by fansListHandler on the main
     * thread after the message is sent.
     */
    String FanslistResult;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Backing list for FansAdapter; getCount and getView index straight into it, so it must only
     * change on the main thread before notifyDataSetChanged.
     */
    private LinkedList<Friend> friends = new LinkedList<Friend>();


    private TextView tv_fans_title;

    /**
     * The user whose fans are shown; its target id is the query key and its name builds the title.
     */
    Friend friend ;
    /**
     * Reads session values, builds the views and starts loading page 1 with isRefresh false, so
     * that first page is appended to an empty list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_fans);

        sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        userid = sp.getString("loginuserid", "");
        editor=sp.edit();
        token = sp.getString("token", "");
        balance = sp.getInt("balance", 0);
        isLogin = sp.getBoolean("isLogin", false);

        friend= (Friend) getIntent().getSerializableExtra("Friendfans");

        // Created before initView because row binding calls mediaPlayer.isPlaying().
        mediaPlayer = new MediaPlayer();
        initView();

        if (friends!=null){
            friends.clear();
            new FansListTask().execute();
        }else{
            new FansListTask().execute();
        }

        tv_fans_title.setText(friend.getName()+"的粉丝");

    }

    /**
     * Wires the back button, the list adapter and the refresh layout; both refresh callbacks wait
     * 2000 ms on mHandler before acting.
     */
    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_fans_title= (TextView) findViewById(R.id.tv_fans_title);

        friend_fans_listview= (ListView)findViewById(R.id.listview);

        mAdapter= new FansAdapter();

        friend_fans_listview.setAdapter(mAdapter);

        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        // Enables the load-more gesture that drives onLoadMore below.
        swipeLayout.setLoadMoreEnable(true);

        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting isRefresh makes the parser clear friends before adding the new
                        // page 1 rows.
                        isRefresh=true;
                        isOnload=false;
                        position=1;
                        new FansListTask().execute();
                        // Called straight after execute, so the spinner stops before the new page
                        // has arrived; the list updates later when the handler parses the result.
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload=true;
                        isRefresh=false;
                        // With count 3 and position 1, two further pulls request pages 2 and 3;
                        // after that the position stays at 3 and no task starts.
                        if (position<count){
                            position++;

                            new FansListTask().execute();
                        }
                        // Runs before the started task has returned, so it redraws the current
                        // rows; the new page is shown by the parser's own notifyDataSetChanged.
                        mAdapter.notifyDataSetChanged();
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stops the shared player if needed and releases it; play() checks for null, but the row
     * listeners and getView call mediaPlayer methods directly.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }


    /**
     * Starts an outgoing single-audio VoIP call to friend.getUserId(), but first refuses with a
     * toast when a call session already has an active time or when there is no connected network.
     */
    public void startVoice(View view,Friend friend) {

        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(this, getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        //  判断网络状态
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
            Toast.makeText(this, getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Action string, extras and setPackage limit the call screen to a matching activity inside
        // this app.
        Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
        intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
        intent.putExtra("targetId", friend.getUserId());
        intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    class FansListTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Posts the friend's target id and the page number; the response string is stored in
         * FanslistResult and the parse is handed to fansListHandler, and any exception skips that
         * hand-off.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("userid", friend.getTargetId());
                param.put("p", position+"");
                FanslistResult = NativeHttpUtil.post("https://app.example/api.php/Visitor/fans", param);
                fansListHandler.sendEmptyMessage(1);
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }

        /**
         * Created when the task object is constructed, which here is always on the main thread, so
         * handleMessage can safely touch friends and the adapter.
         */
        private Handler fansListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or failed response does nothing; only a JSON body with code 200 changes
                // the list.
                if (!TextUtils.isEmpty(FanslistResult)) {
                    try {
                        JSONObject jsonObject2 = new JSONObject(FanslistResult);
                        int code = jsonObject2.getInt("code");
                        if (code == 200) {
                            JSONObject dataObj = jsonObject2.getJSONObject("data");
                            count =dataObj.getInt("count");
                            JSONArray jsonArray = dataObj.getJSONArray("list");
                            // Clearing happens only after a 200 response, so a failed refresh
                            // keeps the old rows on screen.
                            if (isRefresh == true) {
                                friends.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                Friend friend = new Friend();

                                // The JSON "targetId" goes into userId and "userid" into targetId;
                                // the row's call check compares the logged-in id with getTargetId
                                // while calls and profile use getUserId and the object itself.
                                friend.setUserId(jsonObject.getString("targetId"));
                                friend.setTargetId(jsonObject.getString("userid"));
                                friend.setName(jsonObject.getString("nickname"));
                                friend.setHeadPic(jsonObject.getString("headPic"));
                                friend.setPortraitUri(jsonObject.getString("headPic"));
                                friend.setSex(jsonObject.getString("sex"));
                                friend.setBirth(jsonObject.getString("birth"));
                                friend.setUserAudio(jsonObject.getString("userAudio"));
                                friend.setAudioSecond(jsonObject.getString("audioSecond"));
                                friend.setUserWords(jsonObject.getString("userWords"));
                                friend.setPrice(jsonObject.getString("price"));
                                friend.setHourPrice(jsonObject.getString("hourPrice"));
                                friend.setPause(jsonObject.getString("pause"));
                                friend.setIsOpen(jsonObject.getString("open"));
                                friend.setAge(jsonObject.getString("age"));

                                // LinkedList.add and addLast both append, so every branch puts the
                                // row at the end in server order.
                                if (isRefresh == true) {
                                    friends.add(friend);
                                } else if (isOnload == true) {
                                    friends.addLast(friend);
                                } else {
                                    friends.add(friend);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }

    /**
     * Caches the row's child views on the row via setTag, so recycled rows skip the findViewById
     * calls.
     */
    class ViewHolder {
        SelectableRoundedImageView iv_head;
        private LinearLayout rc_voice_call;
        TextView tv_user_name,tv_voice_price,tv_signed,tv_age;
        LinearLayout home_linear,sex_linear;
        ImageView iv_play_image;
        RelativeLayout rc_play_audio;
        TextView tv_voice_second;

    }

    /**
     * Renders friends with the home_item layout and binds call, profile and audio actions for each
     * row.
     */
    class FansAdapter extends BaseAdapter {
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
            View v = null;
            ViewHolder holder=null;
            // A recycled row keeps its old holder and listeners; every visible field is set again
            // below so no value from the previous friend remains.
            if (convertView != null) {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            } else {
                v = getLayoutInflater().inflate(R.layout.home_item, null);
                holder = new ViewHolder();
                holder.home_linear = (LinearLayout) v.findViewById(R.id.home_linear);
                holder.iv_play_image = (ImageView) v.findViewById(R.id.iv_play_image);
                holder.rc_voice_call=(LinearLayout) v.findViewById(R.id.rc_voice_call);
                holder.iv_head=(SelectableRoundedImageView) v.findViewById(R.id.iv_head);
                holder.tv_user_name=(TextView) v.findViewById(R.id.tv_user_name);
                holder.tv_voice_price=(TextView) v.findViewById(R.id.tv_voice_price);
                holder.tv_signed=(TextView) v.findViewById(R.id.tv_signed);
                holder.tv_age=(TextView) v.findViewById(R.id.tv_age);
                holder.sex_linear=(LinearLayout) v.findViewById(R.id.sex_linear);
                holder.rc_play_audio = (RelativeLayout) v.findViewById(R.id.rc_play_audio);
                holder.tv_voice_second = (TextView) v.findViewById(R.id.tv_voice_second);
                v.setTag(holder);
            }
            final Friend friend=friends.get(position);

            v.setBackgroundColor(getResources().getColor(R.color.white));

            // Replaced on every row bind, so the installed provider answers only for the friend of
            // the most recently bound row and returns null for any other id.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String s) {
                    return s.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                }
            }, true);

            // A pause value of "1" shows a price of 0 and disables the call button.
            if(friend.getPause().equals("1")){
                holder.tv_voice_price.setText(0 + "H币/分");
                holder.rc_voice_call.setEnabled(false);
            }else{
                holder.tv_voice_price.setText(friend.getPrice() + "H币/分");
                // a recycled row may have been disabled for a paused user
                holder.rc_voice_call.setEnabled(true);
                holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order: not logged in opens login, calling oneself shows a
                        // toast, and only users whose open flag is "1" reach CallPopActivity.
                        if(isLogin==true){
                            if(!userid.equals(friend.getTargetId())){
                                if(friend.getIsOpen().equals("1")){
                                    startActivity(new Intent(FriendFansActivity.this,CallPopActivity.class).putExtra("targetId", friend.getUserId()));
                                }else{
                                    Toast.makeText(FriendFansActivity.this, "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(FriendFansActivity.this, "不能给自己打电话哦！", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            startActivity(new Intent(FriendFansActivity.this, LoginPopActivity.class));
                        }
                    }
                });

            }

            // Loads the portrait asynchronously into the recycled image view by URI.
            ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);
            // A sex value of "0" selects the male badge; any other value selects the female one.
            if(friend.getSex().equals("0")){
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            }else{
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }
            holder.tv_age.setText(friend.getAge());
            holder.tv_user_name.setText(friend.getName());
            holder.tv_voice_second.setText(friend.getAudioSecond() + " ''");
            holder.tv_signed.setText(friend.getUserWords());

            // Opens DetailActivity with the whole Friend passed as the "FriendDetails" extra.
            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(FriendFansActivity.this,DetailActivity.class);
                    intent.putExtra("FriendDetails",friend);
                    startActivity(intent);
                }


            });

            // Final copy so the click listener below can update this row's play icon.
            final ViewHolder newholder=holder;

            // The player is shared, so every row bound while anything plays shows the playing
            // icon.
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }


            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while playing pauses whatever clip is playing, even one started from
                    // another row; otherwise this row's clip is loaded and started.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        newholder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        newholder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(friend.getUserAudio());
                    }
                }
            });

            return v;
        }

    }

    /**
     * Single player for all rows; starting a new clip replaces the one loaded before.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Only one of these two flags is true after a pull gesture; both are false for the first load
     * from onCreate.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;

    /**
     * Reset returns the player to the idle state so setDataSource is accepted even after a
     * previous clip, and prepareAsync keeps network loading off the main thread, with playback
     * starting in onPrepared.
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
}
