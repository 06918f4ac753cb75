/*
 * Receives room, member, card and service events as plain arguments and turns them into calls on
 * one shared AvcCore. Item callbacks for room, group, member and card entries pack their arguments
 * into a fresh bean and pass it to the core. Status callbacks log a few key fields and forward the
 * values unchanged. The single instance comes from the(core), which keeps the core given on its
 * first call. Many handlers have empty bodies, so those events change no state here: the list-end
 * markers, the screen and handle callbacks and the personal-room callbacks.
 */
package com.fenvifen.jni;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.CardItem;
import com.fenvifen.bean.GroupMember;
import com.fenvifen.bean.RoomGroup;
import com.fenvifen.bean.RoomInfor;
import com.fenvifen.utils.AvcLog;

public class NetworkMMSEvent
{
	/**
	 * Tag given as the first argument to every AvcLog call in this class.
	 */
	static final String TAG = "NetworkMMSEvent";
	/**
	 * Target of every forwarded event; assigned only in the constructor and never replaced.
	 */
	private AvcCore core;

	/**
	 * Shared instance, null until the first call to the().
	 */
	private static NetworkMMSEvent mEvent;

	/**
	 * Creates the instance on the first call only; the core argument of any later call is ignored,
	 * so the first caller decides which AvcCore receives all events.
	 */
	public static NetworkMMSEvent the(AvcCore  core)
	{
		if(null == mEvent)
		{
			mEvent = new NetworkMMSEvent(core);
		}
		return mEvent;
	}

	/**
	 * Private, so instances come only from the().
	 */
	private NetworkMMSEvent(AvcCore  core)
	{
		this.core = core;
	}

	// Room	管理
	public void OnRoomItem(String roomID, String roomName, String roomDesc, int roomType, String password, int allNum, int onlineNum, String startTime, String stopTime)
	{
		AvcLog.printD(TAG, "OnRoomItem", "roomID:"+roomID+",roomName:"+roomName+",roomType:"+roomType);
		// Each call builds a new RoomInfor carrying all nine arguments, password and start/stop
		// times included, and hands it to core.setRoomInfor; only id, name and type go to the log.
		RoomInfor roomInfor = new RoomInfor();
		roomInfor.setRoomID(roomID);
		roomInfor.setRoomName(roomName);
		roomInfor.setRoomDesc(roomDesc);
		roomInfor.setRoomType(roomType);
		roomInfor.setPassword(password);
		roomInfor.setAllNum(allNum);
		roomInfor.setOnlineNum(onlineNum);
		roomInfor.setStartTime(startTime);
		roomInfor.setStopTime(stopTime);
		core.setRoomInfor(roomInfor);
	}
	public void OnRoomListEnd()
	{
	}
	public void OnRoomEnter(int errCode, String roomID, String roomName, String doMain, String activeGrpID)
	{
		// Logged through printI rather than printD, then all five arguments go to the core
		// unchanged; errCode is not checked here, so the core sees failures as well as successes.
		AvcLog.printI(TAG, "OnRoomEnter", "errCode:"+errCode+",roomID:"+roomID+",doMain:"+doMain);
		core.OnRoomEnter(errCode, roomID, roomName, doMain, activeGrpID);
	}
	public void OnRoomExit(int errCode, String tag)
	{
		// errCode and tag are forwarded to core.onRoomExit without any check.
		AvcLog.printD(TAG, "OnRoomExit", "errCode:"+errCode+",tag:"+tag);
		core.onRoomExit(errCode, tag);
	}
	public void OnRoomInvite(String inviter, String roomID, String groupID, String roomName, String password, String roomDomain, String inviterID, String inviterNodeID, boolean presider)
    {
        // All nine invite fields are forwarded in the same order to core.onRoomInvite; only
        // roomID, inviterID and presider are logged, so the password stays out of this log line.
        AvcLog.printD(TAG, "OnRoomInvite", "roomID:" + roomID + ",inviterID:" + inviterID + ",presider:" + presider);
        core.onRoomInvite(inviter,roomID,groupID,roomName,password,roomDomain,inviterID,inviterNodeID,presider);
	}

