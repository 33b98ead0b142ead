/*
 * Holds the app's shared constants as static fields, with no methods. These are string keys,
 * request-code ints, the WeChat app id, broadcast action names built by prefixing PACKAGE_NAME,
 * and server endpoint URLs built by appending a path to MAIN_URL. Every String here is initialised
 * from literals or from other constants, so each is a compile-time constant that javac copies into
 * the classes that read it. After changing a value, every user must be recompiled as well, not
 * just this class.
 */
package cn.vellaza.com.scenemycloud.utils;

/**
 * des:常量集合类
 */
public class Constants {
    public static final String DEFAULT = "default";

    /**
     * Prefix for every Action string below. It is joined with no separator, e.g. USER_LOGOUT
     * becomes "cn.vellaza.com.scenemycloudUSER_LOGOUT".
     */
    public static final String PACKAGE_NAME = "cn.vellaza.com.scenemycloud";
    public static final String DEBUG = "--bob---";

    public static final String APP_USER_NAME = "DEMO_USER_NAME";
    public static final String APP_USER_ID = "DEMO_USERID";
    public static final String APP_TOKEN = "DEMO_TOKEN";

    /**
     * The two request codes differ (1010 and 1001), so code that compares a returned code against
     * both can match at most one of them.
     */
    public static final int MESSAGE_REPLY = 1010;
    public static final int FRIENDLIST_REQUESTCODE = 1001;

    /**
     * Both WXEntryActivity and WXPayEntryActivity pass this value to WXAPIFactory.createWXAPI.
     * Changing it changes the app id both use when handing SDK intents to their callbacks.
     */
    public final static String APP_ID = "YOUR_WECHAT_APP_ID";


    /**
     * These extra keys are short lowercase words with no package prefix. They only need to differ
     * from the other keys put into the same Intent.
     */
    public static final class INTENT_KEY {
        public static final String LOGIN = "login";
        public static final String LOGOUT = "logout";
        public static final String FROM_DETAIL = "from_detail";
        public static final String ANSWER_LIST = "answer";
        public static final String DELETE = "delete";
    }

    /**
     * Each Action name is PACKAGE_NAME followed directly by the field's own name in capitals.
     * Because PACKAGE_NAME is itself a constant, a new action added the same way stays a
     * compile-time constant.
     */
    public static class Action {
        public static final String USER_LOGOUT = PACKAGE_NAME + "USER_LOGOUT";
        public static final String ACTION_REFRESH_NEARLY_TELL = PACKAGE_NAME + "ACTION_REFRESH_NEARLY_TELL";
        public static final String GET_USERINFO_STATE = PACKAGE_NAME + "GET_USERINFO_STATE";
        public static final String GET_FRIENDS_STATE = PACKAGE_NAME + "GET_FRIENDS_STATE";
    }

    /**
     * Two different literal strings with no package prefix, unlike the Action names. Code that
     * pairs them must use the same two fields on both the sending and the receiving side.
     */
    public static final class BROADCAST_FILTER {
        public static final String FILTER_CODE = "broadcast_filter";
        public static final String EXTRA_CODE = "broadcast_intent";
    }

    /**
     * MAIN_URL ends with a slash and no path below starts with one. For example, HOME_URL is
     * MAIN_URL followed directly by Index/index, so a new endpoint needs only its path appended.
     */
    public static final String MAIN_URL = "https://api.example/api.php/";
    public static final String HOME_URL = MAIN_URL + "Index/index";  //app首页
    public static final String VERSION_URL = MAIN_URL + "Index/version";
    public static final String LOGIN_URL = MAIN_URL + "Privilege/login";
    public static final String MINE_CENTER_URL = MAIN_URL + "User/myhome";
    public static final String PAUSE_URL = MAIN_URL + "User/pause";
    public static final String LOGOUT_URL = MAIN_URL + "User/logout";
    public static final String SET_USERINFO_URL = MAIN_URL + "User/setPersonInfo"; //提交注册后资料

    public static final String FRIEND_PAGE_URL = MAIN_URL + "Visitor/home";
    public static final String VISITOR_FANS_URL = MAIN_URL + "Visitor/fans";//他的粉丝
    public static final String VISITOR_FOLLOW_URL = MAIN_URL + "Visitor/follow";//关注他
    public static final String VISITOR_FOLLOWS_URL = MAIN_URL + "Visitor/follows";//他关注的
    public static final String BLACK_LIST_URL = MAIN_URL + "User/blackList"; //拉黑名单列表
    public static final String REMOVE_BLACK_LIST_URL = MAIN_URL + "User/removeBlack";//从黑名单移除
    public static final String ADD_BLACK_LIST_URL = MAIN_URL + "Visitor/pullBlack";//拉入黑名单
    public static final String REPORT_URL = MAIN_URL + "Visitor/report";//举报


    public static final String VISITOR_ALBUM_LIST_URL = MAIN_URL + "Visitor/album";//他的相册
    public static final String VISITOR_ALBUM_DELETE_URL = MAIN_URL + "User/delAlbum";//删除相册图片

