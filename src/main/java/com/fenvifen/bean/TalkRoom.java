/*
 * Holds one conference room's state (local user, room identifiers, subscribed cards, members whose
 * media is open) and drives the native AvcComm layer from it. addCardItem subscribes index-0 audio
 * and video channels, and updateCardItem fills in connection details and calls onOpenMedia.
 * onOpenMedia opens a receiver only once a remote member has both channel ids and full address
 * data. openMediaList records opened members so onOpenMediaAgain can close and reopen them after a
 * pause, mode change or reset. A timer started in the constructor reapplies the audio level until
 * onExitRoom clears the room.
 */
package com.fenvifen.bean;

import android.annotation.SuppressLint;

import com.fenvifen.audio.GainCtl;
import com.fenvifen.base.AvcCore;
import com.fenvifen.constant.AvcMMSType;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.utils.AvcLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.widget.video.ZRender;

/**
 * 会议房间：管理卡片订阅和媒体收发。
 */
public class TalkRoom {

	 private static final String TAG = "TalkRoom";
	 
	 @SuppressLint("SdCardPath")
	 final String signFilePath = "/mnt/sdcard/FenvifenDownload/Sign/data/";
	 
	 private String userId;
	 private String roomID;// 会议ID
	 private String roomName;// 会议名称
	 private String doMain;// 会议域号
	 private String activeGrpID;// 当前组ID
	 private boolean isInviteUser; // 是否主动邀请
     /**
      * Last remote member id seen by addCardItem; a different id arriving marks that member's
      * existing card of the same channel type for replacement.
      */
     private String currentServerId; // 当前会议服务器ID
     /**
      * Stays null when AUDIO_LEVEL was not positive at construction, which stopTimer tolerates.
      */
     private Timer timer;
	 
	 public TalkRoom(String userId, boolean isInviteUser){
		 this.userId = userId;
		 this.isInviteUser = isInviteUser;
		 AvcLog.printI(TAG,"TalkRoom","userId:" + userId);
		 startTimer();
	 }
	 
	 /**
	  * Reads capture size, frame rate and bit rate from AvcCore, opens the sender, then reapplies
	  * the configured audio level.
	  */
	 public void openSender(){
		 boolean isHardCodec = ZRender.isHardCodec();
		 int width = AvcCore.WIDTH_CAMERA;
		 int height = AvcCore.HEIGHT_CAMERA;
		 int frameRate = AvcCore.FRAME_RATE;
		 int bitRate = AvcCore.BIT_RATE;
		 AvcLog.printI(TAG,"openSender",isHardCodec + "," +width + "," +height + "," +frameRate + "," + bitRate);
		 // 开启音视频上传；
		 AvcComm.OpenMediaSender(isHardCodec,width,height,frameRate,bitRate);
		 resetAudioLevel();
	 }
	 
	 public void onInviteUser(String serverId,String password){
	     // 邀请服务器
	     if (isInviteUser){
             // Only an inviting user sends the invite; the sign directory is created either way.
             AvcComm.Invite(serverId,password,true,0);
             AvcLog.printD(TAG,"onInviteUser","Invite server:"+serverId);
         }
         // make sign directory;
         makeSignDir();
	 }
	 
	 /**
	  * mkdirs also creates missing parents; its result is only logged, so a failed create does not
	  * stop onInviteUser.
	  */
	 private void makeSignDir(){
         File fileDir = new File(signFilePath);
         if (!fileDir.exists()){
             boolean result = fileDir.mkdirs();
             AvcLog.printW(TAG,"makeSignDir","make fielDirPath(" + signFilePath + ") result:" + result);
         }else {
             AvcLog.printD(TAG,"makeSignDir","fielDirPath exist");
         }
	 }
	 
	 /**
	  * isPause, isAudioOnly, currentServerId and exitNum are not reset here, so a later onExitRoom
	  * still does nothing.
	  */
	 private void clear(){
		 stopTimer();
		 userId = null;
		 roomID = null;
		 roomName = null;
		 doMain = null;
		 activeGrpID = null;
		 roomGroup.clear();
		 openMediaList.clear();
		 cardItemList.clear();
	 }
	 
	 private void resetAudioLevel(){
	     // A level of zero or below leaves the gain untouched.
	     if (AvcCore.AUDIO_LEVEL>0){
	         GainCtl.setAudioLevel(AvcCore.AUDIO_LEVEL);
	     }
	 }
	 
	 private void startTimer(){
	     if (AvcCore.AUDIO_LEVEL>0){
	         timer = new Timer();
	         // First run after 10 s, then every 10 s (10*1000 ms), on the Timer's own thread.
	         timer.schedule(new TimerTask() {
	             @Override
	             public void run() {
	                 resetAudioLevel();         
	             }
	         },10*1000,10*1000);
	     }
	 }
	    
