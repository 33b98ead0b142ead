/*
 * Shows a user's profile page, which can be another user's or the logged-in user's own. It loads
 * the profile from the server and fills the header, stats, album, visitor, received-gift and
 * latest-post rows. It offers follow, chat, call, voice-intro playback, gift sending, sharing,
 * reporting and blacklisting. onCreate reads the login key and user id from the "config"
 * preferences, then either takes a Friend passed in the intent or first resolves one from the
 * intent's targetId through GetUserinfoTask; both paths end in UserInfoTask, which builds the
 * friend field that nearly every click action needs. Each network task posts in doInBackground,
 * stores the raw reply in a field and signals a Handler built with the task on the main thread,
 * which parses the JSON and updates views. The static album and visitor lists are shared by every
 * instance and are cleared before a reload and on destroy.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.entity.ConsumptionInfo;
import cn.vellaza.com.scenemycloud.entity.ProdctBean;
import cn.vellaza.com.scenemycloud.model.Dynamic;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.adapter.GridViewAdapter;
import cn.vellaza.com.scenemycloud.ui.adapter.MyGridViewAdapter;
import cn.vellaza.com.scenemycloud.ui.widget.DeleteDialog;
import cn.vellaza.com.scenemycloud.ui.widget.PullableScrollView;
import cn.vellaza.com.scenemycloud.utils.ImageItem;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import io.rong.imkit.CustomDialog;
import io.rong.imkit.CustomizeMessage;
import io.rong.imkit.FileUtil;
import io.rong.imkit.RongIM;
import io.rong.imkit.WindowsDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most buttons on the page, the completion listener of the
 * voice-intro player and the page-change listener of the gift pager.
 */
public class DetailActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener, ViewPager.OnPageChangeListener {

     /**
      * Gift picker panel. present() shows and hides it through invisible() and visible(), and
      * PresentTask hides it again after a gift is accepted.
      */
     LinearLayout gridview_viewpager;
    /**
     * Profile built from the home reply by UserInfoTask. It is null until that reply is parsed,
     * which is why most onClick cases return early on null.
     */
    private Friend friend;
    /**
     * Login key sent as "key" with every request. It is read from preferences in onCreate and is
     * empty when none is stored.
     */
    String token = "";
    private LinearLayout attention_linear, fans_linear, usercp_linear, visitors_linear, visitor_linear, dynamic_list_linear;
    private LinearLayout video_linear;
    private LinearLayout sex_linear, album_linear, presend_linear, tv_presend_title;
    private SharedPreferences sp;
    private ImageView img_back;
    private TextView tv_name, tv_age, tv_address, tv_sexualorientation, tv_sex, tv_ages, tv_voice_second, tv_attention_num, tv_fans_num, tv_usercp_num, tv_visitors_num, tv_album_num;
    private ImageView tv_send_message, tv_attention, tv_noattention, iv_share, tv_present;
    private TextView tv_send_present, tv_call, tv_amount, tv_recharge;
    private ImageView iv_star_rating_one, iv_star_rating_two, iv_star_rating_three, iv_avatar, img_more;
    private PullableScrollView scrollView;
    private MediaPlayer mediaPlayer;
    private Boolean isAttention = false;
    private LinearLayout layout_category_topbar;
    TextView tv_info_title;
    TextView tv_visitor_title;
    TextView tv_signed_title;
    /**
     * Read once in onCreate and never changed afterwards. While it is false, account-only buttons
     * open LoginPopActivity instead of acting.
     */
    boolean isLogin;
    /**
     * getUserinfoResult, PresentResult, addblacklistResult and AttentionResult each hold one
     * task's raw reply. The task's doInBackground writes it and the matching handler reads it; a
     * null or empty reply is ignored.
     */
    private String getUserinfoResult, PresentResult, addblacklistResult, mVoiceData, AttentionResult;
    Resources res;
    /**
     * Logged-in user's id. It is compared with friend.getTargetId() to detect the user's own
     * profile, where messaging, calling, following and gifting are refused.
     */
    String userid = "";
    private SharedPreferences.Editor editor;
    TextView tv_title;
    TextView tv_signed;
    TextView tv_lable;
    TextView tv_nosend_album;
    TextView tv_nosend_dynamic;
    /**
     * Profile passed in through the intent or resolved from targetId. Only its target id is used,
     * as the userid parameter of the home request; the fully parsed profile goes into friend.
     */
    private Friend mFriend;
    DisplayMetrics dm;
    int balance = 0;
    /**
     * Grade string from the home reply. Values "1" to "5" each pick a level badge background, and
     * the raw value is also shown in tv_usercp_num.
     */
    String Level;
    /**
     * Toggle state of the gift panel. It starts true, so the first tap on tv_present flips it to
     * false and shows the panel.
     */
    boolean isPresent = true;
    String UserInfoResult;
    /**
     * Static, so one list is shared by every instance of this page. The album and visitor arrays
     * of the home reply are appended here and then drawn in full, so the lists must be emptied
     * before each load or older images would be drawn again.
     */
    public static ArrayList<ImageItem> albumImages = new ArrayList<ImageItem>();
    public static ArrayList<ImageItem> visitorHeadImages = new ArrayList<ImageItem>();
    LinearLayout level_linear;
    TextView tv_reputation, tv_calling_rate, tv_addtime, tv_call_time, tv_dynamic_context;
    private ShareMenu mShareMenu;
    GridView gridView;
    MyGridViewAdapter gridViewAdapter;
    GridViewAdapter mGridViewAdapter;
    private ViewPager viewPager;
    private List<View> viewPagerList; //ViewPager中View数组
    private ViewGroup points;
    private ImageView[] ivPoints;
    private int totalPage; //总的页数
    private int mPageSize = 8;//每页显示的最大的数量
    private int currentPage; //当前页
    private List<ProdctBean> listDatas;
    /**
     * Parallel gift tables: index i of proName, proPrice and proIcon describes the same gift. That
     * index is the gift id used as the adapter's presentId and read from the server's "gift"
     * field. The three arrays hold 20 entries each and must stay the same length, because setDatas
     * walks proName's length and indexes the others.
     */
    private String[] proName = {
            "鲜花", "飞吻", "热气球", "瓜念你", "生日蛋糕", "999玫瑰", "红酒", "蕾丝勾花包", "水晶鞋", "礼服",
            "钻石手包", "求爱直升机", "总统套房", "爱神", "金牌男友", "房车", "豪华跑车", "泳池别墅", "豪华游艇",
            "雅典娜"
    };
    private String[] proPrice = {
            "1", "5", "20", "50", "80", "99", "180", "388", "399", "480",
            "488", "500", "666", "676", "750", "999", "1314", "1616", "1818",
            "2000"
    };
    private int[] proIcon = {
            R.drawable.icon_flower1, R.drawable.icon_kiss5, R.drawable.icon_balloon20, R.drawable.icon_melon50, R.drawable.icon_cake80,
            R.drawable.icon_flower99, R.drawable.icon_wine180, R.drawable.icon_bag388, R.drawable.icon_crystal_shone399, R.drawable.icon_full_dress480,
            R.drawable.icon_purse488, R.drawable.icon_court500, R.drawable.icon_suite666, R.drawable.icon_cupid676, R.drawable.icon_boy750,
            R.drawable.icon_limo999, R.drawable.icon_tourer1314, R.drawable.icon_villa1616, R.drawable.icon_yacht1818, R.drawable.icon_athena2000
    };