    public static final String DYNAMIC_LIST_URL = MAIN_URL + "User/dynamic";
    public static final String VISITOR_DYNAMIC_LIST_URL = MAIN_URL + "Visitor/dynamic";
    public static final String UPLOAD_DYNAMIC_URL = MAIN_URL + "User/addDynamic";
    public static final String DELETE_DYNAMIC_URL = MAIN_URL + "User/delDynamic";
    public static final String IDENTIFICATION_KEY_URL = MAIN_URL + "User/identification"; //加认证
    public static final String SIGN_KEY_URL = MAIN_URL + "Tool/presetUserWords";
    /**
     * Unlike its neighbours, this URL is written out in full rather than built from MAIN_URL.
     * Changing MAIN_URL leaves it as it is, although its text currently equals MAIN_URL plus
     * Visitor/dynamicDetail.
     */
    public static final String VISITOR_DYNAMIC_DETAIL_URL = "https://api.example/api.php/Visitor/dynamicDetail";//动态详情
    public static final String LEVEL_PROGRESS_URL = MAIN_URL + "User/gradeProgress";//等级进度
    public static final String UPDATE_PERSON_INFO_URL = MAIN_URL + "User/updatePersonInfo";//确认修改个人资料
    public static final String CHANGE_PASS_URL = MAIN_URL + "User/modifyPwd";//修改密码
    public static final String CHANGE_LINESTATUS_URL = MAIN_URL + "User/readMessage";//修改在线状态
    public static final String CHANGE_PRICE_URL = MAIN_URL + "User/updatePrice";//更改视频收费
    public static final String FANS_LIST_URL = MAIN_URL + "User/fans";//粉丝列表

    // 注册
    public static final String GET_REGIST_CODE_URL = MAIN_URL + "Privilege/getRegisterCode"; //获取验证码
    /**
     * Registration uses three Privilege/ paths in order: get a code, check the code, then submit.
     * The password-recovery URLs below repeat the same get, check and submit pattern.
     */
    public static final String CHECK_REGIST_CODE_URL = MAIN_URL + "Privilege/checkRegisterCode"; //比对验证码
    public static final String SUBMIT_REGIST_URL = MAIN_URL + "Privilege/register"; //提交注册资料
    //找回密码
    public static final String FIND_PASS_CODE_URL = MAIN_URL + "Privilege/getForgetCode"; //找回密码获取验证码
    public static final String CHECK_FIND_PASS_CODE_URL = MAIN_URL + "Privilege/checkForgetCode"; //找回密码比对验证码
    public static final String SUBMIT_FIND_PASS_URL = MAIN_URL + "Privilege/getBack"; //找回密码提交


    //聊天室列表
    public static final String CHATROOM_LIST_URL = MAIN_URL + "Chatroom/rooms"; //聊天室列表


    //我的钱包
    public static final String MINE_WALLET_URL = MAIN_URL + "User/wallet";//钱包余额
    /**
     * The wallet URLs keep read paths under User/ (balance and the recharge, consume and income
     * logs). The recharge item list and the recharge call itself sit under Recharge/.
     */
    public static final String MINE_WALLET_RECHARGE_URL = MAIN_URL + "User/rechargeLog";//充值记录
    public static final String MINE_WALLET_RECHARGE_LIST_URL = MAIN_URL + "Recharge/items";//充值项目列表
    public static final String MINE_WALLET_CONSUMPTION_URL = MAIN_URL + "User/consumeLog";//消费记录
    public static final String MINE_WALLET_INCOME_URL = MAIN_URL + "User/incomeLog";//收入记录
    public static final String RECHARGE_URL = MAIN_URL + "Recharge/recharge";//微信支付url

    public static final String OPEN_URL = MAIN_URL + "User/beforeOpen";//开始填写资料
    public static final String OPEN_YCHAT_URL = MAIN_URL + "User/open";//开通
    public static final String SEX_PERSONALITY_URL = MAIN_URL + "User/setCharacter";//性格
    public static final String HOUR_TICK_URL = MAIN_URL + "Visitor/callBefore";//通话前拨打接口
    /**
     * GET_BALANCE_URL and CALL_CHECK_URL (further down) both resolve to MAIN_URL plus
     * Visitor/callCheck, so the two names reach one endpoint.
     */
    public static final String GET_BALANCE_URL = MAIN_URL + "Visitor/callCheck";//获取余额
    public static final String VISITORS_LIST_URL = MAIN_URL + "User/visitors"; //访客列表
    public static final String VISITORS_VISITOR_URL = MAIN_URL + "Visitor/visitors"; //谁看过他
    public static final String ATTENTION_LIST_URL = MAIN_URL + "User/follow"; //关注列表
    public static final String ALBUM_LIST_URL = MAIN_URL + "User/album"; //albumList
    public static final String SEX_HEAD_URL = MAIN_URL + "User/setUserHN"; //设置niCheng et set
    public static final String SEX_SET_URL = MAIN_URL + "User/setSex"; //set male or fema
    public static final String UPLOADPHOTO_URL = MAIN_URL + "User/uploadAlbum"; // 上传相册
    public static final String PRESENT_URL = MAIN_URL + "Visitor/gift"; //送礼物

    public static final String WALLET_INCOME_URL = MAIN_URL + "User/incomeDetail"; //提现收入
    public static final String MINE_WALLETDetail_URL = MAIN_URL + "User/walletList"; //我的钱包明细
    public static final String WALLET_CONSUMPTION_URL = MAIN_URL + "User/consumeDetail"; //提现支出
    public static final String CALL_HIGH_DEFINITION_URL = MAIN_URL + "Visitor/callByQing"; //发起高清聊天
    public static final String HUNDUP_HIGH_DEFINITION_URL = MAIN_URL + "Visitor/handup"; //挂起高清聊天
    public static final String CALL_CHECK_URL = MAIN_URL + "Visitor/callCheck"; //聊天结束验证
    public static final String WITHDRAWAL_APP_URL = MAIN_URL + "User/cashApply"; //提现申请
    /**
     * WITHDRAWAL_APP_URL (User/cashApply) and WITHDRAW_CASH_URL (User/doCashApply) are separate
     * paths. Swapping them would call a different endpoint.
     */
    public static final String WITHDRAW_CASH_URL = MAIN_URL + "User/doCashApply"; //提现
}