	public void OnRoomReject(String roomDomain, String roomID, String inviteeID, String inviteeName)
	{
		
	}
	public void OnRoomMemStatus(String gID, String memID, String nodeID, int memType, int status)
	{
		AvcLog.printD(TAG, "OnRoomMemStatus", "memID:"+memID+",memType:"+memType+",status:"+status);
		// Only gID, memID and status reach the core; nodeID is dropped and memType appears only in
		// the log line above.
		core.onRoomMemStatus(gID, memID, status);
	}
	public void OnRoomGroupItem(String roomID, String groupID, String groupName, String parentID, int nLevelid, int nOrderid, int nCurscrid, int[] arrScrn1, int[] arrScrn2, int[] arrScrn3, int[] arrScrn4)
	{
		AvcLog.printD(TAG, "OnRoomGroupItem", "roomID:"+roomID+",groupID:"+groupID+",groupName:"+groupName);
		// Packs level, order, current screen and the four screen arrays into a RoomGroup for
		// core.setRoomGroup; the arrays are passed as received, with no null or length check here.
		RoomGroup roomGroup = new RoomGroup();
		roomGroup.setRoomID(roomID);
		roomGroup.setGroupID(groupID);
		roomGroup.setGroupName(groupName);
		roomGroup.setParentID(parentID);
		roomGroup.setLevelid(nLevelid);
		roomGroup.setOrderid(nOrderid);
		roomGroup.setCurscrid(nCurscrid);
		roomGroup.setArrScrn1(arrScrn1);
		roomGroup.setArrScrn2(arrScrn2);
		roomGroup.setArrScrn3(arrScrn3);
		roomGroup.setArrScrn4(arrScrn4);
		core.setRoomGroup(roomGroup);
	}
	public void OnRoomMemberItem(String memID, String memName, int memType, String nodeID, String gid, int status, int audCount, int vidCount, String natAddr, String localAddr, int localPort, String svrAddr, String svrID, int svrPort)
	{
		AvcLog.printD(TAG, "OnRoomMemberItem", "memID:"+memID+",memType:"+memType + ",status:" + status);
		// Copies all fourteen member fields, NAT, local and server addresses and ports included,
		// into a new GroupMember for core.addGroupMember; nothing here checks whether the member
		// was already added.
		GroupMember groupMember = new GroupMember();
		groupMember.setMemID(memID);
		groupMember.setMemName(memName);
		groupMember.setMemType(memType);
		groupMember.setNodeID(nodeID);
		groupMember.setGid(gid);
		groupMember.setStatus(status);
		groupMember.setAudCount(audCount);
		groupMember.setVidCount(vidCount);
		groupMember.setNatAddr(natAddr);
		groupMember.setLocalAddr(localAddr);
		groupMember.setLocalPort(localPort);
		groupMember.setSvrAddr(svrAddr);
		groupMember.setSvrID(svrID);
		groupMember.setSvrPort(svrPort);
		core.addGroupMember(groupMember);
	}
	public void OnRoomMemberListEnd()
	{
		
	}
	public void OnRoomMsg(String head, String body)
	{
		
	}

	// Card	管理
	public void OnCardItem(String memID, int cardIndex, String cardName,  String cardType, String chID, int chType, String mcuAddr, String mcuID, int mcuPort)
	{
		AvcLog.printD(TAG, "OnCardItem", "memID:"+memID+",cardType:"+cardType + ",cardIndex:" + cardIndex+",chType:"+chType);
		// Entries are added one by one through core.addCardItem; node, screen, window and
		// local/NAT address fields stay unset on this path.
		CardItem cardItem = new CardItem();
		cardItem.setMemID(memID);
		cardItem.setIndex(cardIndex);
		cardItem.setCardName(cardName);
		cardItem.setCardType(cardType);
		cardItem.setChID(chID);
		cardItem.setChType(chType);
		cardItem.setMcuAddr(mcuAddr);
		cardItem.setMcuID(mcuID);
		cardItem.setMcuPort(mcuPort);
		core.addCardItem(cardItem);
	}
    public void OnCardListEnd()
    {
    }
	public void OnSetMeetingParameter(String roomID, String groupID, String keyword, String parameter, String adminID)
    {
    }
	public void OnBCCard(String memID, String nodeID, String chID, int index, int chType, int scrnID, int winID, String natAddr, String localAddr, int localPort, String mcuAddr, String mcuID, int mcuPort)
    {
        AvcLog.printD(TAG, "OnBCCard", "memID:" + memID + ",chID:" + chID + ",index:" + index+",chType:"+chType);
        // Sent to core.updateCardItem rather than addCardItem; it sets the node, screen, window
        // and address fields that OnCardItem leaves out, but never cardName or cardType.
        CardItem cardBC = new CardItem();
        cardBC.setMemID(memID);
        cardBC.setIndex(index);
        cardBC.setChID(chID);
        cardBC.setChType(chType);
        cardBC.setMcuAddr(mcuAddr);
        cardBC.setMcuID(mcuID);
        cardBC.setMcuPort(mcuPort);
        
        cardBC.setNodeID(nodeID);
        cardBC.setScrnID(scrnID);
        cardBC.setWinID(winID);
        cardBC.setNatAddr(natAddr);
        cardBC.setLocalAddr(localAddr);
        cardBC.setLocalPort(localPort);
        core.updateCardItem(cardBC);
    }
	public void OnCCCard(String memID, int index, int chType)
	{
	}
	
