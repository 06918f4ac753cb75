/*
 * Receives session, call-center and resource events as callback methods and relays a subset of
 * them to one shared AvcCore, logging most relayed events through AvcLog first. Many handlers have
 * empty bodies, so those events are dropped. Handlers that relay data often turn numeric strings
 * into ints with fallback defaults, or pack loose fields into bean objects (ShareImageBean,
 * FtpBean, Business, BusinessCategoriy, UserInfo) before the core call. List-style events arrive
 * as repeated item callbacks followed by a matching End callback, and each item and the End marker
 * are passed to the core in that same order.
 */
package com.fenvifen.jni;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.Business;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.bean.FtpBean;
import com.fenvifen.bean.ShareImageBean;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.utils.AvcLog;

public class NetworkIMSEvent {
	
	/**
	 * Log tag given as the first argument to every AvcLog call in this class.
	 */
	final static String TAG = "NetworkIMSEvent";
	
	/**
	 * Receiver of every relayed event; assigned once in the constructor and never reassigned.
	 */
	private AvcCore core;
	/**
	 * Lazily created shared instance returned by the(); the constructor is private, so no other
	 * instance can be made.
	 */
	private static NetworkIMSEvent mEvent;
	
	/**
	 * The first call builds the instance with its core. Later calls return that instance and
	 * ignore their argument, so the first core passed is the one every handler uses.
	 */
	public static NetworkIMSEvent the(AvcCore core) {
		if (null == mEvent) {
			mEvent = new NetworkIMSEvent(core);
		}
		return mEvent;
	}
	
	private NetworkIMSEvent(AvcCore core) {
		this.core = core;
	}

	/**
	 * The error code is passed through unchanged, together with the user id and name, so the core
	 * alone decides from errcode whether the login succeeded.
	 */
	public void OnLogin(int errcode, String userid, String name){
		AvcLog.printD(TAG, "OnLogin", "errcode:"+errcode+",userid:"+userid);
		
		core.setLoginState(errcode, userid, name);
	}
	/**
	 * Only logs; the core is not told about the logout.
	 */
	public void OnLogout(int errcode){
		AvcLog.printD(TAG, "OnLogout", ""+errcode);
	}
	public void OnOnlineUserCount(int count){}
	public void OnImage(String userid, String imgType, byte[] mImg){}
	/**
	 * The core receives nodeid first, then userid and loginStatus. The NAT address, local address
	 * and local port are not forwarded.
	 */
	public void OnStatus(String userid, String loginStatus, String nodeid, String nataddr, String localaddr, int localport){
		AvcLog.printD(TAG, "OnStatus", "contactid:"+userid+",status:"+loginStatus);
		core.onImUserStatus(nodeid, userid, loginStatus);
	}
	
	/**
	 * The group, contact, message and organisation callbacks that follow have empty bodies, so
	 * their events are dropped.
	 */
	public void OnGroupItem(String groupid, int order){}
	public void OnGroupItemEnd(){}
	public void OnGroupAdd(String groupid, int order){}
	public void OnGroupChangeName(String oldgroupid, String newgroupid){}
	public void OnGroupChangeIndex(String groupid, int order){}
	public void OnGroupRemove(String groupid){}	
	public void OnContactItem(String contactid, String nickname, String contactgroupid, String OnLine, boolean supureuser, String headimage,
			                   String Msg, int status, String sign, String UserCode, String CallName, String IMNumber, int enabled, String contactdid)
	{
		
	}
	public void OnContactItemEnd(){}
	
	public void OnContactApply(String contactid){}
	
	public void OnContactAdmit(String contactid){}
	
	public void OnContactChangeGroup(String contactid, String contactgroupid){}
	public void OnContactRemove(String contactid){}
	public void OnContactSearch(String contactid, String nickname, String contactgroupid, String headimage, String sign){}
	public void OnContactSearchEnd(){}
	
	public void OnOnlineMessage(String msgid){}
	public void OnOnlineMessage(String contactid, String contactNick, String ontime, String MsgType, String MsgCont){}
	public void OnOfflineMessage(String contactid, String message, String statetime){}
	public void OnSystemMessage(String systemname, String message, String statetime){}
	public void OnSystemMessageEnd(){}
	
