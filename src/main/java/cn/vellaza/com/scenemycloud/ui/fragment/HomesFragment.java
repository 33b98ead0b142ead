/*
 * Drives a home screen that lists people fetched from a remote index endpoint and lets the user
 * narrow that list with a filter panel, a row of tag buttons and two gender tabs. Every clickable
 * view is routed to the one onClick switch. Some clicks only rewrite the shared query fields
 * (sexy, character, age, price, city, tagType, page) and restyle one button group. Others also
 * clear the friends list and start a HomeListTask, which sends those fields on a worker thread and
 * parses the reply into friends on the main thread. Rows are bound by HomeListAdapter and play
 * voice clips through one MediaPlayer that lives from initView until onDestroyView releases it,
 * and a ViewPager of NewsFragment pages is built from the filter values current when each page is
 * first requested.
 */
package cn.vellaza.com.scenemycloud.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.activity.CallPopActivity;
import cn.vellaza.com.scenemycloud.ui.activity.DetailActivity;
import cn.vellaza.com.scenemycloud.ui.activity.FiltrateSearchActivity;
import cn.vellaza.com.scenemycloud.ui.activity.LoginPopActivity;
import cn.vellaza.com.scenemycloud.ui.viewpage.CategoryTabStrip;
import cn.vellaza.com.scenemycloud.ui.widget.NavigationTabStrip;
import cn.vellaza.com.scenemycloud.ui.widget.TbSegmentView;
import cn.vellaza.com.scenemycloud.ui.widget.refresh.QRefreshLayout;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all of its buttons, which keeps every reaction in one switch
 * keyed by view id. It also listens for the shared MediaPlayer finishing, so the row play icons
 * can be redrawn once a clip ends.
 */
