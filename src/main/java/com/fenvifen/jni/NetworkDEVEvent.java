/*
 * Handles device login and online results for an AvcCore through one lazily created instance. Only
 * OnLogin and OnDevOnline log their error code and pass it to the core.
 */
package com.fenvifen.jni;

import com.fenvifen.base.AvcCore;
import com.fenvifen.utils.AvcLog;

public class NetworkDEVEvent {
	static final String TAG = "NetworkDEVEvent";

	private static NetworkDEVEvent mEvent;

	private AvcCore core;

	/**
	 * Later calls ignore their core argument and return the first instance.
	 */
	public static NetworkDEVEvent the(AvcCore core) {
		if (null == mEvent) {
			mEvent = new NetworkDEVEvent(core);
		}
		return mEvent;
	}

	private NetworkDEVEvent(AvcCore core) {
        this.core = core;
	}

	/**
	 * The error code is logged and forwarded unchanged. OnDevOnline does the same with
	 * onDeviceOnline.
	 */
	public void OnLogin(int errCode) {
        AvcLog.printD(TAG, "OnLogin", "errcode:" + errCode);
        core.onDeviceLogin(errCode);
	}

	public void OnLogout(int ID, String type) {
	}

	public void OnDevOnline(int errCode) {
        AvcLog.printD(TAG, "OnDevOnline", "errcode:" + errCode);
        core.onDeviceOnline(errCode);
	}

	public void OnDevOffline() {
	}

	public void OnDevData(String data) {
	}
}
