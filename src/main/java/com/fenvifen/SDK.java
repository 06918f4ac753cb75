/*
 * Static entry point that forwards app calls to one shared AvcCore. initSDK must run first: it
 * sets the log level, fetches the core and stores two flags. Until then, every method that needs
 * the core does nothing and returns false, null or 0. Network and media work (login, calls,
 * messages, files, stream and codec changes) is wrapped in a Runnable and passed to
 * core.startThread, so those methods report no outcome of the work. Preview, camera, logout and
 * state queries call the core directly on the caller's thread, and a few setters write static
 * AvcCore fields that do not need initSDK.
 */
package com.fenvifen;

import android.view.View;

import com.fenvifen.audio.GainCtl;
import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.Business;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.callback.CallbackAdvert;
import com.fenvifen.callback.CallbackBusiness;
import com.fenvifen.callback.CallbackDevice;
import com.fenvifen.callback.CallbackLogin;
import com.fenvifen.callback.CallbackP2PTalk;
import com.fenvifen.callback.CallbackShareResource;
import com.fenvifen.callback.CallbackTalk;
import com.fenvifen.constant.DeviceState;
import com.fenvifen.constant.Mbps;
import com.fenvifen.constant.SatisfactionType;
import com.fenvifen.utils.AvcLog;
import com.fenvifen.utils.CommonUtil;

import java.io.File;

public class SDK {

    public final static String VERSION_CODE = "3.1.6668";
    /**
     * Null until initSDK; each wrapper checks it, so calls made before initialization are ignored
     * instead of throwing.
     */
    private static AvcCore core = null;

    /**
     * Can be called again; each call overwrites the log level, re-reads the core from
     * AvcCore.getInstance and overwrites both flags on it.
     */
    public static void initSDK(int avcLogLevel ,boolean businessCheck, boolean isDownloadShareFile) {
        AvcLog.LEVEL = avcLogLevel;
        core = AvcCore.getInstance();
        core.isOpenBusinessCheck = businessCheck;
        core.isDownloadShareFile = isDownloadShareFile;
    }