	public void OnOrgListStart(){}	
	public void OnOrgItem(String OrgID, String OrgPICNum){}	
	public void OnOrgItemEnd(){}	
	public void OnOrgDepartItem(String OrgID, String DepartID, String DepartName, int DepartLev, String DepartPID, int DepartPicNum){}	
	public void OnOrgDepartItemEnd(String OrgID, String DepartID){}
	public void OnOrgDepartUserItem(String OrgID, String OrgName, String MemID,	String DepartName, String ContactID, String PicNum){}
	public void OnOrgDepartUserItemEnd(String OrgID, String DepartID){}
	public void OnOrgListEnd(){}
	public void OnOrgMessage(String MsgID, String UserID, String UserName, String MsgDes){}
	
	/**
	 * The monitoring, search, call and web-server callbacks down to OnWEBServer have empty bodies.
	 */
	public void OnMonUpdateTime(String strDateTime, String strDbMD5)
	{
		
	}
	public void OnMonGrpItem(String parentID, String grpID, String grpName, int levelID, String orderID)
	{
		
	}
	public void OnMonGrpItemEnd()
	{
		
	}
	public void OnMonDevItem(String grpID, String devID, String devName, String nodeID, String natAddr, int natPort,
			                  String localAddr, int localPort, int devType, int orderID, String bindMemID, int status,
			                  String termName, int termType)
	{
		
	}
	public void OnMonDevItemEnd(String strEndTime, String strMd5Data, boolean strRelayOK)
	{
		
	}
	public void OnMonChlItem(String devID, String chlID, String chlName, int nStatus, int audID, int vdoID)
	{
		
	}
	
	public void OnMonChlItemChange(String devID, String chlID, String chlName, int nStatus, int audID, int vdoID)
	{
		
	}
	public void OnMonChlItemEnd()
	{
		
	}
	
	public void OnSearchDevInfo(String pid, String devid, String devname, int devType, String nodeid, String bindMemID, int status, int termType)
	{
		
	}
	public void OnSearchDevInfoEnd()
	{
		
	}
	public void OnMonDevCount(String strGrpID, int onlineCount, int allCount, String GrpName)
	{
		
	}	
	public void OnCallRequest(String strFromStar, String strFromStarName)
	{
		
	}
	public void OnCallProcess(String Tips, String strStarID, boolean bAccessSucced)
	{
		
	}
	public void OnCallHangup()
	{
		
	}
	/**
	 * The raw string is forwarded without parsing; any interpretation is up to the core.
	 */
	public void OnUserData(String strData){
		AvcLog.printD(TAG, "OnUserData", "data:"+strData);
		core.onUserData(strData);
	}
	public void OnWEBServer(String strServer)
	{
		
	}
	public void OnGetAppointDomainRoomList(String OrgID, String DepartID, String In1, String ConfType, int In3, String fed, int mem, int status, String In2, String ConfID)
	{
		
	}
	public void OnGetAppointDomainRoomListEnd(String orgid, String departid)
	{
		
	}
	public void OnGetCallCenterServiceItem(String OrgID, String ServiceUserID, String UserImage, String userNeid, String nodeid)
	{
		
	}
	public void OnGetCallCenterServiceItemEnd()
	{
		
	}
	public void OnIsCustomer(boolean iscustomer)
	{
		
	}
	public void OnGetXML(String userid, String xmlfile)
	{
		
	}
	public void OnGetADXML(String FileName, String filetype)
	{
		
	}
	public void OnGetClientMsg()
	{
		
	}
	public void OnRestart()
	{
		
	}
	public void OnCallDepartsItems(String orgid)
	{
		
	}
	/**
	 * This two-argument overload, and the one-argument OnServiceLineIndex and four-string
	 * OnServiceLineUp below, are empty. Only their overloads further down forward to the core.
	 */
	public void OnServiceReplyApply(boolean isWaitLine, int number)
	{
		
	}
	public void OnServiceLineIndex(int index)
	{
		
	}
	public void OnServiceLineUp(String managerdid, String serveruserid, String UsersType, String WorkCall1)
	{
		
	}
	public void OnRequestComment(int flag)
	{
		
	}
	
