/*
 * Shows a paged, pull-to-refresh list of followed users fetched from a server, with voice-intro
 * playback and a call button on each row. On every resume the list is cleared and page 1 is
 * requested; a refresh also reloads page 1, and load-more moves to the next page only while the
 * page number is below the page count the server last reported. An AsyncTask posts the form fields
 * key and p, stores the response text in a shared field, then signals a Handler that parses the
 * JSON into Friend objects and appends them to the list the adapter reads. One MediaPlayer,
 * created with the view and released when the view is destroyed, is shared by all rows; its
 * completion callback redraws the list so the play icons update.
 */
package cn.vellaza.com.scenemycloud.ui.fragment;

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
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.activity.CallPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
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
 * Implements the completion listener so the shared player can report when a clip ends.
 */
public class AttentionFragment extends Fragment implements MediaPlayer.OnCompletionListener {

    private QRefreshLayout swipeLayout;
    private ListView mListView;
    private AttentionAdapter mAdapter;
    /**
     * Current 1-based page number, sent as the "p" field; onResume and refresh set it to 1, and
     * only load-more increments it.
     */
    int position = 1;
    private LinkedList<Friend> friends = new LinkedList<>();
    private MediaPlayer mediaPlayer;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Total page count from data.count in the last successful response; load-more fetches nothing
     * once position reaches it.
     */
    int count = 1;
    /**
     * Read from the "config" preferences and sent as the "key" field; it is an empty string when
     * nothing is stored.
     */
    String token = "";
    int balance = 0;  //用户HB值
    /**
     * Raw response text; the background task writes it and the Handler reads it after the message
     * arrives.
     */
    String AttentionlistResult;
    /**
     * Reassigned for each list element while parsing, so each row holds its own Friend object.
     */
    private Friend friend;

    public static AttentionFragment instance = null;

    /**
     * Creates the fragment lazily on the first call and returns that same object on later calls.
     */
    public static AttentionFragment getInstance() {
        if (instance == null) {
            instance = new AttentionFragment();
        }
        return instance;
    }


    //Handler
    private Handler mHandler = new Handler();
    /**
     * These two flags are set by the refresh and load-more runnables and tell the Handler whether
     * to clear the list before adding rows.
     */
    private boolean isRefresh = false;
    private boolean isOnload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        mediaPlayer = new MediaPlayer();
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new AttentionAdapter();
        mListView.setAdapter(mAdapter);
        // Token and balance are read once, when the view is created, so a later change in
        // preferences is seen only after the view is rebuilt.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        balance = sp.getInt("balance", 0);

