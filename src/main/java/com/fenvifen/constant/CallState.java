package com.fenvifen.constant;

// 呼叫状态
public enum CallState {
    /**
     * In ServerUser.exitCall only CALL_REQUEST, WATING_ANSWER and TALKING trigger any action.
     */
    CONNCTING,// 连接中
    REPLY,// 呼叫请求应答
    INDEX,// 业务类型选择
    WATING_ANSWER,//等待他人接听
    TALKING,// 交流中
    CALL_REQUEST// 呼叫申请
}
