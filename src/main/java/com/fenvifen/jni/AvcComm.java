/*
 * Declares the Java entry points into the native libraries that the static block loads. Every
 * method is public static native, so each call goes straight to native code, with no Java state,
 * checking or conversion in between. A library that failed to load only shows up later, as an
 * UnsatisfiedLinkError from the first call whose symbol it should have provided. Only seven
 * methods return a value: AudioInit, AddMcuAddr and the five MCU and domain getters. All the
 * others return void.
 */
package com.fenvifen.jni;

/**
 * 底层接口
 */
public class AvcComm {
	static {
		// Runs once, when the class is first initialized, before any native method here can be
		// bound. Each load has its own try, in this order, so one library that fails to load does
		// not keep the others from loading, and the class still finishes initializing.
		for (String library : new String[] { "voice_engine", "Avmedia", "netec", "avconrtc", "avconsdk", "serialport" }) {
			try {
				// System.loadLibrary maps each bare name to the platform file name; on Android,
				// for example, netec becomes libnetec.so, looked up in the app's native library
				// path.
				System.loadLibrary(library);
			} catch (UnsatisfiedLinkError | Exception ex) {
				// Catching Exception as well as UnsatisfiedLinkError also catches the
				// SecurityException or NullPointerException that loadLibrary can throw. The
				// warning goes only to standard error, and the loop moves on to the next name.
				System.err.println("WARNING: Could not load library " + library + "!");
			}
		}
	}

	// 底层相关
	public static native void Start(Object app, Object widgetMgr, String packageName, int sdkVersion, boolean tlsEnable);

	/**
	 * Returns an int whose values are defined only in native code, unlike Start, which returns
	 * nothing.
	 */
	public static native int AudioInit(Object application);

	/**
	 * The five Set...Event registrations take plain Object, so the compiler cannot check what is
	 * passed. A wrong object type can only be caught on the native side.
	 */
	public static native void SetSysEvent(Object sysEvent);

	public static native void SetImsEvent(Object imsEvent);

	public static native void SetMmsEvent(Object mmsEvent);

	public static native void SetMonEvent(Object monEvent);

	public static native void SetRecEvent(Object RecEvent);

	public static native void Stop();

	// 注册与登录相关
	public static native void Connect(String ip, int port);

	public static native void Disconnect();

	/**
	 * The password arrives as a String named for MD5, and nothing here hashes it, so the caller
	 * passes it in the form the native side expects. status is a String here, as it is in
	 * SetStatus.
	 */
	public static native void Login(String user, String md5Password, String status, String svrip, String markName,
			boolean isAnonymity, boolean isServiceManager);

	public static native void Logout(String userId);

	public static native void DevLogin(String devID, String devPwd, String devName, String androidId);

	public static native void DevLogout();

	/**
	 * Repeats DevLogin's four device arguments and adds a userId. DevOffline needs only devID, and
	 * DevLogout takes nothing.
	 */
	public static native void DevOnline(String devID, String devPwd, String devName, String androidId, String userId);

	public static native void DevOffline(String devID);

	public static native void GetOnlineUserCount();

	public static native void GetSvrList();

	public static native void GetMyInfo();

	public static native void GetMyPriv();

	/**
	 * width is passed as a String, not an int.
	 */
	public static native void SetImage(String File, String width);

	public static native void GetImage(String File);

	public static native void SetStatus(String Status);

	public static native void GetGroups();

	/**
	 * The parent id is an int here, and so is gid in ChangeGroupIndex, but RemoveGroup and
	 * ChangeGroupName take their ids as Strings.
	 */
	public static native void AddGroup(String name, int pid);

	public static native void ChangeGroupName(String idandname, String type);

	public static native void ChangeGroupIndex(String ids, int gid);

	public static native void RemoveGroup(String ids);

	public static native void GetContacts();

	public static native void GetContact(String id);

	public static native void GetContactInfo(String id);

	public static native void ApplyContact(String id, String Msg);

	public static native void AdmitContact(String PID, String SID);

	public static native void ChangeContactGroup(String SIDandGID, String PID);

	public static native void RemoveContact(String ids);

	/**
	 * Nine positional arguments: six Strings, then three ints. Several share the same type, so
	 * only their order tells them apart.
	 */
	public static native void SearchContact(String search, String account, String password, String domain,
			String device, String serial, int resolution, int encode, int decode);