        //下拉刷新，加载更多
        swipeLayout = (QRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);
        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                // The request starts after a 2-second delay, and refreshComplete is called right
                // after the task starts, so the new rows appear later, when the Handler runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        isOnload = false;
                        // Resetting to page 1 together with isRefresh makes the Handler replace
                        // the list with the first page.
                        position = 1;
                        new AttentionListTask().execute();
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
                        // Example: with count 3 and position 2, position becomes 3 and page 3 is
                        // fetched; on the next pull position equals count, so no request is sent,
                        // but LoadMoreComplete is still called.
                        if (position < count) {
                            position++;
                            new AttentionListTask().execute();
                        }
                        swipeLayout.LoadMoreComplete();
                    }
                }, 2000);
            }
        });


        mediaPlayer.setOnCompletionListener(this);
        return view;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // getView picks the play icon from isPlaying(), which is false after completion, so a
        // redraw switches every row back to the idle icon.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the list and requesting page 1 on every resume stops entries from repeating
        // when the user returns from another screen.
        if(friends != null){
            friends.clear();
            mAdapter.notifyDataSetChanged();
            position = 1;
            new AttentionListTask().execute();
        }else {
            new AttentionListTask().execute();//关注列表
        }

    }


    /**
     * reset() returns the player to its idle state so a new data source can be set; prepareAsync
     * prepares without blocking, and onPrepared starts playback. A bad path or a wrong player
     * state ends in the catch block, which only prints the stack trace.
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
     * stop() is called only while a clip is playing; in any other state the player is left as it
     * is.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * The player is stopped and released before the field is nulled, so afterwards play, pause and
     * stop do nothing because of their null checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Reads the fragment's friends list directly, so a change to that list needs
     * notifyDataSetChanged before the rows update.
     */
    class AttentionAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // Row views are reused; the holder keeps the child views found at inflation so later
            // binds skip findViewById.
            if (convertView == null) {        // if it's not recycled,initialize some attributes
                itemView = getActivity().getLayoutInflater().inflate(R.layout.home_item, null);
                holder = new ViewHolder();
                holder.home_linear = (LinearLayout) itemView.findViewById(R.id.home_linear);
                holder.iv_play_image = (ImageView) itemView.findViewById(R.id.iv_play_image);
                holder.rc_voice_call = (LinearLayout) itemView.findViewById(R.id.rc_voice_call);
                holder.iv_head = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_head);
                holder.tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
                holder.tv_voice_price = (TextView) itemView.findViewById(R.id.tv_voice_price);
                holder.tv_signed = (TextView) itemView.findViewById(R.id.tv_signed);
                holder.tv_age = (TextView) itemView.findViewById(R.id.tv_age);
                holder.sex_linear = (LinearLayout) itemView.findViewById(R.id.sex_linear);
                holder.rc_play_audio = (RelativeLayout) itemView.findViewById(R.id.rc_play_audio);
                holder.tv_voice_second = (TextView) itemView.findViewById(R.id.tv_voice_second);
                holder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            // Declared final so the click listeners and the user-info provider below can capture
            // this row's Friend.
            final Friend friend = friends.get(position);
            itemView.setBackgroundColor(getResources().getColor(R.color.white));

            // Each time a row is bound, a new provider replaces the one before it; it answers only
            // for this row's user id and returns null for any other id.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String s) {
                    return s.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                }
            }, true);
            // A pause value of "1" shows a price of 0 and disables the call button; any other
            // value shows the per-minute price and attaches the click handler.
            if (!friend.getPause().equals("1")) {
                holder.tv_voice_price.setText(friend.getPrice() + "H币/分");
                holder.rc_voice_call.setEnabled(true);
                holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The call screen opens only when open is "1", with the Friend's user id
                        // passed as targetId; otherwise a toast is shown.
                        if (friend.getIsOpen().equals("1")) {
                            startActivity(new Intent(getActivity(), CallPopActivity.class).putExtra("targetId", friend.getUserId()));
                        } else {
                            Toast.makeText(getActivity(), "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            } else {
                holder.tv_voice_price.setText("0H币/分");
                holder.rc_voice_call.setEnabled(false);
            }

            ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);
            // A sex value of "0" picks the male badge; any other value, including an empty one,
            // picks the female badge.
            if (friend.getSex().equals("0")) {
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }
            holder.tv_age.setText(friend.getAge());
            holder.tv_user_name.setText(friend.getName());
            holder.tv_voice_second.setText(friend.getAudioSecond() + " ''");
            holder.tv_signed.setText(friend.getUserWords());
            holder.tv_time.setText(friend.getAddTime());
            // A final copy of the holder, so the play listener updates this row's icon.
            final ViewHolder newholder = holder;

            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The whole Friend is passed to the detail screen as an intent extra.
                    intent.putExtra("FriendDetails", friend);
                    getActivity().startActivity(intent);
                }
            });

            // The icon follows the shared player's state, not the row's own clip, so while any
            // clip plays every bound row shows the playing icon.
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }
            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap pauses whatever clip is playing, even one started from another row;
                    // otherwise it marks this row as playing and starts its audio from the
                    // beginning.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        newholder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        newholder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(friend.getUserAudio());
                    }
                }
            });

            return itemView;
        }
    }


    /**
     * Refuses to start when a call session is already active (active time above 0) or when there
     * is no connected, available network, and shows a toast in each case. Otherwise it opens the
     * call library's single-audio screen for an outgoing private call, limited to this app's
     * package.
     */
    public void startVoice(View view, Friend friend) {
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(getActivity(), getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected() || !ni.isAvailable()) {
            Toast.makeText(getActivity(), getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
        intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
        intent.putExtra("targetId", friend.getUserId());
        intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getActivity().getPackageName());
        getActivity().startActivity(intent);
    }

    class ViewHolder {
        LinearLayout home_linear;
        ImageView iv_play_image;
        SelectableRoundedImageView iv_head;
        TextView tv_user_name;
        TextView tv_age;
        TextView tv_signed;
        TextView tv_voice_price;
        LinearLayout sex_linear;
        RelativeLayout rc_play_audio;
        TextView tv_voice_second;
        private LinearLayout rc_voice_call;
        TextView tv_time;
    }

    //关注列表
    class AttentionListTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            try {
                String path = "https://app.example/api.php/User/follow";
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("p", position+"");
                // A failed post throws into the catch block, so no message is sent and the list is
                // left unchanged.
                AttentionlistResult = NativeHttpUtil.post(path, param);
                attentionListHandler.sendEmptyMessage(1);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The Handler is created when the task object is built, on the thread that calls execute,
         * so parsing and list changes run on that thread's looper.
         */
        private Handler attentionListHandler = new Handler() {
            public void handleMessage(Message msg) {
                // An empty or null response is ignored; rows are parsed only when the code field
                // is 200.
                if (!TextUtils.isEmpty(AttentionlistResult)) {
                    try {
                        JSONObject jsonObj = new JSONObject(AttentionlistResult);
                        RLog.e(".............." ,"AttentionlistResult="+AttentionlistResult);
                        if (jsonObj.getInt("code") == 200) {
                            JSONObject jsonData = jsonObj.getJSONObject("data");
                            // Updated on every successful response, so load-more uses the server's
                            // latest page total.
                            count = jsonData.getInt("count");
                            JSONArray array = jsonData.getJSONArray("list");
                            if (isRefresh) {
                                friends.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // opt returns the element at index i, which is cast to an object;
                                // getString throws JSONException when any listed key is missing.
                                JSONObject personalObj = (JSONObject) array.opt(i);
                                friend = new Friend();
                                // The server's targetId becomes the Friend's user id, which is
                                // used for calls, the user-info provider and the list rows, while
                                // the server's userid is stored as the target id.
                                friend.setUserId(personalObj.getString("targetId"));
                                friend.setTargetId(personalObj.getString("userid"));
                                friend.setName(personalObj.getString("nickname"));
                                friend.setHeadPic(personalObj.getString("headPic"));
                                // The headPic value is stored both as the head picture and as the
                                // portrait URI used by the image loader and the user-info
                                // provider.
                                friend.setPortraitUri(personalObj.getString("headPic"));
                                friend.setSex(personalObj.getString("sex"));
                                friend.setBirth(personalObj.getString("birth"));
                                friend.setUserAudio(personalObj.getString("userAudio"));
                                friend.setAudioSecond(personalObj.getString("audioSecond"));
                                friend.setUserWords(personalObj.getString("userWords"));
                                friend.setPrice(personalObj.getString("price"));
                                friend.setPause(personalObj.getString("pause"));
                                friend.setHourPrice(personalObj.getString("hourPrice"));
                                friend.setIsOpen(personalObj.getString("open"));
                                friend.setAge(personalObj.getString("age"));
                                // On a LinkedList, add and addLast both append, so every branch
                                // puts the new Friend at the end.
                                if (isRefresh) {
                                    friends.add(friend);
                                } else if (isOnload) {
                                    friends.addLast(friend);
                                }else {
                                    friends.add(friend);
                                }

                            }
                            // Called once after the loop; if a JSONException stops parsing
                            // partway, the rows added so far stay in the list but this call is
                            // skipped.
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
