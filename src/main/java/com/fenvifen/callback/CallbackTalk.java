package com.fenvifen.callback;

import android.view.SurfaceView;
import android.view.View;

/**
 * Shares OnP2P, OnRemoteVideoSize, OnException, OnExitWaiting and OnExitSuccess with
 * CallbackP2PTalk, and adds lineup, business and signing callbacks.
 */
public interface CallbackTalk {
    void OnLineup(String businessID, String businessName, String userId, boolean mbPauseOrRever);

    void OnExitSuccess();

    void OnExitWaiting(int callState);

    void OnP2P(boolean mbLoudSpeaker, SurfaceView surfaceView, View cameraView);

    void OnRemoteVideoSize(boolean mbPauseOrRever, int width, int height);

    void OnAudioOrVideo(boolean mbPauseOrRever);

    void OnServerAnswer(String nodeId, boolean isStart, int codeType);

    /**
     * Boxed Boolean, so an implementation may receive null.
     */
    void OnBusinessListener(Boolean isListener);

    void OnTransferBusiness(String businessId, String businessName);

    void OnLineupResponse(String fromNodeId, String callId, String businessType);

    void OnConnecting();

    void OnException(int alarmCode, boolean isLocalAlarm);

    void OnPauseOrRever(boolean mbPauseOrRever);

    void OnGetSignFile(String signFile);

    void OnShowSign(String file);

    void OnCloseSign();

    void OnIndex(int index);

    void OnImReceiveMessage(String userId, String message);
}