	// 消息相关
	public static native void SendOnlineMessage(String id, String pid, String msg, String name);

	/**
	 * Takes the same first three arguments as SendOnlineMessage, without the trailing name.
	 */
	public static native void SendOfflineMessage(String id, String pid, String msg);

	public static native void GetOfflineMessages();

	public static native void GetSystemMessages(String msgid);

	// 组织结构相关
	public static native void GetOrgs();

	public static native void GetOrgDepartItems(String type, String resource);

	// 呼叫相关
	public static native void StartCall(String Id, String Format);

	public static native void HangupCall(String userId, String nodeId);

	/**
	 * Accepting and refusing go through this one call, keyed by the same userId and nodeId pair
	 * that HangupCall takes.
	 */
	public static native void ResponseCall(String userId, String nodeId, boolean isAccept);

	public static native void ApplyJoinConf(String name, String format);

	/**
	 * format1 to format4 have mixed types, one boolean and then three Strings, so only their
	 * position distinguishes them.
	 */
	public static native void AdmitJoinConf(String name, String pid, boolean isAccept, boolean format1,
			String format2, String format3, String format4);

	// 联网会议相关
	public static native void GetRooms();

	public static native void GetMobChannels();

	public static native void GetMonGroupInfo(String GroupId);

	public static native void GetMonDevInfo(String DevId);

	public static native void GetMonChlInfo(String ChannelId);

	public static native void SearchDevInfo(String Loginname, String LoginPass);

	public static native void GetMonDevCount(String ParentId);

	public static native void EnterRoom(String domain, String roomId, String password, String groupId,
			boolean presider);

	/**
	 * Shares domain and roomId with EnterRoom, but takes a tag and an owner flag instead of the
	 * password, groupId and presider flag.
	 */
	public static native void ExitRoom(String domain, String roomId, String tag, boolean isOwner);

	public static native void Invite(String userId, String password, boolean audioOnly, int rate);

	public static native void Reject(String id, String pid, String msg);

	public static native void Kickout(String id);

	//FEC数据接口
	public static native void FeedBackSender(boolean isHardCodec,int width,int height,int frameRate,int bitRate);
	public static native void FeedBackReciever();

	// 音视频相关
	public static native void OpenDevChan(boolean mix, int width, int height, int rate, int bitrate);

	public static native void CloseDevChan();

	/**
	 * Takes the same five values as FeedBackSender: a codec flag, then width, height, rate and
	 * bitrate as ints.
	 */
	public static native void OpenMediaSender(boolean isHardCodec, int width, int height, int rate, int bitrate);

	public static native void CloseMediaSender();

	public static native void OpenScrnSender(boolean b, int w);

	public static native void CloseScrnSender();

	/**
	 * The channel is an int, but the peer's addresses, ports and channel ids are Strings.
	 * CloseMediaReciever, SetRecvVideoMode, SetRecvAudio and SetRecvVideo take the same int
	 * channel.
	 */
	public static native void OpenMediaReciever(int channel, String nodeId, String natAddr, String natPort,
			String localAddr, String localPort, String mcuId, String mcuAddr, String mcuPort, String audioId,
			String videoId);

	public static native void CloseMediaReciever(int channel);

	public static native void SetRecvVideoMode(int channel, int mode);

	public static native void SetRecvAudio(int channel, boolean usemixed);

	public static native void SetRecvVideo(int channel, boolean isShow);

	public static native void SetCard(int n, int cardno);

	public static native void ReflashStream();

	public static native void BCCard(String memberId, int cardIndex, int chType, int Bitrate, int Fps,
			String Audio);

	/**
	 * Takes BCCard's first three arguments without the bitrate, fps or Audio values.
	 */
	public static native void CCCard(String memberId, int cardIndex, int chType);

	public static native void SendResultToCaller(String ID, String type, String result, String reason,
			String name, String desc);

	/**
	 * Takes the same addressing Strings as OpenMediaReciever, without the int channel or videoId.
	 * CloseAudioP2P takes no argument, so nothing here identifies which stream it closes.
	 */
	public static native void OpenAudioP2P(String nodeId, String natAddr, String natPort, String localAddr, String localPort,
			String mcuId, String mcuAddr, String mcuPort, String audioId);

	public static native void CloseAudioP2P();

	// 其他
	public static native void SendUserData(String name, String value);

