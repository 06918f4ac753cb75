/*
 * Turns server connection and call events into AvcCore updates. Each of the six connection
 * callbacks logs and then sets one McuState on the core. The call callbacks log and pass their
 * arguments on to the matching AvcCore handler. A single instance lives in a static field and is
 * created by the first call to the(core).
 */
package com.fenvifen.jni;

import com.fenvifen.base.AvcCore;
import com.fenvifen.constant.McuState;
import com.fenvifen.utils.AvcLog;

public class NetworkCommEvent {
	static final String TAG = "NetworkCommEvent";

	private static NetworkCommEvent mEvent;

	private AvcCore core;

	/**
	 * Later calls return the first instance and ignore their core argument; for example, the(a)
	 * followed by the(b) returns an instance still bound to a.
	 */
	public static NetworkCommEvent the(AvcCore core) {
		if (null == mEvent) {
			mEvent = new NetworkCommEvent(core);
		}
		return mEvent;
	}

	private NetworkCommEvent(AvcCore core) {
		this.core = core;
	}

	/**
	 * 连接中
	 */
	public void OnServerConnecting() {
		AvcLog.printD(TAG, "OnServerConnecting", "");
		core.setMcuState(McuState.MCU_SERVER_CONNECTING);
	}

	/**
	 * 成功重连
	 */
	public void OnServerReconnected() {
		AvcLog.printD(TAG, "OnServerReconnected", "");

		core.setMcuState(McuState.MCU_SERVER_RECONNECTED);
	}

	/**
	 * 服务器忙无法连接
	 */
	public void OnServerBusy() {
		AvcLog.printD(TAG, "OnServerBusy", "");
		core.setMcuState(McuState.MCU_SERVER_BUSY);
	}

	/**
	 * 服务器连接失败
	 */
	public void OnServerFailed() {
		AvcLog.printD(TAG, "OnServerFailed", "");

		core.setMcuState(McuState.MCU_SERVER_FAILED);
	}

	/**
	 * 服务器断开连接
	 */
	public void OnServerDisconnected(int errcode, String domain) {
		// errcode and domain are only logged. The state set is MCU_SERVER_DISCONNECTED whatever
		// the code.
		AvcLog.printD(TAG, "OnServerDisconnected", "errcode:" + errcode + ",domain:" + domain);

		core.setMcuState(McuState.MCU_SERVER_DISCONNECTED);
	}

	/**
	 * 成功连接服务器
	 */
	public void OnServerConnected() {
		AvcLog.printD(TAG, "OnServerConnected", "");

		core.setMcuState(McuState.MCU_SERVER_CONNECTED);
	}

	public void OnUserData(String data) {
	}

	public void OnSvrItem(String type, String ErrCode, String Host, int Port, int VerMin) {
	}

	public void OnSvrItemEnd() {
	}

	public void OnP2PAudioStart(String data) {
	}

	public void OnP2PAudioStop(String data) {
	}

	public void OnP2PAudioChange(String data) {
	}

	public void OnRecvMpsAVSetData(int[] vset, int[] aset) {
	}

	/**
	 * result is neither logged nor forwarded.
	 */
	public void OnCallProcess(String userId, String nodeId, String result, boolean isAgree) {
        AvcLog.printD(TAG, "OnCallProcess", "memID:" + userId + ",isAgree:" + isAgree);

		// Only isAgree carries the answer, and both accepting and refusing go to onServerAnswer.
		core.onServerAnswer(userId, nodeId, isAgree);
	}

	public void OnServerRealTime(String time) {
        AvcLog.printD(TAG, "OnServerRealTime", "time:" + time);

		core.onMcuTime(time);
	}

	public void OnRequestMulti(String nodeId, String userId, String userName, String businessId, String businessName,
			String headUrl, String def) {
        // def is never used.
        AvcLog.printD(TAG, "OnRequestMulti", "userId:" + userId + ",businessId:" + businessId
                + ",businessName:" + businessName + ",headUrl" + headUrl);
		// userName is passed to onCallRequest but left out of the log line above.
		core.onCallRequest(nodeId, userId, userName, businessId, businessName, headUrl);
	}

	public void OnHangupCall(String nodeId) {
        AvcLog.printD(TAG, "OnHangupCall", "nodeId:" +nodeId);
		// Only nodeId identifies the call being hung up.
		core.onCallHangup(nodeId);
	}

}