    /**
     * Builds the gift grid's data from the three tables, one ProdctBean per index and in order, so
     * a grid position equals its gift id.
     */
    private void setDatas() {
        listDatas = new ArrayList<>();
        for (int i = 0; i < proName.length; i++) {
            listDatas.add(new ProdctBean(proName[i], proIcon[i], proPrice[i]));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the dot of the newly shown page before recording it as the current page.
        setImageBackground(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sends the gift currently chosen in the grid adapter to the profile's user. The request
     * carries the login key, the friend's target id and the adapter's presentId.
     */
    class PresentTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                // friend is read here on the background thread; onClick only starts this task
                // after checking that friend is not null.
                param.put("key", token);
                param.put("userid", friend.getTargetId());
                param.put("id", mGridViewAdapter.presentId + "");
                PresentResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/gift", param);
                // The message is sent even when the reply is null or empty, and the handler then
                // does nothing. If post throws, no message is sent and the user gets no feedback.
                presentHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        /**
         * Created when the task object is constructed, which happens in onClick on the main
         * thread, so handleMessage runs there and may touch views.
         */
        private Handler presentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(PresentResult)) {
                    JSONObject jsonObject2;
                    try {
                        jsonObject2 = new JSONObject(PresentResult);
                        int code = jsonObject2.getInt("code");
                        // 200 means the gift was accepted. The IM user cache is refreshed for the
                        // receiver, a custom gift message carrying the gift id and the adapter's
                        // content goes into the private conversation, the panel closes and a
                        // floating image of the gift is shown.
                        if (code == 200) {
                            RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())));
                            CustomizeMessage customizeMessage = CustomizeMessage.obtain(mGridViewAdapter.presentId, mGridViewAdapter.content);
                            // The conversation id is friend.getUserId(), which holds the reply's
                            // "targetId" field, not friend.getTargetId().
                            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, friend.getUserId(), customizeMessage, null, (String) null, (RongIMClient.SendImageMessageCallback) null);
                            gridview_viewpager.setVisibility(View.GONE);
                            tv_present.setImageResource(R.drawable.chat_screen_gift_box);
                            // proIcon is indexed by the same gift id. For example, presentId 4
                            // floats proIcon[4], the icon paired with price "80".
                            WindowsDialog.showFloatBox(getApplicationContext(), proIcon[mGridViewAdapter.presentId]);
                        } else if (code == 301) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(DetailActivity.this);
                            builder.setMessage("您的账户余额不足");
                            builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("io.rong.intent.action.voip.SINGLERECHARGE"));

                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        // The server's message is shown as a toast for every parsed reply,
                        // including 200 and 301, and appears after any dialog has been opened.
                        String message = jsonObject2.getString("message");
                        Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Gives the dot at selectItems the focus drawable and every other dot the blurred one. An
     * index outside the array leaves all dots blurred.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.dot_focus);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.dot_blur);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setStatusBarTransparent();
        setContentView(R.layout.activity_detail);
        res = getResources();
        // One player serves the page's whole life; onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        isLogin = sp.getBoolean("isLogin", false);
        // A Friend may arrive serialized under "FriendDetails". When it is missing, the page looks
        // the user up by the targetId extra instead.
        mFriend = (Friend) getIntent().getSerializableExtra("FriendDetails");
        initView();
        userid = sp.getString("loginuserid", "");
        balance = sp.getInt("balance", 0);
        // Read before either task starts, because GetUserinfoTask sends this field from its
        // background thread.
        targetId = getIntent().getStringExtra("targetId");
        if (mFriend == null) {
            new GetUserinfoTask().execute();
        } else {
            if (albumImages == null && visitorHeadImages == null) {
                new UserInfoTask().execute();
            } else {
                // Drops images left in the shared static lists by an earlier instance before
                // loading, so the album and visitor rows show only this profile's images.
                albumImages.clear();
                visitorHeadImages.clear();
                new UserInfoTask().execute();
            }

        }

    }

    /**
     * Lets the page draw under the status bar. From API 16 on, it requests a fullscreen, stable
     * layout and adds the translucent status flag; on older versions it only logs.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(uiOptions);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            Log.d("CP_Common", "VERSION.SDK_INT =" + Build.VERSION.SDK_INT);

        } else {

            Log.d("CP_Common", "SDK 小于19不设置状态栏透明效果");

        }

    }

    /**
     * The reply's "open" flag, kept as a string. It is null until the home reply arrives, and a
     * call tap is ignored then; "0" greys the call button and makes a tap show a notice instead of
     * calling.
     */
    String isOpen;

    /**
     * Looks up every view, points the click listeners at onClick, sets up the header fade on
     * scroll and sizes the gift grid. It runs in onCreate before any data arrives, so all views
     * start with their layout defaults.
     */
    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        presend_linear = (LinearLayout) findViewById(R.id.presend_linear);
        tv_presend_title = (LinearLayout) findViewById(R.id.tv_presend_title);
        tv_send_present = (TextView) findViewById(R.id.tv_send_present);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        level_linear = (LinearLayout) findViewById(R.id.level_linear);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        points = (ViewGroup) findViewById(R.id.points);
        tv_present = (ImageView) findViewById(R.id.tv_present);
        tv_signed_title = (TextView) findViewById(R.id.tv_signed_title);
        tv_visitor_title = (TextView) findViewById(R.id.tv_visitor_title);
        tv_info_title = (TextView) findViewById(R.id.tv_info_title);
        gridview_viewpager = (LinearLayout) findViewById(R.id.gridview_viewpager);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        img_more = (ImageView) findViewById(R.id.img_more);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        tv_nosend_album = (TextView) findViewById(R.id.tv_nosend_album);
        tv_nosend_dynamic = (TextView) findViewById(R.id.tv_nosend_dynamic);
        tv_signed = (TextView) findViewById(R.id.tv_signed);
        tv_reputation = (TextView) findViewById(R.id.tv_reputation);
        tv_calling_rate = (TextView) findViewById(R.id.tv_calling_rate);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        tv_call_time = (TextView) findViewById(R.id.tv_call_time);
        tv_dynamic_context = (TextView) findViewById(R.id.tv_dynamic_context);
        scrollView = (PullableScrollView) findViewById(R.id.scroll_view);
        layout_category_topbar = (LinearLayout) findViewById(R.id.layout_category_topbar);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        img_back = (ImageView) findViewById(R.id.iv_back);
        img_more = (ImageView) findViewById(R.id.img_more);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_attention_num = (TextView) findViewById(R.id.tv_attention_num);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_attention = (ImageView) findViewById(R.id.tv_attention);
        tv_noattention = (ImageView) findViewById(R.id.tv_noattention);
        tv_usercp_num = (TextView) findViewById(R.id.tv_usercp_num);
        tv_visitors_num = (TextView) findViewById(R.id.tv_visitors_num);
        tv_album_num = (TextView) findViewById(R.id.tv_album_num);
        tv_age = (TextView) findViewById(R.id.tv_age);
        album_linear = (LinearLayout) findViewById(R.id.album_linear);
        visitor_linear = (LinearLayout) findViewById(R.id.visitor_linear);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sexualorientation = (TextView) findViewById(R.id.tv_sexualorientation);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_ages = (TextView) findViewById(R.id.tv_ages);
        sex_linear = (LinearLayout) findViewById(R.id.sex_linear);
        video_linear = (LinearLayout) findViewById(R.id.video_linear);
        tv_voice_second = (TextView) findViewById(R.id.tv_voice_second);
        iv_star_rating_one = (ImageView) findViewById(R.id.iv_star_rating_one);
        iv_star_rating_two = (ImageView) findViewById(R.id.iv_star_rating_two);
        iv_star_rating_three = (ImageView) findViewById(R.id.iv_star_rating_three);
        attention_linear = (LinearLayout) findViewById(R.id.attention_linear);
        fans_linear = (LinearLayout) findViewById(R.id.fans_linear);
        usercp_linear = (LinearLayout) findViewById(R.id.usercp_linear);
        visitors_linear = (LinearLayout) findViewById(R.id.visitors_linear);
        dynamic_list_linear = (LinearLayout) findViewById(R.id.dynamic_list_linear);
        tv_send_message = (ImageView) findViewById(R.id.tv_send_message);


        // Each of these is dispatched by view id in onClick.
        attention_linear.setOnClickListener(this);
        fans_linear.setOnClickListener(this);
        visitors_linear.setOnClickListener(this);
        album_linear.setOnClickListener(this);
        visitor_linear.setOnClickListener(this);
        dynamic_list_linear.setOnClickListener(this);
        tv_present.setOnClickListener(this);
        tv_send_present.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_presend_title.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        img_more.setOnClickListener(this);
        tv_send_message.setOnClickListener(this);
        tv_call.setOnClickListener(this);
        video_linear.setOnClickListener(this);
        // When the intro finishes, onCompletion puts the voice button back to its idle background.
        mediaPlayer.setOnCompletionListener(this);
        tv_attention.setOnClickListener(this);
        tv_noattention.setOnClickListener(this);

        // Fades the top bar in as the page scrolls over the avatar, and switches the bar to solid
        // styling once the avatar has scrolled out of view.
        scrollView.setOnScrollChangedListener(new PullableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

                if (iv_avatar != null) {
                    // Waits until the avatar has been laid out, so the division below never uses a
                    // zero height.
                    if (iv_avatar.getHeight() > 0) {
                        int lHeight = iv_avatar.getHeight();
                        if (t < lHeight) {
                            // 实时设置透明度
                            int progress = (int) ((float) t / lHeight * 200);
                            // The alpha grows linearly from 0 towards 200 of 255. For example, an
                            // avatar 600 px tall scrolled by 300 px gives 300 / 600 * 200 = 100.
                            layout_category_topbar.getBackground().setAlpha(progress);

                            img_back.setImageResource(R.drawable.famous_return);
                            img_more.setImageResource(R.drawable.original_poster_menu);
                            tv_name.setTextColor(Color.WHITE);
                        } else {
                            // Past the avatar the bar gets a white background, the pink back icon,
                            // the alternate menu icon and a blue name. The status-bar flags are
                            // reapplied on every such scroll event.
                            setStatusBarTransparent();
                            img_more.setImageResource(R.drawable.more_click);
                            img_back.setImageResource(R.drawable.global_return_pink);
                            layout_category_topbar.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_name.setTextColor(0xff008cee);
                        }
                    }
                }
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        setDatas();
        mGridViewAdapter = new GridViewAdapter(this, listDatas);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Lays all gifts out in two rows. w is half the gift count rounded up: 20 gifts give w =
        // 10 columns, and 7 gifts would give 4.
        int count = mGridViewAdapter.getCount();
        int w = 0;
        if (count % 2 == 0) {
            w = count / 2;
        } else {
            w = count / 2 + 1;
        }
        gridView.setAdapter(mGridViewAdapter);
        // The grid is wider than the screen, with NUM columns per screen width. With 20 gifts on a
        // 1080 px screen, the grid is 1080 * 10 / 4 = 2700 px wide and each column is 270 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels * w / NUM, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(dm.widthPixels / NUM);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // With three or fewer gifts they all go in a single row instead.
        if (count <= 3) {
            gridView.setNumColumns(count);
        } else {
            gridView.setNumColumns(w);
        }

    }

    /**
     * Number of gift columns that fit in one screen width; used by initView to size the grid and
     * its columns.
     */
    private int NUM = 4;
    private int hSpacing = 20;

    /**
     * Opens the private chat with the profile's user unless this is the user's own profile. It
     * stores the friend's IM id under "targetId" in preferences and starts the chat. It then
     * registers a user-info provider that answers only for that id, with the friend's name and
     * portrait, and returns null for any other id. Finally it pushes the same data into the IM
     * cache.
     */
    public void startChat(View view) {
        if (!userid.equals(friend.getTargetId())) {
            editor.putString("targetId", friend.getUserId());
            editor.apply();
            RongIM.getInstance().startPrivateChat(DetailActivity.this, friend.getUserId(), friend.getName());
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
                    return userId.equals(friend.getUserId()) ? new io.rong.imlib.model.UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                }
            }, true);
            RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())));
        } else {
            Toast.makeText(DetailActivity.this, "不能给自己发消息哦！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Measures the view with no size limit, builds its drawing cache and returns that cached
     * bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Directory for saved images. It sits under the external storage root when storage is mounted,
     * and at a fixed /sdcard path otherwise.
     */
    @SuppressWarnings("deprecation")
    public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/cn.vellaza.com.scenemycloud" + "/cash/image";
        } else {
            return "/sdcard/cn.vellaza.com.scenemycloud/cash/image";
        }
    }

    /**
     * The last file written by saveImage and its path. They are static, so every instance shares
     * them.
     */
    static File imageFile;
    static String imagepath;

    /**
     * Renders the view to a bitmap with high cache quality and a white background, then writes it
     * as PNG to present.png under getSDPath(), creating the directory if needed. Every call
     * overwrites the same file, and I/O errors are only printed.
     */
    public static void saveImage(View view) {

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = convertViewToBitmap(view);
        // 在手机SD卡上创建一个文件夹
        String savePath = getSDPath();
        File path;
        try {
            path = new File(savePath);
            if (!path.exists()) {
                Log.d("MagicMirror", "Dir not exist create it "
                        + savePath);
                path.mkdirs();
                Log.d("MagicMirror", "Make dir success: " + savePath);
            }

            SimpleDateFormat df = new SimpleDateFormat("yyyymmddhhmmss");
            df.format(new Date());
            imageFile = new File(path, "present.png");
            imageFile.createNewFile();
            FileUtil.savePicByPath(imageFile.getPath(), 45, 45);
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            imagepath = imageFile.getPath();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Most profile actions return early until friend is loaded. Actions that need an account
        // send a logged-out user to LoginPopActivity.
        switch (v.getId()) {
            case R.id.video_linear:
                if (friend == null) return;
                // Toggles playback. Because play() resets the player, a tap after a pause restarts
                // the intro from the beginning rather than resuming it.
                if (mediaPlayer.isPlaying()) {
                    pause();
                    video_linear.setBackgroundResource(R.drawable.original_poster_voice);
                } else {

                    video_linear.setBackgroundResource(R.drawable.original_poster_voice_broadcast);
                    play(friend.getUserAudio());
                }
                break;
            case R.id.attention_linear:
                if (friend == null) return;
                startActivity(new Intent(this, FriendAttentionActivity.class).putExtra("Friendattention", friend));
                break;
            case R.id.fans_linear:
                if (friend == null) return;
                startActivity(new Intent(this, FriendFansActivity.class).putExtra("Friendfans", friend));
                break;
            case R.id.visitors_linear:
                if (friend == null) return;
                startActivity(new Intent(this, FriendVisitorActivity.class).putExtra("Friendvisitors", friend));
                break;
            case R.id.album_linear:
                if (friend == null) return;
                startActivity(new Intent(this, PictureActivity.class).putExtra("Friendalbum", friend));
                break;
            case R.id.dynamic_list_linear:
                if (friend == null) return;
                startActivity(new Intent(this, VisitorDynamicActivity.class).putExtra("Frienddynamic", friend));
                break;
            // visitor_linear and visitors_linear open the same visitor list screen.
            case R.id.visitor_linear:
                if (friend == null) return;
                startActivity(new Intent(this, FriendVisitorActivity.class).putExtra("Friendvisitors", friend));
                break;
            case R.id.tv_call:
                if (isLogin) {
                    if (friend == null || isOpen == null) return;
                    // On the user's own profile the call button is disabled after the notice, so
                    // later taps on it do nothing.
                    if (userid.equals(friend.getTargetId())) {
                        Toast.makeText(this, "不能给自己打电话哦！", Toast.LENGTH_SHORT).show();
                        tv_call.setEnabled(false);
                    } else {
                        if (isOpen.equals("0")) {
                            Toast.makeText(this, "该用户没有开通花鹿", Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(new Intent(this, CallPopActivity.class).putExtra("targetId", friend.getUserId()));
                        }
                    }
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }
                break;
            // Only toggles the gift panel; this works while logged out and before the profile
            // loads.
            case R.id.tv_present:
                present();
                break;
            case R.id.tv_send_message:
                if (isLogin) {
                    if (friend == null) return;
                    if (userid.equals(friend.getTargetId())) {
                        Toast.makeText(this, "不能给自己发消息哦！", Toast.LENGTH_SHORT).show();
                        tv_send_message.setEnabled(false);
                    } else {
                        startChat(v);
                    }
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }
                break;
            // tv_noattention acts as the follow button and sends an empty act, while tv_attention
            // sends "cancle" to unfollow. AttentionTask reads act in the background, so it is set
            // just before execute.
            case R.id.tv_noattention:
                if (isLogin) {
                    if (friend == null) return;
                    if (userid.equals(friend.getTargetId())) {
                        Toast.makeText(this, "不能关注自己哦！", Toast.LENGTH_SHORT).show();
                        tv_noattention.setEnabled(false);
                    } else {
                        act = "";
                        new AttentionTask().execute();
                    }
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }
                break;
            case R.id.tv_attention:
                if (isLogin) {
                    if (friend == null) return;
                    // On the user's own profile the followed icon is disabled without a notice.
                    if (userid.equals(friend.getTargetId())) {
                        tv_attention.setEnabled(false);
                    } else {
                        act = "cancle";
                        new AttentionTask().execute();
                    }
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }
                break;
            case R.id.iv_share:
                if (friend == null) return;
                share(v, friend);
                break;
            case R.id.tv_recharge:
                if (isLogin) {
                    startActivity(new Intent(this, RechargeListActivity.class));
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }

                break;
            case R.id.tv_send_present:
                if (isLogin) {
                    if (friend == null) return;
                    if (userid.equals(friend.getTargetId())) {
                        Toast.makeText(this, "不能给自己送礼物!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A lastPosition of -1 is treated as no gift chosen, so nothing is sent.
                        if (mGridViewAdapter.lastPosition == -1) {
                            Toast.makeText(this, "至少选择一个礼物发送!", Toast.LENGTH_SHORT).show();
                        } else {
                            new PresentTask().execute();
                        }
                    }
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }
                break;
            // Only acts on someone else's profile. A dialog offers report, which opens
            // ReportActivity with an empty post id and the friend's target id; blacklist, which
            // runs AddblacklistTask; or cancel. On the user's own profile the tap does nothing.
            case R.id.img_more:
                if (isLogin) {
                    if (friend == null) return;
                    if (!userid.equals(friend.getTargetId())) {
                        DeleteDialog.Builder builder = new DeleteDialog.Builder(this);
                        builder.setPositiveButton("举报", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(DetailActivity.this, ReportActivity.class).putExtra("did", "").putExtra("userId", friend.getTargetId()));
                                dialog.dismiss();
                            }
                        });
                        builder.setBlacklistButton("加入黑名单", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new AddblacklistTask().execute();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    startActivity(new Intent(this, LoginPopActivity.class));
                }
                break;
        }
    }

    /**
     * Flips isPresent. true calls visible(), which hides the panel, and false calls invisible(),
     * which shows it. For example, the first tap turns true into false, so the panel appears with
     * the highlighted box icon.
     */
    private void present() {
        isPresent = !isPresent;
        if (isPresent) {
            visible();
        } else {
            invisible();
        }
    }

    private void invisible() {
        gridview_viewpager.setVisibility(View.VISIBLE);
        tv_present.setImageResource(R.drawable.chat_screen_gift_box_click);

    }

    private void visible() {
        gridview_viewpager.setVisibility(View.GONE);
        tv_present.setImageResource(R.drawable.chat_screen_gift_box);
    }

    /**
     * Creates the share menu once, with the friend given on first use; later calls reuse that menu
     * even if another friend is passed. It is shown at the bottom of the window, anchored to
     * iv_share.
     */
    public void share(View v, Friend friend) {
        if (mShareMenu == null) {
            mShareMenu = new ShareMenu(this, friend);
        }
        mShareMenu.showAtLocation(iv_share, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Plays the given audio path or URL from the start. reset returns the player to idle so a new
     * source can be set, and prepareAsync prepares it without blocking the caller; playback starts
     * in onPrepared. If the source cannot be set, the voice button's background is reset.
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
                video_linear.setBackgroundResource(R.drawable.original_poster_voice);
            }
        }
    }

    /**
     * Pauses without checking the player's state; onClick only calls this while playing.
     */
    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    /**
     * Stops only while playing; onDestroy calls it before releasing the player.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player and drops the reference, then clears the shared static
        // image lists so the next profile page starts empty.
        super.onDestroy();
        if (mediaPlayer.isPlaying()) {
            stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        if (albumImages != null || visitorHeadImages != null) {
            albumImages.clear();
            visitorHeadImages.clear();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Puts the voice button back to its idle background when the intro ends.
        video_linear.setBackgroundResource(R.drawable.original_poster_voice);
    }


    // 动态添加View
    private void addView(LinearLayout parent, String headurl) {
        getLayoutInflater();
        // Inflates one rounded image cell, has the image loader fetch the URL into it and appends
        // the cell to the row. Used for both the album and the visitor rows.
        View view = LayoutInflater.from(this).inflate(R.layout.item_mine_grida, null);// 根据模板生成类
        SelectableRoundedImageView item_grida_image = (SelectableRoundedImageView) view.findViewById(R.id.item_grida_image);
        ImageLoader.getInstance().displayImage(headurl, item_grida_image);
        parent.addView(view);
    }

    /**
     * Adds one received-gift row: the icon is proIcon at the entry's gift id, the label is the
     * entry's nickname (parsed from the reply's "item" field) and the count is "x" plus the
     * amount. For example, gift id 1 with count "3" shows proIcon[1] and x3.
     */
    private void addPresendView(LinearLayout parent, int position, List<ConsumptionInfo> consumptionInfos) {
        getLayoutInflater();
        View view = LayoutInflater.from(this).inflate(R.layout.item_presend, null);// 根据模板生成类
        SelectableRoundedImageView item_presend_image = (SelectableRoundedImageView) view.findViewById(R.id.item_presend_image);
        TextView tv_presend = (TextView) view.findViewById(R.id.tv_presend);
        TextView tv_presend_num = (TextView) view.findViewById(R.id.tv_presend_num);
        item_presend_image.setImageResource(proIcon[consumptionInfos.get(position).getPresentId()]);
        tv_presend.setText(consumptionInfos.get(position).getNickname());
        tv_presend_num.setText("x" + consumptionInfos.get(position).getAmount());
        parent.addView(view);
    }

    /**
     * Gifts received by the profile's user, appended by every home reply. AttentionTask clears it
     * before it reloads the profile.
     */
    List<ConsumptionInfo> consumptionInfos = new ArrayList<>();


    /**
     * IM target id from the intent. It is used only when no Friend was passed, to look the user
     * up.
     */
    String targetId = "";

    /**
     * Resolves a profile from targetId when the intent carried no Friend. On code 200 its handler
     * builds mFriend from the reply's userid, nickname and headPic and starts UserInfoTask. Any
     * other code or a parse error leaves the page unfilled.
     */
    class GetUserinfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("targetId", targetId);
                getUserinfoResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/getUserInfoByTarget", param);
                getUserinfoHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        private Handler getUserinfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(getUserinfoResult)) {
                    JSONObject jsonObject2;
                    try {
                        jsonObject2 = new JSONObject(getUserinfoResult);
                        int code = jsonObject2.getInt("code");
                        if (code == 200) {
                            JSONObject dataObj = jsonObject2.getJSONObject("data");
                            mFriend = new Friend();
                            mFriend.setTargetId(dataObj.getString("userid"));
                            mFriend.setName((dataObj.getString("nickname")));
                            mFriend.setPortraitUri((dataObj.getString("headPic")));
                            // Started from the handler so the home request runs only once mFriend
                            // exists; UserInfoTask reads mFriend.getTargetId() in the background.
                            new UserInfoTask().execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };


    }

    /**
     * Loads the full profile for mFriend's target id, and its handler fills the whole page from
     * the reply.
     */
    class UserInfoTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("userid", mFriend.getTargetId());
                UserInfoResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/home", param);
                userInfoHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        private Handler userInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(UserInfoResult)) {
                    JSONObject jsonObject2;
                    try {
                        jsonObject2 = new JSONObject(UserInfoResult);
                        int code = jsonObject2.getInt("code");
                        // Only a 200 reply updates the page. getString, getInt, getJSONObject and
                        // getJSONArray throw when a key is missing, so a missing field stops the
                        // update there: views filled earlier keep their new values, and later ones
                        // keep their old state.
                        if (code == 200) {
                            JSONObject data = jsonObject2.getJSONObject("data");
                            String isfollow = data.getString("isFollow");
                            JSONObject baseInfo = data.getJSONObject("baseInfo");
                            RLog.e("..............???", "UserInfoResult=" + UserInfoResult);
                            Level = baseInfo.getString("grade");
                            // The fields cross over here. friend's userId takes the reply's
                            // "targetId" and serves as the IM id for chat, gifts and user info.
                            // friend's targetId takes the reply's "userid" and serves API calls
                            // and the own-profile check.
                            friend = new Friend();
                            friend.setUserId((baseInfo.getString("targetId")));
                            friend.setTargetId((baseInfo.getString("userid")));
                            friend.setName((baseInfo.getString("nickname")));
                            friend.setHeadPic((baseInfo.getString("headPic")));
                            friend.setPortraitUri((baseInfo.getString("headPic")));
                            friend.setCharacter((baseInfo.getString("character")));
                            friend.setSex((baseInfo.getString("sex")));
                            friend.setProvince((baseInfo.getString("province")));
                            friend.setCity((baseInfo.getString("city")));
                            friend.setUserAudio((baseInfo.getString("userAudio")));
                            friend.setSexualorientation((baseInfo.getString("sexLike")));
                            friend.setPause((baseInfo.getString("pause")));
                            friend.setBirth((baseInfo.getString("birth")));
                            friend.setFollow((baseInfo.getString("follow")));
                            friend.setFans((baseInfo.getString("fans")));
                            friend.setDynamic((baseInfo.getString("dynamic")));
                            friend.setVisitors((baseInfo.getString("visitors")));
                            friend.setUserAudio((baseInfo.getString("userAudio")));
                            friend.setAudioSecond((baseInfo.getString("audioSecond")));
                            friend.setUserWords((baseInfo.getString("userWords")));
                            friend.setPrice((baseInfo.getString("price")));
                            friend.setHourPrice((baseInfo.getString("hourPrice")));
                            friend.setAge((baseInfo.getString("age")));

                            // Stored for onClick. "0" also greys the call button here.
                            isOpen = baseInfo.getString("open");
                            if (isOpen.equals("0")) {
                                tv_call.setBackgroundResource(R.color.group_list_liner);
                            }

                            // The reply's amount is shown as is, followed by the coin suffix.
                            String amount = (data.getString("amount"));
                            tv_amount.setText(amount + " H币");
                            // Grades "1" to "5" each pick a badge background; any other value
                            // keeps the layout's background.
                            if (Level.equals("1")) {
                                level_linear.setBackgroundResource(R.drawable.original_poster_one);
                            } else if (Level.equals("2")) {
                                level_linear.setBackgroundResource(R.drawable.original_poster_two);
                            } else if (Level.equals("3")) {
                                level_linear.setBackgroundResource(R.drawable.original_poster_three);
                            } else if (Level.equals("4")) {
                                level_linear.setBackgroundResource(R.drawable.original_poster_four);
                            } else if (Level.equals("5")) {
                                level_linear.setBackgroundResource(R.drawable.original_poster_five);
                            }
                            // Registers a provider that answers IM lookups only for this friend's
                            // IM id and returns null for any other id. The same name and portrait
                            // are then pushed into the IM cache.
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                @Override
                                public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
                                    return userId.equals(friend.getUserId()) ? new io.rong.imlib.model.UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                                }
                            }, true);
                            RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())));

                            // Each entry supplies item, gift id and count. With no entries the
                            // received-gifts title is hidden; otherwise one row per entry is added
                            // to presend_linear.
                            JSONArray gifts = data.getJSONArray("gifts");
                            for (int n = 0; n < gifts.length(); n++) {
                                JSONObject jsonObject = (JSONObject) gifts.opt(n);
                                ConsumptionInfo consumptionInfo = new ConsumptionInfo();
                                consumptionInfo.setNickname(jsonObject.getString("item"));
                                consumptionInfo.setPresentId(jsonObject.getInt("gift"));
                                consumptionInfo.setAmount(jsonObject.getString("count"));
                                consumptionInfos.add(consumptionInfo);
                            }
                            if (consumptionInfos.size() == 0) {
                                tv_presend_title.setVisibility(View.GONE);
                            } else {
                                for (int f = 0; f < consumptionInfos.size(); f++) {
                                    addPresendView(presend_linear, f, consumptionInfos);
                                }
                            }
                            String callTime = baseInfo.getString("callTime");
                            String praise = baseInfo.getString("praise");
                            String stars = baseInfo.getString("stars");
                            String success = baseInfo.getString("success");

                            tv_reputation.setText("好评率 " + success);
                            tv_call_time.setText(callTime);
                            tv_calling_rate.setText("接通率 " + praise);
                            // Shows one to three star images for "1" to "3". Any other value
                            // changes none of them, so they keep their layout visibility.
                            if (stars.equals("1")) {
                                iv_star_rating_one.setVisibility(View.VISIBLE);
                            } else if (stars.equals("2")) {
                                iv_star_rating_one.setVisibility(View.VISIBLE);
                                iv_star_rating_two.setVisibility(View.VISIBLE);
                            } else if (stars.equals("3")) {
                                iv_star_rating_one.setVisibility(View.VISIBLE);
                                iv_star_rating_two.setVisibility(View.VISIBLE);
                                iv_star_rating_three.setVisibility(View.VISIBLE);
                            }

                            tv_name.setText(friend.getName());
                            tv_address.setText(friend.getProvince() + "." + friend.getCity());
                            tv_voice_second.setText(friend.getAudioSecond() + "''");
                            tv_age.setText(friend.getAge());
                            tv_ages.setText(friend.getAge());
                            tv_signed.setText(friend.getUserWords());
                            tv_lable.setText(friend.getCharacter());
                            // Sex "0" is treated as male and sets the male badge; any other value
                            // is treated as female and leaves the badge as the layout has it.
                            // sexLike values "0" to "2" each map to a fixed label, and other
                            // values leave the text unchanged.
                            if (friend.getSex().equals("0")) {
                                sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
                                tv_sex.setText("男");
                                if (friend.getSexualorientation().equals("0")) {
                                    tv_sexualorientation.setText("喜欢异性");
                                } else if (friend.getSexualorientation().equals("1")) {
                                    tv_sexualorientation.setText("我是玻璃");
                                } else if (friend.getSexualorientation().equals("2")) {
                                    tv_sexualorientation.setText("男女通吃");
                                }
                            } else {
                                tv_sex.setText("女");
                                if (friend.getSexualorientation().equals("0")) {
                                    tv_sexualorientation.setText("喜欢异性");
                                } else if (friend.getSexualorientation().equals("1")) {
                                    tv_sexualorientation.setText("拉拉至上");
                                } else if (friend.getSexualorientation().equals("2")) {
                                    tv_sexualorientation.setText("男女通吃");
                                }
                            }
                            ImageLoader.getInstance().displayImage(friend.getPortraitUri(), iv_avatar);
                            tv_attention_num.setText(friend.getFollow());
                            tv_fans_num.setText(friend.getFans());
                            tv_usercp_num.setText(Level);
                            tv_visitors_num.setText(friend.getVisitors());
                            // A paused user's call button is greyed, disabled and shows a zero
                            // rate; otherwise it shows the reply's price per minute.
                            if (friend.getPause().equals("1")) {
                                tv_call.setBackgroundResource(R.color.group_list_liner);
                                tv_call.setEnabled(false);
                                tv_call.setText("0H币/分");
                            } else {
                                tv_call.setText(friend.getPrice() + "H币/分");
                            }
                            // A post count of "0" shows the empty-posts text. On the user's own
                            // profile the text is also set explicitly; on anyone else's the
                            // layout's text is kept.
                            if (friend.getDynamic().equals("0")) {
                                if (userid.equals(friend.getTargetId())) {
                                    tv_nosend_dynamic.setText("还没有发布动态...");
                                    tv_nosend_dynamic.setVisibility(View.VISIBLE);
                                } else {
                                    tv_nosend_dynamic.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tv_nosend_dynamic.setVisibility(View.GONE);
                            }
                            JSONObject album = data.getJSONObject("album");
                            String count = album.getString("count");

                            JSONArray albums = album.getJSONArray("albums");

                            // Appended to the shared static list, which was emptied before this
                            // load.
                            for (int i = 0; i < albums.length(); i++) {
                                JSONObject jsonObject = (JSONObject) albums.opt(i);

                                ImageItem imageItem = new ImageItem();
                                imageItem.setImagePath(jsonObject.getString("src"));
                                albumImages.add(imageItem);
                            }
                            // On the user's own profile the album, signature, visitor and info
                            // titles are reworded as the user's own; otherwise only the album
                            // title is set, both with the reply's album count.
                            if (userid.equals(friend.getTargetId())) {
                                tv_album_num.setText("我的相册（" + count + "）");
                                tv_signed_title.setText("我的签名");
                                tv_visitor_title.setText("我的访客");
                                tv_info_title.setText("我的资料");
                            } else {
                                tv_album_num.setText("Ta的相册（" + count + "）");
                            }
                            if (albumImages.size() == 0) {
                                tv_nosend_album.setVisibility(View.VISIBLE);
                            } else {
                                tv_nosend_album.setVisibility(View.GONE);
                                for (int j = 0; j < albumImages.size(); j++) {
                                    addView(album_linear, albumImages.get(j).getImagePath());
                                }
                            }
                            // Only "1" switches to the followed icon. Any other value leaves both
                            // icons as they are, which after an unfollow AttentionTask has already
                            // set.
                            if (isfollow.equals("1")) {
                                tv_attention.setVisibility(View.VISIBLE);
                                tv_noattention.setVisibility(View.GONE);
                            }
                            // The latest post is read from data.dynamic.dynamic. Its did is stored
                            // in the Dynamic object, but only content and addTime are displayed.
                            JSONObject dynamic = data.getJSONObject("dynamic");
                            dynamic.getString("count");
                            JSONObject jsonObjectdynamic = dynamic.getJSONObject("dynamic");
                            Dynamic mDynamic = new Dynamic();
                            mDynamic.setId(jsonObjectdynamic.getString("did"));
                            mDynamic.setContent(jsonObjectdynamic.getString("content"));
                            mDynamic.setAddTime(jsonObjectdynamic.getString("addTime"));
                            tv_dynamic_context.setText(mDynamic.getContent());
                            tv_addtime.setText(mDynamic.getAddTime());
                            JSONArray visitor = data.getJSONArray("visitor");
                            for (int i = 0; i < visitor.length(); i++) {
                                JSONObject jsonObject = (JSONObject) visitor.opt(i);
                                ImageItem imageItem = new ImageItem();
                                imageItem.setImagePath(jsonObject.getString("headPic"));
                                visitorHeadImages.add(imageItem);

                            }
                            // Draws every entry of the shared list, which is why stale entries
                            // must be cleared before a load.
                            for (int k = 0; k < visitorHeadImages.size(); k++) {
                                addView(visitor_linear, visitorHeadImages.get(k).getImagePath());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Asks the server to blacklist the profile's user by target id. The handler shows the server's
     * message as a toast whatever the code, and nothing else on the page changes.
     */
    class AddblacklistTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("userid", friend.getTargetId());
                addblacklistResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/pullBlack", param);
                addblacklistHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        private Handler addblacklistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(addblacklistResult)) {
                    JSONObject jsonObject2;
                    try {
                        jsonObject2 = new JSONObject(addblacklistResult);
                        int code = jsonObject2.getInt("code");
                        if (code == 200) {

                        }
                        String message = jsonObject2.getString("message");
                        Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Follow action shared by onClick and AttentionTask: empty for follow and "cancle" for
     * unfollow, sent to the server as it is.
     */
    String act = "";

    /**
     * Follows or unfollows the profile's user according to act. On 200 it swaps the two follow
     * icons and reloads the whole profile so the counts refresh. Before reloading it empties the
     * static lists, the album and visitor rows, and the gift list and its rows, because
     * UserInfoTask appends to all of them.
     */
    class AttentionTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean b = false;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("key", token);
                param.put("userid", friend.getTargetId());
                param.put("act", act);
                AttentionResult = NativeHttpUtil.post("https://api.example/api.php/Visitor/follow", param);
                attentionHandler.sendEmptyMessage(1);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        private Handler attentionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(AttentionResult)) {
                    JSONObject jsonObject2;
                    try {
                        jsonObject2 = new JSONObject(AttentionResult);
                        int code = jsonObject2.getInt("code");
                        if (code == 200) {
                            if (act.equals("cancle")) {
                                tv_noattention.setVisibility(View.VISIBLE);
                                tv_attention.setVisibility(View.GONE);
                            } else {
                                tv_attention.setVisibility(View.VISIBLE);
                                tv_noattention.setVisibility(View.GONE);
                            }
                            if (albumImages == null && visitorHeadImages == null) {
                                new UserInfoTask().execute();
                            } else {
                                albumImages.clear();
                                album_linear.removeAllViews();
                                visitor_linear.removeAllViews();
                                visitorHeadImages.clear();
                                // the reload adds the gift rows again
                                consumptionInfos.clear();
                                presend_linear.removeAllViews();
                                new UserInfoTask().execute();
                            }

                        }
                        // The server's message is shown as a toast for every parsed reply, whether
                        // or not the follow change succeeded.
                        String message = jsonObject2.getString("message");
                        Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }


}
