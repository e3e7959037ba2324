/*
 * Central table of server endpoint URLs plus a few process-wide settings and mutable flags. Every
 * URL is built by appending a fixed path to HOST during class initialization, so all endpoints
 * share one base. The int constants are compile-time values. userno and the boolean flags are
 * ordinary public static fields that any code in the process can read and overwrite.
 */
package com.zenlelin.opp.im.utils;

public class ContantsUtil {

    /**
     * Resolved once, when the class is first loaded. A JVM system property overrides the built-in
     * default, and setting that property later has no effect on HOST or on any URL derived from
     * it.
     */
    public static final String HOST = System.getProperty("nortebex.server", "http://203.0.113.10:9000");


    /**
     * The /page/app/ entries point at pages, while everything from GET_INFO_HID on uses /api/
     * paths. Paths are appended with no separator logic: ABOUT_URL is HOST followed directly by
     * /page/app/about, so a HOST ending in a slash would give a double slash.
     */
    public static final String ABOUT_URL = HOST + "/page/app/about";
    public static final String LEVEL_URL = HOST + "/page/app/level";
    public static final String POINT_URL = HOST + "/page/app/point";
    public static final String MEDALS_URL = HOST + "/page/app/medals";

    public static final String GET_INFO_HID = HOST + "/api/user/getByHid";
    public static final String GET_INFO_HIDS = HOST + "/api/user/getMultiByHids";
    public static final String UPDATE_PASSWD = HOST + "/api/auth/pwd/change";
    public static final String REMOVE_FOCUS = HOST + "/api/friend/removeFocus";
    public static final String FOCUS_TEACHER = HOST + "/api/friend/addFocus";
    public static final String POINT_INFO = HOST + "/api/user/pointInfo";

    public static final String UPDATE_INFO = HOST + "/api/profile/update";
    public static final String USER_DETAIL = HOST + "/api/user/detail";
    public static final String USER_CENTER = HOST + "/api/user/usercenter";
    public static final String FEED_BACK = HOST + "/api/feedback/add";
    public static final String QUERY_USER = HOST + "/api/user/search";
    public static final String UPDATE_CHECK_URL = HOST + "/api/version/getLastNewly";
    public static final String LOGIN = HOST + "/api/auth/login";

    public static final String LIST_MESSAGE = HOST + "/api/message/listMessage";

    public static final String GROUP_MY = HOST + "/api/group/listMy";
    public static final String GROUP_UPDATE = HOST + "/api/group/update";
    public static final String GROUP_DISMISS = HOST + "/api/group/dismiss";
    public static final String MEMBER_ADD = HOST + "/api/group/member/add";
    public static final String MEMBER_DELETE = HOST + "/api/group/member/remove";
    public static final String MEMBER_DELETE_LIST = HOST + "/api/group/member/removeMulti";
    public static final String GROUP_LIST = HOST + "/api/group/listGroupsInfo";
    public static final String ATTENTION_TEACHER = HOST + "/api/user/myTeacher";

    public static final String UPLOAD_PHOTO = HOST + "/api/profile/updateAvatar";

    public static final String GROUP_DETAIL = HOST + "/api/group/detail";
    public static final String GROUP_DETAIL_HID = HOST + "/api/group/detailHid";
    public static final String GROUP_CREATE = HOST + "/api/group/create";

    public static final String FRIENDS_ADD = HOST + "/api/friend/add";
    public static final String SHAKE_FRIEND = HOST + "/api/user/randomStudent";
    public static final String SHAKE_TEACHER = HOST + "/api/user/randomTeacher";
    public static final String SEARCHER_FRIEND = HOST + "/api/user/listStudent";

    public static final String BINDPHONE = HOST + "/api/user/bindPhone";

    public static final String LOGIN_SINA = HOST + "/api/auth/wblogin";
    public static final String LOGIN_QQ = HOST + "/api/auth/qqlogin";
    public static final String SEND_CODE = HOST + "/api/auth/register/genCode";
    public static final String SEND_PWD_CODE = HOST + "/api/auth/pwd/genCode";
    public static final String REGISTOR = HOST + "/api/auth/register";
    public static final String LOGOUT = HOST + "/api/auth/logout";

    public static final String LIST_TEACHER = HOST + "/api/user/listTeacher";
    public static final String PHONE_MATCH = HOST + "/api/user/match";
    public static final String SHARE_CALL_BACK = HOST + "/api/user/shareReturn";

    public static final String ACTIVITY_LIST = HOST + "/api/activity/list";
    public static final String ACTIVITY_DETAIL = HOST + "/api/activity/detail";
    public static final String FRIENDS_REMOVE = HOST + "/api/friend/remove";
    public static final String BAIDU_URL = HOST + "/api/user/syncClientInfo";

    public static final String GET_MUTI_INFO = HOST + "/api/user/getMulti";

    public static final String SHAKE_LOTTERY = HOST + "/api/activity/shakeResult";
    public static final String SHAKE_INIT = HOST + "/api/activity/shakeInit";

    public static final String GIFT_LIST = HOST + "/api/gift/list";
    public static final String GIFT_INTEGRAL = HOST + "/api/gift/listRecord";
    public static final String GIFT_WORKS = HOST + "/api/gift/listWorkGift";

    public static final String GET_ACHIVE = HOST + "/api/achi/get";
    public static final String MARK_ACHIVE = HOST + "/api/achi/mark";

    /**
     * A compile-time constant, so the value 10 is inlined into every class that reads it; a change
     * only reaches classes that are recompiled.
     */
    public static final int page = 10;

    /**
     * Starts as null and is never assigned here; as a plain static field it holds one value for
     * the whole process, with no synchronization.
     */
    public static String userno;

    /**
     * Two distinct int codes, 0 and 1, so they can be told apart in comparisons or used as switch
     * labels.
     */
    public static final int PAY_PLAF_ALIPAY = 0;
    public static final int PAY_PLAF_UNION = 1;

    /**
     * Shared mutable switches with no volatile or locking, so a write on a background thread is
     * not guaranteed to be seen by another thread without other synchronization.
     */
    public static boolean UPDATE_USER_INFP = false;
    public static boolean UPDATE_ACT_MAIN = false;
    public static boolean DELETE_MEMBER = false;
    public static boolean UPDATE_GROUP = false;
    public static boolean UPDATE_GROUP_LIST = false;
    /**
     * The only flag here that begins as true.
     */
    public static boolean UPDATE_USER_CENTER = true;
    public static boolean UPDATE_MESSAGE = false;

    public static boolean BIND_BAIDU = false;


    /**
     * Inlined at compile time like page, so changing this value requires recompiling every class
     * that compares against it.
     */
    public static final int currentVesion = 10;
}
