/*
 * Shows a paged list of the user's fans from a server, with a voice-clip player, a call button and
 * a link to each fan's detail screen on every row. onCreate reads the saved token, builds the list
 * and starts FansListTask for page 1. Pull-down and load-more start the same task after a 2-second
 * delay, with position as the page number. The isRefresh and isOnload flags decide whether old
 * rows are cleared. The task posts in the background, stores the body in FanslistResult, and its
 * main-thread handler parses it into the shared friends list that FansListAdapter renders; one
 * MediaPlayer serves every row and is released in onDestroy.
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

public class FansActivity extends Activity {

	private ListView fans_listview;
	/**
	 * Raw response body, written by the background task and read by the task's handler; each
	 * request overwrites it.
	 */
	String FanslistResult;
	private MediaPlayer mediaPlayer;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Scratch reference reused while parsing each JSON entry; getView declares its own local
	 * friend instead.
	 */
	Friend friend;
	private FansListAdapter mAdapter;
	private QRefreshLayout swipeLayout;
	/**
	 * Page total from the last successful response, compared with position before a load-more.
	 */
	int count=0;
	String token = "";
	/**
	 * Page number sent as "p", starting at 1 and set back to 1 on pull-down.
	 */
	int position=1;
	int balance=0;
	/**
	 * Adapter's backing data; every shown change to it happens on the main thread, in onCreate or
	 * in the task's handler.
	 */
	private LinkedList<Friend> friends = new LinkedList<>();
	/**
	 * Created on the main thread, so the delayed refresh runnables, and the tasks they construct,
	 * run there.
	 */
	private Handler mHandler = new Handler();
	// 是否是刷新状态
	private boolean isRefresh = false;
	/**
	 * Set together with isRefresh by the refresh callbacks; both stay false for the first load,
	 * which appends without clearing.
	 */
	private boolean isOnload = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);

		// The token goes out as the "key" parameter of every list request; a missing entry leaves
		// it as "".
		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		token = sp.getString("token", "");
		balance=sp.getInt("balance", 0);

		mediaPlayer = new MediaPlayer();
		initView();
		if (friends != null ) {
			friends.clear();
			new FansListTask().execute();
		} else {
			new FansListTask().execute();
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		fans_listview = (ListView) findViewById(R.id.listview);
		mAdapter = new FansListAdapter();
		fans_listview.setAdapter(mAdapter);

		swipeLayout = (QRefreshLayout) findViewById(R.id.swipe_container);

		swipeLayout.setLoadMoreEnable(true);
		swipeLayout.setRefreshHandler(new RefreshHandler() {

			@Override
			public void onRefresh(QRefreshLayout refresh) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isRefresh = true;
						isOnload=false;
						// Pull-down reloads page 1; load-more fetches the next page, but only while
						// position is below the server's count. count stays 0 until the first
						// response, so earlier load-mores fetch nothing. With a count of 3, pages 2
						// and 3 load, and later load-mores only close the indicator.
						position=1;
						new FansListTask().execute();
						// The indicator closes right after the task starts, not when its data
						// arrives.
						swipeLayout.refreshComplete();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore(QRefreshLayout refresh) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isOnload=true;
						isRefresh=false;
						if (position<count){
							position++;
							new FansListTask().execute();
						}
						// Closed whether or not a new page was requested.
						swipeLayout.LoadMoreComplete();

					}
				}, 2000);
			}
		});

	}

	class FansListAdapter extends BaseAdapter {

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

			final ViewHolder holder;
			final Friend friend;
			// A fresh row inflates home_item and caches its views in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.home_item, null);

				holder.home_linear= (LinearLayout) convertView.findViewById(R.id.home_linear);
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			friend=friends.get(position);
			convertView.setBackgroundColor(getResources().getColor(R.color.white));

			// The provider is registered again on every bind; it answers only for the most recently
			// bound row's friend.
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

				@Override
				public UserInfo getUserInfo(String userId) {

					return userId.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
				}

			}, true);

			// Any "pause" value other than "1" shows the per-minute price and enables the call
			// button; "1" shows 0 and disables it, and a disabled view fires no click listener, so
			// a listener left from an earlier bind of a recycled row does nothing.
			if (!friend.getPause().equals("1")) {
				holder.tv_voice_price.setText(friend.getPrice() + "H币/分");
				holder.rc_voice_call.setEnabled(true);
				holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an "open" value of "1" opens CallPopActivity with the fan's user
						// id; any other value just shows a toast.
						if (friend.getIsOpen().equals("1")){
							startActivity(new Intent(FansActivity.this,CallPopActivity.class).putExtra("targetId",friend.getUserId()));
						}else {
							Toast.makeText(FansActivity.this, "该用户没有开通花鹿！", Toast.LENGTH_SHORT).show();

						}
					}
				});

			} else {
				holder.tv_voice_price.setText("0H币/分");
				holder.rc_voice_call.setEnabled(false);
			}

			ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);

			// "0" gets the male icon; any other value, including an empty string, gets the female
			// one.
			if (friend.getSex().equals("0")) {
				holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
			} else {
				holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
			}
			holder.tv_age.setText(friend.getAge());
			holder.tv_user_name.setText(friend.getName());
			holder.tv_voice_second.setText(friend.getAudioSecond() + " ''");
			holder.tv_signed.setText(friend.getUserWords());

			holder.home_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(FansActivity.this, DetailActivity.class);
					intent.putExtra("FriendDetails", friend);
					startActivity(intent);
				}
			});


			// This checks the one shared player, so while any clip plays every row bound at that
			// time shows the playing icon.
			if (mediaPlayer.isPlaying()) {
				holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
			} else {
				holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
			}

			holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// A tap while playing pauses; the next tap calls play, which resets the
					// player, so the clip starts over from the beginning rather than resuming.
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

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop comes before release, and the field is nulled afterwards so that play's null check
		// skips any later call.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}

	// 开始语音通话
	public void startVoice(View v ,Friend friend) {
		// Refuses when a call session already has an active time, then when no network is
		// connected; otherwise it opens the single-audio VoIP screen as an outgoing private call
		// to this fan.
		RongCallSession session = RongCallClient.getInstance().getCallSession();
		if (session != null && session.getActiveTime() > 0) {
			Toast.makeText(FansActivity.this, getString(R.string.rc_voip_call_start_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();// 得到网络信息
		if (info == null || !info.isConnected() || !info.isAvailable()) {
			Toast.makeText(FansActivity.this, getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
		intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
		intent.putExtra("targetId", friend.getUserId());
		intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
		// Needed when starting the screen from a context without a task; setPackage keeps the
		// implicit intent inside this app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(getPackageName());
		startActivity(intent);
	}
	/**
	 * reset() returns the player to the idle state, the only state that accepts setDataSource.
	 * This lets a new clip replace one that is playing or paused. prepareAsync() loads the source
	 * off the main thread, and the clip starts once it is prepared. Any failure is only logged,
	 * and the row icon has already switched to playing.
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

	class ViewHolder {
		LinearLayout home_linear;
		SelectableRoundedImageView iv_head;
		TextView tv_user_name;
		TextView tv_voice_price;
		TextView tv_age;
		LinearLayout sex_linear;
		RelativeLayout rc_play_audio;
		TextView tv_signed;
		ImageView iv_play_image;
		TextView tv_voice_second;
		private LinearLayout rc_voice_call;
	}
	/**
	 * One instance per request: the page sent is read from position at the time doInBackground
	 * runs.
	 */
	class FansListTask extends AsyncTask<String, Integer , Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("key", token);
				param.put("p", ""+position);
				// If the post throws, the catch skips the message below, so the list and the
				// adapter stay unchanged.
				FanslistResult = NativeHttpUtil.post("https://app.example/api.php/User/fans", param);
				// Parsing and list changes are handed to the handler so they run on the main
				// thread rather than this worker.
				fansListHandler.sendEmptyMessage(1);
				ret = true;

			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}

			return ret;
		}

		/**
		 * Built in the task's field initializer, so it binds to the looper of the thread that
		 * constructs the task, which is the main thread in every shown call; that is why
		 * handleMessage may touch the adapter.
		 */
		private Handler fansListHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// An empty or null body is ignored without notifying the adapter.
				if (!TextUtils.isEmpty(FanslistResult)) {
					try {
						//解析返回数据result
						JSONObject resultJson = new JSONObject(FanslistResult);
						// Any code other than 200 leaves the list as it was.
						if (resultJson.getInt("code") == 200) {

							JSONObject dataObj = resultJson.getJSONObject("data");
							count=dataObj.getInt("count");
							// Clearing comes after data and count parse but before any row is
							// built; a JSONException in a later row leaves the rows added so far,
							// and the catch still notifies the adapter so they show.
							if (isRefresh)
								friends.clear();
							JSONArray list = dataObj.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject jsonObject = (JSONObject) list.opt(i);
								friend = new Friend();
								//设置用户Id
								friend.setUserId(jsonObject.getString("targetId"));
								// The user id comes from the "targetId" key and the target id from
								// "userid"; the call screen, chat provider and detail link all
								// read getUserId.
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
								// A pull-down reloads page 1 in place of the old rows. Load-more and
								// the first load append in server order.
								if (isRefresh)
									friends.add(friend);
								else if (isOnload)
									friends.addLast(friend);
								else
									friends.add(friend);
							}
							// Notified once, after the whole page has been added.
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

}