	public static native void SetActiveGroupID(String type);

	public static native void SetCurrentScreenID(String ScreenId, int AudioId, int VideoId);

	public static native void GetCardList();

	/**
	 * screenid is a long here, while SetCurrentScreenID takes its screen id as a String plus two
	 * ints.
	 */
	public static native void SetCardAudioItem(int CardId, long screenid);

	public static native void SetCardName(int CardId, String name);

	public static native void DragWindow(int X, int Y, int Width, int Height);

	public static native void SetTemplet(int cardId, int n, int cols, boolean isCover, int index);

	public static native void SetFullScreen(String name, int index, int max, int width, boolean mode);

	public static native void SendRoomMsg(String msgid, String action, boolean result);

	/**
	 * StartHandle, Handle and StopHandle each take a different shape: a direction int, a zoom int
	 * with a stop flag, and a key int.
	 */
	public static native void StartHandle(int Dir);

	public static native void Handle(int Zoom, boolean Stop);

	public static native void StopHandle(int Key);

	public static native void Start3GC();

	/**
	 * Stop3GC takes a String type, while Start3GC takes no argument.
	 */
	public static native void Stop3GC(String type);

	public static native void GetAVSet(String Format1, String Format2, int resolution, boolean isMobile);

	/**
	 * Takes GetAVSet's leading arguments plus two int arrays, the same pair of arrays that
	 * NetworkCommEvent.OnRecvMpsAVSetData receives. Java checks neither their lengths nor null.
	 */
	public static native void SetAVSet(String format1, String format2, int resolution, int[] vset1,
			int[] aset, boolean isMobile);

	public static native void ApplyMobileChannelControl();

	public static native void HandleApplyMobileChannelControl(String format1, boolean format2);

	public static native void ReleaseMobileChannelControl();

	// 个人会议室相应操作
	public static native void GetPersonalRoom();

	public static native void GetPersonalRoomGroup(String Gids);

	public static native void GetPersonalRoomMember(String Gid, String Rid);

	public static native void AddPersonalRoom(String name);

	public static native void DelPersonalRoom(String Gid);

	public static native void RenamePersonalRoom(String Gid, String Rname);

	/**
	 * resolution is the only int among four arguments. SetPersonalRoomMemberType takes the same
	 * shape without Contacts.
	 */
	public static native void AddPersonalRoomMember(String format1, String Uids, String Contacts,
			int resolution);

	public static native void SetPersonalRoomMemberType(String format1, String Uids, int resolution);

	public static native void DelPersonalRoomMember(String Gid, String Uids);

	public static native void StartPersonalRoom(String Gid);

	public static native void StopPersonalRoom(String Gid);

	// 带宽测试接口
	public static native void OpenMcuTest(McuTest mcuTest);

	/**
	 * Returns an int whose values are defined only in native code.
	 */
	public static native int AddMcuAddr(String domain, int port);

	public static native void StartMcuTest();

	public static native void StopMcuTest();

	/**
	 * Takes no argument, so it cannot name the McuTest object that was given to OpenMcuTest.
	 */
	public static native void CloseMcuTest();

	// 获取与MCU相关的信息
	public static native String GetMCUID();

	public static native String GetMCUAddr();

	/**
	 * Together with GetMCUID, GetMCUAddr, GetMCUType and GetDomain, returns its value directly
	 * instead of as void. The two int getters sit among three String ones, and none takes an
	 * argument.
	 */
	public static native int GetMCUPort();

	public static native int GetMCUType();

	public static native String GetDomain();

	public static native void SetVideoProtocol(String protocol);

	public static native void SetAudioProtocol(String protocol);

	public static native void SetUseMcu(boolean isUseMcu);

	public static native void GetCallCenterServiceItem();

	public static native void GetCallDepartsItems(String format);

	public static native void GetOnlineType(String format);

	public static native void ApplyCallCenter(String callCenterNodeId, String businessId, String callId,
			boolean isVideo);

	/**
	 * Takes the same three ids as ApplyCallCenter, without the isVideo flag.
	 */
	public static native void CancelCallCenter(String callCenterNodeId, String businessId, String callId);

	/**
	 * Ten positional arguments, nine of them Strings, time included. type is the only int.
	 */
	public static native void StartCCBCall(String peerId, String peerNodeId, String userName, String businessName,
			String userId, String time, String businessId, String fpmids, String headUrl, int type);

