/*
 * Abstract base for one signed-in user session that runs one-to-one calls and their rooms through
 * the native AvcComm layer. It places or accepts a call, enters a room, builds the local camera
 * preview and remote layout, and tears them down on exit. The counter callIdNo, the busy flag
 * isMakeCall, callState, callInfor and talkRoom are shared: lock guards call start, request and
 * exit, and callLock guards room events. A call moves from onStartCall or onCallRequest, to
 * onRoomEnter (which creates the TalkRoom and then calls onP2P), to onExitCall, and ends at
 * setTalkCallBackExitSuccess, which frees the session for the next call. Device login is a
 * separate chain: onDeviceLogin, then setDeviceLoginState, then setDeviceOnline, each reporting to
 * CallbackDevice.
 */
package com.fenvifen.bean.user.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.CallInfor;
import com.fenvifen.bean.CardItem;
import com.fenvifen.bean.GroupMember;
import com.fenvifen.bean.RoomGroup;
import com.fenvifen.bean.RoomInfor;
import com.fenvifen.bean.TalkRoom;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.callback.CallbackDevice;
import com.fenvifen.callback.CallbackLogin;
import com.fenvifen.callback.CallbackP2PTalk;
import com.fenvifen.constant.AvcMMSType;
import com.fenvifen.constant.CallState;
import com.fenvifen.constant.CodeType;
import com.fenvifen.constant.DeviceState;
import com.fenvifen.constant.Mbps;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.utils.AvcLog;
import com.fenvifen.utils.CommonUtil;
import com.zmodule.view.ZScreenLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.widget.video.ZRender;
import org.widget.video.ZVideoCapture;
import org.widget.video.ZVideoCaptureDeviceInfo;

public abstract class IUser {
	final String TAG = IUser.class.getSimpleName();
	/** 呼叫账号信息 **/
	private String deviceId;
	private String devicePwd;
	private String deviceName;
	/**
	 * Starts as not logged in; setCallbackDevice replays this value and deviceErrCode to any
	 * callback registered later.
	 */
	private DeviceState	deviceState = DeviceState.DEV_STATUS_UNLOGIN ;//设备状态
	private int deviceErrCode = 0 ;
	/**
	 * Delayed-exit timer for custom users; it is only created or cancelled while holding
	 * timerLock.
	 */
	private Timer exitTalkTimer ;
	/** 退出异常会议 **/
	protected final String EXIT_EXCEPTION = "6" ; //tag
	protected String callCenterNodeID ;
	protected AvcCore core;
	private boolean isTab;
	protected Context context ;
	protected String userId ;
	protected String userIdForDomain ;
	protected String userName;
	protected String pwd;
	protected String domain;
	protected RoomInfor roomInfor;
	protected ZScreenLayout remoteScreenLayout;
	protected SurfaceView localCameraPreview;
	protected ZVideoCaptureDeviceInfo zVideoCaptureDeviceInfoLocal;
	protected ZVideoCapture zVideoCaptureLocal;
	/**
	 * Filled once by initCameraParams and reused by validateCameraSize and onChangeMbps.
	 */
	private List<Camera.Size> cameraPreviewSizes;
	private List<Integer> cameraFrameRates;
	private boolean bOnlySendAudio = false;

	/**
	 * Asks the native layer for rooms, reports the app version, caches the server domain and
	 * requests the head image. It then reports "online" through the subclass hook. That override
	 * runs before the subclass's own field initializers, so those fields are not yet set when it
	 * runs.
	 */
	public IUser(AvcCore core, Context context,String userId,String userIdForDomain,String userName,String pwd){
		AvcLog.printI(TAG,"IUser","create abstract IUser");
		this.core = core;
		this.context = context;
		this.userId = userId;
		this.userIdForDomain = userIdForDomain;
		this.userName = userName;
		this.pwd = pwd;
		AvcComm.GetRooms();
		String version = CommonUtil.getVersion(context);
		AvcComm.GetVersion(version);
		domain = AvcComm.GetDomain();
		AvcComm.GetUserHeadImage(userIdForDomain);
		isTab = isTablet() ;
		setUserStatus("online");
	}
	