	 private void stopTimer(){
	     if (timer!=null){
	         timer.cancel();
	     }
	 }
	 
	// 会议组
	private RoomGroup roomGroup = new RoomGroup();
	// 卡片列表
	private List<CardItem> cardItemList = new ArrayList<CardItem>();
	// 已打开媒体源列表
	private List<String> openMediaList = new ArrayList<String>();
	// 服务器暂停
	private boolean isPause = false;
	// 是否是语音方式；
	private boolean isAudioOnly = true;

	/**
	 * Counts onExitRoom calls and is never reset, so only the first call tears the room down.
	 */
	private int exitNum = 0;

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getDoMain() {
		return doMain;
	}

	public void setDoMain(String doMain) {
		this.doMain = doMain;
	}

	public String getActiveGrpID() {
		return activeGrpID;
	}

	public void setActiveGrpID(String activeGrpID) {
		this.activeGrpID = activeGrpID;
	}

	public RoomGroup getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(RoomGroup roomGroup) {
		// A null group throws here, before the field is replaced.
		String gId = roomGroup.getGroupID();
		String gName = roomGroup.getGroupName();
		AvcLog.printI(TAG,"setRoomGroup","gId:" + gId +",gName:" + gName);
		this.roomGroup = roomGroup;
	}

	public List<CardItem> getCardItemList() {
		return cardItemList;
	}

	public void addGroupMember(GroupMember groupMember) {
		this.roomGroup.addGroupMember(groupMember);
	}

	/**
	 * 添加卡片并订阅其通道
	 * @param cardItem
	 */
	public void addCardItem(CardItem cardItem){
		int index = cardItem.getIndex();
		int chType = cardItem.getChType();
		String memID = cardItem.getMemID();
		String chId = cardItem.getChID();
		// 只处理序号为0的音频或视频通道；
		if (index != 0 || (chType != AvcMMSType.MMS_CHLTYPE.MMS_CHLTYPE_AUD.getValue() &&
				chType != AvcMMSType.MMS_CHLTYPE.MMS_CHLTYPE_VID.getValue())) {
            return;
        }
		boolean bFind = false;
		boolean isUpdateCard = false;
		// The local user's own card is flagged and never changes currentServerId.
		if (memID.equals(userId)) {
			// 自己
			cardItem.setMy(true);
		}else {
			AvcLog.printI(TAG,"addCardItem","memID:" + memID + ",currentServerId:" + currentServerId);
			// Example: a card from "A" sets currentServerId to "A" with no update; a later card
			// from "B" sees "A" ≠ "B", sets isUpdateCard and makes "B" current.
			if (currentServerId!=null && !currentServerId.equals(memID)){
                isUpdateCard = true;
            }
            currentServerId = memID;
		}
		// 查找是否存在
		for (CardItem item : cardItemList) {
			if (memID.equals(item.getMemID()) && item.getChType() == chType) {
				bFind = true;
				if (isUpdateCard){
				    // The stored card is replaced, so media opens with the new channel ids.
				    cardItemList.set(cardItemList.indexOf(item), cardItem);
				}
				break;
			}
		}
		AvcLog.printI(TAG,"addCardItem","memID:" + memID + ",index:" + index +",chType:" + chType +",chId:" + chId +",isExist:" + bFind +",isUpdateCard:" + isUpdateCard);
		// A duplicate member and channel type with no update returns without subscribing again.
		boolean isExist = bFind && !isUpdateCard;
		if (isExist) {
		    // 已存在且无需更新,直接返回
			return;
		}

		// A replaced card is already in the list, so only new cards are appended; both kinds are
		// subscribed with BCCard.
		if (!bFind) {
			// 不存在，添加到列表;
			cardItemList.add(cardItem);
		}
		// 订阅摄像头通道;
		AvcComm.BCCard(memID, index, chType, 0, 0, "");
	}
	
	/**
	 * 更新已订阅卡片的连接信息，并尝试打开媒体
	 * @param cardBC
	 */
	public void updateCardItem(CardItem cardBC){
	    String bcMemId = cardBC.getMemID();
        int chType = cardBC.getChType();
        String chId = cardBC.getChID();
        AvcLog.printI(TAG,"updateCardItem","memID:" + bcMemId +",chType:" + chType +",chId:" + chId);
        for (CardItem item:cardItemList){
            if (bcMemId.equals(item.getMemID()) && item.getChType()==chType){
                // Only the first card with the same member and channel type receives the
                // connection info.
                item.updateBCInfo(cardBC.getNodeID(),cardBC.getScrnID(),cardBC.getWinID(), cardBC.getNatAddr(), cardBC.getLocalAddr(), cardBC.getLocalPort());
                break;
            }
        }
        
        // 打开媒体；
        onOpenMedia(bcMemId);
        
	}
	
