package com.fenvifen.callback;

import android.view.SurfaceView;
import android.view.View;

/**
 * 呼叫对话回调接口
 */
public interface CallbackP2PTalk {
    void OnP2P(boolean isLocalAudio, SurfaceView view, View cameraView);

    void OnRemoteVideoSize(boolean isRemoteAudio, int width, int height);

    /**
     * The state is a CodeType. It is NORMAL when the called user answers and
     * ERROR_CALL_SERVER_HANGUP when someone else does.
     */
    void OnAnswer(String userID, boolean isAccept, int state);

    void OnException(int alarmCode, boolean isLocalAlarm);

    void OnExitWaiting(int userCallState);

    void OnExitSuccess();

    void OnImReceiveMessage(String userID, String message);
}
