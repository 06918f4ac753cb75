/*
 * An agent-side user that asks the native layer for all consumer info on creation and collects the
 * customer entries it is given into a list. The list holds at most one entry per user ID, goes to
 * the login callback when the query ends, and has its entries' statuses updated from IM status
 * events. It also keeps its own service status and the time that status was set, and sends each
 * change to the call-center node with the previous status and the seconds spent in it. It checks
 * P2P answers against the user it dialed, and it ends calls according to the current call state.
 * customList is guarded by customLock, and onP2PAnswer runs under the inherited lock.
 */
package com.fenvifen.bean.user;

import android.content.Context;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.GroupMember;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.bean.user.base.IUser;
import com.fenvifen.constant.CallState;
import com.fenvifen.constant.CodeType;
import com.fenvifen.constant.ServerState;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.utils.AvcLog;

import java.util.ArrayList;
import java.util.List;

public class ServerUser extends IUser {
    final String TAG = getClass().getSimpleName();
    /**
     * Holds a ServerState ordinal and starts at STATUS_TELLER_ONLINE (2); the number is sent as
     * is, so reordering ServerState changes what the call center receives.
     */
    private int serverStatus = ServerState.STATUS_TELLER_ONLINE.ordinal();
    /**
     * Time of the last status report in milliseconds; the creation time until the first report.
     */
    private long serverStatusTimes = System.currentTimeMillis();

    /**
     * Every read and write of customList in this class happens inside synchronized (customLock).
     */
    private Object customLock = new Object();
    private List<UserInfo> customList = new ArrayList<>();

    public ServerUser(AvcCore core, Context context, String userId, String userIdForDomain, String userName, String pwd) {
        super(core, context, userId, userIdForDomain, userName, pwd);
        // Consumer info is requested as soon as the base user is constructed.
        AvcComm.GetAllConsumerInfo();
        AvcLog.printI(TAG, "", "create ServerUser success");
    }

    // 发送服务状态到呼叫中心
    private void sendStatusToCallCenter(int currentStatus) {
        // The outgoing status and timestamp are captured before being overwritten, so one report
        // carries both the new and the previous status.
        int lastStatus = serverStatus;
        long lastStatusTimes = this.serverStatusTimes;

        serverStatus = currentStatus;
        this.serverStatusTimes = System.currentTimeMillis();
        // Whole seconds spent in the previous status, truncated; e.g. a last report at 10,000 ms
        // and now 75,500 ms gives 65. The first report measures from object creation.
        int timeCount = (int) ((this.serverStatusTimes - lastStatusTimes) / 1000);

        AvcComm.SetServiceStatus(callCenterNodeID, "", serverStatus, lastStatus, timeCount);
        AvcLog.printI(TAG, "sendStatusToCallCenter", "serverStatus:" + serverStatus);
    }

    @Override
    public boolean isCustom() {
        // Returns false for this user type.
        return false;
    }

    /**
     * Group members are ignored for this user type.
     */
    @Override
    protected void addMember(GroupMember groupMember) {
    }

    // 添加查询客户列表数据
    public void addCustomItem(UserInfo userInfo) {
        // A null entry is skipped. An entry whose user ID already appears is dropped, so the first
        // one stays. An entry with a null user ID never matches, so it is always added. The scan
        // is linear in the list size.
        synchronized (customLock) {
            if (userInfo != null) {
                AvcLog.printI(TAG, "addCustomItem", ",userID:" + userInfo.getUserID() + ",status:" + userInfo.getUserStatus());

                boolean isExistUser = false;
                String userID = userInfo.getUserID();
                for (UserInfo temp : customList) {
                    String tempUserID = temp.getUserID();
                    if (userID != null && userID.equals(tempUserID)) {
                        isExistUser = true;
                        break;
                    }
                }

                if (!isExistUser) {
                    this.customList.add(userInfo);
                }
            }
        }
    }

    // 查询用户列表结束
    public void addCustomItemEnd() {
        // Nothing shown clears customList, so a later query only appends user IDs not yet present.
        synchronized (customLock) {
            if (callbackLogin != null) {
                AvcLog.printI(TAG, "OnGetAllUserInfoEnd", "size:" + customList.size());
                // The list object itself is handed over, so the receiver also sees later additions
                // and the status updates made by onImUserStatus.
                callbackLogin.OnGetCustomList(customList);
            }
        }
    }

    @Override
    public void setCallCenterNodeID(String nodeID) {
        // The node ID is stored first because sendStatusToCallCenter reads it. The current status
        // is then reported straight away, with the time counted since creation or the last report.
        super.callCenterNodeID = nodeID;
        AvcLog.printI(TAG, "setCallCenterNodeID", "nodeID:" + callCenterNodeID);
        // 上报当前服务状态
        sendStatusToCallCenter(serverStatus);
    }

