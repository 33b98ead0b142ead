/*
 * Shows the paged list of users that a given user follows, fetched from a web endpoint. Each row
 * can play that user's voice clip, start a paid voice call or open a detail screen. The user comes
 * from the launching Intent, and login state and the own id come from the "config" preferences at
 * creation. Each resume, pull-to-refresh or load-more runs AttentionListTask, which posts the page
 * number, stores the raw reply in a shared field and signals a handler that parses it into the
 * friends list the adapter reads. One MediaPlayer is shared by all rows until onDestroy releases
 * it.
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
import io.rong.common.RLog;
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
 * 进入他人的关注列表（可进入用户详情拨打电话）
 */
public class FriendAttentionActivity extends Activity {


    private TextView tv_attention_title;
    private ListView friend_attention_listview;
    private AttentionAdapter mAdapter;
    /**
     * The user whose follow list is shown. It must be non-null, since the title and every request
     * read it.
     */
    Friend friend;

    /**
     * Count from the last successful reply. Load-more fetches only while position is below it, so
     * it starts at 0 and load-more does nothing before the first reply.
     */
    int count = 0;
    String token = "";
    /**
     * 1-based page number sent as the "p" parameter. It is reset to 1 on resume and on refresh.
     */
    int position = 1;
    String userid = "";
    /**
     * Raw reply of the latest request. It is written on the background thread and read by the
     * task's handler after the message is sent.
     */
    String AttentionlistResult;
    /**
     * Read only in onCreate and not re-read on resume.
     */
    boolean isLogin;
    int balance = 0;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Rows backing the adapter. In the shown code they change only on the main thread, in onResume
     * and in the task handler.
     */
    private LinkedList<Friend> friends = new LinkedList<>();