	public void OnClientAuth(String In1, String In2)
	{
		
	}
	/**
	 * The file path is handed to the core's onGetSignFile unchanged.
	 */
	public void OnGetBase64Sendfile(String path) {
		AvcLog.printD(TAG, "OnGetBase64Sendfile", "strFullPath:"+path);
		core.onGetSignFile(path);
	}
	
	/**
	 * Only this four-argument overload forwards to the core. The two-argument OnServiceReplyApply
	 * above ignores the event.
	 */
	public void OnServiceReplyApply(boolean flag, boolean isoffline, int lineIndex, int callID) {
		AvcLog.printD(TAG, "OnServiceReplyApply", "isOffline:"+isoffline+",lineIndex:"+lineIndex
				+",callId:"+callID);
		// The flag argument is only accepted and is neither logged nor forwarded.
		core.onReply(isoffline, lineIndex, callID);
	}
	/**
	 * Unlike the one-argument overload above, this one forwards the queue index together with the
	 * call id.
	 */
	public void OnServiceLineIndex(int index, int callID) {
		AvcLog.printD(TAG, "OnServiceLineIndex", "lineIndex:"+index+",callId:"+callID);
		core.onIndex(index, callID);
	}
	/**
	 * callcenterUserID is neither logged nor forwarded; the other four values reach the core.
	 */
	public void OnServiceLineUp(String callcenterUserID, String serviceUserID, String serviceNodeID, String serviceUserName, int callID) {
		AvcLog.printD(TAG, "OnServiceLineUp", "serviceUserID:"+serviceUserID+",serviceUserName:"+serviceUserName+
				",callId:"+callID);
		core.onLineup(serviceUserID, serviceNodeID, serviceUserName, callID);
	}
	
	/**
	 * Both this callback and ONCCSLogin store the node id in the core, so whichever of them
	 * arrives last wins.
	 */
	public void OnGetNodeID(String nodeID)
	{
		AvcLog.printD(TAG, "OnGetNodeID", "nodeId:"+nodeID);
		core.setCallCenterNodeID(nodeID);
	}
	
	public void ONCCSLogin(String nodeID)
	{
		AvcLog.printD(TAG, "ONCCSLogin", "nodeId:"+nodeID);
		core.setCallCenterNodeID(nodeID);
	}
	
	public void ONCCSLogout()
	{
		AvcLog.printD(TAG, "ONCCSLogout", "");
		// Clears the stored node id by passing null.
		core.setCallCenterNodeID(null);
	}
	
	public void ONCCSUpdateAd()
	{
		AvcLog.printD(TAG, "ONCCSUpdateAd", "");
		core.onUpdateAdvertInfo();		
	}
	
	/**
	 * Each call adds one resource to the core, and the list is completed by OnImageTipEnd.
	 * RESDIRFTP is stored as the directory name. RESDIRNAME and RESOURCETYPE are neither stored
	 * nor forwarded.
	 */
	public void OnImageTipChange(String RESDIRID, String RESDIRFTP, String RESDIRNAME, String RESOURCEID,
			String RESOURCENAME, String RESOURCETYPE, String RESOURCEMD5)
	{
		AvcLog.printD(TAG, "OnImageTipChange", "RESDIRID:"+RESDIRID+",RESDIRFTP:"+RESDIRFTP+",RESOURCEID:"+
				RESOURCEID+",RESOURCENAME:"+RESOURCENAME);
		ShareImageBean bean = new ShareImageBean();
		bean.setDirId(RESDIRID);
		bean.setDirName(RESDIRFTP);
		bean.setResourceId(RESOURCEID);
		bean.setResourceMd5(RESOURCEMD5);
		bean.setResourceName(RESOURCENAME);
		core.addImageItem(bean);
	}
	