	// 屏幕	管理
	public void OnSetCurrentScreenID(int preScrnID, int curScrnID)
	{
	}
	public void OnDragWindow(int fromScrnID,int fromWinID,int toScrnID,int toWinID)
	{
	}
	public void OnSetTemplet(int scrID, int temID, int temType, int temWinNum)
	{
	}

	public void OnStartHandle(int hid, int time)
    {
    }
	
	public void OnStopHandle(int hid, int total, int count)
    {
    }

	// 个人会议
	public void OnGetPersonalRoom(String roomID, String grpID, String meettingName, boolean haveFrame, int status)
        {}
	public void OnGetPersonalRoomEnd(){}

	public void OnGetPersonalRoomGroup(String roomID, String pid, String gid, String gname, int levelID, int orderID){}
	public void OnGetPersonalRoomGroupEnd(String roomID){}

	public void OnGetPersonalRoomMember(String roomID, String grpID, String memID, int memType){}
	public void OnGetPersonalRoomMemberEnd(String roomID, String grpID){}

	public void OnAddPersonalRoom(String strRoomID, String strGroupID, String strMeetingName, String strOwnerID){}
	public void OnDelPersonalRoom(String strRoomID){}
	public void OnRenamePersonalRoom(String strRoomID, String strMeetingName){}
	public void OnAddPersonalRoomMember(String strRoomID, String strGroupID, String strMemberID, int usMemberType, boolean bSuccessFlag){}
	public void OnSetPersonalRoomMemberType(String strRoomID, String strMemberID, int usMemberType){}
	public void OnDelPersonalRoomMember(String strRoomID, String strMemberID){}
	public void OnAddPersonalRoomGroup(String roomID, String gid, String gname, String domain){}
	public void OnAddPersonalRoomGroupEnd(String strRoomID){}
	public void OnStopPersonalRoom(String strRoomID){}

	public void OnGetAppointRoomOnlineMember(String strRoomID, String strMemberID){}
	public void OnGetAppointRoomOnlineMemberInfo(){}

	public void OnNotifyPersonalAdminMeetingStart(String strRoomID) {}

	public void OnApplyMobileChannelControl(String applyID, String roomID) {}
	public void OnHandleApplyMobileChannelControl(String adminID, String roomID, boolean success) {}
	public void OnReleaseMobileChannelControl(String roomID) {}

	public void OnGetSerialServerIP(String serialServerIP) {
		AvcLog.printD(TAG, "OnGetSerialServerIP", "serialServerIP:"+serialServerIP);
		// Only the address string is passed on, to core.setSerialServerIP.
		core.setSerialServerIP(serialServerIP);
	}

	public void OnRecvAVSetData(String mid, String gid, String chid, int[] vset, int[] aset, int vDevNum, int[] vDevIsHD, int[] vDevHasYasuo) {}

	public void OnFileIdentifica(String fileID, boolean isTransSus) {}
	public void OnCustomerInfo(String nowAddress, String phone) {}
	public void OnUserData(String data) {}

	public void OnPauseService(String userId){
		AvcLog.printD(TAG, "OnPauseService", "userId:"+userId);
		// This handler and OnReverService share core.onServerPauseOrRever and differ only in the
		// flag: true here, false there.
		core.onServerPauseOrRever(userId, true);
	}

	public void OnReverService(String userId){
		AvcLog.printD(TAG, "OnReverService", "userId:"+userId);
		core.onServerPauseOrRever(userId, false);			
	}

	public void OnTransferBusiness(String serviceID, String businessID, String businessName) {
			AvcLog.printD(TAG, "OnTransferBusiness", "serviceID:"+serviceID + "businessID" + businessID + "businessName" + businessName);
			// The three identifiers go unchanged to core.onTransferBusiness.
			core.onTransferBusiness(serviceID, businessID, businessName);
		}
}
