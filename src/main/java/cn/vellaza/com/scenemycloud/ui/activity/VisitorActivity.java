/*
 * Lists the users who visited the signed-in user, fetched page by page from a server and shown in
 * a pull-to-refresh list whose rows can play a voice clip, open a call screen or open a detail
 * screen. onCreate reads the saved token and builds the views. onResume and both refresh callbacks
 * start a VisitorListTask, which posts the token and page number on a background thread and hands
 * the reply to a main-thread Handler. That Handler parses the JSON into Friend objects in the
 * shared friends list and sets count, the page limit that load-more checks position against. The
 * adapter renders friends, and every row shares the one MediaPlayer that the activity creates and
 * releases in onDestroy.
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
 * Shows the visitor list page by page. The friends list is the adapter's only data, and
 * VisitorListTask fills it from the visitors endpoint.
 */
public class VisitorActivity extends Activity {
    /**
     * Raw reply body of the most recent request; the background thread writes it and the task's
     * Handler reads it after the message arrives.
     */
    String visitorListResult;
    private ListView visitor_listview;
    private VisitorListAdapter mAdapter;
    /**
     * Page limit from the last parsed reply; load-more advances only while position is below it,
     * so with count 3 the pages fetched are 1, 2 and 3.
     */
    int count = 0;
    /**
     * Session key sent as the "key" form field; it stays empty if the prefs hold none.
     */
    String token = "";
    /**
     * 1-based page number sent as "p"; reset to 1 on resume and refresh, and incremented by
     * load-more.
     */
    int position = 1;
    Friend friend;
    int balance = 0;
    /**
     * Backing data for the adapter; only main-thread code changes it: the Handler adds rows, and
     * onResume and refresh clear them.
     */
    private LinkedList<Friend> friends = new LinkedList<>();
    /**
     * Created on the main thread, so the delayed refresh and load-more runnables run there and may
     * touch the list and adapter.
     */
    private Handler mHandler = new Handler();
    private boolean isRefresh = false;
    private boolean isOnload = false;
    private QRefreshLayout swipeLayout;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * One player shared by every row; getView reads isPlaying() to pick each row's icon.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);

        // Token and balance come from the private "config" prefs; missing keys give "" and 0.
        sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        balance = sp.getInt("balance", 0);