    /**
     * Accepts only an id found in Config.DEPART_LIST, compared with equals. Example: "EVCALL"
     * matches the second entry, is stored in core.DEPART_ID and yields true; "abc" yields false
     * and leaves DEPART_ID unchanged. A null id or a missing core returns false before the list is
     * touched.
     */
    public static boolean setDepartId(String departId) {
        if (departId == null || core == null) {
            return false;
        }
        // The list starts empty, so it has to be filled before the scan below.
        Config.init();
        for (String id:Config.DEPART_LIST) {
            if (id.equals(departId)) {
                core.DEPART_ID = departId;
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the gain cap held in GainCtl; this needs no initSDK.
     */
    public static int getAudioMaxLevel(){
        return GainCtl.MAX_VOLM_IN;
    }

    /**
     * Stored in a static field with no core check and no range check against getAudioMaxLevel, so
     * it can be set before initSDK.
     */
    public static void setAudioLevel(int level){
        AvcCore.AUDIO_LEVEL = level;
    }


    /**
     * Writes four static AvcCore fields as given, with no validation and no core check, so they
     * can be set before initSDK.
     */
    public static void setMediaParame(int frameRate, int bitRate, int cameraWidth, int cameraHeight) {
        AvcCore.FRAME_RATE = frameRate;
        AvcCore.BIT_RATE = bitRate;
        AvcCore.WIDTH_CAMERA = cameraWidth;
        AvcCore.HEIGHT_CAMERA = cameraHeight;
    }

    /**
     * Both flags are applied inside a Runnable passed to core.startThread, not on the caller's
     * thread.
     */
    public static void setTcpOrUdp(final boolean videoTcp, final boolean audioTcp){
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.setTcpOrUdp(videoTcp, audioTcp);
                }
            });
        }
    }

    public static void setUserMcu(boolean userMcu) {
        if (core != null) {
            core.setUserMcu(userMcu);
        }
    }

    /**
     * Returns core.setMcuIp's own result, or false when initSDK has not run.
     */
    public static boolean setHostAddr(String ip) {
        if (core != null) {
            return core.setMcuIp(ip);
        } else {
            return false;
        }
    }

    public static void setMasterSlaveMcuLogin(boolean use) {
        if (core != null) {
            core.setSelectMcu(use);
        }
    }

    public static boolean isLogin() {
        if (core != null){
            return core.isLogin();
        } else {
            return false;
        }
    }

    /**
     * Credentials are passed through as given; the method returns nothing, so isLogin is the way
     * to query the login state afterwards.
     */
    public static void onLogin(final String userId, final String pwd ,final boolean monitor) {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doLogin(userId, pwd, monitor);
                }
            });
        }
    }

    public static void onLoginForAnonymity() {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doLoginForAnonymity();
                }
            });
        }
    }

    /**
     * Unlike onLogin, doLogout runs directly on the caller's thread.
     */
    public static void onLogout(){
        if (core != null){
            core.doLogout();
        }
    }

    /**
     * This and each setCallback method below is ignored when initSDK has not run, so callbacks
     * must be registered after it.
     */
    public static void setCallbackLogin(CallbackLogin callback) {
        if (core != null){
            core.setCallbackLogin(callback);
        }
    }

    public static void setCallbackBusiness(CallbackBusiness callback) {
        if (core != null){
            core.setCallbackBusiness(callback);
        }
    }

    public static void setCallbackAdvert(CallbackAdvert callback) {
        if (core != null){
            core.setCallbackAdvert(callback);
        }
    }

    public static void setCallbackShareResource(CallbackShareResource callback) {
        if (core != null){
            core.setCallbackShareResource(callback);
        }
    }

    public static void setCallbackDevice(CallbackDevice callback) {
        if (core != null){
            core.setCallbackDevice(callback);
        }
    }

    /**
     * Overload for a Business with a CallbackTalk; the UserInfo overload below pairs with
     * CallbackP2PTalk. Both arguments are captured and handed to doStartCall inside the Runnable.
     */
    public static void onStartCall(final Business business, final CallbackTalk callback) {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doStartCall(business, callback);
                }
            });
        }
    }

    public static void onStartCall(final UserInfo userInfo, final CallbackP2PTalk callBack) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doStartCall(userInfo, callBack);
                }
            });
        }
    }

    /**
     * Always answers with true; this method offers no way to pass a rejection.
     */
    public static void onCallResponse(final CallbackP2PTalk callback) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doCallResponse(true, callback);
                }
            });
        }
    }

    public static void onStopCall(){
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doStopCall();
                }
            });
        }
    }

    public static void onJudgeSatisfaction(final SatisfactionType satisfactionType){
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doJudgeService(satisfactionType);
                }
            });
        }
    }


    /**
     * Runs doImageResourceChange directly on the caller's thread, while onImageResourceClose below
     * goes through core.startThread.
     */
    public static void onImageResourceChange(final boolean isVideoLeft) {
        if (core != null)
            core.doImageResourceChange(isVideoLeft);
    }

    public static void onImageResourceClose() {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doImageResourceClose();
                }
            });
        }
    }


    /**
     * filePath is not checked here, unlike in onSendIdentityInfo.
     */
    public static void onSendSignFile(final String filePath, final String userTag) {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doSendSignFile(filePath, userTag);
                }
            });
        }
    }


    /**
     * departmentId goes straight to the core and is not checked against Config.DEPART_LIST as in
     * setDepartId.
     */
    public static void onDeviceLogin(final String deviceId, final String devicePwd,final String departmentId) {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doDeviceLogin(deviceId, devicePwd, departmentId);
                }
            });
        }
    }

    /**
     * Returns null before initSDK, so callers must handle a null state.
     */
    public static DeviceState getDeviceState() {
        if (core != null) {
            return core.getDeviceState();
        } else {
            return null;
        }
    }

    /**
     * Camera focus and camera toggle both run synchronously on the caller's thread.
     */
    public static void onCameraAutoFocus() {
        if (core != null) {
            core.doCameraAutoFocus();
        }
    }

    public static void onToggleCamera() {
        if (core != null) {
            core.doToggleCamera();
        }
    }

    /**
     * Both strings pass through CommonUtil.filterOffUtf8Mb4 inside the Runnable. Any exception
     * from filtering or sending is printed and swallowed, so the caller gets no failure signal.
     */
    public static void onSendCallMsg(final String cmdType, final String userData) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        core.doImSendMessage(CommonUtil.filterOffUtf8Mb4(cmdType), CommonUtil.filterOffUtf8Mb4(userData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only msg is filtered; userInfo is passed on as given. Failures are printed, not rethrown.
     */
    public static void onSendP2PMsg(final UserInfo userInfo, final String msg) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String value = CommonUtil.filterOffUtf8Mb4(msg);
                        core.doImSendMessage(userInfo, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Return codes are as follows: 0 when initSDK has not run, -1 when name, code, expiryDate or
     * filePath is null, -2 when filePath names no existing file, and 1 once the send has been
     * handed to core.startThread. A result of 1 does not mean the send succeeded. age and isMan
     * are primitives and need no null check.
     */
    public static int onSendIdentityInfo(final String name, final boolean isMan, final int age, final String code, final String expiryDate, final String filePath){
        if (core != null) {
            if (name != null && code != null && filePath != null && expiryDate != null) {
                File f = new File(filePath);
                if (!f.exists()) {
                    return -2;
                }
                core.startThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isMan true maps to 0, false to 1.
                            int sexId;
                            if (isMan) {
                                sexId = 0;
                            } else {
                                sexId = 1;
                            }
                            String name_ = CommonUtil.filterOffUtf8Mb4(name);
                            String code_ = CommonUtil.filterOffUtf8Mb4(code);
                            String expiryDate_ = CommonUtil.filterOffUtf8Mb4(expiryDate);
                            // Fields are joined as name,sex,age,code,expiryDate. Example: name
                            // "A", isMan false, age 30, code "X1", expiryDate "E" give
                            // "A,1,30,X1,E", assuming the filter leaves those strings unchanged.
                            String userTag = "";
                            userTag += name_ + ",";
                            userTag += sexId + ",";
                            userTag += age + ",";
                            userTag += code_ + ",";
                            userTag += expiryDate_;
                            // The file is sent with the type IDENTITYCARD and the joined fields as
                            // its tag.
                            core.doSendBase64File("IDENTITYCARD", filePath, userTag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return 1;
            }else{
                return -1;
            }
        } else {
            return 0;
        }
    }

    public static void onChangeAuido(final boolean audio) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doChangeAudio(audio);
                }
            });
        }
    }

    public static void onReflashStream() {
        if (core != null){
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doReflashStream();
                }
            });
        }
    }

    public static void setSendStreamMode(final boolean sendAudioOnly){
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.setSendStreamMode(sendAudioOnly);
                }
            });
        }
    }

    /**
     * Returns the views from doStartTestFeedBack, or null before initSDK; onStopTestVideo ends the
     * test.
     */
    public static View[] onStartTestVideo() {
        if (core != null){
            return core.doStartTestFeedBack();
        }
        return null;
    }

    public static void onStopTestVideo() {
        if (core != null){
            core.doStopTestFeedBack();
        }
    }

    /**
     * Returns the preview view from the core on the caller's thread, or null before initSDK.
     */
    public static View onStartLocalPreview() {
        if (core != null){
            return core.doStartPreview();
        } else {
            return null;
        }
    }

    public static void onStopLocalPreview() {
        if (core != null){
            core.doStopPreview();
        }
    }

    public static void onChangeMbps(final Mbps mbps) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doChangeMbps(mbps);
                }
            });
        }
    }

    /**
     * Returns nothing to the caller; the lookup runs through doGetUserNode inside
     * core.startThread.
     */
    public static void getUserInfo(final String userId) {
        if (core != null) {
            core.startThread(new Runnable() {
                @Override
                public void run() {
                    core.doGetUserNode(userId);
                }
            });
        }
    }

}
