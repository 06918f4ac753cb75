/*
 * Holds the int result and exit codes passed to callbacks. Login (2000x) and device (5000x) errors
 * are positive, NORMAL is zero, runtime exceptions run from -1 to -32 and call exits run from -60
 * to -76. Every value is distinct, so one int identifies a single cause.
 */
package com.fenvifen.constant;

/**
 * 错误码定义
 */
public class CodeType {
    // 客户端登录状态
    public static final int LOGIN_ERROR_USER = 20001; // 用户名错误
    public static final int LOGIN_ERROR_PWD = 20002; // 密码错误
    public static final int LOGIN_ERROR_ONLINE = 20003; // 该用户已在线，连接失败
    public static final int LOGIN_ERROR_RELOGIN = 20004; // 重复登录，用户已在线
    /**
     * The user type error jumps to 20021, leaving 20005 to 20020 undefined here.
     */
    public static final int LOGIN_ERROR_USERTYPE = 20021;// 用户类型错误

    // 设备启动

    public static final int DEVICE_EXCEPTION_NUM = 50001; // 硬件设备 个数不对;
    public static final int DEVICE_ERROR_ID = 50002; // 硬件设备 ID错误;
    public static final int DEVICE_ERROR_PWD = 50003; // 硬件设备 密码错误;
    public static final int DEVICE_ERROR_NO = 50004; // 硬件设备 没有注册;
    public static final int DEVICE_LOGINED = 50005; //硬件设备 已登录
    public static final int DEVICE_ERROR_TYPE = 50006; //硬件类型错误
    
    // 正常值
    public static final int NORMAL = 0;

    // 意外值
    public static final int EX_NO_CENTER_NODEID = -1; // 未读取到呼叫中心nodeID
    public static final int EX_NO_NETWORK = -2; // 设备无网络连接，连接服务器#错误码#
    public static final int EX_STATE_MCU = -3; // MCU连接失败#错误码#
    public static final int EX_STATE_LOGIN = -4; // 设备登录失败#错误码#
    public static final int EX_REPEAT_CALL = -5; // 重复呼叫
    public static final int EX_NO_ROOM = -6; // 等待分配网讯房间异常#错误码#
    public static final int EX_CALL_NULL_TALKBEAN_ = -7; // 刷新呼叫中心状态参数异常
    public static final int EX_CALL_REQUEST_ERROR = -8; // 发起呼叫操作，网络异常，请重新发起
    public static final int ERROR_CALL_SIGN = -30; // 签字呼叫异常#错误码#
    /**
     * ServerUser.onP2PAnswer passes this to OnAnswer when the answering user differs from the
     * dialed one, and then hangs that user up.
     */
    public static final int ERROR_CALL_SERVER_HANGUP = -31; // 接听人员与呼叫人员不匹配，挂断呼叫#错误码#
    public static final int ERROR_CALL_USER_PAUSE_OR_REVER_ = -32; // 交流途中,音视频，挂起或恢复异常#错误码#

    // 退出状态

    public static final int EXIT_CALL = -60; // 主动退出呼叫
    public static final int EXIT_CALL_SERVER_NOMAL = -61; // 坐席正常退出呼叫
    public static final int EXIT_MEETING_SUCCESS = -62; //会议正常退出呼叫
    public static final int CALL_WAITING_NO_SERVER = -63; // 等待中，无坐席接听
    public static final int CALL_CANCEL_CENTER = -64; // 呼叫中心取消呼叫
    public static final int CALL_LINE_CENTER_STOP = -65; // 呼叫中心终止排队
    public static final int CALL_LINE_UPDATE_BUSINESS = -66; // 业务更新，终止排队
    public static final int CALL_HANGUP_OTHER_ANSWER = -67;     // 对方拒绝接听
    public static final int CALL_HANGUP_OTHER = -68;      // 对方终止呼叫
    /**
     * ServerUser.exitCall turns EXIT_CALL (-60) into this value when the local side abandons a
     * call that is still requested or waiting, so the callbacks see -69.
     */
    public static final int CALL_HANGUP_MY = -69;      // 主动挂断呼叫请求#错误码#
    public static final int EXIT_HANGUP_OTHER = -70;     // 对方挂断
    public static final int EXIT_HANGUP_MY = -71;       // 主动挂断
    public static final int EXIT_CALL_SERVER_OFFLINE = -72;       //坐席离线
    public static final int EXIT_CALL_LOGING = -73;
    /**
     * ServerUser.exitCall reports this when no call state exists but this side made the call.
     */
    public static final int EXIT_CALL_FORCE = -74;               // 意外退出或强制退出
    public static final int EXIT_CALL_MCU_FAIL = -75;    //MCU连接失败
    public static final int EXIT_CALL_TRANSFER = -76;   //转接

}