	public void onClearMem(String memID){
		AvcLog.printI(TAG,"onClearMem","memID:" + memID);
		List<CardItem> cardItemToBeDeletedList = new ArrayList<CardItem>();
		for (CardItem item : cardItemList) {
			if (memID.equals(item.getMemID())) {
				cardItemToBeDeletedList.add(item);
			}
		}
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would throw ConcurrentModificationException.
		cardItemList.removeAll(cardItemToBeDeletedList);
		if (openMediaList.size() > 0) {
			openMediaList.remove(memID);
		}
	}
	
	/**
	 * 打开媒体资源
	 * @param memID
 	 */
	public void onOpenMedia(String memID){
		// The local user's own channels are never opened as a receiver.
		if (memID.equals(userId)){
		    AvcLog.printI(TAG,"onOpenMedia","memID:" + memID +",myself return; ");
		    return;
		}
		String videoId = null;
		String audioId = null;
		String nodeId = null;
		String natAddr = null;
		String localAddr = null;
		int localPort = 0;
		String mcuId = null;
		String mcuAddr = null;
		int mcuPort = 0;
		// Address fields come from whichever matching card is iterated last, so with an audio and
		// a video card the later one in the list supplies nodeId, addresses and ports.
		for (CardItem cardItem : cardItemList) {
			if (cardItem.getMemID().equals(memID) && cardItem.isBC()) {
				if (cardItem.getChType() == AvcMMSType.MMS_CHLTYPE.MMS_CHLTYPE_VID.getValue()) {
					videoId = cardItem.getChID();
				}else if (cardItem.getChType() == AvcMMSType.MMS_CHLTYPE.MMS_CHLTYPE_AUD.getValue()){
					audioId = cardItem.getChID();
				}
				nodeId = cardItem.getNodeID();
				natAddr = cardItem.getNatAddr();
				localAddr = cardItem.getLocalAddr();
				localPort = cardItem.getLocalPort();
				
				mcuId = cardItem.getMcuID();
				mcuAddr = cardItem.getMcuAddr();
				mcuPort = cardItem.getMcuPort();
			}
		}
		AvcLog.printI(TAG,"onOpenMedia","memID:" + memID +",audioId:" + audioId + ",videoId:" + videoId );
		// Ports are not checked; a port of 0 is passed on as "0".
		if (videoId == null || audioId == null || nodeId == null 
				|| natAddr == null || localAddr == null
				|| mcuId == null || mcuAddr == null) {
		    // 媒体资源不全
			return;
		}
		// 关闭媒体接收端;
		AvcComm.CloseMediaReciever(0);
		// Each member is recorded once, however often its media is opened.
		if(!openMediaList.contains(memID)){
			openMediaList.add(memID);
		}
		AvcLog.printI(TAG,"onOpenMedia","Open Success--> memID:" + memID + ",isAudioOnly:" + isAudioOnly);
		// isAudioOnly starts true, so only the P2P audio path is used until setModel(false) or
		// onUpdateServer.
		if (isAudioOnly) {
			AvcComm.OpenAudioP2P(nodeId, natAddr, "4222", localAddr, String.valueOf(localPort), mcuId, mcuAddr, String.valueOf(mcuPort), audioId);
		}else{
			AvcComm.OpenMediaReciever(0, nodeId, natAddr, "4222", localAddr, String.valueOf(localPort), mcuId, mcuAddr, String.valueOf(mcuPort), audioId, videoId);
		}
	}
	
	/**
	 * 重新打开已打开过的媒体接收端
	 */
	public void onOpenMediaAgain(){
		// The ids are copied and the list cleared first because onOpenMedia adds each member back;
		// members whose cards are now incomplete drop out of openMediaList.
		if (openMediaList != null && openMediaList.size()>0){
			// 复制列表；
			List<String> tempList = new ArrayList<String>();
			String memIds = "";
			for (String memId : openMediaList){
				tempList.add(memId);
				memIds += memId + ",";
			}
			AvcLog.printI(TAG,"onOpenMediaAgain",memIds);
			openMediaList.clear();
			// 先关闭语音通道和媒体接收端；
			AvcComm.CloseAudioP2P();
			AvcComm.CloseMediaReciever(0);
			// 恢复打开媒体资源
			for (String tempMemId : tempList){
				onOpenMedia(tempMemId);
			}
			resetAudioLevel();
		}
	}
	
