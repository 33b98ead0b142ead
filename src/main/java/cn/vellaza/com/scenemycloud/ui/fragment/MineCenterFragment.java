/*
 * Shows the signed-in user's personal center screen. It fetches the profile from the server each
 * time the fragment resumes, fills the header, counters, level badge and answering-status label
 * from the reply, and routes taps to other activities. onCreateView binds the views and reads the
 * stored token from the "config" preferences, so the token is in place before onResume starts
 * GetUserInfoTask. Each task stores its network reply in a fragment field and signals a Handler
 * created with the task on the main thread, which parses the JSON and updates views there. The
 * profile reply is also written back into the same preferences and registered with RongIM, while
 * PauseTask sends the chosen answering status and shows the server's answer in the status label.
 */
package cn.vellaza.com.scenemycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.activity.AboutyActivity;
import cn.vellaza.com.scenemycloud.ui.activity.AttentionActivity;
import cn.vellaza.com.scenemycloud.ui.activity.BlackListActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DynamicListActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FansActivity;
import cn.vellaza.com.scenemycloud.ui.activity.InvitationActivity;
import cn.vellaza.com.scenemycloud.ui.activity.IsOpenActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineInfoActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineOpenRecordActivity;
import cn.vellaza.com.scenemycloud.ui.activity.MineWalletActivity;
import cn.vellaza.com.scenemycloud.ui.activity.NewGuidanceActivity;
import cn.vellaza.com.scenemycloud.ui.activity.PhotosActivity;
import cn.vellaza.com.scenemycloud.ui.activity.RechragePopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.SystemSetingActivity;
import cn.vellaza.com.scenemycloud.ui.activity.VisitorActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every view bound in initViews; onClick dispatches on the
 * tapped view's id.
 */
public class MineCenterFragment extends Fragment implements View.OnClickListener {

    private TextView mName;
    private SelectableRoundedImageView imageView;
    private LinearLayout mMineStting;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ImageView iv_seting, iv_recharge_99, iv_recharge_499;
    /**
     * Id of the selected recharge package, sent to RechragePopActivity; it starts at "8", the
     * value the 99 option sets, and becomes "10" when the 499 option is tapped.
     */
    private String recharge_id = "8";
    TextView mMineService;
    private View mView;
    private ImageView mNewVersionView;
    private String url;
    private boolean isHasNewVersion;
    private static final int COMPAREVERSION = 54;
    private LinearLayout mMineAbout;
    private LinearLayout mine_stateus_linear;
    private TextView tv_changer_staus;
    private Resources res;
    private Drawable noline, online;
    /**
     * Set only by getInstance, on its first call; every later call returns this same object.
     */
    public static MineCenterFragment instance = null;
    private RelativeLayout invitation_linear;
    private String userInfoResult;
    private String ChangeLinesResult;
    private TextView tv_new_guide_btn;
    private static final int SEX_RESULT = 1001;
    private LinearLayout sex_linear;
    private TextView tv_lable;
    TextView tv_blacklist_btn;
    private TextView tv_age;
    private TextView tv_attention_num, tv_fans_num, tv_visitors_num, tv_dynamic_num;
    public static final String SHOWRED = "SHOWRED";
    /**
     * Filled from the profile reply's baseInfo and openMessage; they stay null until the first
     * successful load, which is why onClick checks open before using it. Level holds the numeric
     * grade used for the badge, grade its display text.
     */
    String open, pausestatus, gradePrice, grade, Level, hourPrice;
    String openApply, MessageId, MessageTitle;
    private TextView blacklist_text_status;
    private TextView tv_nosend_dynamic, tv_nosend_album, tv_about_btn, tv_wallet_btn, tv_open_btn, tv_recharge_btn;
    private RelativeLayout dynamic_more, photos_more;
    private String lineStatus = "";
    LinearLayout level_linear;
    /**
     * Current user's profile, rebuilt on every successful load; null until then, so invitation
     * taps are ignored and the detail screen receives null before a load completes.
     */
    private Friend friend;
    private TextView tv_center_btn;
    /**
     * Session key read from the "config" preferences and sent as "key" with both requests; it is
     * the empty string if nothing is stored.
     */
    String token = "";
    String inviteCode;

