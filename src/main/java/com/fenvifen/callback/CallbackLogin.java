/*
 * Receives a session's server connection events, login results, MCU time, call-center status, web
 * port, incoming calls and hangups, server call-backs, customer data and IM messages. ServerUser
 * passes its live customer list to OnGetCustomList and calls OnUpdateCustom with each entry whose
 * status changes.
 */
package com.fenvifen.callback;

import com.fenvifen.bean.Business;
import com.fenvifen.bean.UserInfo;

import java.util.List;

public interface CallbackLogin {
    // 服务器回调函数
    void OnServerConnecting(); // 服务器连接中

    void OnServerBusy(); // 服务器忙

    void OnServerFailed(); // 服务器链接失败

    void OnServerConnected(); // 服务器连接成功

    void OnServerReconnected(); // 服务器重连成功

    void OnServerDisconnected(); // 服务器断开连接

    // 模块回调函数为登录结果
    void OnLoginSuccess(String userId, String userName); // 登录成功回调

    void OnLoginFail(int errCode); // 登录失败回调

    void OnLoginOut(String Message);// 异地退出

    void OnMcuTime(String time);

    // 获取呼叫中心在线状态
    void OnCenterServerState(boolean isOnline);

    //web端口
    void OnGetWebPort(int port);

    // 呼叫请求
    void OnCallRequest(UserInfo user);

    // 呼叫终止
    void OnCallHangup(int reason);

    // 服务器呼回
    void OnServerBackCall(Business business, String serviceId, String serviceName);

    // 更新客户信息
    void OnUpdateCustom(UserInfo user);

    // 获取客户列表
    void OnGetCustomList(List<UserInfo> list);

    // 收到IM消息
    void OnReceiveMsg(String userID, String userName, String msg);

    void OnGetUserInfo(UserInfo user);

}
