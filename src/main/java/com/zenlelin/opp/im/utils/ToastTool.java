/*
 * Turns a server status code into a short Chinese toast on the given activity. Each code picks one
 * message through the switch, and unknown codes fall to a network-failure message. LOGIN_OTHER
 * alone also has side effects: it clears the stored login keys, logs out of ChartManager and
 * finishes the activity before the toast is shown.
 */
package com.zenlelin.opp.im.utils;

import android.app.Activity;
import android.widget.Toast;

import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.Preference;

public class ToastTool {
    /**
     * Code 0 gets a network-failure message, worded the same as the default branch apart from one
     * character.
     */
    public static final int VERIFICATION_CODE_ERROR = 0;                            //验证码错误
    /**
     * By their comments, the codes are grouped in hundreds by area: 50001xx user and login,
     * 50002xx uploads, 50003xx activities, 50004xx groups and 50005xx balance.
     */
    public static final int USER_NOT_FUND = 5000100;                                //用户不存在
    /**
     * Value 2 has its own case but shows the same text as USER_NOT_FUND.
     */
    public static final int USER_NOT_EXIT = 2;                                      //用户不存在
    public static final int PHONE_REGISTOR = 5000101;                                //手机号码已经被注册
    public static final int FAIL_PASSWD = 5000102;                                  //用户名密码错误
    public static final int USER_SESS_EXPIRED = 5000103;                            //用户会话已经失效
    public static final int LOGIN_OTHER = 5000104;                                  //登陆异常
    public static final int FAIL_CODE = 5000105;                                    //错误的验证码
    public static final int USER_STATUS_LOCK = 5000106;                              //用户已经被管理员禁用
    public static final int USER_NICK_USED = 5000107;                                //昵称已经存在

    /**
     * Has no case in showToast, so 5000201 falls to the default network-failure message.
     */
    public static final int RES_FILE_OVER_MAX = 5000201;                             //上传文件超过最大值

    public static final int ATI_ATI_NOT_FOUND = 5000301;                             //活动不存在
    public static final int ATI_MEMBER_FULL = 5000302;                                //成员数已满
    public static final int ATI_MEMBER_EXIST = 5000303;                               //已经申请过成员
    public static final int ATI_REPLY_NOT_FOUND = 5000304;                            //活动回复不存在
    public static final int ATI_REPLY_NOMEMBER = 5000305;                             //非活动成员不允许回复
    public static final int ATI_START = 5000306;                                    //活动正在进行中不能删除
    /**
     * Shares 5000306 with ATI_START, and a switch cannot hold two equal labels, so this value
     * always shows the ATI_START message.
     */
    public static final int ATI_NOT_CREDIT = 5000306;
    public static final int ATI_ALREADY = 5000307;                                    //活动已经开始
    public static final int POINT_LESS = 5000308;                                    //积分不足，不能参与

    public static final int GROUP_NOT_FOUND = 5000401;                               //群组不存在
    public static final int GROUP_FULL = 5000402;                                    //群组已满
    public static final int GROUP_MEMBER_EXIST = 5000403;                            //群成员已存在
    public static final int FAIL_MEMBERS = GROUP_MEMBER_EXIST;                      //与群成员已存在共用同一个状态码

    public static final int MONEY_LOW = 5000501;                                      //余额不足

    public static void showToast(int code, Activity activity) {
        // Every branch, including default, overwrites this, so the empty starting value is never
        // shown.
        String content = "";
        // Case labels must be distinct compile-time constants, so adding a code equal to an
        // existing one stops the switch from compiling.
        switch (code) {
            case VERIFICATION_CODE_ERROR:
                content = "请求失败，请检查网络链接";
                break;
            case USER_NOT_FUND:
                content = "用户不存在";
                break;
            case USER_NOT_EXIT:
                content = "用户不存在";
                break;
            case PHONE_REGISTOR:
                content = "手机号码已经被注册";
                break;
            case FAIL_PASSWD:
                content = "用户名密码错误";
                break;
            case USER_SESS_EXPIRED:
                content = "用户会话已经失效";
                break;
            case LOGIN_OTHER:
                content = "登陆已经失效，请重新登陆";
                // Clears hid and UID, logs out of ChartManager, then drops session_id. Each remove
                // makes a separate Preference.instance call on this activity.
                Preference.instance(activity).remove("hid");
                Preference.instance(activity).remove("UID");
                ChartManager.getInstance().logout();
                Preference.instance(activity).remove("session_id");
                // Only this activity is finished, and the toast below still uses it as its context
                // after finish is called.
                activity.finish();
                break;
            case FAIL_CODE:
                content = "错误的验证码";
                break;
            case USER_STATUS_LOCK:
                content = "用户已经被管理员禁用";
                break;
            case USER_NICK_USED:
                content = "昵称已经存在，请换一个试试";
                break;
            case ATI_ATI_NOT_FOUND:
                content = "活动不存在";
                break;
            case ATI_MEMBER_FULL:
                content = "成员数已满";
                break;
            case ATI_MEMBER_EXIST:
                content = "已经申请过成员";
                break;
            case ATI_REPLY_NOT_FOUND:
                content = "活动回复不存在";
                break;
            case ATI_REPLY_NOMEMBER:
                content = "非活动成员不允许回复";
                break;
            case ATI_START:
                content = "活动正在进行中不能删除";
                break;
            case ATI_ALREADY:
                content = "活动已经开始";
                break;
            case GROUP_NOT_FOUND:
                content = "群组不存在";
                break;
            case GROUP_FULL:
                content = "群组已满";
                break;
            case GROUP_MEMBER_EXIST:
                content = "您已经是群成员了";
                break;
            case MONEY_LOW:
                content = "您的余额不足，请先充值";
                break;
            case POINT_LESS:
                content = "积分不足，不能参与";
                break;
            // Catches every code without its own case, such as RES_FILE_OVER_MAX or any unlisted
            // value like -1.
            default:
                content = "请求失败，请检查网络连接";
                break;
        }
        // Toast.makeText needs a thread with a Looper, so showToast has to run on the UI thread,
        // for example from a ThreadUtil callBack.
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }
}
