package com.fenvifen.constant;

/**
 * 硬件设备登录状态
 */
public enum DeviceState {
    /**
     * DEV_STATUS_UNLOGIN is ordinal 0. Login results come before the online checks.
     */
    DEV_STATUS_UNLOGIN, // 硬件未登录
    DEV_STATUS_LOGIN_SUCCESS, // 登录成功
    DEV_STATUS_LOGIN_FAILED, // 登录失败

    DEV_STATUS_ONLINE_SUCCESS, // 设备在线
    DEV_STATUS_ONLINE_FAILED; // 设备不在线

}