	/**
	 * Masks the size bits of screenLayout, so both large and xlarge screens count as tablets; the
	 * result goes to SetMobType when capture starts.
	 */
	private boolean isTablet() {
	    return (context.getResources().getConfiguration().screenLayout
	        & Configuration.SCREENLAYOUT_SIZE_MASK)
	        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * The flag is always stored, but it is only pushed to the capture when a capture exists and
	 * the current room is audio-only.
	 */
	public void setbOnlySendAudio(boolean bOnlySendAudio) {
		this.bOnlySendAudio = bOnlySendAudio;
		if (zVideoCaptureLocal != null && talkRoom != null && talkRoom.isAudioOnly()) {
			zVideoCaptureLocal.setOnlySendAudio(bOnlySendAudio);
		}
	}

	
	/**
	 * Returns at once once preview sizes are cached, so the camera is opened at most until one
	 * open succeeds. Success needs both a non-empty size list and a non-empty frame-rate list. If
	 * opening camera N > 0 throws, it retries with camera 0. For example, a device with only one
	 * camera fails the request for camera 1 and falls back to camera 0.
	 */
	private boolean initCameraParams(int deviceId) {
		boolean bRet = false;
		if (cameraPreviewSizes != null && cameraPreviewSizes.size() > 0 ) {
			bRet = true;
			return bRet;
		}
		Camera camera = null;
		try {
			camera = Camera.open(deviceId);
			Camera.Parameters parameters = camera.getParameters();
			cameraPreviewSizes = parameters.getSupportedPreviewSizes();
			cameraFrameRates = parameters.getSupportedPreviewFrameRates();
			if (cameraPreviewSizes != null && cameraPreviewSizes.size() > 0
					&& cameraFrameRates != null	&& cameraFrameRates.size() > 0) {
				bRet = true;
			}
		}
		catch (Exception e) {
			AvcLog.printE(TAG,"initCameraParams("+deviceId+")","cameraPreviewSizes:" + cameraPreviewSizes + ",cameraFrameRates:" + cameraFrameRates);
			if (null != camera) {
				camera.release();
				// Nulling the reference stops the finally block from releasing the same camera a
				// second time.
				camera = null;
			}
			e.printStackTrace();
			// 打开失败时退回到默认摄像头
			if (deviceId > 0) {
				bRet = initCameraParams(0);
			}
		}
		finally{
			if (camera != null) {
				camera.release();
			}
		}
		return bRet;
	}

	/**
	 * Looks for the requested size in either orientation, so 480x640 matches a listed 640x480. If
	 * there is no match, it takes the entry at index size/4; for example, 12 sizes gives index 3.
	 * The chosen size is written into the static AvcCore fields that every later StartCapture and
	 * ToggleCamera call reads.
	 */
	private Camera.Size validateCameraSize(int width,int height){
		Camera.Size szMid = null ;
		// Probes camera 1 first; initCameraParams falls back to camera 0 when that camera is
		// missing.
		initCameraParams(1) ;
		if (cameraPreviewSizes != null){
			boolean isFind = false;
			for (Camera.Size size : cameraPreviewSizes) {
				int w = size.width;
				int h = size.height;
				if (w == width && h == height) {
					isFind = true;
					szMid = size;
					break;
				}
				if (w == height && h == width) {
					isFind = true;
					szMid = size;
					break;
				}
			}
			if (!isFind) {
				int mid = cameraPreviewSizes.size() / 4;
				szMid = cameraPreviewSizes.get(mid);
				AvcLog.printW(TAG,"validateCameraSize", "width(" + width
						+ ")*height(" + height +")"
						+ " error,reset width(" + szMid.width
						+ ")*height(" + szMid.height + ")");
			}
			AvcCore.HEIGHT_CAMERA = szMid.height;
			AvcCore.WIDTH_CAMERA = szMid.width;
		}
		if (cameraFrameRates != null){
			boolean bFoundFramerate = false;
			for (Integer item : cameraFrameRates) {
				if (AvcCore.FRAME_RATE == item) {
					bFoundFramerate = true;
				}
			}
			// If the configured rate is not supported, the middle entry replaces it; for example,
			// rates [15, 24, 30] give index 1, which is 24.
			if (!bFoundFramerate) {
				int mid = cameraFrameRates.size() / 2;
                int f = cameraFrameRates.get(mid);
				AvcLog.printW(TAG,"validateCameraSize","framerate(" + AvcCore.FRAME_RATE
							+ ") error,reset framerate(" + f + ")");
				AvcCore.FRAME_RATE = f;
			}
		}

		return szMid;
	}

	//camera autofocus
	public void onCameraAutoFocus() {
		if (zVideoCaptureLocal != null) {
			zVideoCaptureLocal.CameraAutoFocus();
		}
	}
	//toggle front or back camera
	public void onToggleCamera() {
		if (zVideoCaptureLocal != null) {
			zVideoCaptureLocal.ToggleCamera(AvcCore.WIDTH_CAMERA,
					AvcCore.HEIGHT_CAMERA,
					AvcCore.FRAME_RATE,
					AvcCore.BIT_RATE);
		}
	}
	// 开启测试连接
	public View[] onStartTestFeedBack(){
		initVideoView();
		// views
		View views[] = {
				localCameraPreview,
				remoteScreenLayout
		};
		bTestFeedBack = true ;
		AvcComm.FeedBackSender(ZRender.isHardCodec(),
				AvcCore.WIDTH_CAMERA,
				AvcCore.HEIGHT_CAMERA, 
				AvcCore.FRAME_RATE, 
				AvcCore.BIT_RATE) ;
		AvcComm.FeedBackReciever() ;
		return views ;
	}
	/**
	 * stop testing
	 */
	public void onStopTestFeedBack(){
		bTestFeedBack = false ;
		removeAllViews() ;
		AvcComm.CloseMediaSender();
		AvcComm.CloseMediaReciever(0);
	}
	/**
	 * start preview
	 * @return local camera preview
	 */
	public View onStartPreview(){
		// initVideoView also replaces remoteScreenLayout and starts the camera, so onStopPreview
		// must follow to release them.
		initVideoView();
		return localCameraPreview;
	}
	
	public void onStopPreview(){
		removeAllViews();
	}
	/** 呼叫信息参数 **/
	protected String headUrl = "";
	/**
	 * Set through setConnect; onStartCall refuses to place a call while this is false.
	 */
	protected boolean connect = false;
	/**
	 * Bumped on every new call and on every exit, so validateCallId rejects callbacks that belong
	 * to an earlier call.
	 */
	protected int callIdNo = 0;
	/**
	 * True from call start or accept until setTalkCallBackExitSuccess; while it is set, a second
	 * outgoing or incoming call is refused.
	 */
	protected boolean isMakeCall = false;
	protected UserInfo requestUser;
	protected CallInfor callInfor;
	protected CallState callState;
	protected String serialServerIP ;
	/**
	 * Held by onStartCall, onCallRequest and onExitCall so that call start, request and teardown
	 * do not interleave.
	 */
	protected Lock lock = new ReentrantLock() ;
	protected abstract void setUserStatus(String status);
	
	/*** bean **/
	protected TalkRoom talkRoom;
	protected Object callLock = new Object() ;
	// 定时器同步锁
	protected Object timerLock = new Object() ;
	private boolean 		bTestFeedBack 				= false ;
	/** 回调 ***/
	protected CallbackLogin 	callbackLogin ;
	// 设备
	private CallbackDevice 		callbackDevice ;
	// p2p会议
	protected CallbackP2PTalk callbackP2PTalk;
	/** 设置回调 **/
	public void setHeadUrl(String headUrl){
		this.headUrl = headUrl ;
	}
	
	/**
	 * Only temporary rooms are kept; any other room type is ignored and the previous roomInfor
	 * stays.
	 */
	public void setRoomInfor(RoomInfor room){
		int roomType = room.getRoomType();
		if (roomType == AvcMMSType.MMS_ROOM_TYPE.MRT_TEMPORARY.getValue()) {
			AvcLog.printI(TAG, "setRoomInfor", "" + room.getRoomID());
			roomInfor = room;
			roomInfor.setStatus("online");
		}
	}
	
	public void setCallbackLogin(CallbackLogin callback) {
		this.callbackLogin = callback;
		AvcLog.printI(TAG, "setCallbackLogin", "callbackLogin:" + callbackLogin);
	}
	
	/**
	 * Reports the current state right away, so a screen that registers after login still sees the
	 * earlier result.
	 */
	public void setCallbackDevice(CallbackDevice callbackDevice) {
		this.callbackDevice = callbackDevice;
		if (callbackDevice != null)
			callbackDevice.OnDeviceState(deviceState, deviceErrCode);
		AvcLog.printI(TAG, "setCallbackDevice", "callbackDevice:" + callbackDevice);
	}
	
	public void setCallbackP2PTalk(CallbackP2PTalk callback) {
		this.callbackP2PTalk = callback;
	}
	
	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}
	/*** 设备登录 ***/
    @SuppressLint("NewApi") public void onDeviceLogin(String deviceId, String devicePwd, String deviceName) {
    	String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		AvcComm.DevLogout();
		AvcComm.DevOffline(deviceId);
		AvcComm.DevLogin(deviceId, devicePwd, deviceName, androidID);
		AvcLog.printI(TAG, "onDeviceLogin", "deviceId:" + deviceId + ",deviceName:" + deviceName + ",androidID:" + androidID);
		this.deviceId = deviceId;
		this.devicePwd = devicePwd;
		this.deviceName = deviceName;
	}

