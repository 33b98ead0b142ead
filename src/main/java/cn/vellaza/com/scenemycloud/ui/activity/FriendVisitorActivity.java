/*
 * Shows the visitors of one friend, passed in the launching intent, as a list that loads from a
 * server endpoint one page at a time. onCreate reads the login state from the "config" preferences
 * and starts VisitorListTask. The pull-to-refresh and load-more handlers set the isRefresh and
 * isOnload flags and the page number position, then start another task. Each task stores the reply
 * body in VisitorListResult, and its handler parses it on the main thread into Friend rows in
 * friends, which VisitorAdapter draws. Every row shares one MediaPlayer for voice clips, and
 * onDestroy releases it.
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
 * 好友访客列表界面
 */
public class FriendVisitorActivity extends Activity {
    private ListView friend_visitor_listview;
    private QRefreshLayout swipeLayout;
    /**
     * Set from data.count in each successful reply. It stays 0 until the first reply arrives, so a
     * load-more before then sends no request.
     */
    int count = 0;
    String token = "";
    /**
     * One-based page number, sent as the p parameter. It grows by one on each accepted load-more
     * and goes back to 1 on refresh.
     */
    int position = 1;
    /**
     * The friend whose visitors are listed. Its target id is posted as userid and its name fills
     * the title, and onCreate reads it without a check, so the intent must carry the
     * Friendvisitors extra.
     */
    Friend friend;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    String userid = "";
    int balance = 0;
    private MediaPlayer mediaPlayer;
    private TextView tv_visitor_title;
    /**
     * Read once in onCreate, so a login made while this screen stays open is not seen here.
     */
    boolean isLogin;
    /**
     * Rows in display order. The adapter and the task's handler share this list, and both touch it
     * only on the main thread.
     */
    private LinkedList<Friend> friends = new LinkedList<>();
    private Handler mHandler = new Handler();
    /**
     * With isOnload, this decides whether a reply replaces the rows or adds to them. Both are
     * false for the first load.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;
    private VisitorAdapter mAdapter;
    /**
     * Raw reply body. The worker thread writes it and the handler reads it, and each new task
     * overwrites it.
     */
    String VisitorListResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_visitor);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        userid = sp.getString("loginuserid", "");
        editor = sp.edit();
        token = sp.getString("token", "");
        balance = sp.getInt("balance", 0);
        isLogin = sp.getBoolean("isLogin", false);
        mediaPlayer = new MediaPlayer();
        friend = (Friend) getIntent().getSerializableExtra("Friendvisitors");
        initView();
        // friends is created with its field, so the clear branch is the one taken. Either way page
        // 1 is requested with both flags false, and its rows are appended.
        if (friends != null) {
            friends.clear();
            new VisitorListTask().execute();
        } else {
            new VisitorListTask().execute();
        }
        tv_visitor_title.setText(friend.getName() + "的访客");
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_visitor_title = (TextView) findViewById(R.id.tv_visitor_title);
        friend_visitor_listview = (ListView) findViewById(R.id.listview);
        mAdapter = new VisitorAdapter();
        friend_visitor_listview.setAdapter(mAdapter);
        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        // Both callbacks wait 2000 ms on mHandler before they act.
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        isOnload = false;
                        // A refresh reloads page 1; the reply replaces the rows.
                        position = 1;
                        new VisitorListTask().execute();
                        // The refresh indicator closes as soon as the task starts, not when its
                        // reply has been parsed.
                        swipeLayout.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final QRefreshLayout refresh) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOnload = true;
                        isRefresh = false;
                        // With count 3, successive load-mores move position from 1 to 2 to 3.
                        // After that no request is sent, but the indicator below still closes.
                        if (position < count) {
                            position++;
                            new VisitorListTask().execute();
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only if it is running, then the player is released. play() does
        // nothing once the field is null.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Draws friends by index. getItem and getItemId return fixed values, so rows come from
     * getCount and getView alone.
     */
    class VisitorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            View view;
            // A new row is inflated and its child views are cached in a ViewHolder tag. A recycled
            // row reuses the cached views, so each bind must set every state again.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.home_item, null);
                holder = new ViewHolder();
                holder.home_linear = (LinearLayout) view.findViewById(R.id.home_linear);
                holder.iv_play_image = (ImageView) view.findViewById(R.id.iv_play_image);
                holder.rc_voice_call = (LinearLayout) view.findViewById(R.id.rc_voice_call);
                holder.iv_head = (SelectableRoundedImageView) view.findViewById(R.id.iv_head);
                holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                holder.tv_voice_price = (TextView) view.findViewById(R.id.tv_voice_price);
                holder.tv_signed = (TextView) view.findViewById(R.id.tv_signed);
                holder.tv_age = (TextView) view.findViewById(R.id.tv_age);
                holder.sex_linear = (LinearLayout) view.findViewById(R.id.sex_linear);
                holder.rc_play_audio = (RelativeLayout) view.findViewById(R.id.rc_play_audio);
                holder.tv_voice_second = (TextView) view.findViewById(R.id.tv_voice_second);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final Friend mFriend = friends.get(position);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            // Each bind replaces the global Rong provider. It answers only for this row's friend.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    return userId.equals(mFriend.getUserId()) ? new UserInfo(mFriend.getUserId(), mFriend.getName(), Uri.parse(mFriend.getPortraitUri())) : null;
                }
            }, true);
            // Any pause value other than "1" shows the per-minute price and wires the call button.
            if (!mFriend.getPause().equals("1")) {
                holder.tv_voice_price.setText(mFriend.getPrice() + "H币/分");
                // a recycled row may have been disabled for a paused user
                holder.rc_voice_call.setEnabled(true);
                holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order of checks: not logged in opens the login popup; a row whose target
                        // id equals the logged-in user shows a toast; otherwise isOpen "1" opens
                        // CallPopActivity with the row's user id.
                        if (isLogin) {
                            if (!userid.equals(mFriend.getTargetId())) {
                                if (mFriend.getIsOpen().equals("1")) {
                                    startActivity(new Intent(FriendVisitorActivity.this, CallPopActivity.class).putExtra("targetId", mFriend.getUserId()));
                                } else {
                                    Toast.makeText(FriendVisitorActivity.this, "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FriendVisitorActivity.this, "不能给自己打电话哦！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startActivity(new Intent(FriendVisitorActivity.this, LoginPopActivity.class));
                        }
                    }
                });
            } else {
                holder.tv_voice_price.setText("0H币/分");
                holder.rc_voice_call.setEnabled(false);
            }
            ImageLoader.getInstance().displayImage(mFriend.getPortraitUri(), holder.iv_head);
            // "0" shows the male background; any other value the female one.
            if (mFriend.getSex().equals("0")) {
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }
            holder.tv_age.setText(mFriend.getAge());
            holder.tv_user_name.setText(mFriend.getName());
            holder.tv_voice_second.setText(mFriend.getAudioSecond() + " ''");
            holder.tv_signed.setText(mFriend.getUserWords());
            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FriendVisitorActivity.this, DetailActivity.class);
                    intent.putExtra("FriendDetails", mFriend);
                    startActivity(intent);
                }
            });
            // The player is shared, so every row shows the same icon: playing when any clip is
            // running.
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }
            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While any clip plays, a tap on any row pauses it rather than switching to
                    // that row's clip.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(mFriend.getUserAudio());
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder {
        private LinearLayout rc_voice_call;
        SelectableRoundedImageView iv_head;
        TextView tv_user_name;
        TextView tv_voice_price;
        TextView tv_signed;
        TextView tv_age;
        LinearLayout sex_linear;
        TextView tv_time;
        RelativeLayout rc_play_audio;
        ImageView iv_play_image;
        LinearLayout home_linear;
        TextView tv_voice_second;
    }

    /**
     * Starts a private Rong audio call to the given friend through the SINGLEAUDIO action, bound
     * to this app's package. It shows a toast instead when the current call session has an active
     * time above 0, or when there is no connected, available network.
     */
    public void startVoice(View v, Friend friend) {
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(this, getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                intent.putExtra("targetId", friend.getUserId());
                intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void play(String soundFilePath) {
        if (mediaPlayer != null) {
            try {
                // reset returns the shared player to idle, so a new source can be set after an
                // earlier clip or a pause.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(soundFilePath);
                // prepareAsync loads off the UI thread and playback starts once prepared; a
                // failure is printed or reported to the player, and playback does not start.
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

    /**
     * Posts the viewed friend's target id and the current page to the visitors endpoint on a
     * worker thread.
     */
    class VisitorListTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("userid", friend.getTargetId());
                param.put("p", position + "");
                VisitorListResult = NativeHttpUtil.post("https://app.example/api.php/Visitor/visitors", param);
                // The message is sent only when the post returns without an exception. A failed
                // request leaves the rows as they are and returns false.
                visitorListHandler.sendEmptyMessage(1);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * This Handler is created together with the task, and every task is built on the main
         * thread, either in onCreate or in runnables posted on mHandler. So handleMessage runs on
         * the main thread, where friends and the adapter may be changed.
         */
        private Handler visitorListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty or missing body is ignored, and so is any code other than 200. A JSON
                // error is printed, and the adapter is not notified.
                if (!TextUtils.isEmpty(VisitorListResult)) {
                    try {
                        JSONObject resultObj = new JSONObject(VisitorListResult);
                        if (resultObj.getInt("code") == 200) {
                            JSONObject dataObj = resultObj.getJSONObject("data");
                            // count is the paging limit that the load-more runnable compares
                            // position against.
                            count = dataObj.getInt("count");
                            JSONArray list = dataObj.getJSONArray("list");

                            // The rows are cleared before any new row is parsed, so the refreshed
                            // page stands alone.
                            if (isRefresh) {
                                friends.clear();
                            }
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                Friend friend = new Friend();
                                // The reply's targetId field becomes the row's user id, which is
                                // used for calls and the Rong provider. Its userid field becomes
                                // the row's target id, which is compared with the logged-in user.
                                friend.setUserId(jsonObject.getString("targetId"));
                                friend.setTargetId(jsonObject.getString("userid"));
                                friend.setName(jsonObject.getString("nickname"));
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
                                // On refresh the list was cleared above, so page 1 replaces the
                                // old rows in server order.
                                if (isRefresh) {
                                    friends.add(friend);
                                } else if (isOnload) {
                                    friends.addLast(friend);
                                } else {
                                    friends.add(friend);
                                }
                            }
                            // Redraws the list once per reply, after all of its rows are added.
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

}