	public static native void Dispose(String Oper, String DealUser, String DealMode, String Way);

	public static native void StartWaitingComment2Server(String user);

	public static native void EndComment(String nodeId);

	/**
	 * satisfaction and talkSeconds are ints, unlike most values in this group.
	 */
	public static native void JudgeService(String serverId, String callCenterNodeId, int satisfaction, int talkSeconds);

	// 广告
	public static native void GetAD(String info);

	// 身份识别
	public static native void OpenIDIdentify(String type);

	/**
	 * The date comes as separate year, month and day Strings, alongside a further date String. All
	 * eleven arguments are Strings.
	 */
	public static native void SendIDText(String name, String kind, String No, String year, String month,
			String day, String city, String result, String comp, String date, String info);

	/**
	 * size is a String, not a number.
	 */
	public static native void SendIDImg(String id, String name, String data, String ftp, String type, String size);

	public static native void ConfirmIDMsg(String type, boolean isOK);

	public static native void GetSerialServerIP(String devID);

	public static native void SetSerialServerIP(String nodeId, String userId, String serialServerIP);

	// 录像
	public static native void SaveConfVersionStream();

	public static native void SaveConfRoomInfoStream();

	public static native void SaveConfTempletStream();

	public static native void SaveConfWindowStream(String State, int Offset, int Rate, int PID,
			boolean isMic);

	public static native void StartConfRecord(String RoomId, String State, String ConfId);

	/**
	 * All twelve arguments are Strings, including the size, time, dimension, bitrate and fps
	 * values and the isMix flag, so the caller formats every number.
	 */
	public static native void StartConfAVRec(String RoomId, String State, String ConfId, String maxFileSize,
			String maxRecTime, String switchTime, String coder, String width, String height, String bitrate,
			String fps, String isMix);

	/**
	 * Takes only RoomId and State, a subset of StartConfRecord's arguments.
	 */
	public static native void StopConfRecord(String RoomId, String State);

	public static native void GetBusinessInfo(String callCenterNodeId, String kind, String departId,
			boolean isAnonymity);

	/**
	 * on_off is an int here.
	 */
	public static native void RestartOK(String kind, int on_off);

	public static native void PutClientMsg(String id, String kind, String info);

	public static native void GetADXML(String callCenterNodeId);

	public static native void GetNodeID();

	public static native void SetStates(String callCenterNodeId, String state);

	/**
	 * Three ints follow the two ids: status, lastStatus and seconds.
	 */
	public static native void SetServiceStatus(String callCenterNodeId, String pid, int status, int lastStatus, int seconds);

	public static native void MeetingRecord(String id, String Status, String name);

	public static native void SetTr1Info(String callCenterNodeId, String cpu, String memory, String network);

	public static native void InitRoomInfo(String roomId, String audioRtpPort, String audioRtcpPort);

	public static native void ClearRoomInfo();

	/**
	 * Takes a version String but returns void.
	 */
	public static native void GetVersion(String version);

	public static native void GetTime();

	public static native void CloseFile(String id, int status);

	public static native void GetShareImage(String id);

	// 文件发送(Base64方式)
	public static native void Base64SendFile(String nodeId, String filePath, String userCmd, String userTag);

	// 通用传数据接口
	public static native void SendData(String nodeId, String userData, String cmdType);

	public static native void GetWebHttpPort();

	/**
	 * callId is an int here, while ApplyCallCenter, CancelCallCenter and SetCallService take
	 * callId as a String.
	 */
	public static native void GetBusinessOffLine(String callCenterNodeId, String businessId, int callId);

	public static native void GetUpdateResource(String callCenterNodeId);

	public static native void UpdateResourceFinish(String callCenterNodeId);

	public static native void GetQueueWaitTime(String ccid);

	public static native void SetCallService(String callCenterNodeId, String businessId, String serviceId,
			String callId);

	public static native void SendCallBackResult(String peerNodeId, boolean isSuccess);

	public static native void GetAllConsumerInfo();

	public static native void GetUserHeadImage(String id);

	public static native void GetMcuList(String userId);

	/**
	 * Takes an int size alongside one String of ids.
	 */
	public static native void SendDataToService(int iSize, String locSerGUIDs);

	public static native void GetAnonyShareImage(String id);

	public static native void GetUserNodeID(String id);
}