    /**
     * An errCode of 0 marks login success and brings the device online with the stored credentials
     * plus userId. Any other code marks failure. The callback hears both outcomes.
     */
    @SuppressLint("NewApi") public void setDeviceLoginState(int errCode) {
    	AvcLog.printI(TAG, "onDeviceLogin", deviceState + ":" + errCode);
    	deviceErrCode = errCode;
    	switch (errCode) {
		case 0:
	    	deviceState = DeviceState.DEV_STATUS_LOGIN_SUCCESS;
	    	String androidID = Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID); 
			AvcComm.DevOnline( deviceId,  devicePwd,  deviceName,  androidID,  userId);
			break;
		default:
	    	deviceState = DeviceState.DEV_STATUS_LOGIN_FAILED ;
			break;
		}
    	if (callbackDevice != null)
    		callbackDevice.OnDeviceState(deviceState, errCode);
	}

    public void setDeviceOnline(int errCode) {
    	AvcLog.printI(TAG, "onDeviceOnline", deviceState + ":" + errCode);
    	deviceErrCode = errCode;
    	switch (errCode) {
		case 0:
	    	deviceState = DeviceState.DEV_STATUS_ONLINE_SUCCESS;
			String deviceIdForDomain = deviceId;
			if (domain != null && domain.trim().length() > 0)
				deviceIdForDomain += "@" + domain;
			AvcComm.GetSerialServerIP(deviceIdForDomain);
			break;
		default:
			deviceState = DeviceState.DEV_STATUS_ONLINE_FAILED;
			break;
		}
    	if (callbackDevice != null)
    		callbackDevice.OnDeviceState(deviceState, errCode);
	}

    public DeviceState getDeviceState() {
    	return deviceState;
    }
	//============================= 通话 ======================================//
	/** 检验呼叫Id **/
	protected boolean validateCallId(int callId){
		int callInfoCallId = callInfor.getCallId() ;
		if (callId == callIdNo && callIdNo == callInfoCallId)
			return true; 
		else
			// 呼叫Id与回调Id不一致，回调异常提示
    		setTalkCallBackException(CodeType.ERROR_CALL_SIGN, false);
		return false; 
	}
	/** 自建服务器 保存服务器IP **/
	public void sendSerialServerIP(String serialServerIP){
		// Outside a room the IP is dropped. Inside one, it is handed to the native layer, keyed by
		// the peer's node and user id.
		if (talkRoom == null)
			return;
		// 更新服务器IP
		if (serialServerIP != null && callInfor != null){
			String serverNodeId = callInfor.getP2pNodeId() ;
			String serverId = callInfor.getP2pUserId() ;
			AvcComm.SetSerialServerIP(serverNodeId, serverId , serialServerIP);
			AvcLog.printI(TAG, "sendSerialServerIP", "serialServerIP:" + serialServerIP + ",serverId:" + serverId);
		}
	}

	// 个人发送消息
	public void onImSendMessage(String cmdType,String userData){
		AvcLog.printI(TAG, "onImSendMessage", "cmdType:" + cmdType + ",userData:" + userData + ",callState:" + callState);
		if (callState == null)
			return ;
		if (callState == CallState.TALKING) {
			String nodeId = callInfor.getP2pNodeId();
			AvcComm.SendData(nodeId, userData, cmdType);
		}
	}
	
	// 呼叫中心发送消息
	public void onImSendMessage(UserInfo userInfo,String cmdType,String userData){
		AvcLog.printI(TAG, "onImSendMessage", "userInfo:" + userInfo.getUserID() + ",userData:" + userData);
		AvcComm.SendData(userInfo.getNodeID(), userData, cmdType);
	}
	
	// 接收消息
	public void onImReceiveMessage(String userCmd,String userData){
		if (callbackP2PTalk != null){
			AvcLog.printI(TAG, "onImReceiveMessage", "(P2P)userCmd:" + userCmd + ",userData:" + userData);
			callbackP2PTalk.OnImReceiveMessage(userCmd, userData);
		}
	}
	
	/** 呼叫请求 **/
	public void onStartCall(UserInfo userInfo , CallbackP2PTalk callback){
		this.callbackP2PTalk = callback;
		/**Lock**/
		lock.lock();
		try {
			// 是否断网
			if (!CommonUtil.isNetConnected(context)){
				setTalkCallBackException(CodeType.EX_NO_NETWORK,false);
				return ;
			}
			// 是否登录
			if (connect == false) {
				setTalkCallBackException(CodeType.EX_STATE_MCU,false);
				return ;
			}
			// 最多只允许处理一个呼叫(同时只允许发起一个呼叫)
			if (isMakeCall) {
				// 回调异常通知
				setTalkCallBackException(CodeType.EX_REPEAT_CALL,false);
				return ;
			}
			isMakeCall = true; // 置为通信中
			callIdNo++;
			callState = CallState.WATING_ANSWER;// 置于等待应答状态
			/**
			 * 发起呼叫实体类
			 */
			String userId = userInfo.getUserID() ;
			String userName = userInfo.getUserName() ;
			String nodeId = userInfo.getNodeID() ;
			String headUrl = userInfo.getUserHeadUrl();
			callInfor = new CallInfor(userIdForDomain, callIdNo, userId, nodeId, userName,headUrl, false);
			requestUser = userInfo;   	// 设置呼叫中心成员
			/** 设置忙状态**/
			setUserStatus("busy");
			/**
			 * 请求通话
			 */
			AvcComm.StartCCBCall(userId,
							nodeId,
							this.userName, "", userIdForDomain,
							"",
							"",
							"false",
							this.headUrl,
							10000);
		} finally {
			// 解锁
			lock.unlock();
		}
	}

	// 服务器请求呼叫
	public void onCallRequest(UserInfo userCallRequest){
		lock.lock();//加锁
		try {
			String userId = userCallRequest.getUserID();
			String userName = userCallRequest.getUserName();
			String businessId = userCallRequest.getBusinessID();
			String businessName = userCallRequest.getBusinessName();
			String nodeId = userCallRequest.getNodeID();
			String headUrl = userCallRequest.getUserHeadUrl();
			AvcLog.printI(TAG,"onCallRequest","userid:"+userId+",userName:"+userName+",businessId:"+businessId+",businessName:"+businessName);
			// 最多只允许处理一个呼叫
			if (isMakeCall) {
				AvcComm.ResponseCall(userId, nodeId, false);
				AvcLog.printW(TAG,"onCallRequest","error callrequest userid:" + userId + ", exist one callRequest");
				return;
			}
			isMakeCall = true; // 置为通信中
			requestUser = userCallRequest;
			callIdNo++;
			callState = CallState.CALL_REQUEST;// 置于等待应答状态
			callInfor = new CallInfor(userIdForDomain, callIdNo, userId,nodeId, userName,headUrl, true);
			setUserStatus("busy");
			// 自定IUser 处理
	        core.doCallRequest(userCallRequest);
		}
		finally{
			lock.unlock();//解锁
		}
	}
	
	/** 答复 **/
	public boolean onCallResponse(boolean isAgree){
		AvcLog.printI(TAG, "onCallResponse", "isAgree:" + isAgree +",customUser:" + requestUser);
		if (requestUser == null){
			// 呼叫中断
			setTalkCallBackException(CodeType.EX_CALL_REQUEST_ERROR, false);
			return false ;
		}
		// 回复
		AvcComm.ResponseCall(requestUser.getUserID(), requestUser.getNodeID(), isAgree);
		return true ;
	}
	/**
	 * call hang up
	 * @param nodeId
	 */
	public void onCallHangup(String nodeId) {
		AvcLog.printI(TAG,"onCallHangup","nodeId:" + nodeId
				+ ",customUser:" + requestUser);
		if (callInfor!= null){
			boolean isCallIn = callInfor.isCallIn(); 
			if (isCallIn) { // call in
				if (requestUser == null)
					return;
				String requestNodeId = requestUser.getNodeID();
				if (requestNodeId.trim().equals(nodeId.trim())) {
					onExitCall(CodeType.CALL_HANGUP_OTHER);
				}
			} else{ // call out
				String p2pNodeId = callInfor.getP2pNodeId();
				if (p2pNodeId.equals(nodeId)){
					onExitCall(CodeType.CALL_HANGUP_OTHER);
				}
			}
		}
	}

	/**
	 * start exit timer
	 * @param code
	 */
	private void startExitTimer(final int code){
		AvcLog.printI(TAG, "startExitTimer", "code:" + code);
		stopExitTimer();
		synchronized (timerLock) {
			exitTalkTimer = new Timer();
			exitTalkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					onRoomExitSuccess(code, "delay");
				}
			}, 30000, 1000);
		}
	}
	
	private void stopExitTimer(){
		synchronized (timerLock) {
			if(exitTalkTimer != null){
				AvcLog.printI(TAG, "stopExitTimer", "");
				exitTalkTimer.cancel();
				exitTalkTimer = null;
			}
		}
	}
	//======================================== 会议 ===================================
	/** 邀请 **/
	public void onRoomInvite(String inviter, String roomID, String groupID,	String password, String roomDomain, boolean presider) {
		AvcLog.printI(TAG, "onRoomInvite", "inviter:" + inviter + "roomID:" + roomID);
		AvcComm.EnterRoom(roomDomain, roomID, password, groupID, presider);
		talking();
	}
	/** 验证  TalkBean **/
	protected boolean validateTalkBean(){
		if (talkRoom != null)
			return true;
		else
			setTalkCallBackException(CodeType.EX_CALL_NULL_TALKBEAN_,false);
		return false ;
	}
	/**
	 * Runs under callLock so that group and member updates do not see a half-built room. Any
	 * loopback test is stopped first, releasing its sender, receiver and views. On success the
	 * room is created before onP2P, which needs talkRoom. A failure passes errCode on as a server
	 * (MCU) code.
	 */
	public void onRoomEnter(int errCode, String roomID, String roomName,String doMain, String activeGrpID) {
		synchronized (callLock) {
			AvcLog.printI(TAG, "OnRoomEnter", "errCode:" + errCode
						+ ",roomID:" + roomID
						+ ",roomName:" + roomName
						+ ",doMain:" + doMain
				);
			// 停止测试网络
			if (bTestFeedBack)
				onStopTestFeedBack();
			if (errCode == 0) {
				callInfor.setEnterRoom(true);
				createTalkRoom(roomID, roomName, doMain, activeGrpID);
				onP2P();	
				talkRoom.openSender(); // open sender
			} else {
				// 会议失败
				setTalkCallBackException(errCode, true);
			}
			
		}
	}
	/**
	 * create talk room
	 * @param roomID
	 * @param roomName
	 * @param doMain
	 * @param activeGrpID
	 */
	protected void createTalkRoom(String roomID,String roomName,String doMain,
							String activeGrpID){
		// Replaces any earlier room. It takes the current isInviteUser value, which enterRoom sets
		// to true.
		talkRoom = new TalkRoom(userIdForDomain, isInviteUser);
		talkRoom.setRoomID(roomID);
		talkRoom.setRoomName(roomName);
		talkRoom.setDoMain(doMain);
		talkRoom.setActiveGrpID(activeGrpID);
		talking();
		AvcLog.printD(TAG, "OnRoomEnter", "create TalkRoom success");
	}
	
	protected void talking(){
		callState = CallState.TALKING;
		setUserStatus("meeting");
		
	}
	/*** 呼叫服务器 ***/
	protected void enterRoom(){
		talking();
		String roomid = roomInfor.getRoomID();
		String password = roomInfor.getPassword() ;
		AvcLog.printI(TAG, "enterRoom", "roomid:" + roomid + "domain" + domain);
		AvcComm.EnterRoom(domain, roomid, password, "", true);
		isInviteUser = true ;
	}
	
	private boolean isInviteUser;
	
	public void onP2P(){
		// roomInfor must be set here even when no invite is sent.
		String password = roomInfor.getPassword() ;
		String serverId = callInfor.getP2pUserId() ;
		AvcLog.printI(TAG, "onP2P", "serverId:" + serverId + ",isInviteUser:" + isInviteUser);
		if (isInviteUser){
			talkRoom.onInviteUser(serverId, password);
		}
		if (callbackP2PTalk != null) {
			// The video views are built on the core handler, and the callback receives
			// !isCaptureStarted as its camera-exception flag.
			core.getHandler().post(new Runnable() {
				@Override
				public void run() {
					boolean isCaptureStarted = initVideoView();
					AvcLog.printI(TAG, "callbackP2PTalk.onP2P", "OnP2P(cameraException:" + !isCaptureStarted + ")");
					callbackP2PTalk.OnP2P(!isCaptureStarted, localCameraPreview, remoteScreenLayout);
				}
			});
		}
	}
	
	/**
	 * Checks the camera size first, then creates the local renderer once and keeps the screen on.
	 * It prefers capture device 1 and falls back to 0, releases any older capture, and allocates
	 * and starts a new one. An exception leaves the result false, but the remote layout is still
	 * recreated and the size is still sent. True means StartCapture returned without throwing.
	 */
	protected boolean initVideoView(){
		boolean isCaptureStarted = false;
		try {
			// 验证摄像参数
			validateCameraSize(AvcCore.WIDTH_CAMERA, AvcCore.HEIGHT_CAMERA);
			// 创建本地Rener
			if (null == localCameraPreview) {
				localCameraPreview = ZRender.CreateLocalRenderer(context);
				SurfaceHolder surfaceHolder = localCameraPreview.getHolder() ;
				surfaceHolder.setKeepScreenOn(true) ;
			}
			// 打开本地摄像头进行preview
			zVideoCaptureDeviceInfoLocal = ZVideoCaptureDeviceInfo
					.CreateVideoCaptureDeviceInfoAndroid(
							5,
							context);
			if (null != zVideoCaptureDeviceInfoLocal) {
				String deviceUniqueId = zVideoCaptureDeviceInfoLocal
						.GetDeviceUniqueName(1);
				if (deviceUniqueId == null) {
					deviceUniqueId = zVideoCaptureDeviceInfoLocal
							.GetDeviceUniqueName(0);
				}
				// A capture left from the preview or the test is released before the new one.
				if (null != zVideoCaptureLocal) {
					zVideoCaptureLocal.StopCapture();
					ZVideoCapture.DeleteVideoCaptureAndroid(zVideoCaptureLocal);
				}
				zVideoCaptureLocal = zVideoCaptureDeviceInfoLocal
						.AllocateCamera(
								5,
								0L, deviceUniqueId);
				zVideoCaptureLocal.setAppContext(context);
			}
			// 判断是否支持打开本地摄像头
			if (null != zVideoCaptureLocal) {
				// 设置是否平板
				zVideoCaptureLocal.SetMobType(isTab);
				// 设置摄像头参数
				zVideoCaptureLocal.StartCapture(AvcCore.WIDTH_CAMERA,
						AvcCore.HEIGHT_CAMERA,
						AvcCore.FRAME_RATE,
						AvcCore.BIT_RATE);
				isCaptureStarted = true;
			}
		}
		// 打开摄像头异常
		catch (Exception e) {
			e.printStackTrace();
			AvcLog.printI(TAG,"initVideoView",""+e);
		}
		// 打开远程画面
		remoteScreenLayout = new ZScreenLayout(context);
		// 发送远端分辨率
		sendRemoteViewSize();
		return isCaptureStarted;
	}
	
	/*** 发送远端显示信息 ***/
	private void sendRemoteViewSize(){
		if (callState == null || 
			(callState != CallState.WATING_ANSWER && callState != CallState.TALKING))
			return;
		if (callInfor != null) {
			String nodeId = callInfor.getP2pNodeId() ;
			boolean isNormal = true ;
			AvcComm.SendData(nodeId,
					AvcCore.WIDTH_CAMERA + "_" + AvcCore.HEIGHT_CAMERA + "_" + isNormal, "VGA");
			AvcLog.printI(TAG,"sendRemoteViewSize",""+(AvcCore.WIDTH_CAMERA + "_" + AvcCore.HEIGHT_CAMERA + "_" + isNormal));
		}
	}
	
	public void setRemoteVideoSize(boolean isNormal, int width, int height) {
		if (callbackP2PTalk != null) {
			AvcLog.printI(TAG,"callbackP2PTalk.setRemoteVideoSize", "" + isNormal + "," + width + "," + height);
			callbackP2PTalk.OnRemoteVideoSize(isNormal, width, height);
		}
	}
	
	/**
	 * Runs under callLock, like onRoomEnter, and is dropped with an exception callback when there
	 * is no room.
	 */
	public void setRoomGroup(RoomGroup roomGroup) {
		synchronized (callLock) {
			AvcLog.printI(TAG,"setRoomGroup",roomGroup.getParentID());
			if (validateTalkBean()){
				talkRoom.setRoomGroup(roomGroup); 
			}
		}
	}
	
	/**
	 * Only online members are handled. When setServer succeeds and callInfor reports a server
	 * change, the call goes back to TALKING, the subclass hook runs and the room switches server.
	 * The member is added to the room either way.
	 */
	public void addGroupMember(GroupMember groupMember) {
		synchronized (callLock) {
			if (validateTalkBean()){
				int  status = groupMember.getStatus();
				String serverId = groupMember.getMemID();
				String serverNodeId = groupMember.getNodeID();
				String serverName = groupMember.getMemName();
				// 呼叫服务器
				if (status == AvcMMSType.MMS_MEMBER_STATUS.MMS_ONLINE.getValue()){
					boolean success = callInfor.setServer(serverId, serverNodeId, serverName);
					boolean isUpdateServer = callInfor.isUpdateServer();
					AvcLog.printI(TAG, "addGroupMember", "serverId:" + serverId
							+ ",serverNodeId:" + serverNodeId
							+ ",serverName:" + serverName
							+ ",setServer:" + success
							+ ",isUpdateServer:" + isUpdateServer);
					if (success && isUpdateServer){
						talking();
						addMember(groupMember);
						talkRoom.onUpdateServer();
					}
					// 加入成员TalkBean
					talkRoom.addGroupMember(groupMember);
				}
			}
		}
	}
	
	protected abstract void addMember(GroupMember groupMember);

	
	/**
	 * Card updates reach the room only while it exists; otherwise an exception is reported.
	 */
	public void addCardItem(CardItem cardItem)
	{
		if (validateTalkBean()){
			talkRoom.addCardItem(cardItem);
		}
	}
	
	public void updateCardItem(CardItem cardBC) {
		if (validateTalkBean()){
			talkRoom.updateCardItem(cardBC);
		}
	}
	
	// 服务器暂停或恢复视频
	public void onServerPauseOrRever(String userId, boolean isStop) {
		if (validateTalkBean()) {
			AvcLog.printI(TAG, "onServerPauseOrRever", "userId:" + userId
					+ ",isStop:" + isStop);
			String serverId = callInfor.getP2pUserId();
			if (serverId.equals(userId)) {
				onPauseOrRever(isStop);
				talkRoom.onServerPauseOrRever(isStop);
			} else {
				setTalkCallBackException(CodeType.ERROR_CALL_USER_PAUSE_OR_REVER_, false);
			}
		}
	}
	
	protected abstract void onPauseOrRever(boolean isStop);

	// 发送Base64文件
	public void onSendBase64File(String userCmd, String filePath, String userTag) {
		// Files go only to the peer node, and only while a room exists; otherwise the request is
		// silently ignored.
		if (talkRoom != null) {
			AvcLog.printI(TAG, "onSendBase64File", "userCmd:" + userCmd
					+ ",filePath:" + filePath + ",userTag:" + userTag);
			String nodeId = callInfor.getP2pNodeId();
			AvcComm.Base64SendFile(nodeId, filePath, userCmd, userTag);
		}
	}
	// 远程发送端关闭
	public void onRoomMemStatus(String gID, String memID, int status) {
		if (talkRoom != null) {
			AvcLog.printI(TAG, "onRoomMemStatus", "gID:" + gID + ",memID:"
					+ memID + ",status:" + status);
			if (status == AvcMMSType.MMS_MEMBER_STATUS.MMS_OFFLINE.getValue()) {
				talkRoom.onClearMem(memID);
				String serverId = callInfor.getP2pUserId();
				if (serverId.equals(memID)) {
					onExitCall(CodeType.EXIT_CALL_SERVER_NOMAL);
				}
			}
		}
	}
	// IM机制下的用户呼叫状态监测
	public void onImUserStatus(String nodeID, String userId, String status) {
		if (isMakeCall && callInfor != null 
				&& status != null && userId != null) {
			String serverId = callInfor.getP2pUserId();
			if (serverId != null && serverId.equals(userId)){
				AvcLog.printI(TAG,"onImUserStatus", "userId:" + userId + ",status:" + status);
				if (status.equals("offline")){
					onExitCall(CodeType.EXIT_CALL_SERVER_OFFLINE);
				}
			}
		}
	}

	//退出会议
	protected void exitTalking(int codeType) {
		if (talkRoom != null) {
			AvcLog.printI(TAG, "exitTalking", "codeType:" + codeType);
			// 释放会议资源
			try {
				boolean allExit = true ;
				// Only a meeting that has already ended passes false; every other code asks the
				// room to exit for everyone.
				if (codeType == CodeType.EXIT_MEETING_SUCCESS) {
					allExit = false ;
				}
				talkRoom.onExitRoom(allExit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (callInfor != null){
				callInfor.setExitRoomTime(System.currentTimeMillis());
			}
			// 状态转换
			if (codeType == CodeType.EXIT_MEETING_SUCCESS || 
				codeType == CodeType.EXIT_CALL_SERVER_NOMAL) {
				codeType = CodeType.EXIT_HANGUP_OTHER;
			} else if (codeType == CodeType.EXIT_CALL) {
				codeType = CodeType.EXIT_HANGUP_MY;
			}
			// 回调到工作页面（消息），释放工作完页面资源
			setTalkCallBackExit(codeType);
			// 等待退出成功；超时处理未收到退出成功
			if (isCustom()){
				 // 自定义user主动退出处理
				startExitTimer(codeType);
			}
			else{
				// 基类主动退出
				setTalkCallBackExitSuccess();
			}
		}
	}
	
	public abstract boolean isCustom();

	public abstract void setCallCenterNodeID(String callCenterNodeID);

	/**
	 * Removes every child of each view's parent, not just the view itself, so sibling views in the
	 * same container are removed too. It then stops and deletes the capture.
	 */
	private void removeAllViews(){
		// 1 释放本地
		if (localCameraPreview != null) {
			ViewGroup parent = (ViewGroup) localCameraPreview.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			localCameraPreview = null;
		}
		// 2 释放远程
		if (remoteScreenLayout != null) {
			ViewGroup parent = (ViewGroup) remoteScreenLayout.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			remoteScreenLayout = null;
		}
		// 3 释放摄像头
		if (null != zVideoCaptureLocal) {
			zVideoCaptureLocal.StopCapture();
			ZVideoCapture.DeleteVideoCaptureAndroid(zVideoCaptureLocal);
			zVideoCaptureLocal = null;
		}
	}

	// code： 状态码
	// tag： 6 异常，不处理
	public void onRoomExitSuccess(final int code,final String tag) {
		AvcLog.printI(TAG,"onRoomExitSuccess","tag:" + tag);
		if (tag != null && tag.equals(EXIT_EXCEPTION)) {
			return;
		}
		/**非自定义user直接退出**/
		if (!isCustom()) {
			// 退出会议
			onExitCall(CodeType.EXIT_MEETING_SUCCESS);
			return ;
		}
		/**
		 * 释放所有资源
		 */
		// 删除定时器
		stopExitTimer();
		setTalkCallBackExitSuccess();
	}
	/**
	 * 退出会议
	 * @param codeType
	 */
	public void onExitCall(int codeType) {
		lock.lock();// 加锁
		try {
			// 重置
			callIdNo++; 
			// 退出正在进行的呼叫或会议
			AvcLog.printI(TAG, "onExitCall", "callState:" + callState + ",codeType:" + codeType);
			exitCall(codeType);
			callState = null;
			talkRoom = null;
			// 清理缓存
			core.clearCallInfo();
		} finally {
			lock.unlock(); // 解锁
		}
	}
	
	public abstract void exitCall(int codeType);
	// 设置异常回调
	public void setTalkCallBackException(int code,boolean isMcuCode) {
		AvcLog.printI(TAG, "setTalkCallBackException", "codeType:" + code + ",isMcuCode:" + isMcuCode);
		if (callbackP2PTalk != null)
			callbackP2PTalk.OnException(code,isMcuCode);
	}
	// 设置退出中回调
	public void setTalkCallBackExit(int codeType) {
		AvcLog.printI(TAG, "setTalkCallBackExit", "codeType:" + codeType);
		core.getHandler().post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
			}
		});
		// 回调
		if (callbackP2PTalk != null)
			callbackP2PTalk.OnExitWaiting(codeType);
	}
	// 设置退出成功回调
	public void setTalkCallBackExitSuccess() {
		// 回调
		if (callbackP2PTalk != null) {
			callbackP2PTalk.OnExitSuccess();
			callbackP2PTalk =null;
			AvcLog.printI(TAG,"setTalkCallBackExitSuccess","---------------->");
		}
		isMakeCall = false ;
		// 此阶段才设置空闲状态
		setUserStatus("online");
	}
	
	
	public abstract void onP2PAnswer(String userId, String nodeId,boolean isAgree) ;
	// 释放资源
	public void onDestroy(){
		AvcComm.Logout(userIdForDomain);
		callState = null;
		callInfor = null;
		talkRoom = null;
		requestUser = null;
		callbackLogin = null;
		callbackDevice = null;
		context = null ;
		onClearData() ;
	}
	
	protected abstract void onClearData();
	
	// change audio
	public void onChangeAudio(boolean isAudio) {
		// Switches the room's audio or video mode only while a room exists.
		if (talkRoom != null)
			talkRoom.setModel(isAudio);
	}

	public void onReflashStream() {
		if (talkRoom != null) {
			AvcComm.ReflashStream();
		}
	}

	/**
	 * Runs on the core handler and needs both a capture and cached sizes. NORMAL or null restarts
	 * capture at the configured size and bitrate. LOW keeps the smallest width below the current
	 * one at bitrate 128; for example, widths 1280, 640 and 320 with a current width of 640 give
	 * 320. HIGH uses 1280x720 at 512 and MIDDLE uses 720x480 at 256, but only if that size is
	 * listed; otherwise the current values stay. The AvcCore statics are not updated.
	 */
	public void onChangeMbps(final Mbps mbps) {
	    core.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (talkRoom != null) {
					if (zVideoCaptureLocal == null || cameraPreviewSizes == null)
						return;
					int sW = AvcCore.WIDTH_CAMERA;
					int sH = AvcCore.HEIGHT_CAMERA;
					int sB = AvcCore.BIT_RATE;
					if (mbps != null && mbps != Mbps.NORMAL) {
						int len = cameraPreviewSizes.size();
						if (len > 0 && cameraPreviewSizes != null) {
							for (int i = 0; i < len; i++) {
								Camera.Size size = cameraPreviewSizes.get(i);
								int width = size.width;
								int height = size.height;
								if (mbps == Mbps.LOW) {
									if (sW > width) {
										sW = width;
										sH = height;
									}
									sB = 128;
								} else if (mbps == Mbps.HIGH && width == 1280 && height == 720){
									sW = width;
									sH = height;
									sB = 512;
									break;
								} else if (mbps == Mbps.MIDDLE && width == 720 && height == 480){
									sW = width;
									sH = height;
									sB = 256;
									break;
								}
							}
						}
					}
	
					zVideoCaptureLocal.changeCameraSize(sW,sH,AvcCore.FRAME_RATE,sB);
				}
			}
	    });
	}
}