    @Override
    protected void setUserStatus(String state) {
        // The IM status is always set, but the call center is told only once callCenterNodeID is
        // non-null.
        AvcLog.printI(TAG, "setUserStatus", "status:" + state);
        // 设置IM状态
        AvcComm.SetStatus(state);
        // 上报服务状态到呼叫中心
        if (callCenterNodeID != null) {
            // Any unrecognised state falls back to ONLINE. "busy" maps to WAITCALL (4), not to a
            // busy state; e.g. "meeting" sends MEETING (5) and "offline" sends OFFLINE (1).
            int currentStatus = ServerState.STATUS_TELLER_ONLINE.ordinal();
            if (state.equals("online")) {
                currentStatus = ServerState.STATUS_TELLER_ONLINE.ordinal();
            } else if (state.equals("busy")) {
                currentStatus = ServerState.STATUS_TELLER_WAITCALL.ordinal();
            } else if (state.equals("meeting")) {
                currentStatus = ServerState.STATUS_TELLER_MEETING.ordinal();
            } else if (state.equals("offline")) {
                currentStatus = ServerState.STATUS_TELLER_OFFLINE.ordinal();
            }
            sendStatusToCallCenter(currentStatus);
        }
    }

    @Override
    public void onP2PAnswer(String userID, String nodeId, boolean isAccept) {
        // The unlock in finally also runs on the early returns below.
        lock.lock();
        try {
            AvcLog.printI(TAG, "onP2PAnswer", "userID:" + userID + ",nodeId:" + nodeId + ",isAgree:" + isAccept);
            int code = CodeType.NORMAL;
            // The stored P2P user is the one this side dialed; an answer from anyone else takes
            // the mismatch branch.
            String serverId = callInfor.getP2pUserId();
            if (serverId.equals(userID)) { // 接听人员与呼叫人员一致
                // A matching answer is acted on only if this side placed the call and a P2P node
                // ID is stored.
                if (!isMakeCall) {
                    return;
                }
                if (callInfor.getP2pNodeId().equals("")) {
                    return;
                }

                // The callback hears the answer with NORMAL before the room is entered or the call
                // is ended.
                if (callbackP2PTalk != null) {
                    callbackP2PTalk.OnAnswer(userID, isAccept, code);
                }
                if (isAccept) {
                    enterRoom();
                } else {
                    // A refusal ends the call with CALL_HANGUP_OTHER_ANSWER (-67).
                    onExitCall(CodeType.CALL_HANGUP_OTHER_ANSWER);
                }
            } else { // 接听人员与呼叫人员不匹配
                code = CodeType.ERROR_CALL_SERVER_HANGUP;
                AvcLog.printW(TAG, "onP2PAnswer", "接听的人员与呼叫的人员不匹配,自动挂断 userID:" + userID + ",code:" + code);
                if (callbackP2PTalk != null) {
                    callbackP2PTalk.OnAnswer(userID, isAccept, code);
                }
                // The mismatched answerer is hung up by its own user and node ID; the call this
                // side placed is left as it is.
                AvcComm.HangupCall(userID, nodeId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void onClearData() {
    }

    @Override
    protected void onPauseOrRever(boolean isPause) {

    }

    @Override
    public void onImUserStatus(String nodeID, String userID, String status) {
        // 更新客户列表状态
        synchronized (customLock) {
            // Only the first entry with that user ID is updated, which is enough because
            // addCustomItem keeps IDs unique.
            for (UserInfo u : customList) {
                if (userID != null && userID.equals(u.getUserID())) {
                    u.setUserStatus(status);
                    u.setNodeID(nodeID);
                    // 通知状态
                    if (callbackLogin != null) {
                        callbackLogin.OnUpdateCustom(u);
                    }
                    break;
                }
            }
        }
        // The base handling runs after customLock has been released.
        super.onImUserStatus(nodeID, userID, status);
    }

    // 退出呼叫
    @Override
    public void exitCall(int codeType) {
        AvcLog.printI(TAG, "exitCall", "codeType:" + codeType + ",callState:" + callState);

        if (callState != null) {
            // In the request or waiting states, only EXIT_CALL triggers the steps below. An
            // incoming call is refused through onCallResponse(false), and an outgoing one is hung
            // up at the stored peer. The code is then rewritten to CALL_HANGUP_MY (-69), while
            // other codes pass through unchanged.
            if ((callState == CallState.CALL_REQUEST) || (callState == CallState.WATING_ANSWER)) {
                if (codeType == CodeType.EXIT_CALL) {
                    boolean isCallIn = callInfor.isCallIn();
                    if (isCallIn) {
                        onCallResponse(false);
                    } else {
                        String serverId = callInfor.getP2pUserId();
                        String serverNodeId = callInfor.getP2pNodeId();
                        AvcComm.HangupCall(serverId, serverNodeId);
                    }
                    codeType = CodeType.CALL_HANGUP_MY;
                }
                core.doCallHangup(codeType);
                setTalkCallBackExit(codeType);
                setTalkCallBackExitSuccess();
            } else if (callState == CallState.TALKING) {
                exitTalking(codeType);
            }
        } else {
            // With no call state, the forced-exit callbacks fire only if this side made the call.
            if (isMakeCall) {
                setTalkCallBackExit(CodeType.EXIT_CALL_FORCE);
                setTalkCallBackExitSuccess();
            }
        }
    }
}