	/**
	 * Builds the FTP connection details for the image resources added by the preceding
	 * OnImageTipChange calls and closes that list in the core.
	 */
	public void OnImageTipEnd(String ipAddr, String port, String path, String upName, String upPsd, String downName, String downPsd)
	{
		AvcLog.printD(TAG, "OnImageTipEnd", "address:"+ipAddr+",ftpdir:"+path+",upaccount:"+upName);
		FtpBean ftp = new FtpBean();
		ftp.setDir(path);
		ftp.setDownloadPassWord(downPsd);
		ftp.setDownloadUserName(downName);
		ftp.setHost(ipAddr);
		// The port falls back to 21, the standard FTP control port, when the string does not
		// parse. For example, "2121" gives 2121, while "abc" or null makes Integer.valueOf throw
		// NumberFormatException, so 21 is kept.
		int filePort = 21;
		try {
			filePort = Integer.valueOf(port);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		ftp.setPort(filePort);
		ftp.setUploadUserName(upName);
		ftp.setUploadPassWord(upPsd);
		core.addImageItemEnd(ftp);
	}

	public void OnImageTipShow(String dirID)
	{
		AvcLog.printD(TAG, "OnImageTipShow", "imageId:"+dirID);
		core.onImageResourceShow(dirID);
	}
	
	public void OnGetTr1Info()
	{
		AvcLog.printD(TAG, "OnGetTr1Info", "");
		core.onSendDeviceInfo();
	}
	
	public void OnServiceOffLine()
	{
		
	}
	
	public void ONUpdateBusiness()
	{
		AvcLog.printD(TAG, "ONUpdateBusiness", "");
		core.onUpdateBusinessInfo();
	}
	
	public void OnFileMessage(String f1, String f2, String ipAddr, String f4, String f5, String mcuAddr, int mcuPort, int mcuType)
	{
		
	}
	
	/**
	 * Builds one business and its category from string fields, each parsed to an int that stays 0
	 * when the string is null, empty or not numeric.
	 */
	public void OnGetBussinessItem(String businessName, String businessId, String businessOrder, String groupName,
            String groupId, String groupOrder, String groupTimes, String businessDescription, int useType)
	{
		AvcLog.printD(TAG, "OnGetBussinessItem", "groupId:"+groupId+
        		",groupName:"+groupName+",businessId:"+businessId+",businessName:"+businessName);
		
		int orderCategoryID = 0;
		try
		{
			// The null or empty check leaves 0 without raising an exception. A non-numeric value
			// throws inside valueOf and is caught, so it also leaves 0.
			if(groupOrder != null && !groupOrder.equals(""))
			{
				orderCategoryID = Integer.valueOf(groupOrder);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// category order in the thousands, business order below it
		int orderID = 0;
		try
		{
			if(businessOrder != null && !businessOrder.equals(""))
			{
				// Worked example: groupOrder "3" with businessOrder "12" gives 3*1000+12 = 3012.
				// This keeps categories apart only while the business order stays below 1000; for
				// example, 3 with 1500 gives 4500, the same as 4 with 500. If businessOrder fails
				// to parse, orderID stays 0 even when the category order parsed.
				orderID = orderCategoryID*1000 + Integer.valueOf(businessOrder) ;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		int categoryID = 0;
		try
		{
			if(groupId != null && !groupId.equals(""))
			{
				categoryID = Integer.valueOf(groupId);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		int businessID = 0;
		try
		{
			if(businessId != null && !businessId.equals(""))
			{
				businessID = Integer.valueOf(businessId);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// A fresh category object is built for every business, so a category with several
		// businesses reaches the core once per business, paired with each one.
		Business businessInfor = new Business();
        businessInfor.setName(businessName);
        businessInfor.setId(businessID);
        businessInfor.setOrderId(orderID);
        businessInfor.setTime(groupTimes);
        businessInfor.setDescription(businessDescription);
        businessInfor.setUseType(useType);
        
        BusinessCategoriy businessCategoriy = new BusinessCategoriy();
        businessCategoriy.setId(categoryID);
        businessCategoriy.setName(groupName);
        businessCategoriy.setOrderId(orderCategoryID);
        
        core.addBusinessItem(businessCategoriy,businessInfor);
	}
	
	/**
	 * Marks the end of the business list built by the preceding OnGetBussinessItem calls.
	 */
	public void OnGetBussinessItemEnd()
	{
		AvcLog.printD(TAG, "OnGetBussinessItemEnd", "");
		core.addBusinessItemEnd();
	}
	
	/**
	 * The FTP and mode fields are only logged or ignored here; the connection details arrive
	 * separately through OnGetADXMLEnd.
	 */
	public void OnGetADXML(String ADDRESS, String PORT, String FTPDIR, String UPACCOUNT, String UPPASSWORD, String DOWNACCOUNT, String DOWNPASSWORD, String TYPE, String MODE, String ADFILENAME,
            String ADFILETYPE, String ADFILEMD5, String ADFILETIME, String ADORDERID, String ADID)
	{
		AvcLog.printD(TAG, "OnGetADXML", "ADDRESS:"+ADDRESS+",UPACCOUNT:"+UPACCOUNT+
        		",ADFILENAME:"+ADFILENAME+",ADID:"+ADID);
		// The display time defaults to 10 when ADFILETIME does not parse, for example when it is
		// empty or null.
		int time = 10;
		try
		{
			time = Integer.valueOf(ADFILETIME);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		int orderId = 0;
		try
		{
			// The ADORDERID value is passed to the core as the display order. It falls back to 0
			// when it does not parse.
			orderId = Integer.valueOf(ADORDERID);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		// Argument order for the core is id, order, file type, MD5, time, a fixed "0", then file
		// name.
		core.addAdvertInfo(ADID, orderId, ADFILETYPE, ADFILEMD5, time, "0", ADFILENAME);
	}
	
	/**
	 * Closes the advert list with the FTP details. TYPE is accepted but not passed on.
	 */
	public void OnGetADXMLEnd(String ADDRESS, String PORT, String FTPDIR, String UPACCOUNT,
            String UPPASSWORD, String DOWNACCOUNT, String DOWNPASSWORD, String TYPE, String MODE)
	{
		AvcLog.printD(TAG, "OnGetADXMLEnd", "ADDRESS:"+ADDRESS+",FTPDIR:"+FTPDIR+",UPACCOUNT:"+UPACCOUNT);
    	
    	// Unlike the FTP port in OnImageTipEnd, which defaults to 21, this port stays 0 when PORT
    	// does not parse.
    	int nPort = 0;
    	try
    	{
    		nPort = Integer.valueOf(PORT);
    	} catch (NumberFormatException e)
    	{
    		e.printStackTrace();
    	}
    	
    	core.addAdvertInfoEnd(ADDRESS, nPort, FTPDIR, UPACCOUNT, UPPASSWORD, DOWNACCOUNT, DOWNPASSWORD, MODE);
	}
	
	/**
	 * The incremental business-type, business, member and advert add, update and delete callbacks
	 * below have empty bodies.
	 */
	public void ONCCSBusinessTypeADD(String ObjectID, String CATEGORYNAME, String CATEGORYORDERID)
	{
		
	}
	
	public void ONCCSBusinessTypeUpdate(String ObjectID, String CATEGORYNAME, String CATEGORYORDERID)
	{
		
	}
	
	public void ONCCSBusinessTypeDEL(String ObjectID)
	{
		
	}
	
	public void ONCCSBusinessADD(String ObjectID, String BUSINESSNAME, String CATEGORYID, String BUSINESSORDERID)
	{
		
	}
	
	public void ONCCSBusinessUpdate(String ObjectID, String BUSINESSNAME, String CATEGORYID, String BUSINESSORDERID, String BUSINESSAUTOANSWER)
	{
		
	}
	
	public void ONCCSBusinessDEL(String ObjectID)
	{
		
	}
	
	public void ONCCSBusinessMemberADD(String ObjectID, String BUSINESSNAME, String CATEGORYID, String BUSINESSORDERID)
	{
		
	}
	
	public void ONCCSBusinessMemberDEL(String ObjectID, String BUSINESSNAME, String CATEGORYID, String BUSINESSORDERID)
	{
		
	}
	
	public void ONCCSAdADD(String ObjectID, String ADFILENAME, String ADFILETYPE, String ADFILEMD5,
            String ADFILETIME, String ADORDERID)
	{
		
	}
	
	public void ONCCSAdUpdate(String ObjectID, String ADFILENAME, String ADFILETYPE, String ADFILEMD5,
            String ADFILETIME, String ADORDERID)
	{
		
	}
	
	public void ONCCSAdDEL(String ObjectID)
	{
		
	}
	
	public void OnGetWebHttpPort(String port)
	{
		AvcLog.printD(TAG, "OnGetWebHttpPort", "portStr:"+port);
    	int nPort = 0;
    	try
    	{
    		nPort = Integer.valueOf(port);
    		// The setter sits inside the try, so when the string does not parse the core is not
    		// called at all, and the error is logged instead.
    		core.setWebHttpPort(nPort);
    	} catch (NumberFormatException e)
    	{
    		e.printStackTrace();
    		AvcLog.printE(TAG, "OnGetWebHttpPort", ""+e);
    	}
	}
	
	public void OnGetBusinessOffLine(String isOffline, String callID)
	{
		AvcLog.printD(TAG, "OnGetBusinessOffLine", "isOffline:"+isOffline+",callId:"+callID);
		// Both values are forwarded as strings, with no parsing.
		core.onBusinessOfLine(isOffline, callID);
	}
	
	public void OnUpdateResource()
	{
		AvcLog.printD(TAG, "OnUpdateResource", "");
		
		core.onUpdateShareResource();
	}
	
	public void OnGetQueueWaitTime(String queueWaitTime)
	{
		AvcLog.printD(TAG, "OnGetQueueWaitTime", "queueWaitTime:"+queueWaitTime);
		
		// The wait time is passed as the raw string.
		core.setBusinessCheckTime(queueWaitTime);
	}
	
	public void OnGetCallBackInfo(String serviceNodeID, String serviceID, String serviceName, String businessID, String businessName)
	{
		AvcLog.printD(TAG, "OnGetCallBackInfo", "serviceID:"+serviceID+",businessID:"+businessID+",businessName:"+businessName);
		
		core.onServerBackCall(serviceNodeID, serviceID, serviceName, businessID, businessName);
	}
	
	/**
	 * Packs one customer into a UserInfo for the core's list, which OnGetAllConsumerInfoEnd
	 * closes. No log line is written for these events.
	 */
	public void OnGetAllConsumerInfo(String nodeID, String strUserID, String strUserName, String headUrl, String strStatus)
	{
		UserInfo userInfo = new UserInfo();
		userInfo.setNodeID(nodeID);
		userInfo.setUserID(strUserID);
		userInfo.setUserName(strUserName);
		userInfo.setUserHeadUrl(headUrl);
		userInfo.setUserStatus(strStatus);
		core.addCustomItem(userInfo);
	}
	
	public void OnGetAllConsumerInfoEnd()
	{
		core.addCustomItemEnd();
	}
	
	public void OnGetHeadUrl(String url)
	{
		core.setHeadUrl(url);
	}
	
	/**
	 * Each call forwards one MCU entry (name, address, level), and OnGetMcuListEnd closes the
	 * list.
	 */
	public void OnGetMcuList(String name, String ip, int level)
	{
		AvcLog.printD(TAG, "OnGetMcuList", "strMcuID:"+name+",strIpAddr:"+ip+",nLevel:"+level);
		core.onGetMcuItem(name, ip, level);
	}
	
	public void OnGetMcuListEnd()
	{
		AvcLog.printD(TAG, "OnGetMcuListEnd", "");
		core.onGetMcuItemEnd();
	}
	
	/**
	 * Generic dispatch events are dropped.
	 */
	public void OnDispatchDefault(int nCmd, String userData) {}

	/**
	 * The node id is forwarded with the user id and status but left out of the log line.
	 */
	public void OnGetUserNodeID(String userID, String nodeID, String status)
	{
		AvcLog.printD(TAG, "OnGetUserNodeID", "userId:"+userID+",status:"+status);
		core.onReceiveUserNode(userID, nodeID, status);
	}
	
}