    /**
     * Main-thread handler used to delay refresh and load-more work by 2000 ms.
     */
    private Handler mHandler = new Handler();
    private QRefreshLayout swipeLayout;
    /**
     * Flags for the task handler: isRefresh clears the list before adding. Both keep their last
     * value until the next gesture sets them again.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;

    /**
     * A single player shared by every row, so starting one clip replaces any other.
     */
    private MediaPlayer mediaPlayer;//播放音频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_attention);
        mediaPlayer = new MediaPlayer();
        sp = getSharedPreferences("config", MODE_PRIVATE);
        userid = sp.getString("loginuserid", "");
        editor = sp.edit();
        token = sp.getString("token", "");
        balance = sp.getInt("balance", 0);
        isLogin = sp.getBoolean("isLogin", false);
        // A missing extra leaves friend null, and the title line below then throws.
        friend = (Friend) getIntent().getSerializableExtra("Friendattention");
        initView();
        // Runs after initView because the title view is looked up there.
        tv_attention_title.setText(friend.getName() + "的关注");
    }

    /**
     * 初始化组件
     */
    private void initView() {
        ImageView mBtnBack = (ImageView) findViewById(R.id.iv_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_attention_title = (TextView) findViewById(R.id.tv_attention_title);
        friend_attention_listview = (ListView) findViewById(R.id.listview);
        mAdapter = new AttentionAdapter();
        mAdapter.notifyDataSetChanged();
        friend_attention_listview.setAdapter(mAdapter);
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        // Both callbacks delay their work by 2000 ms on the main thread, so each task is created
        // there.
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets to page 1 and sets isRefresh so the handler drops old rows before
                        // adding the new ones. refreshComplete is called right after execute, so
                        // the spinner stops before the reply arrives.
                        isRefresh = true;
                        isOnload = false;
                        position = 1;
                        new AttentionListTask().execute();
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // For example, with count 3 and position 2, page 3 is requested. With
                        // position 3 nothing is fetched and only the spinner stops.
                        if (position < count) {
                            position++;
                            new AttentionListTask().execute();
                        }
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the rows and reloads page 1 on every resume, so returning from the detail or call
        // screens shows fresh data. The list stays empty until the reply arrives.
        if (friends != null) {
            friends.clear();
            mAdapter.notifyDataSetChanged();
            position = 1;
            new AttentionListTask().execute();
        } else {
            new AttentionListTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before release. It is then set to null so play() skips any later
        // request.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /*
  *拨打电话
  */
    public void startVoice(View v, Friend friend) {
        // A session with an active time above 0 is a call already connected, so a second call is
        // refused.
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(this, getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            // No active network, or one that is not connected or not available, gets a toast
            // instead of a call.
            if (info == null || !info.isConnected() || !info.isAvailable()) {
                Toast.makeText(this, getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
            } else {
                // The implicit VoIP action is pinned to this app's package, so only its own call
                // screen can receive it. The target is the row's messaging id.
                Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                intent.putExtra("targetId", friend.getUserId());
                intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setPackage(getPackageName());

                startActivity(intent);
            }
        }
    }

    /*
        *播放
        */
    public void play(String soundFilePath) {
        if (mediaPlayer != null) {
            try {
                // reset returns the player to idle so a new source can be set even while an
                // earlier clip is playing or prepared.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(soundFilePath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Prepares asynchronously, and playback starts in onPrepared. The catch only
                // covers errors thrown before this returns, such as a bad data source.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of the follow list. It must be created and executed on the main thread,
     * because its handler binds to the looper of the thread that constructs it.
     */
    class AttentionListTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            try {
                HashMap<String, String> param = new HashMap<>();
                // The shown user's app id is sent as userid. position is read when the background
                // work runs, not when the task is created.
                param.put("userid", friend.getTargetId());
                param.put("p", position + "");
                AttentionlistResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/follows", param);
                // The message is sent only when post returns without throwing. On failure the list
                // stays as it was.
                attentionListHandler.sendEmptyMessage(1);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Created together with the task on the main thread, so parsing, list changes and
         * notifyDataSetChanged all happen there.
         */
        private Handler attentionListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(AttentionlistResult)) {
                    try {
                        JSONObject jsonObject2 = new JSONObject(AttentionlistResult);
                        RLog.e("..............","AttentionlistResult="+AttentionlistResult);
                        String code = jsonObject2.getInt("code") + "";
                        // Any other code, or a body that is not JSON, leaves the list untouched.
                        if (code.equals("200")) {
                            JSONObject dataObj = jsonObject2.getJSONObject("data");
                            count = dataObj.getInt("count");
                            JSONArray list = dataObj.getJSONArray("list");
                            // Clearing here, rather than when the gesture starts, keeps the old
                            // rows visible until the new page has arrived.
                            if (isRefresh) {
                                friends.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                Friend friend = new Friend();
                                friend.setUserId(jsonObject.getString("targetId"));//融云接口id
                                // The fields cross over. The reply's targetId becomes userId, used
                                // for calls and the user info provider. Its userid becomes
                                // targetId, which is compared with the logged-in id and sent as
                                // the query's userid.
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

                                // add and addLast both append to a LinkedList, so every branch
                                // puts the page after the existing rows. A refresh differs only
                                // through the earlier clear.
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
                    }
                }
            }
        };
    }

    /**
     * Renders friends by index. Row count follows the list size, so notifyDataSetChanged is needed
     * after every change to it.
     */
    class AttentionAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder tag once. Recycled
            // rows reuse the cached views, so every field must be set again on each bind.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.home_item, null);
                holder = new ViewHolder();
                holder.home_linear = (LinearLayout) view
                        .findViewById(R.id.home_linear);
                holder.iv_play_image = (ImageView) view.findViewById(R.id.iv_play_image);
                holder.rc_voice_call = (LinearLayout) view.findViewById(R.id.rc_voice_call);
                holder.iv_head = (SelectableRoundedImageView) view
                        .findViewById(R.id.iv_head);
                holder.tv_user_name = (TextView) view
                        .findViewById(R.id.tv_user_name);
                holder.tv_voice_price = (TextView) view.findViewById(R.id.tv_voice_price);
                holder.tv_signed = (TextView) view
                        .findViewById(R.id.tv_signed);
                holder.tv_age = (TextView) view
                        .findViewById(R.id.tv_age);
                holder.sex_linear = (LinearLayout) view
                        .findViewById(R.id.sex_linear);
                holder.rc_play_audio = (RelativeLayout) view.findViewById(R.id.rc_play_audio);
                holder.tv_voice_second = (TextView) view
                        .findViewById(R.id.tv_voice_second);
                holder.tv_time=(TextView)view.findViewById(R.id.tv_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //从集合里面拿对象
            final Friend friend = friends.get(position);
            view.setBackgroundColor(getResources().getColor(R.color.white));

            //头像
            ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);
            //性别
            if (friend.getSex().equals("0")) {
                // A sex value of "0" gets the male badge, and any other value gets the female one.
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }
            //年龄
            holder.tv_age.setText(friend.getAge());

            //昵称
            holder.tv_user_name.setText(friend.getName());
            holder.tv_voice_second.setText(friend.getAudioSecond() + " ''");
            holder.tv_signed.setText(friend.getUserWords());

            // Each bind replaces the global user info provider with one that answers only for this
            // row's messaging id. After scrolling, it knows only the last bound row and returns
            // null for all others.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    return userId.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                }
            }, true);

            // A pause value of "1" turns calls off: the price shows 0 and the call area is
            // disabled.
            if (!friend.getPause().equals("1")) {

                //单价
                holder.tv_voice_price.setText(friend.getPrice() + "H币/分");
                // a recycled row may have been disabled for a paused user
                holder.rc_voice_call.setEnabled(true);
                //拨打语音电话
                holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A logged-out user is sent to the login popup. A logged-in user cannot
                        // call themselves, and the callee must have open set to "1".
                        if (isLogin) {
                            if (!userid.equals(friend.getTargetId())) {
                                if (friend.getIsOpen().equals("1")) {
                                    startActivity(new Intent(FriendAttentionActivity.this, CallPopActivity.class)
                                            .putExtra("targetId", friend.getUserId()));
                                } else {
                                    Toast.makeText(FriendAttentionActivity.this, "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FriendAttentionActivity.this, "不能给自己打电话哦！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startActivity(new Intent(FriendAttentionActivity.this, LoginPopActivity.class));
                        }
                    }
                });
            } else {
                holder.tv_voice_price.setText("0H币/分");
                holder.rc_voice_call.setEnabled(false);
            }
            //点击进入详情
            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FriendAttentionActivity.this, DetailActivity.class);
                    intent.putExtra("FriendDetails", friend);
                    startActivity(intent);
                }
            });
            //播放
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }
            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing stops whichever clip is playing, possibly another row's. Otherwise
                    // this row's clip replaces the current source, and only this row's icon
                    // changes.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(friend.getUserAudio());
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds the views found at inflation so that recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout home_linear;
        ImageView iv_play_image;
        SelectableRoundedImageView iv_head;
        TextView tv_user_name;
        TextView tv_voice_second;
        TextView tv_signed;
        TextView tv_voice_price;
        LinearLayout sex_linear;
        TextView tv_age;
        RelativeLayout rc_play_audio;
        private LinearLayout rc_voice_call;
        TextView tv_time;
    }
}
