/*
 * Callbacks for a call that starts in a queue: lineup position and responses, connecting, the
 * server's answer, local and remote video views and sizes, audio-only switches, pause or resume,
 * transfers, signature files, index changes and IM commands. The exception, video and IM methods
 * share their signatures with CallbackP2PTalk.
 */
package com.fenvifen.callback;

import android.view.SurfaceView;
import android.view.View;

public interface CallbackTalk {
    void OnLineup(String serverId, String serverName, String serverNodeId, boolean isHangup);

    void OnExitSuccess();

    void OnExitWaiting(int codeType);

    void OnP2P(boolean isCameraException, SurfaceView localView, View remoteView);

    void OnRemoteVideoSize(boolean isNormal, int width, int height);

    void OnAudioOrVideo(boolean isAudioOnly);

    void OnServerAnswer(String serverId, boolean isAgree, int codeType);

    void OnBusinessListener(Boolean isOffline);

    void OnTransferBusiness(String businessId, String businessName);

    void OnLineupResponse(String serverId, String serverName, String headUrl);

    void OnConnecting();

    void OnException(int alarmCode, boolean isMcuCode);

    void OnPauseOrRever(boolean isPause);

    void OnGetSignFile(String signFile);

    void OnShowSign(String file);

    void OnCloseSign();

    void OnIndex(int index);

    void OnImReceiveMessage(String cmd, String userData);
}