    /**
     * Creates the fragment lazily and keeps it in the static instance field, so every call after
     * the first returns that same object together with its state.
     */
    public static MineCenterFragment getInstance() {
        if (instance == null) {
            instance = new MineCenterFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.seal_mine_fragment, null);

        initViews(mView);

        // Must run before onResume so that token already holds the stored key when GetUserInfoTask
        // sends its request.
        initData();

        // Both status drawables are loaded once here and reused by the two handlers to mark the
        // answering state on tv_changer_staus.
        res = getResources();
        online = res.getDrawable(R.drawable.sayu_state_pulldown_on_line);
        noline = res.getDrawable(R.drawable.sayu_state_pulldown_no_line);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile on every resume, so counts and status refresh after returning from
        // any screen opened by onClick.
        new GetUserInfoTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initData() {
        // Private "config" store; the editor is kept in a field so the profile handler can write
        // the user's fields back to it.
        sp = this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        lineStatus = sp.getString("lineStatus", "");
    }

    /**
     * Looks up each widget in the inflated layout and registers this fragment as its click
     * listener. A view wired here needs a matching case in onClick; otherwise its tap falls to
     * default and does nothing.
     */
    private void initViews(View mView) {

        invitation_linear = (RelativeLayout) mView.findViewById(R.id.invitation_linear);
        tv_dynamic_btn = (TextView) mView.findViewById(R.id.tv_dynamic_btn);
        tv_album_btn = (TextView) mView.findViewById(R.id.tv_album_btn);

        mine_stateus_linear = (LinearLayout) mView.findViewById(R.id.mine_stateus_linear);
        mine_album_linear = (LinearLayout) mView.findViewById(R.id.mine_stateus_linear);

        tv_changer_staus = (TextView) mView.findViewById(R.id.tv_changer_staus);
        mNewVersionView = (ImageView) mView.findViewById(R.id.new_version_icon);
        imageView = (SelectableRoundedImageView) mView.findViewById(R.id.mine_header);
        mName = (TextView) mView.findViewById(R.id.mine_name);
        mUserProfile = (RelativeLayout) mView.findViewById(R.id.start_user_profile);
        mMineStting = (LinearLayout) mView.findViewById(R.id.mine_setting);
        tv_new_guide_btn = (TextView) mView.findViewById(R.id.tv_new_guide_btn);
        mMineService = (TextView) mView.findViewById(R.id.mine_service);
        mMineAbout = (LinearLayout) mView.findViewById(R.id.mine_about);
        sex_linear = (LinearLayout) mView.findViewById(R.id.sex_linear);
        iv_seting = (ImageView) mView.findViewById(R.id.iv_seting);
        iv_recharge_99 = (ImageView) mView.findViewById(R.id.iv_recharge_99);
        iv_recharge_499 = (ImageView) mView.findViewById(R.id.iv_recharge_499);
        tv_recharge_btn = (TextView) mView.findViewById(R.id.tv_recharge_btn);
        tv_blacklist_btn = (TextView) mView.findViewById(R.id.tv_blacklist_btn);
        tv_center_btn = (TextView) mView.findViewById(R.id.tv_center_btn);


        tv_lable = (TextView) mView.findViewById(R.id.tv_lable);
        tv_age = (TextView) mView.findViewById(R.id.tv_age);
        tv_attention_num = (TextView) mView.findViewById(R.id.tv_attention_num);
        tv_fans_num = (TextView) mView.findViewById(R.id.tv_fans_num);
        tv_dynamic_num = (TextView) mView.findViewById(R.id.tv_dynamic_num);
        tv_visitors_num = (TextView) mView.findViewById(R.id.tv_visitors_num);
        tv_open_btn = (TextView) mView.findViewById(R.id.tv_open_btn);
        tv_changer_staus = (TextView) mView.findViewById(R.id.tv_changer_staus);
        mine_stateus_linear = (LinearLayout) mView.findViewById(R.id.mine_stateus_linear);
        level_linear = (LinearLayout) mView.findViewById(R.id.level_linear);

        tv_dynamic_btn.setOnClickListener(this);
        tv_album_btn.setOnClickListener(this);
        tv_recharge_btn.setOnClickListener(this);
        blacklist_text_status = (TextView) mView.findViewById(R.id.blacklist_text_status);
        tv_arornli_state = (TextView) mView.findViewById(R.id.tv_arornli_state);
        tv_wallet_btn = (TextView) mView.findViewById(R.id.tv_wallet_btn);
        tv_about_btn = (TextView) mView.findViewById(R.id.tv_about_btn);
        attention_linear = (LinearLayout) mView.findViewById(R.id.attention_linear);
        fans_linear = (LinearLayout) mView.findViewById(R.id.fans_linear);
        dynamic_linear = (LinearLayout) mView.findViewById(R.id.dynamic_linear);
        visitor_linear = (LinearLayout) mView.findViewById(R.id.visitor_linear);
        attention_linear.setOnClickListener(this);
        fans_linear.setOnClickListener(this);
        dynamic_linear.setOnClickListener(this);
        visitor_linear.setOnClickListener(this);
        invitation_linear.setOnClickListener(this);
        tv_blacklist_btn.setOnClickListener(this);
        tv_wallet_btn.setOnClickListener(this);
        tv_new_guide_btn.setOnClickListener(this);
        tv_about_btn.setOnClickListener(this);
        tv_open_btn.setOnClickListener(this);
        tv_center_btn.setOnClickListener(this);

        iv_recharge_99.setOnClickListener(this);
        iv_recharge_499.setOnClickListener(this);

        iv_seting.setOnClickListener(this);
        mUserProfile.setOnClickListener(this);
        mMineStting.setOnClickListener(this);
        mMineService.setOnClickListener(this);
        mMineAbout.setOnClickListener(this);
        mine_album_linear.setOnClickListener(this);
        blacklist_text_status.setOnClickListener(this);
        tv_arornli_state.setOnClickListener(this);
        tv_changer_staus.setOnClickListener(this);
    }

    /**
     * Tracks whether the status picker mine_stateus_linear is shown; it starts false (hidden) and
     * is flipped only by toggleStatusMenu.
     */
    boolean isStatusMenuShown = false;                        //false隐藏，true显示

    /**
     * Flips the flag and then shows or hides the picker to match, so two taps on the status label
     * return it to its starting state.
     */
    private void toggleStatusMenu() {
        isStatusMenuShown = !isStatusMenuShown;
        if (isStatusMenuShown) {
            visible();
        } else {
            invisible();
        }
    }

    private void invisible() {
        mine_stateus_linear.setVisibility(View.GONE);
    }

    private void visible() {
        mine_stateus_linear.setVisibility(View.VISIBLE);
    }

    private LinearLayout attention_linear,fans_linear,dynamic_linear,visitor_linear;

    RelativeLayout mUserProfile;

    private LinearLayout mine_album_linear;
    private TextView tv_album_btn,tv_dynamic_btn;
    private TextView tv_arornli_state;

    @Override
    public void onClick(View v) {
        // Cases that need server data return early while that data is still null.
        switch (v.getId())
        {
            case R.id.attention_linear:
                startActivity(new Intent(getActivity(),AttentionActivity.class));
                break;
            case R.id.fans_linear:
                startActivity(new Intent(getActivity(),FansActivity.class));
                break;
            case R.id.visitor_linear:
                startActivity(new Intent(getActivity(),VisitorActivity.class));
                break;
            case R.id.blacklist_text_status:
                // act selects the status that PauseTask sends: "0" here, which on success shows
                // the answering label.
                act = "0";
                new PauseTask().execute();
                break;
            case R.id.tv_arornli_state:
                // "1" asks the server to pause answering; on success the label switches to the
                // paused state.
                act = "1";
                new PauseTask().execute();
                break;
            case R.id.tv_changer_staus:
                toggleStatusMenu();
                break;
            case R.id.invitation_linear://邀请好友注册
                // friend supplies the id for the invite link; until the first profile load
                // succeeds it is null and the tap is ignored.
                if (friend == null) return;
                // The invite page gets the user's targetId, which was taken from the reply's
                // "userid" field, appended to the share path.
                startActivity(new Intent(getActivity(), InvitationActivity.class)
                        .putExtra("url", "http://app.example/wap.php/Share/invite_my/userid/" +friend.getTargetId())
                        .putExtra("title", "邀请好友注册"));
                break;
            case R.id.iv_seting://设置
                startActivity(new Intent(getActivity(),SystemSetingActivity.class));
                break;
            case R.id.start_user_profile://个人资料
                // Passes both the numeric level and its display text from the last profile load;
                // both are null before one completes.
                startActivity(new Intent(getActivity(), MineInfoActivity.class).putExtra("Level",Level).putExtra("grade",grade));
                break;
            case R.id.dynamic_linear://动态列表
                startActivity(new Intent(getActivity(), DynamicListActivity.class));
                break;
            case R.id.iv_recharge_99:
                // Selecting a package swaps both images so only the chosen one looks selected; for
                // example, tapping the 499 option sets recharge_id to "10" and shows the dimmed 99
                // image.
                recharge_id = "8";
                iv_recharge_99.setImageResource(R.drawable.icon_rechange_99);
                iv_recharge_499.setImageResource(R.drawable.icon_no_rechange_499);
                break;
            case R.id.iv_recharge_499:
                recharge_id = "10";
                iv_recharge_99.setImageResource(R.drawable.icon_no_rechange_99);
                iv_recharge_499.setImageResource(R.drawable.icon_rechange_499);
                break;
            case R.id.tv_recharge_btn:
                // Guards against an empty id. In this class recharge_id starts at "8" and is only
                // ever set to "8" or "10", so the chosen id is passed on as "id".
                if (recharge_id.equals("")){
                    Toast.makeText(getActivity(),"请选择充值金额！",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(getActivity(), RechragePopActivity.class).putExtra("id",recharge_id));
                }
                break;
            // Opens the detail screen with the Friend built by the last profile load, which is
            // null before one completes.
            case R.id.tv_center_btn:
                //跳转到个人详情
                startActivity(new Intent(getActivity(),DetailActivity.class).putExtra("FriendDetails", friend));
                break;
            case R.id.tv_dynamic_btn:
                startActivity(new Intent(getActivity(), DynamicListActivity.class));
                break;
            case R.id.tv_album_btn:
                startActivity(new Intent(getActivity(),PhotosActivity.class));
                break;
            // Both help entries reuse NewGuidanceActivity, which receives the page address and the
            // title to display.
            case R.id.mine_service://在线客服
                startActivity(new Intent(getActivity(),NewGuidanceActivity.class)
                        .putExtra("url", "http://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2")
                        .putExtra("title","在线客服"));
                break;
            case R.id.tv_new_guide_btn://新手指导
                startActivity(new Intent(getActivity(),NewGuidanceActivity.class)
                        .putExtra("url","http://app.example/guide/")
                        .putExtra("title","新手指导"));
                break;
            case R.id.tv_open_btn:
                // open comes from baseInfo. "1" leads to IsOpenActivity, any other value leads to
                // the open-record list with information "0", and before a load the tap is ignored.
                if (open == null) return;
                if (open.equals("1")){
                    startActivity(new Intent(getActivity(),IsOpenActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MineOpenRecordActivity.class).putExtra("information","0"));
                }
                break;
            case R.id.tv_wallet_btn://打开我的钱包
                startActivity(new Intent(getActivity(),MineWalletActivity.class));
                break;
            case R.id.tv_blacklist_btn:
                startActivity(new Intent(getActivity(),BlackListActivity.class));
                break;
            case R.id.tv_about_btn://关于我们

                startActivity(new Intent(getActivity(),AboutyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Posts the profile request off the main thread and hands the raw reply to userInfoHandler.
     * The returned boolean only reports whether the post threw, and the class does not override
     * onPostExecute.
     */
    class GetUserInfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("client", "0");//固定值，传【0】
                param.put("key", token);
                // Stores the reply in the fragment field before signalling, so the handler reads
                // it after the message is queued. The message is sent even for an empty reply, in
                // which case the handler does nothing.
                userInfoResult = NativeHttpUtil.post("https://app.example/api.php/User/myhome", param);
                userInfoHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown request skips the signal, so the views keep whatever the previous load
                // set.
                return false;
            }
            return true;
        }

        /**
         * Built as a field while the task object is constructed, which happens on the main thread
         * in onResume. It therefore binds to the main looper, and handleMessage can update views.
         */
        @SuppressLint("HandlerLeak")
        private Handler userInfoHandler = new Handler() {
            JSONObject data,openMessage;
            JSONObject baseInfo;

            @Override
            public void handleMessage(Message msg) {
                // Parses only a non-empty reply and acts only on code 200. Each getString or
                // getJSONObject throws JSONException for a missing key, which abandons every later
                // update; for example, a reply without openMessage leaves the header untouched.
                if (!TextUtils.isEmpty(userInfoResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(userInfoResult);
                        if (jsonObject.getInt("code") == 200) {
                            data = jsonObject.getJSONObject("data");
                            openApply = data.getString("openApply");
                            openMessage = data.getJSONObject("openMessage");
                            MessageId = openMessage.getString("id");
                            MessageTitle = openMessage.getString("title");
                            RLog.e("........mine......", "data=" + data);
                            inviteCode = data.getString("inviteCode");
                            baseInfo = data.getJSONObject("baseInfo");
                            open = baseInfo.getString("open");

                            pausestatus = baseInfo.getString("pause");
                            gradePrice = baseInfo.getString("gradePrice");
                            grade = baseInfo.getString("gradeText");
                            Level = baseInfo.getString("grade");
                            hourPrice = baseInfo.getString("hourPrice");

                            // Builds a fresh Friend from baseInfo, taking userId from "targetId"
                            // and targetId from "userid". Later code relies on that mapping:
                            // RongIM uses getUserId, while the invite link and the stored
                            // loginuserid use getTargetId.
                            friend = new Friend();
                            friend.setUserId(baseInfo.getString("targetId"));
                            friend.setTargetId(baseInfo.getString("userid"));
                            friend.setName(baseInfo.getString("nickname"));
                            friend.setSex(baseInfo.getString("sex"));
                            friend.setAge(baseInfo.getString("age"));
                            friend.setBirth(baseInfo.getString("birth"));
                            friend.setConstellation(baseInfo.getString("constellation"));
                            friend.setSexualorientation(baseInfo.getString("sexLike"));
                            friend.setUserWords(baseInfo.getString("userWords"));
                            friend.setCharacter(baseInfo.getString("character"));
                            friend.setProvince(baseInfo.getString("province"));
                            friend.setUserAudio(baseInfo.getString("userAudio"));
                            friend.setAudioSecond(baseInfo.getString("audioSecond"));
                            friend.setCity(baseInfo.getString("city"));
                            friend.setPrice(baseInfo.getString("price"));
                            friend.setFollow(baseInfo.getString("follow"));
                            friend.setFans(baseInfo.getString("fans"));
                            friend.setDynamic(baseInfo.getString("dynamic"));
                            friend.setVisitors(baseInfo.getString("visitors"));
                            friend.setPortraitUri(baseInfo.getString("headPic"));
                            friend.setHeadPic(baseInfo.getString("headPic"));
                            mName.setText(friend.getName());
                            ImageLoader.getInstance().displayImage(friend.getHeadPic(), imageView);//头像
                            // Writes the user's basic fields back to the "config" store for other
                            // screens; apply commits them in the background without blocking the
                            // main thread.
                            editor.putString("loginnickname", friend.getName());
                            editor.putString("loginPortrait", friend.getPortraitUri());
                            editor.putString("loginuserid", friend.getTargetId());
                            editor.putString("sex",friend.getSex());
                            editor.putString("age",friend.getAge());
                            editor.putString("constellation",friend.getConstellation());
                            editor.putString("sexLike",friend.getSexualorientation());
                            editor.putString("province",friend.getProvince());
                            editor.putString("city",friend.getCity());

                            editor.apply();

                            tv_attention_num.setText(friend.getFollow());
                            tv_fans_num.setText(friend.getFans());

                            tv_dynamic_num.setText(friend.getDynamic());
                            tv_visitors_num.setText(friend.getVisitors());
                            tv_age.setText(friend.getAge());
                            tv_lable.setText(friend.getCharacter());
                            // Only "0" changes the sex badge background; any other value keeps the
                            // layout's default.
                            if (friend.getSex().equals("0"))
                            {
                                sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
                            }
                            // Levels "1" to "5" each pick their own badge background, with black
                            // label text for level 1 and white for 2 to 5. Any other value leaves
                            // the previous badge and text color in place.
                            if (Level.equals("1")){
                                level_linear.setBackgroundResource(R.drawable.original_poster_one);
                                tv_lable.setTextColor(Color.BLACK);
                            }else if (Level.equals("2")){
                                level_linear.setBackgroundResource(R.drawable.original_poster_two);
                                tv_lable.setTextColor(Color.WHITE);
                            }else if (Level.equals("3")){
                                level_linear.setBackgroundResource(R.drawable.original_poster_three);
                                tv_lable.setTextColor(Color.WHITE);
                            }else if (Level.equals("4")){
                                level_linear.setBackgroundResource(R.drawable.original_poster_four);
                                tv_lable.setTextColor(Color.WHITE);
                            }else if (Level.equals("5")){
                                level_linear.setBackgroundResource(R.drawable.original_poster_five);
                                tv_lable.setTextColor(Color.WHITE);
                            }

                            // A pause value of "0" means answering and gets the online icon and
                            // answering text; any other value shows the paused text with the
                            // offline icon and a second text color.
                            if (pausestatus.equals("0")){
                                tv_changer_staus.setCompoundDrawablesWithIntrinsicBounds(online, null, null, null);
                                tv_changer_staus.setText("接听中");
                                tv_changer_staus.setTextColor(0xff008cee);
                            }else {
                                tv_changer_staus.setCompoundDrawablesWithIntrinsicBounds(noline, null, null, null);
                                tv_changer_staus.setText("暂停接听");
                                tv_changer_staus.setTextColor(0xff999999);
                            }
                            // Refreshes RongIM's cached info for this user so chat screens show
                            // the new name and portrait.
                            RongIM.getInstance()
                                    .refreshUserInfoCache(new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())));
                            // Replaces the provider on each load. It answers only for this user's
                            // id and returns null for everyone else, and true asks RongIM to cache
                            // what it returns.
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                @Override
                                public UserInfo getUserInfo(String userId) {
                                    return userId.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                                }
                            }, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Raw reply of the last PauseTask, written on the background thread and read by pauseHandler.
     */
    String PauseResult;
    /**
     * Status code PauseTask sends, set by onClick just before each task starts: "0" to answer, "1"
     * to pause.
     */
    String act = "";
    /**
     * Sends act to the pause endpoint off the main thread, then signals pauseHandler, which is
     * built with the task on the main thread in onClick.
     */
    class PauseTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("key", token);
                param.put("act", act);
                PauseResult = NativeHttpUtil.post("https://app.example/api.php/User/pause", param);
                // Like the profile task, a thrown request skips this signal and leaves the label
                // as it was.
                pauseHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @SuppressLint("HandlerLeak")
        private Handler pauseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(PauseResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(PauseResult);
                        // On code 200 the label shows the status that act requested; for example,
                        // act "1" gives the offline icon and the paused text. The picker is hidden
                        // in either case.
                        if (jsonObject.getInt("code") == 200) {
                                if (act.equals("0")){//接听中
                                    tv_changer_staus.setCompoundDrawablesWithIntrinsicBounds(online,null,null,null);
                                    tv_changer_staus.setText("接听中");
                                    tv_changer_staus.setTextColor(0xff008cee);
                                    mine_stateus_linear.setVisibility(View.GONE);
                                }else {
                                    tv_changer_staus.setCompoundDrawablesWithIntrinsicBounds(noline,null,null,null);
                                    tv_changer_staus.setText("暂停接听");
                                    tv_changer_staus.setTextColor(0xff999999);
                                    mine_stateus_linear.setVisibility(View.GONE);
                                }
                        }
                        // The server's message is shown for any parsed reply, whether or not it
                        // succeeded. A reply without "message" throws after any label update, and
                        // no toast appears.
                        String message = jsonObject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
