/*
 * Callbacks for a point-to-point call. ServerUser calls OnAnswer with NORMAL for an answer from
 * the dialed user and ERROR_CALL_SERVER_HANGUP for an answer from anyone else.
 */
package com.fenvifen.callback;

import android.view.SurfaceView;
import android.view.View;

/**
 * 呼叫对话回调接口
 */
public interface CallbackP2PTalk {
    void OnP2P(boolean isCameraException, SurfaceView localView, View remoteView);

    void OnRemoteVideoSize(boolean isNormal, int width, int height);

    void OnAnswer(String userID, boolean isAccept, int state);

    void OnException(int alarmCode, boolean isMcuCode);

    void OnExitWaiting(int codeType);

    void OnExitSuccess();

    void OnImReceiveMessage(String cmd, String userData);
}