	public boolean isPause() {
		return isPause;
	}

	/**
	 * Pausing closes only the receiver; resuming rebuilds every recorded member through
	 * onOpenMediaAgain.
	 */
	public void onServerPauseOrRever(boolean isPause){
		AvcLog.printI(TAG,"onServerPauseOrRever","isPause:"+isPause);
		this.isPause = isPause;
		if (isPause){
			// 关闭媒体接收端
			AvcComm.CloseMediaReciever(0);
		}else{
			// 恢复暂停音视频通道；
			onOpenMediaAgain();
		}
	}
	
	public boolean isAudioOnly() {
		return isAudioOnly;
	}

	/**
	 * While paused only the flag changes; the new mode takes effect on resume.
	 */
	public void setModel(boolean isAudioOnly){
		AvcLog.printI(TAG,"setModel","isAudioOnly:"+isAudioOnly);
		this.isAudioOnly = isAudioOnly;
		if (!isPause){
			// 未暂停时按新模式重新打开媒体；
			onOpenMediaAgain();
		}
	}
	
	/**
	 * 关闭所有显示卡片（关闭所有订阅摄像头通道）
	 */
	private void closeAllCardItem(){
		// Every card, including the user's own, is released with CCCard before the list is
		// emptied.
		if (cardItemList != null && cardItemList.size()>0){
			AvcLog.printI(TAG,"closeAllCardItem","");
			// 遍历列表
			for (CardItem avcCardItem : cardItemList){
				String memberID = avcCardItem.getMemID();
				int cardIndex = avcCardItem.getIndex();
				int chType = avcCardItem.getChType();
				// 调用底层接口；
				AvcComm.CCCard(memberID, cardIndex, chType);
			}
			cardItemList.clear();
		}
	}
	
	/**
	 * 获取服务器订阅卡片
	 * @return
	 */
	private List<CardItem> getServerCardItemList(){
	    // Returns a new list of every card not belonging to userId, so it survives
	    // closeAllCardItem clearing cardItemList.
	    List<CardItem> avcCardItems = new ArrayList<CardItem>();
	    if (cardItemList != null && cardItemList.size()>0) {
            for (CardItem cardItem : cardItemList) {
                if (!cardItem.getMemID().equals(userId)){
                    avcCardItems.add(cardItem);
                }
            }
        }
	    return avcCardItems;
	}
	
	/**
	 * 关闭发送端、接收端和所有卡片；isReset 为 true 时重新订阅服务器卡片
	 */
	private void closeAll(boolean isReset){
	    AvcLog.printI(TAG,"closeAll" ,"isReset:" + isReset);
	    // 关闭媒体发送端
        AvcComm.CloseMediaSender();
        // 关闭媒体接收端
        AvcComm.CloseMediaReciever(0);
        // Captured before closeAllCardItem clears the list; re-adding through addCardItem
        // subscribes each card again.
        List<CardItem> items = null;
        if (isReset){
            // 保留服务器卡片
            items = getServerCardItemList();
        }
        // 关闭卡片订阅的摄像头通道
        closeAllCardItem();
        // 重新订阅
        if (items != null){
            for (CardItem cardItem:items){
                addCardItem(cardItem);
            }
        }
	}
	
	/**
	 * openMediaList is cleared so nothing is reopened from stale records, and the sender closed by
	 * closeAll is opened again.
	 */
	public void onResetCardItem(){
	    AvcLog.printI(TAG,"onResetCardItem" ,"");
		openMediaList.clear();
		closeAll(true);
		// 打开
		openSender();
	}
	
	/**
	 * Only flags change; the next onOpenMedia call opens a full audio and video receiver instead
	 * of P2P audio.
	 */
	public void onUpdateServer(){
	    // 设置服务器暂停还原状态
	    isPause = false;
	    // 改为音视频方式
        isAudioOnly = false;
	}
	
	/**
	 * 退出会议：
	 * 1.关闭发送模块
	 * 2.关闭接收模块和卡片
	 * 3.退出会议（allExit 为 true 时）
	 * 4.清空数据
	 * @param allExit 是否全部
	 */
	public synchronized void onExitRoom(boolean allExit) throws Exception{
		// synchronized keeps the increment and check atomic, so concurrent calls cannot both pass
		// the first-exit test.
		exitNum ++;
		AvcLog.printI(TAG,"onExitRoom",""+exitNum);
		// 只执行一次退出；
		if (exitNum<=1) {
            closeAll(false);
            // 退出
            if (allExit) {
                // Runs before clear, which nulls doMain and roomID.
                AvcComm.ExitRoom(doMain, roomID, "", true);
            }
            // 清空数据
		    clear();
        }
	}
}
