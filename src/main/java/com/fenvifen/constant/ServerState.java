package com.fenvifen.constant;

/**
 * 坐席服务状态
 */
public enum ServerState {
    /**
     * ServerUser sends ordinals of these constants, so inserting or reordering constants changes
     * the values sent.
     */
    STATUS_TELLER_NONE, // 无状态
    STATUS_TELLER_OFFLINE, // 离线
    STATUS_TELLER_ONLINE, // 在线
    STATUS_TELLER_REST, // 休息
    STATUS_TELLER_WAITCALL, // 等待呼叫
    STATUS_TELLER_MEETING, // 会议中
    STATUS_TELLER_TRANSFER, // 转接
    STATUS_TELLER_CONCLUSION, // 总结
    STATUS_TELLER_STOPSERVICE, // 停止服务
    STATUS_TELLER_LOCK; // 锁定
}