public class HomesFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * Lazily filled by getInstance and kept for the life of the process. The public constructor
     * still exists, so other code can create further instances that this field does not track.
     */
    public static HomesFragment instance = null;
    private SharedPreferences.Editor editor;
    /**
     * Points at the private "config" preferences file, opened in onCreateView. token, balance and
     * isLogin are copied out of it once per view creation and are not re-read after that.
     */
    private SharedPreferences sp;
    private boolean isLine = true;
    private CategoryTabStrip tabs;
    private ViewPager pager;
    /**
     * Supplies the category pages for the ViewPager, and is built with the child fragment manager
     * in initView.
     */
    private MyPagerAdapter adapter;
    NewsFragment newsFragment = new NewsFragment();
    TextView tv_men, tv_man, tv_all;
    TextView tv_gentleman, tv_pertygirle;
    private TextView tv_submit_btn, blacklist_text_status, tv_arornli_state, tv_changer_staus;
    private TextView tv_filtrate_btn_home;
    private LinearLayout home_stateus_linear;
    ScrollView men_scrollview;
    private View header;
    private TbSegmentView tv_title;
    private QRefreshLayout swipeLayout;
    Resources res;
    Drawable rightImage;
    Drawable myImage;
    /**
     * True while the filter panel is expanded. Only filtrate() flips it; the gender tabs read it
     * to decide whether men_scrollview should follow their choice, and the submit button does not
     * reset it.
     */
    private boolean isFiltrate = false;
    /**
     * 筛选布局
     */
    RelativeLayout search_layout, man_filtrate_relative; // 筛选按钮
    /**
     * 我的个性
     */
    LinearLayout honor_men_linear, honor_man_linear;
    // 我的个性
    private TextView tv_honor_men_unlimited, tv_honor_men_luoli, tv_honor_men_zhainv,
            tv_honor_men_yujie, tv_honor_men_liren, tv_honor_men_xianliang, tv_honor_men_qingxin,
            tv_honor_men_yaoji, tv_honor_men_nvwang, tv_honor_men_lamei, tv_honor_men_new,

    // 我的个性男士
    tv_honor_man_unlimited, tv_honor_man_nuannan, tv_honor_man_dashu, tv_honor_man_xingnan,
            tv_honor_man_xiaosheng, tv_honor_man_yashi, tv_honor_man_mengnan,
            tv_honor_man_xienan, tv_honor_man_yingnan, tv_honor_man_zhinan, tv_honor_man_new,

    // 我的年龄
    tv_age_men_unlimited, tv_age_men_0_25, tv_age_men_26_30, tv_age_men_31_35, tv_age_men_36_40,
            tv_age_men_46_above,

    // 我是妹纸的 价格区间
    tv_price_men_unlimited, tv_price_men_0_10, tv_price_men_11_15, tv_price_men_16_20,
            tv_price_men_21_25, tv_price_men_26_above,

    // 我是妹纸的 区域
    tv_area_men_unlimited, tv_area_men_local;
    ImageView im_search;
    final private int FILRATE = 3;// 筛选
    String token = "";
    /**
     * 女生
     */
    int PERTYGRILE = 0;
    /**
     * 男生
     */
    int GENTERMAN = 1;
    /**
     * 在线状态
     */
    String lineStatus = "1";
    /**
     * 列表数量
     */
    int count = 0;
    /**
     * 用户余额
     */
    int balance = 0;
    /**
     * Holds the raw response of the last list request. The worker thread in HomeListTask writes it
     * before posting a message, and the main-thread handler reads it back, so the two never run on
     * it at the same time for one request.
     */
    String homelistResult = "", ChangeLinesResult;
    private HomeListAdapter mAdapter;
    private ListView mListView;

    private int refreshTime = 0;
    private int times = 0;
    /**
     * A LinkedList so the parser can use addFirst and addLast. Tab and tag clicks clear it before
     * a new fetch, and HomeListAdapter reads it directly for its count and rows.
     */
    private LinkedList<Friend> friends = new LinkedList<Friend>();
    private Handler mHandler = new Handler();
    private boolean isRefresh = false;
    private boolean isOnload = false;
    /**
     * The query values sent by HomeListTask and by the submit broadcast. sexy is "1", "0" or ""
     * for the female side, male side or all. character holds the tapped label text or "". age and
     * price hold trimmed, URL-encoded label text or "". city is "1" for the local option or "".
     * The default sexy of "1" makes the female side the initial selection.
     */
    private String sexy = "1", character = "", age = "", price = "", city = "";
    /**
     * Sent as the "tag" parameter. "-1" marks the hot tab, which is highlighted in onCreateView,
     * and the nine tag buttons use the strings "0" to "8".
     */
    String tagType = "-1";
    /**
     * Sent as the "p" parameter after conversion to a string. Every case that starts a new query
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Read once in onCreateView. If the user logs in afterwards, the call button keeps sending
     * them to the login screen until the view is rebuilt and the flag is read again.
     */
    boolean isLogin;

    private NavigationTabStrip mCenterNavigationTabStrip;
    TextView tv_hot, tv_tag0, tv_tag1, tv_tag2, tv_tag3, tv_tag4, tv_tag5, tv_tag6, tv_tag7, tv_tag8;
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Keeps the public no-argument constructor that the fragment framework uses to re-create this
     * fragment after process death or a configuration change.
     */
    public HomesFragment() {

    }

    /**
     * Returns the same fragment on every call once the first call has created it. There is no
     * locking, so the check and the assignment are meant to run on the main thread.
     */
    public static HomesFragment getInstance() {
        if (instance == null) {
            instance = new HomesFragment();
        }
        return instance;
    }

    /**
     * Builds the view first and only then reads the preferences. tv_hot is styled last because it
     * must exist before it can be highlighted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.activity_home, container, false);
        // Must come before the tv_hot styling below, because initView is what finds tv_hot in the
        // layout.
        initView(view);
        // Reads the saved login values after the views exist, because nothing in initView depends
        // on them.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        token = sp.getString("token", "");
        balance = sp.getInt("balance", 0);
        isLogin = sp.getBoolean("isLogin", false);
        res = getResources();
        rightImage = res.getDrawable(R.drawable.global_drop_down_arrow2_1);
        // Highlights the hot tab so the tag row matches the default tagType of "-1" before any tag
        // is tapped.
        tv_hot.setBackgroundResource(R.drawable.textview_background_style);
        return view;
    }

    /**
     * One player is shared by every list row, so only one clip can sound at a time. initView
     * creates it, and onDestroyView releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Finds every view in the inflated layout and wires the pager and the status toggle. It ends
     * by calling setOnclicklistener, which needs all of these fields to be filled first.
     */
    private void initView(View view) {
        // A fresh player is made each time the view is created, which pairs with the release in
        // onDestroyView. A fragment returning from the back stack therefore gets a working player
        // again.
        mediaPlayer = new MediaPlayer();
        tabs = (CategoryTabStrip) view.findViewById(R.id.category_strip);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        // Uses the child fragment manager because the pages are nested inside this fragment. Their
        // lifecycle then follows this fragment instead of the activity's top-level fragments.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        tv_hot = (TextView) view.findViewById(R.id.tv_hot);
        tv_tag0 = (TextView) view.findViewById(R.id.tv_tag0);
        tv_tag1 = (TextView) view.findViewById(R.id.tv_tag1);
        tv_tag2 = (TextView) view.findViewById(R.id.tv_tag2);
        tv_tag3 = (TextView) view.findViewById(R.id.tv_tag3);
        tv_tag4 = (TextView) view.findViewById(R.id.tv_tag4);
        tv_tag5 = (TextView) view.findViewById(R.id.tv_tag5);
        tv_tag6 = (TextView) view.findViewById(R.id.tv_tag6);
        tv_tag7 = (TextView) view.findViewById(R.id.tv_tag7);
        tv_tag8 = (TextView) view.findViewById(R.id.tv_tag8);

        // 搜索按钮，筛选指标，
        im_search = (ImageView) view.findViewById(R.id.im_search);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_man = (TextView) view.findViewById(R.id.tv_man);
        tv_men = (TextView) view.findViewById(R.id.tv_men);

        // 条件筛选的默认男女设置
        honor_men_linear = (LinearLayout) view.findViewById(R.id.honor_men_linear);// 女性
        honor_man_linear = (LinearLayout) view.findViewById(R.id.honor_man_linear);// 男性

        // 我的个性girle
        tv_honor_men_unlimited = (TextView) view.findViewById(R.id.tv_honor_men_unlimited);// 不限
        tv_honor_men_luoli = (TextView) view.findViewById(R.id.tv_honor_men_luoli);// 萝莉
        tv_honor_men_zhainv = (TextView) view.findViewById(R.id.tv_honor_men_zhainv);// 宅女
        tv_honor_men_yujie = (TextView) view.findViewById(R.id.tv_honor_men_yujie);// 御姐
        tv_honor_men_liren = (TextView) view.findViewById(R.id.tv_honor_men_liren);// 丽人
        tv_honor_men_xianliang = (TextView) view.findViewById(R.id.tv_honor_men_xianliang);// 贤良
        tv_honor_men_qingxin = (TextView) view.findViewById(R.id.tv_honor_men_qingxin);// 清新
        tv_honor_men_yaoji = (TextView) view.findViewById(R.id.tv_honor_men_yaoji);// 妖姬
        tv_honor_men_nvwang = (TextView) view.findViewById(R.id.tv_honor_men_nvwang);// 女王
        tv_honor_men_lamei = (TextView) view.findViewById(R.id.tv_honor_men_lamei);// 辣妹
        tv_honor_men_new = (TextView) view.findViewById(R.id.tv_honor_men_new);// 新锐

        /**
         * 女生的按妮 年龄
         */
        tv_age_men_unlimited = (TextView) view.findViewById(R.id.tv_age_men_unlimited);// 不限
        tv_age_men_0_25 = (TextView) view.findViewById(R.id.tv_age_men_0_25);
        tv_age_men_26_30 = (TextView) view.findViewById(R.id.tv_age_men_26_30);// 26-30
        tv_age_men_31_35 = (TextView) view.findViewById(R.id.tv_age_men_31_35);// 31-35
        tv_age_men_36_40 = (TextView) view.findViewById(R.id.tv_age_men_36_40);// 36-40
        tv_age_men_46_above = (TextView) view.findViewById(R.id.tv_age_men_46_above);// 46以上

        /**
         * 价格区间
         */
        tv_price_men_unlimited = (TextView) view.findViewById(R.id.tv_price_men_unlimited);// 不限
        tv_price_men_0_10 = (TextView) view.findViewById(R.id.tv_price_men_0_10);
        tv_price_men_11_15 = (TextView) view.findViewById(R.id.tv_price_men_11_15);
        tv_price_men_16_20 = (TextView) view.findViewById(R.id.tv_price_men_16_20);
        tv_price_men_21_25 = (TextView) view.findViewById(R.id.tv_price_men_21_25);
        tv_price_men_26_above = (TextView) view.findViewById(R.id.tv_price_men_26_above);
        /**
         * 女生的按妮 区域
         */
        tv_area_men_unlimited = (TextView) view.findViewById(R.id.tv_area_men_unlimited);// 不限
        tv_area_men_local = (TextView) view.findViewById(R.id.tv_area_men_local);// 本土



        /**
         * 我的个性男生
         */
        tv_honor_man_unlimited = (TextView) view.findViewById(R.id.tv_honor_man_unlimited);// 不限
        tv_honor_man_nuannan = (TextView) view.findViewById(R.id.tv_honor_man_nuannan);// 暖男
        tv_honor_man_dashu = (TextView) view.findViewById(R.id.tv_honor_man_dashu);// 大叔
        tv_honor_man_xingnan = (TextView) view.findViewById(R.id.tv_honor_man_xingnan);// 型男
        tv_honor_man_xiaosheng = (TextView) view.findViewById(R.id.tv_honor_man_xiaosheng);// 小生
        tv_honor_man_yashi = (TextView) view.findViewById(R.id.tv_honor_man_yashi);
        tv_honor_man_mengnan = (TextView) view.findViewById(R.id.tv_honor_man_mengnan);// 萌男
        tv_honor_man_xienan = (TextView) view.findViewById(R.id.tv_honor_man_xienan);
        tv_honor_man_yingnan = (TextView) view.findViewById(R.id.tv_honor_man_yingnan);
        tv_honor_man_zhinan = (TextView) view.findViewById(R.id.tv_honor_man_zhinan);//直男 
        tv_honor_man_new = (TextView) view.findViewById(R.id.tv_honor_man_new);//新锐


        tv_submit_btn = (TextView) view.findViewById(R.id.tv_submit_btn);
        blacklist_text_status = (TextView) view.findViewById(R.id.blacklist_text_status);
        tv_arornli_state = (TextView) view.findViewById(R.id.tv_arornli_state);
        tv_gentleman = (TextView) view.findViewById(R.id.tv_gentleman);
        tv_pertygirle = (TextView) view.findViewById(R.id.tv_pertygirle);
        men_scrollview = (ScrollView) view.findViewById(R.id.men_scrollview);
        search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
        man_filtrate_relative = (RelativeLayout) view.findViewById(R.id.man_filtrate_relative);
        tv_submit_btn = (TextView) view.findViewById(R.id.tv_submit_btn);
        tv_changer_staus = (TextView) view.findViewById(R.id.tv_changer_staus);
        tv_filtrate_btn_home = (TextView) view.findViewById(R.id.tv_filtrate_btn_home);
        home_stateus_linear = (LinearLayout) view.findViewById(R.id.home_stateus_linear);
        blacklist_text_status = (TextView) view.findViewById(R.id.blacklist_text_status);
        tv_arornli_state = (TextView) view.findViewById(R.id.tv_arornli_state);
        // Only ever shows the status panel. No code in this class hides it again.
        tv_changer_staus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_stateus_linear.setVisibility(View.VISIBLE);
            }
        });
        // Runs last because it dereferences every view found above, and a null field there would
        // throw.
        setOnclicklistener();//设置监听
    }

    /**
     * Points every button at this fragment's onClick and registers the completion callback on the
     * player. Some views are registered more than once; a later call simply replaces the listener
     * with the same one.
     */
    private void setOnclicklistener() {
        tv_hot.setOnClickListener(this);
        tv_tag0.setOnClickListener(this);
        tv_tag1.setOnClickListener(this);
        tv_tag2.setOnClickListener(this);
        tv_tag3.setOnClickListener(this);
        tv_tag4.setOnClickListener(this);
        tv_tag5.setOnClickListener(this);
        tv_tag6.setOnClickListener(this);
        tv_tag7.setOnClickListener(this);
        tv_tag8.setOnClickListener(this);

        im_search.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_man.setOnClickListener(this);
        tv_men.setOnClickListener(this);
        // Lets onCompletion redraw the rows, so a row's play icon stops showing the playing state
        // when its clip ends.
        mediaPlayer.setOnCompletionListener(this);
        tv_filtrate_btn_home.setOnClickListener(this);//筛选
        blacklist_text_status.setOnClickListener(this);
        /**
         * 切换状态的按钮
         */
        tv_arornli_state.setOnClickListener(this);
        /**
         * 绅士小姐
         */
        tv_gentleman.setOnClickListener(this);
        tv_pertygirle.setOnClickListener(this);
        // 搜索区域
        search_layout.setOnClickListener(this);
        // 筛选区域
        man_filtrate_relative.setOnClickListener(this);
        tv_submit_btn.setOnClickListener(this);
        tv_pertygirle.setOnClickListener(this);
        tv_gentleman.setOnClickListener(this);

        /**
         * 我的个性漂亮妹子
         */
        tv_honor_men_unlimited.setOnClickListener(this);// 不限
        tv_honor_men_luoli.setOnClickListener(this);// 萝莉
        tv_honor_men_zhainv.setOnClickListener(this);// 宅女
        tv_honor_men_yujie.setOnClickListener(this);// 御姐
        tv_honor_men_liren.setOnClickListener(this);// 丽人
        tv_honor_men_xianliang.setOnClickListener(this);// 贤良
        tv_honor_men_qingxin.setOnClickListener(this);// 清新
        tv_honor_men_yaoji.setOnClickListener(this);// 妖姬
        tv_honor_men_nvwang.setOnClickListener(this);// 女王
        tv_honor_men_lamei.setOnClickListener(this);// 辣妹
        tv_honor_men_new.setOnClickListener(this);// 新锐
        /**
         * 年龄
         */

        tv_age_men_unlimited.setOnClickListener(this);// 不限
        tv_age_men_0_25.setOnClickListener(this);
        tv_age_men_26_30.setOnClickListener(this);// 26-30
        tv_age_men_31_35.setOnClickListener(this);// 31-35
        tv_age_men_36_40.setOnClickListener(this);//36-40
        tv_age_men_46_above.setOnClickListener(this);//46以上


        /**
         * 目前妹纸价格 区间
         */
        tv_price_men_unlimited.setOnClickListener(this);// 不限
        tv_price_men_0_10.setOnClickListener(this);
        tv_price_men_11_15.setOnClickListener(this);
        tv_price_men_16_20.setOnClickListener(this);
        tv_price_men_21_25.setOnClickListener(this);
        tv_price_men_26_above.setOnClickListener(this);


        /**
         * 目前妹纸 所在 区域
         */
        tv_area_men_unlimited.setOnClickListener(this);// 不限
        tv_area_men_local.setOnClickListener(this);// 本土


        /**
         * 我的个性男生
         */
        tv_honor_man_unlimited.setOnClickListener(this);// 不限
        tv_honor_man_nuannan.setOnClickListener(this);// 暖男
        tv_honor_man_dashu.setOnClickListener(this);// 大叔
        tv_honor_man_xingnan.setOnClickListener(this);// 型男
        tv_honor_man_xiaosheng.setOnClickListener(this);// 小生
        tv_honor_man_yashi.setOnClickListener(this);
        tv_honor_man_mengnan.setOnClickListener(this);// 萌男
        tv_honor_man_xienan.setOnClickListener(this);
        tv_honor_man_yingnan.setOnClickListener(this);
        tv_honor_man_zhinan.setOnClickListener(this);// 直男
        tv_honor_man_new.setOnClickListener(this);// 新锐

        /**
         * 筛选 确定点击
         */
        tv_submit_btn.setOnClickListener(this);
        blacklist_text_status.setOnClickListener(this);
        tv_arornli_state.setOnClickListener(this);
    }

    /**
     * Re-applies the All / male / female toggle styles and shows the matching personality group
     * from the current sexy value, since the top gender tabs change sexy without restyling these
     * toggles. With the default "1" the female toggle is highlighted and only the female
     * personality group is shown. Any other value leaves the views as they are.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sexy.equals("")) {
            tv_all.setBackgroundResource(R.drawable.textview_background_style);
            tv_all.setTextColor(0xffffffff);
            tv_men.setTextColor(0xff999999);
            tv_man.setTextColor(0xff999999);
            tv_man.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_men.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            honor_men_linear.setVisibility(View.GONE);
            honor_man_linear.setVisibility(View.GONE);

        } else if (sexy.equals("0")) {// man
            honor_men_linear.setVisibility(View.GONE);
            honor_man_linear.setVisibility(View.VISIBLE);
            tv_all.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_all.setTextColor(0xff999999);
            tv_man.setTextColor(0xffffffff);
            tv_men.setTextColor(0xff999999);
            tv_man.setBackgroundResource(R.drawable.textview_background_style);
            tv_men.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
        } else if (sexy.equals("1")) {
            honor_men_linear.setVisibility(View.VISIBLE);
            honor_man_linear.setVisibility(View.GONE);
            tv_all.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_men.setTextColor(0xffffffff);
            tv_man.setTextColor(0xff999999);
            tv_all.setTextColor(0xff999999);
            tv_man.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_men.setBackgroundResource(R.drawable.textview_background_style);
        }

    }

    /**
     * 设置按钮未选中样式
     */
    private void invisible(TextView view) {

        // Marks a tag button as not selected, using a plain white background and the grey text
        // used for unselected options elsewhere.
        view.setBackgroundResource(R.color.white);
        view.setTextColor(0xff999999);
    }

    /**
     * 设置按钮选中样式
     */
    private void visible(TextView view) {

        // Marks a tag button as selected, with white text on the highlighted background. The
        // zero-argument visible() and invisible() further down are separate overloads that open
        // and close the filter panel.
        view.setTextColor(0xffffffff);
        view.setBackgroundResource(R.drawable.textview_background_style);
    }

    /**
     * Dispatches every click by view id. The filter-panel options only change local fields and
     * restyle their group. The gender tabs and tag buttons clear the list and fetch page 1, and
     * the submit button hands the query on by broadcast instead of fetching here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Applies the filter panel: it resets paging, closes the panel and restores the button
            // label. isFiltrate is left as it was.
            case R.id.tv_submit_btn:
                page = 1;
                tv_filtrate_btn_home.setText("筛选");
                man_filtrate_relative.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("sexy", sexy);
                intent.putExtra("character", character);
                intent.putExtra("price", price);
                // Broadcasts sexy, character and price. age and city are not included, so
                // receivers only see those three values. The result list is not fetched here; any
                // reaction to the broadcast is left to whoever receives this action.
                intent.setAction("cn.vellaza.com.scenemycloudGET_FRIENDS_STATE");
                getActivity().sendBroadcast(intent);
                break;
            // 漂亮妹子
            case R.id.tv_pertygirle:
                sexy = "1";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                tagType = "-1";
                // Only while the panel is open does this tab show the option scroll area; a closed
                // panel is left closed.
                if (isFiltrate)
                    men_scrollview.setVisibility(View.VISIBLE);
                tv_gentleman.setBackgroundResource(R.drawable.top_bj1);
                tv_gentleman.setTextColor(0xFFFF4D8D);
                tv_pertygirle.setBackgroundResource(R.drawable.top_bj2);
                tv_pertygirle.setTextColor(0xffffffff);
                // Clearing first makes the fetched rows replace the old list instead of being
                // appended to it.
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // 帅气小哥
            case R.id.tv_gentleman:
                sexy = "0";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                tagType = "-1";
                // When the panel is closed this does nothing, so men_scrollview keeps whatever
                // visibility it had.
                if (isFiltrate)
                    men_scrollview.setVisibility(View.GONE);
                tv_gentleman.setBackgroundResource(R.drawable.top_bj4);
                tv_gentleman.setTextColor(0xffffffff);
                tv_pertygirle.setBackgroundResource(R.drawable.top_bj3);
                tv_pertygirle.setTextColor(0xFFFF4D8D);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            /**
             * 不限
             */
            case R.id.tv_honor_man_unlimited:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_unlimited.setTextColor(0xffffffff);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = "";

                break;
            /**
             * 暖男
             */
            case R.id.tv_honor_man_nuannan:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_nuannan.setTextColor(0xffffffff);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                // character stores the displayed label text without URL encoding, unlike age and
                // price. The value sent therefore depends on the layout text for the current
                // locale.
                character = tv_honor_man_nuannan.getText().toString();
                break;
            /**
             * 大叔
             */
            case R.id.tv_honor_man_dashu:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_dashu.setTextColor(0xffffffff);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character= tv_honor_man_dashu.getText().toString();
                break;
            /**
             * 型男
             */
            case R.id.tv_honor_man_xingnan:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_xingnan.setTextColor(0xffffffff);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_xingnan.getText().toString();
                break;
            /**
             * 小生
             */
            case R.id.tv_honor_man_xiaosheng:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_xiaosheng.setTextColor(0xffffffff);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_xiaosheng.getText().toString();
                break;
            // Another male option handled the same way. The stored value is this button's current
            // text.
            case R.id.tv_honor_man_yashi:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_yashi.setTextColor(0xffffffff);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_yashi.getText().toString();
                break;
            /**
             * 萌男
             */
            case R.id.tv_honor_man_mengnan:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_mengnan.setTextColor(0xffffffff);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_mengnan.getText().toString();
                break;
            // Same pattern. Restyling touches every sibling so that a previous highlight is
            // cleared no matter which option it was on.
            case R.id.tv_honor_man_xienan:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_xienan.setTextColor(0xffffffff);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_xienan.getText().toString();
                break;
            // Same pattern for another male option. Its label text overwrites character.
            case R.id.tv_honor_man_yingnan:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_yingnan.setTextColor(0xffffffff);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_yingnan.getText().toString();

                break;
            /**
             * 直男
             */
            case R.id.tv_honor_man_zhinan:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_zhinan.setTextColor(0xffffffff);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_new.setTextColor(0xff999999);
                character = tv_honor_man_zhinan.getText().toString();
                break;
            // Last male option. It is handled the same way, and its label text becomes the
            // personality filter.
            case R.id.tv_honor_man_new:
                tv_honor_man_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_nuannan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_dashu.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xiaosheng.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yashi.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_mengnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_xienan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_yingnan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_zhinan.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_man_new.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_man_new.setTextColor(0xffffffff);
                tv_honor_man_unlimited.setTextColor(0xff999999);
                tv_honor_man_nuannan.setTextColor(0xff999999);
                tv_honor_man_dashu.setTextColor(0xff999999);
                tv_honor_man_xingnan.setTextColor(0xff999999);
                tv_honor_man_xiaosheng.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_man_yashi.setTextColor(0xff999999);
                tv_honor_man_mengnan.setTextColor(0xff999999);
                tv_honor_man_xienan.setTextColor(0xff999999);
                tv_honor_man_yingnan.setTextColor(0xff999999);
                tv_honor_man_zhinan.setTextColor(0xff999999);
                character= tv_honor_man_new.getText().toString();
                break;
            /**
             * 不限
             */
            case R.id.tv_honor_men_unlimited:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_unlimited.setTextColor(0xffffffff);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = "";
                break;
            /**
             * 萝莉
             */
            case R.id.tv_honor_men_luoli:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_luoli.setTextColor(0xffffffff);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_luoli.getText().toString();
                /**
                 * 宅女
                 * */
                break;
            // Same single-choice pattern. This label replaces any earlier character value,
            // including one left over from the male group.
            case R.id.tv_honor_men_zhainv:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_zhainv.setTextColor(0xffffffff);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_zhainv.getText().toString();

                /**
                 * 御姐
                 * */
                break;
            // Same pattern for the next female option. Nothing is sent until a reload or the
            // submit broadcast.
            case R.id.tv_honor_men_yujie:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_yujie.setTextColor(0xffffffff);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_yujie.getText().toString();
                /**
                 * 丽人
                 * */
                break;
            // Same pattern. Every sibling is restyled so the previous selection is cleared
            // wherever it was.
            case R.id.tv_honor_men_liren:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_liren.setTextColor(0xffffffff);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_liren.getText().toString();
                /**
                 * 贤良
                 * */
                break;
            // Same pattern. This is the option whose view the male cases also grey out, so picking
            // any male option removes this highlight as well.
            case R.id.tv_honor_men_xianliang:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_xianliang.setTextColor(0xffffffff);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_xianliang.getText().toString();
                /**
                 * 清新
                 * */
                break;
            // Same pattern. The stored value follows the button text in the current layout.
            case R.id.tv_honor_men_qingxin:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_qingxin.setTextColor(0xffffffff);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_qingxin.getText().toString();
                /**
                 * 妖姬
                 * */
                break;
            // Same pattern for another female option.
            case R.id.tv_honor_men_yaoji:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_yaoji.setTextColor(0xffffffff);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_yaoji.getText().toString();
                /**
                 * 女王
                 * */
                break;
            // Same pattern. character keeps only this label.
            case R.id.tv_honor_men_nvwang:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_nvwang.setTextColor(0xffffffff);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_nvwang.getText().toString();
                /**
                 * 辣妹
                 * */
                break;
            // Same pattern. Tapping it twice leaves the same state.
            case R.id.tv_honor_men_lamei:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_lamei.setTextColor(0xffffffff);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_new.setTextColor(0xff999999);
                character = tv_honor_men_lamei.getText().toString();
                /**
                 * 新锐
                 * */
                break;
            // Last female option, handled the same way as the others.
            case R.id.tv_honor_men_new:
                tv_honor_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_luoli.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_zhainv.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yujie.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_liren.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_xianliang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_qingxin.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_yaoji.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_nvwang.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_lamei.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_honor_men_new.setBackgroundResource(R.drawable.textview_background_style);
                tv_honor_men_new.setTextColor(0xffffffff);

                tv_honor_men_unlimited.setTextColor(0xff999999);
                tv_honor_men_luoli.setTextColor(0xff999999);
                tv_honor_men_zhainv.setTextColor(0xff999999);
                tv_honor_men_yujie.setTextColor(0xff999999);
                tv_honor_men_liren.setTextColor(0xff999999);
                tv_honor_men_xianliang.setTextColor(0xff999999);
                tv_honor_men_qingxin.setTextColor(0xff999999);
                tv_honor_men_yaoji.setTextColor(0xff999999);
                tv_honor_men_nvwang.setTextColor(0xff999999);
                tv_honor_men_lamei.setTextColor(0xff999999);
                character = tv_honor_men_new.getText().toString();

                break;
            /**
             * 女生年龄
             * */
            /**
             * 不限
             */
            case R.id.tv_age_men_unlimited:
                tv_age_men_unlimited.setBackgroundResource(R.drawable.textview_background_style);
                tv_age_men_unlimited.setTextColor(0xffffffff);
                tv_age_men_0_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_26_30.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_31_35.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_36_40.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_46_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_0_25.setTextColor(0xff999999);
                tv_age_men_26_30.setTextColor(0xff999999);
                tv_age_men_31_35.setTextColor(0xff999999);
                tv_age_men_36_40.setTextColor(0xff999999);
                tv_age_men_46_above.setTextColor(0xff999999);
                age = "";
                break;
            // The age cases select one range, then turn its label into the age value by dropping
            // trailing characters and URL-encoding the rest.
            case R.id.tv_age_men_0_25:
                tv_age_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_0_25.setBackgroundResource(R.drawable.textview_background_style);
                tv_age_men_0_25.setTextColor(0xffffffff);
                tv_age_men_26_30.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_31_35.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_36_40.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_46_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_unlimited.setTextColor(0xff999999);
                tv_age_men_26_30.setTextColor(0xff999999);
                tv_age_men_31_35.setTextColor(0xff999999);
                tv_age_men_36_40.setTextColor(0xff999999);
                tv_age_men_46_above.setTextColor(0xff999999);
                // Uses the text shown on the button, so the value depends on the layout string for
                // the current locale.
                age = tv_age_men_0_25.getText().toString();
                // Drops the last character of the label. For a six-character label the first five
                // are kept. A label of length zero would make substring throw, so each range label
                // must hold at least one character.
                age = age.substring(0, age.length() - 1);
                try {
                    // Percent-encodes the trimmed text as UTF-8. Digits and '-' pass through
                    // unchanged, while any non-ASCII character becomes %XX bytes. If the encoding
                    // step threw, age would keep the trimmed but unencoded text.
                    age = URLEncoder.encode(age, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same as the previous range: select this button, then trim one trailing character
            // from its label and encode it.
            case R.id.tv_age_men_26_30:
                tv_age_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_0_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_26_30.setBackgroundResource(R.drawable.textview_background_style);
                tv_age_men_26_30.setTextColor(0xffffffff);
                tv_age_men_31_35.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_36_40.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_46_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_unlimited.setTextColor(0xff999999);
                tv_age_men_0_25.setTextColor(0xff999999);
                tv_age_men_31_35.setTextColor(0xff999999);
                tv_age_men_36_40.setTextColor(0xff999999);
                tv_age_men_46_above.setTextColor(0xff999999);
                age = tv_age_men_26_30.getText().toString();
                age = age.substring(0, age.length() - 1);
                try {
                    age = URLEncoder.encode(age, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same trimming and encoding for the next range. Only the last character is removed.
            case R.id.tv_age_men_31_35:
                tv_age_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_0_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_26_30.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_31_35.setBackgroundResource(R.drawable.textview_background_style);
                tv_age_men_31_35.setTextColor(0xffffffff);
                tv_age_men_36_40.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_46_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_unlimited.setTextColor(0xff999999);
                tv_age_men_0_25.setTextColor(0xff999999);
                tv_age_men_26_30.setTextColor(0xff999999);
                tv_age_men_36_40.setTextColor(0xff999999);
                tv_age_men_46_above.setTextColor(0xff999999);
                age = tv_age_men_31_35.getText().toString();
                age = age.substring(0, age.length() - 1);
                try {
                    age = URLEncoder.encode(age, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern for this range, again removing one trailing character.
            case R.id.tv_age_men_36_40:
                tv_age_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_0_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_26_30.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_31_35.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_36_40.setBackgroundResource(R.drawable.textview_background_style);
                tv_age_men_36_40.setTextColor(0xffffffff);
                tv_age_men_46_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_unlimited.setTextColor(0xff999999);
                tv_age_men_0_25.setTextColor(0xff999999);
                tv_age_men_26_30.setTextColor(0xff999999);
                tv_age_men_31_35.setTextColor(0xff999999);
                tv_age_men_46_above.setTextColor(0xff999999);
                age = tv_age_men_36_40.getText().toString();
                age = age.substring(0, age.length() - 1);
                try {
                    age = URLEncoder.encode(age, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // The open-ended range drops three trailing characters instead of one, because its
            // label ends differently from the closed ranges.
            case R.id.tv_age_men_46_above:
                tv_age_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_0_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_26_30.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_31_35.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_36_40.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_age_men_46_above.setBackgroundResource(R.drawable.textview_background_style);
                tv_age_men_46_above.setTextColor(0xffffffff);
                tv_age_men_unlimited.setTextColor(0xff999999);
                tv_age_men_0_25.setTextColor(0xff999999);
                tv_age_men_26_30.setTextColor(0xff999999);
                tv_age_men_31_35.setTextColor(0xff999999);
                tv_age_men_36_40.setTextColor(0xff999999);
                age = tv_age_men_46_above.getText().toString();
                // Example: a five-character label keeps its first two characters here. A label
                // shorter than three characters would make substring throw.
                age = age.substring(0, age.length() - 3);

                try {
                    age = URLEncoder.encode(age, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            /**
             * 价格区间
             * */
            /**
             * 不限
             */
            case R.id.tv_price_men_unlimited:
                tv_price_men_unlimited.setBackgroundResource(R.drawable.textview_background_style);
                tv_price_men_unlimited.setTextColor(0xffffffff);
                tv_price_men_0_10.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_11_15.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_16_20.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_21_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_26_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_0_10.setTextColor(0xff999999);
                tv_price_men_11_15.setTextColor(0xff999999);
                tv_price_men_16_20.setTextColor(0xff999999);
                tv_price_men_21_25.setTextColor(0xff999999);
                tv_price_men_26_above.setTextColor(0xff999999);
                price = "";
                break;
            // The price cases work like the age cases but trim two trailing characters from each
            // closed-range label before encoding.
            case R.id.tv_price_men_0_10:
                tv_price_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_0_10.setBackgroundResource(R.drawable.textview_background_style);
                tv_price_men_0_10.setTextColor(0xffffffff);
                tv_price_men_11_15.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_16_20.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_21_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_26_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_unlimited.setTextColor(0xff999999);
                tv_price_men_11_15.setTextColor(0xff999999);
                tv_price_men_16_20.setTextColor(0xff999999);
                tv_price_men_21_25.setTextColor(0xff999999);
                tv_price_men_26_above.setTextColor(0xff999999);
                price = tv_price_men_0_10.getText().toString();
                // Removes two characters. A seven-character label keeps its first five, and a
                // label shorter than two characters would throw.
                price = price.substring(0, price.length() - 2);
                try {
                    // Encodes the trimmed price text as UTF-8. On an encoding failure price keeps
                    // the unencoded text.
                    price = URLEncoder.encode(price, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same two-character trim and encoding for the next price range.
            case R.id.tv_price_men_11_15:
                tv_price_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_0_10.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_11_15.setBackgroundResource(R.drawable.textview_background_style);
                tv_price_men_11_15.setTextColor(0xffffffff);
                tv_price_men_16_20.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_21_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_26_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_unlimited.setTextColor(0xff999999);
                tv_price_men_0_10.setTextColor(0xff999999);
                tv_price_men_16_20.setTextColor(0xff999999);
                tv_price_men_21_25.setTextColor(0xff999999);
                tv_price_men_26_above.setTextColor(0xff999999);
                price = tv_price_men_11_15.getText().toString();
                price = price.substring(0, price.length() - 2);
                try {
                    price = URLEncoder.encode(price, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern for this price range. The result goes into price, which the submit
            // broadcast includes.
            case R.id.tv_price_men_16_20:
                tv_price_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_0_10.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_11_15.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_16_20.setBackgroundResource(R.drawable.textview_background_style);
                tv_price_men_16_20.setTextColor(0xffffffff);
                tv_price_men_21_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_26_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_unlimited.setTextColor(0xff999999);
                tv_price_men_0_10.setTextColor(0xff999999);
                tv_price_men_11_15.setTextColor(0xff999999);
                tv_price_men_21_25.setTextColor(0xff999999);
                tv_price_men_26_above.setTextColor(0xff999999);
                price = tv_price_men_16_20.getText().toString();
                price = price.substring(0, price.length() - 2);
                try {
                    price = URLEncoder.encode(price, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern for the last closed price range.
            case R.id.tv_price_men_21_25:
                tv_price_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_0_10.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_11_15.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_16_20.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_21_25.setBackgroundResource(R.drawable.textview_background_style);
                tv_price_men_21_25.setTextColor(0xffffffff);
                tv_price_men_26_above.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_unlimited.setTextColor(0xff999999);
                tv_price_men_0_10.setTextColor(0xff999999);
                tv_price_men_11_15.setTextColor(0xff999999);
                tv_price_men_16_20.setTextColor(0xff999999);
                tv_price_men_26_above.setTextColor(0xff999999);
                price = tv_price_men_21_25.getText().toString();
                price = price.substring(0, price.length() - 2);
                try {
                    price = URLEncoder.encode(price, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // The open-ended price range trims four trailing characters, because its label carries
            // a longer suffix than the closed ranges.
            case R.id.tv_price_men_26_above:
                tv_price_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_0_10.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_11_15.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_16_20.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_21_25.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_price_men_26_above.setBackgroundResource(R.drawable.textview_background_style);
                tv_price_men_26_above.setTextColor(0xffffffff);
                tv_price_men_unlimited.setTextColor(0xff999999);
                tv_price_men_0_10.setTextColor(0xff999999);
                tv_price_men_11_15.setTextColor(0xff999999);
                tv_price_men_16_20.setTextColor(0xff999999);
                tv_price_men_21_25.setTextColor(0xff999999);
                price = tv_price_men_26_above.getText().toString();
                // Example: an eight-character label keeps its first four. A label shorter than
                // four characters would make substring throw.
                price = price.substring(0, price.length() - 4);
                try {
                    price = URLEncoder.encode(price, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            /**
             * 区域
             * */
            /**
             * 不限
             */
            case R.id.tv_area_men_unlimited:
                tv_area_men_unlimited.setBackgroundResource(R.drawable.textview_background_style);
                tv_area_men_unlimited.setTextColor(0xffffffff);
                tv_area_men_local.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_area_men_local.setTextColor(0xff999999);
                city = "";
                break;
            // Selects the local area. Unlike the other groups, this stores a fixed code rather
            // than label text, so changing the button's text does not change the request.
            case R.id.tv_area_men_local:
                tv_area_men_unlimited.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_area_men_local.setBackgroundResource(R.drawable.textview_background_style);
                tv_area_men_local.setTextColor(0xffffffff);
                tv_area_men_unlimited.setTextColor(0xff999999);
                city = "1";
                break;
            /**
             * 搜索按钮
             */
            case R.id.im_search:
                startActivity(new Intent(getActivity(), FiltrateSearchActivity.class));
                break;
            // Toggles the filter panel through filtrate(), which flips isFiltrate and shows or
            // hides the panel.
            case R.id.tv_filtrate_btn_home:// 筛选按钮
                filtrate();
                break;

            // Selects the hot list (tagType "-1") and clears character, age, price and city, so
            // that a tag query is not combined with earlier panel choices. sexy is kept. The
            // panel's option highlights are not restyled here.
            case R.id.tv_hot:
                tagType = "-1";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                visible(tv_hot);
                invisible(tv_tag0);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                // Clears the current rows and fetches page 1 for the new tag. The result is parsed
                // back on the main thread by the task's handler.
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Tag buttons "0" to "8" follow this same pattern: set tagType to the button's index
            // string, reset the other filters and the page, highlight only this button, then
            // reload.
            case R.id.tv_tag0:
                tagType = "0";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag0);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "1". The highlight moves here and the other nine tag
            // buttons are greyed.
            case R.id.tv_tag1:
                tagType = "1";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag1);
                invisible(tv_tag0);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "2".
            case R.id.tv_tag2:
                tagType = "2";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag2);
                invisible(tv_tag1);
                invisible(tv_tag0);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "3". The list is rebuilt from page 1.
            case R.id.tv_tag3:
                tagType = "3";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag3);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag0);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "4".
            case R.id.tv_tag4:
                tagType = "4";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag4);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag0);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "5". The gender choice in sexy carries over into the
            // request.
            case R.id.tv_tag5:
                tagType = "5";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag5);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag0);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "6".
            case R.id.tv_tag6:
                tagType = "6";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag6);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag0);
                invisible(tv_tag7);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "7".
            case R.id.tv_tag7:
                tagType = "7";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag7);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag0);
                invisible(tv_tag8);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Same pattern with tagType "8", the last of the nine tag buttons.
            case R.id.tv_tag8:
                tagType = "8";
                character = "";
                age = "";
                price = "";
                city = "";
                page = 1;
                invisible(tv_hot);
                visible(tv_tag8);
                invisible(tv_tag1);
                invisible(tv_tag2);
                invisible(tv_tag3);
                invisible(tv_tag4);
                invisible(tv_tag5);
                invisible(tv_tag6);
                invisible(tv_tag7);
                invisible(tv_tag0);
                if (friends != null) {
                    friends.clear();
                    new HomeListTask().execute();
                }
                break;
            // Chooses both sexes inside the panel. It also clears character, because both
            // personality groups are hidden and a leftover choice could not be seen or changed.
            // Nothing is fetched.
            case R.id.tv_all:
                sexy = "";
                character = "";
                tv_all.setBackgroundResource(R.drawable.textview_background_style);
                tv_all.setTextColor(0xffffffff);
                tv_men.setTextColor(0xff999999);
                tv_man.setTextColor(0xff999999);
                tv_man.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_men.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                honor_men_linear.setVisibility(View.GONE);
                honor_man_linear.setVisibility(View.GONE);

                break;
            // Chooses the male side inside the panel and shows only the male personality group.
            // character is kept, so a female option picked earlier stays in effect until a male
            // option or the unlimited button is tapped.
            case R.id.tv_man:
                sexy = "0";
                honor_man_linear.setVisibility(View.VISIBLE);
                honor_men_linear.setVisibility(View.GONE);
                tv_all.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_all.setTextColor(0xff999999);
                tv_man.setTextColor(0xffffffff);
                tv_men.setTextColor(0xff999999);
                tv_man.setBackgroundResource(R.drawable.textview_background_style);
                tv_men.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                break;
            // Chooses the female side inside the panel and shows only the female personality
            // group. As with the male toggle, character is not cleared and no request is made.
            case R.id.tv_men:
                sexy = "1";
                honor_men_linear.setVisibility(View.VISIBLE);
                honor_man_linear.setVisibility(View.GONE);
                tv_all.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_men.setTextColor(0xffffffff);
                tv_man.setTextColor(0xff999999);
                tv_all.setTextColor(0xff999999);
                tv_man.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
                tv_men.setBackgroundResource(R.drawable.textview_background_style);
                break;
            // Views with no case of their own, such as the two layout containers, fall through
            // here and do nothing.
            default:
                break;
        }

    }

    /**
     * 筛选 收起
     */
    private void filtrate() {
        // Flipping the flag first means it already holds the new state when visible() or
        // invisible() runs. Because submit closes the panel without clearing the flag, the next
        // press after a submit turns the flag off and leaves the panel closed.
        isFiltrate = !isFiltrate;
        if (isFiltrate) {
            visible();
        } else {
            invisible();
        }
    }

    /**
     * Closes the panel and sets the button back to its filter label. The option selections and the
     * query fields are kept.
     */
    private void invisible() {
        tv_filtrate_btn_home.setText("筛选");
        man_filtrate_relative.setVisibility(View.GONE);
    }

    /**
     * Opens the panel, switches the button text to the collapse label and syncs the gender toggles
     * and personality groups with sexy in the same way onResume does. The option scroll area is
     * forced visible whatever side is selected.
     */
    private void visible() {
        tv_filtrate_btn_home.setText("收起");
        man_filtrate_relative.setVisibility(View.VISIBLE);
        // Values of sexy other than "", "0" or "1" match no branch and leave the toggles as they
        // were.
        if (sexy.equals("")) {
            tv_all.setBackgroundResource(R.drawable.textview_background_style);
            tv_all.setTextColor(0xffffffff);
            tv_men.setTextColor(0xff999999);
            tv_man.setTextColor(0xff999999);
            tv_man.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_men.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            honor_men_linear.setVisibility(View.GONE);
            honor_man_linear.setVisibility(View.GONE);

        } else if (sexy.equals("0")) {// man
            honor_men_linear.setVisibility(View.GONE);
            honor_man_linear.setVisibility(View.VISIBLE);
            tv_all.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_all.setTextColor(0xff999999);
            tv_man.setTextColor(0xffffffff);
            tv_men.setTextColor(0xff999999);
            tv_man.setBackgroundResource(R.drawable.textview_background_style);
            tv_men.setBackgroundResource(R.drawable.textview_gray_style_rectangle);

        } else if (sexy.equals("1")) {
            honor_men_linear.setVisibility(View.VISIBLE);
            honor_man_linear.setVisibility(View.GONE);
            tv_all.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_men.setTextColor(0xffffffff);
            tv_man.setTextColor(0xff999999);
            tv_all.setTextColor(0xff999999);
            tv_man.setBackgroundResource(R.drawable.textview_gray_style_rectangle);
            tv_men.setBackgroundResource(R.drawable.textview_background_style);

        }
        // Shown on every open, even though the male gender tab hides this area while the panel is
        // open.
        men_scrollview.setVisibility(View.VISIBLE);
    }

    /**
     * 数据适配器
     */
    class HomeListAdapter extends BaseAdapter {

        /**
         * The row count is read live from friends, so the list only changes on screen after
         * notifyDataSetChanged is called on whatever adapter is attached.
         */
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int i) {
            // No item object is returned. Rows handle their own clicks through listeners set in
            // getView, so this method is not needed for them.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids cannot tell entries apart.
            return 0;
        }

        /**
         * Binds one friend to a row, reusing a recycled row and its holder when one is offered.
         * Each bind replaces the row's click listeners, so a reused row always acts on the friend
         * it currently shows.
         */
        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            final View convertView;
            final ViewHolder holder;
            // A null view means there is nothing to recycle. The layout is inflated and its child
            // views are looked up once, then cached in a ViewHolder on the row's tag.
            if (v == null) {
                // Inflating with a null parent means the item root's own layout parameters are not
                // applied; the list assigns default ones instead.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.home_item, null);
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
                // Storing the holder on the tag lets later binds of this recycled row skip the
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                convertView = v;
                holder = (ViewHolder) convertView.getTag();
            }
            // Indexes friends directly. The position comes from getCount, so it is in range as
            // long as friends is not changed between the count and this call.
            final Friend friend = friends.get(position);
            //互动的背景
            convertView.setBackgroundColor(getResources().getColor(R.color.white));
            // Registers a new user-info provider with the RongIM library on every bind. Each call
            // replaces the last one, so only the user of the most recently bound row gets a
            // UserInfo back; any other id gets null.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    // Answers only for the bound friend's user id, building the UserInfo from the
                    // name and a Uri parsed from the portrait string.
                    return userId.equals(friend.getUserId()) ? new UserInfo(friend.getUserId(), friend.getName(), Uri.parse(friend.getPortraitUri())) : null;
                }
            }, true);
            // Starting a call needs a logged-in user. The target id passed on is this friend's
            // user id.
            holder.rc_voice_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the isLogin flag cached when the view was created, not the current
                    // preference value.
                    if (isLogin) {
                        startActivity(
                                new Intent(getActivity(), CallPopActivity.class).putExtra("targetId", friend.getUserId()));
                    } else {
                        startActivity(new Intent(getActivity(), LoginPopActivity.class));
                    }

                }
            });
            // 网络异步加载头像
            ImageLoader.getInstance().displayImage(friend.getPortraitUri(), holder.iv_head);
            // Only the exact string "0" gets the male badge. Every other value, including an empty
            // one, shows the female badge.
            if (friend.getSex().equals("0")) {
                holder.sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
            } else {
                holder.sex_linear.setBackgroundResource(R.drawable.sex_female);
            }
            holder.tv_age.setText(friend.getAge());
            holder.tv_user_name.setText(friend.getName());
            // Appends a per-minute currency suffix to the price string exactly as the server sent
            // it. No number formatting is applied.
            holder.tv_voice_price.setText(friend.getPrice() + "Y币/分");
            holder.tv_signed.setText(friend.getUserWords());
            // Appends a seconds mark to the server's audio length string.
            holder.tv_voice_second.setText(friend.getAudioSecond() + " ''");

            // 打开详情页
            holder.home_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the whole Friend object to the detail screen as an extra, which
                    // requires Friend to be serializable or parcelable.
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("FriendDetails", friend);
                    getActivity().startActivity(intent);

                }
            });

            // The icon reflects whether the shared player is playing anything, not this row's
            // clip. While any clip plays, every row bound in that time shows the playing icon.
            if (mediaPlayer.isPlaying()) {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);
            } else {
                holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);
            }
            // One button acts as play and pause. Playback state is held by the shared player, not
            // by the row.
            holder.rc_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while anything is playing pauses that clip, even when it belongs to
                    // another row, so a second tap is needed to start this row's audio.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_did_not_click2_1);//播放
                    } else {
                        holder.iv_play_image.setImageResource(R.drawable.making_play_button_click_on_the2_1);//播放
                        // A paused clip is not resumed: play() resets the player, so this always
                        // starts this row's audio from the beginning.
                        play(friend.getUserAudio());
                    }
                }

            });
            return convertView;
        }
    }


    /**
     * Runs when the shared player finishes a clip. Redrawing the list lets getView switch the play
     * icons back to idle, because isPlaying is false by then.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 播放音频
     */
    public void play(String soundFilePath) {
        // Uses the field rather than a parameter, so once onDestroyView has released and cleared
        // the player this does nothing.
        if (mediaPlayer != null) {
            try {
                // reset returns the player to its idle state from any state, which setDataSource
                // requires before a new source can be loaded.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(soundFilePath);
                // Playback starts only once asynchronous preparation completes. Until then
                // isPlaying stays false, so a second tap in that window calls play again and
                // restarts loading.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Prepares off the main thread, which suits a remote audio path. Exceptions from
                // the source or the player's state are only printed, and the row icon stays on
                // playing.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses whatever clip the shared player holds. The clip is not resumed from this point,
     * because play() always starts over.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops only if something is playing, so it is safe to call on an idle player or after the
     * player has been cleared.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Stops playback when the fragment itself is destroyed. Because onDestroyView runs first and
     * clears the player, this usually finds null and does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    /**
     * Stops and releases the player when the view goes away, then clears the field so the null
     * checks in play, pause and stop skip it. initView creates a new player if the view is built
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Caches one row's child views so that rebinding a recycled row does not repeat the lookups.
     */
    class ViewHolder {
        LinearLayout home_linear, sex_linear;
        SelectableRoundedImageView iv_head;
        RelativeLayout rc_play_audio;
        private LinearLayout rc_voice_call;
        TextView tv_user_name, tv_voice_second, tv_voice_price, tv_signed, tv_age, tv_time;
        ImageView iv_play_image;
    }

    /**
     * Supplies the ten category pages of the ViewPager. The titles come from string resources, and
     * every page is a NewsFragment built for its position.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The list order decides the page order and the tab titles. Its size is the page count.
         */
        private final List<String> catalogs = new ArrayList<>();

        /**
         * Resolves titles with getString from the enclosing fragment, so the adapter must be
         * created while the fragment is attached, as it is in initView.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            catalogs.add(getString(R.string.category_all));
            catalogs.add(getString(R.string.category_all_my));
            catalogs.add(getString(R.string.category_society));
            catalogs.add(getString(R.string.category_video));
            catalogs.add(getString(R.string.category_subscribe));
            catalogs.add(getString(R.string.category_health));
            catalogs.add(getString(R.string.category_sports));
            catalogs.add(getString(R.string.category_tech));
            catalogs.add(getString(R.string.category_car));
            catalogs.add(getString(R.string.category_finance));
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title at that position. Positions outside 0 to 9 would throw.
            return catalogs.get(position);
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when a page does not yet exist in the fragment
            // manager. Filter changes made later do not reach pages that have already been built.
            return NewsFragment.newInstance(position, sexy, character, price);
        }
    }

    /**
     * ***********************************获取首页列表*********************************************
     */
    class HomeListTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Runs the blocking request on a worker thread, then hands parsing to homelistHandler,
         * which runs on the main thread. The params argument is ignored, and every value comes
         * from the fragment's fields as they stand when the task runs.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                // Builds the query from the shared fields. Values are read here on the worker
                // thread, so a click that changes a field during the request does not affect it.
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("sex", sexy);
                param.put("character", character);
                param.put("age", age);
                param.put("price", price);
                // Converts the int page to a string, for example 1 becomes "1".
                param.put("p", page + "");
                // Sends the saved login token as the key parameter. When no token was saved it is
                // the empty default read in onCreateView.
                param.put("key", token);
                param.put("city", city);
                param.put("tag", tagType);
                // Blocking GET to the index endpoint. The whole response body is stored in the
                // shared field for the handler to read.
                homelistResult = NativeHttpUtil.get("https://app.example/api.php/Index/index", param);
                result = true;
                // Posts to the handler only after the response is stored. If the request throws,
                // no message is sent and the list is left as it was.
                homelistHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The Boolean result reports whether the request returned without error. No
            // onPostExecute override is shown that uses it.
            return result;

        }

        /**
         * Created by the field initializer when the task is constructed. Tasks are constructed
         * inside click handlers on the main thread, so this handler runs there and may touch views
         * and friends.
         */
        private Handler homelistHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty response is skipped, so the list keeps whatever it held.
                if (!TextUtils.isEmpty(homelistResult)) {
                    try {
                        JSONObject resultJson = new JSONObject(homelistResult);
                        // Only a code of 200 leads to parsing. Any other code leaves friends
                        // unchanged, and a missing "code" key throws JSONException, which is
                        // caught below.
                        if (resultJson.getInt("code") == 200) {
                            JSONObject dataObj = resultJson.getJSONObject("data");
                            RLog.e("..............", "homelistResult=" + dataObj);
                            // Stores the server's reported total in count. The parsed list itself
                            // may hold fewer rows.
                            count = dataObj.getInt("count");
                            // Reads linestatus and discards it. getString still throws if the key
                            // is absent, which aborts parsing before any rows are read.
                            dataObj.getString("linestatus");
                            JSONArray list = dataObj.getJSONArray("list");
                            // Parses rows in order. A missing key in any row throws JSONException,
                            // which stops the loop; rows added before that point stay in friends.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                Friend friend = new Friend();
                                friend.setLastTime(jsonObject.getString("lastTime"));
                                // The server's targetId goes into the userId slot and its userid
                                // into targetId. The adapter reads getUserId for the call target
                                // and the user-info provider.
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
                                // With isRefresh set, each row is pushed to the front, so a batch
                                // A, B, C ends up as C, B, A at the head of the list. With
                                // isOnload set, rows go to the end in order. Otherwise add also
                                // appends at the end.
                                if (isRefresh) {
                                    friends.addFirst(friend);
                                } else if (isOnload) {
                                    friends.addLast(friend);
                                } else {
                                    friends.add(friend);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }
}