        // Created before initView, so row click handlers and onDestroy find a player.
        mediaPlayer = new MediaPlayer();
        initView();
    }

    private void initView() {
        // 返回
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        visitor_listview = (ListView) findViewById(R.id.listview);
        mAdapter = new VisitorListAdapter();
        visitor_listview.setAdapter(mAdapter);

        swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setLoadMoreEnable(true);

        swipeLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(final QRefreshLayout refresh) {
                // Refresh and load-more both wait 2000 ms; refresh then reloads page 1, load-more
                // fetches the next page only if one remains. The spinner is closed right after
                // execute() starts, before the new rows arrive.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These two flags decide where parsed rows go: in place of the old rows on
                        // refresh, at the end on load-more.
                        isRefresh = true;
                        isOnload = false;
                        position = 1;
                        new VisitorListTask().execute();
                        mAdapter.notifyDataSetChanged();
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
                        // With count 3 and position already 3, no request is sent, and the spinner
                        // just closes.
                        if (position < count) {
                            position++;
                            new VisitorListTask().execute();
                        }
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
        // Cleared on every resume, so coming back reloads page 1 instead of appending it again.
        position = 1;
        if (friends != null) {
            // Emptying and notifying first shows a blank list until the Handler adds page 1. The
            // flags keep whatever the last pull set; either way page 1 lands in the emptied list
            // in server order.
            friends.clear();
            mAdapter.notifyDataSetChanged();
            new VisitorListTask().execute();
        } else {
            new VisitorListTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only while playing; release frees the player, and the null assignment makes play()
        // skip any later request.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * 语音通话
     */
    public void startVoice(View view, final Friend friend) {
        // A new call is refused while a session exists and has been active, that is, its active
        // time is above 0.
        RongCallSession session = RongCallClient.getInstance().getCallSession();

        if (session != null && session.getActiveTime() > 0) {
            Toast.makeText(VisitorActivity.this, getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // Connectivity is checked first; no active network, or one not connected or not available,
        // shows the network-error toast instead.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            // Implicit intent for the RongCloud single audio call screen, limited to this app's
            // package by setPackage; the extras name a private conversation, the friend's user id
            // as target and an outgoing call.
            Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
            intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
            intent.putExtra("targetId", friend.getUserId());
            intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
        } else {
            Toast.makeText(VisitorActivity.this, getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * reset() lets one MediaPlayer be reused for each clip. prepareAsync() loads the source off the
     * main thread, and the clip starts once it is prepared. Any failure is only printed, and
     * nothing plays.
     */
    public void play(String soundFilePath) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                // setDataSource takes a file path or a network URL; the row's userAudio value from
                // the server is passed unchanged.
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

    /**
     * Posts the token and current page. The raw reply goes into the shared visitorListResult field
     * and is parsed by visitorListHandler.
     */
    class VisitorListTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Form fields: "key" is the session token and "p" the page; position is read when
                // this worker runs, not when the task was created.
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("p", position + "");
                // Blocking POST on the AsyncTask worker thread. If it throws, no message is sent,
                // the list stays as it was, and false is returned.
                visitorListResult = NativeHttpUtil.post("https://chat-app.example/api.php/User/visitors", param);
                // Hands parsing to the main thread, where friends and the adapter may be changed;
                // the handler does not look at the message's what value.
                visitorListHandler.sendEmptyMessage(1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Built when the task is constructed, which happens on the main thread, so messages are
         * handled on the main looper.
         */
        private Handler visitorListHandler = new Handler() {
            public void handleMessage(Message msg) {
                // An empty or null reply is dropped without notifying the adapter.
                if (TextUtils.isEmpty(visitorListResult))
                    return;
                try {
                    JSONObject resultJson = new JSONObject(visitorListResult);
                    RLog.e("..............???", "FanslistResult=" + visitorListResult);
                    // Only code 200 changes anything; another code leaves the list as it is. A
                    // missing code, data, count or list key throws JSONException and goes to the
                    // catch.
                    if (resultJson.getInt("code") == 200) {
                        JSONObject dataObj = resultJson.getJSONObject("data");

                        count = dataObj.getInt("count");//最大页数信息
                        if (isRefresh) {
                            // Cleared only after a code-200 reply has yielded count and before
                            // list is read, so a rejected or unreadable refresh keeps the old
                            // rows.
                            friends.clear();
                        }

                        JSONArray list = dataObj.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            // getString throws if a key is missing. That ends parsing, but rows
                            // already added from this page stay in the list and are shown.
                            JSONObject jsonObject = (JSONObject) list.opt(i);
                            Friend friend = new Friend();
                            // The keys cross over: the server's targetId becomes the Friend's
                            // userId, which the call button and the user-info provider use, and
                            // userid becomes targetId.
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

                            // A refreshed page 1 replaces the old rows, in the server's order.
                            if (isRefresh) {
                                friends.add(friend);
                            } else {
                                // add and addLast both append to a LinkedList, so a load-more page
                                // follows the rows already shown; if page 1 gave 10 rows, page 2's
                                // first row gets index 10.
                                if (isOnload) {
                                    friends.addLast(friend);
                                } else {
                                    friends.add(friend);
                                }
                            }
                        }
                        // One notify after the whole page, so the list redraws once per reply.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * 访客 适配器
     */
    class VisitorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the live size of friends, so each change to the list must be
            // followed by notifyDataSetChanged.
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder holder = null;

            // A row is inflated only when the list has none to recycle; its child views are looked
            // up once and kept in the tag.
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
                holder = (ViewHolder) view.getTag();
            }

            // Here position is the row index passed in, which hides the activity's page-number
            // field of the same name.
            final Friend mFriend = friends.get(position);
            view.setBackgroundColor(getResources().getColor(R.color.white));

            //提供用户信息给聊天界面
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    return userId.equals(mFriend.getUserId()) ? new UserInfo(mFriend.getUserId(), mFriend.getName(), Uri.parse(mFriend.getPortraitUri())) : null;
                }
            }, true);
            // A pause value of "1" shows a zero price and disables the call button; any other
            // value shows the per-minute price and keeps the button active.
            if (mFriend.getPause().equals("1")) {
                holder.tv_voice_price.setText("0H币/分");
                holder.rc_voice_call.setEnabled(false);
            } else {
                holder.tv_voice_price.setText(mFriend.getPrice() + "H币/分");
                // a recycled row may have been disabled for a paused user
                holder.rc_voice_call.setEnabled(true);
                holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When open is "1", CallPopActivity opens with the row's userId as
                        // targetId; any other value shows a toast saying the user has not enabled
                        // the service.
                        if (mFriend.getIsOpen().equals("1")) {
                            startActivity(new Intent(VisitorActivity.this, CallPopActivity.class)
                                    .putExtra("targetId", mFriend.getUserId()));
                        } else {
                            Toast.makeText(VisitorActivity.this, "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // The portrait loads asynchronously from the row's portrait URI into the rounded head
            // view.
            ImageLoader.getInstance().displayImage(mFriend.getPortraitUri(), holder.iv_head);
            // Sex "0" gets the male background, any other value the female one.
            if (mFriend.getSex().equals("0")) {
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }

            holder.tv_age.setText(mFriend.getAge());
            holder.tv_user_name.setText(mFriend.getName());
            // The clip length gets a trailing '' mark, so "12" shows as 12 ''.
            holder.tv_voice_second.setText(mFriend.getAudioSecond() + " ''");
            holder.tv_signed.setText(mFriend.getUserWords());

            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VisitorActivity.this, DetailActivity.class);
                    // The whole Friend is passed as an extra, which compiles only because Friend
                    // is Serializable or Parcelable.
                    intent.putExtra("FriendDetails", mFriend);
                    startActivity(intent);
                }
            });

            // Final copy so the click listener below can reach this row's icon.
            final ViewHolder newholder = holder;
            // The icon follows the single shared player, so while any clip plays, every row bound
            // at that moment shows the playing icon, whichever row started it.
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }

            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on any row pauses whatever clip is playing; when nothing plays, this
                    // row's clip starts from the beginning through play(), which resets the player
                    // first.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        newholder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
                    } else {
                        newholder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
                        play(mFriend.getUserAudio());
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds one row's child views and is stored as that row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        LinearLayout home_linear;
        ImageView iv_play_image;
        private LinearLayout rc_voice_call;
        SelectableRoundedImageView iv_head;
        TextView tv_user_name, tv_voice_price, tv_signed, tv_age, tv_voice_second, tv_time;
        LinearLayout sex_linear;
        RelativeLayout rc_play_audio;
    }
}
