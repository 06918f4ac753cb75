/*
 * Customer-side user of a call-center client that fetches business categories and adverts, starts
 * queued calls and reacts to call-center notices. Once setCallCenterNodeID supplies the node id it
 * requests business and advert data. Business items arrive one by one into a prepared list and are
 * published as a sorted list, with one entry per id, when the end notice comes. onStartCall
 * applies to the queue, or targets a service after a back call. Replies, queue index and lineup
 * notices then move callState from CONNCTING through REPLY and INDEX to WATING_ANSWER, while a
 * repeating timer asks whether the business went offline. exitCall picks its teardown from
 * callState, and onClearData drops callbacks and lists.
 */
package com.fenvifen.bean.user;

import android.content.Context;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.AdvertBean;
import com.fenvifen.bean.Business;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.bean.CallInfor;
import com.fenvifen.bean.FtpBean;
import com.fenvifen.bean.GroupMember;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.bean.user.base.IUser;
import com.fenvifen.callback.CallbackAdvert;
import com.fenvifen.callback.CallbackBusiness;
import com.fenvifen.callback.CallbackTalk;
import com.fenvifen.constant.CallState;
import com.fenvifen.constant.CodeType;
import com.fenvifen.constant.SatisfactionType;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.utils.AdvertManageUtil;
import com.fenvifen.utils.AvcLog;
import com.fenvifen.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 呼叫中心客户端登录用户对象
 *
 */
public class CustomUser extends IUser {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    final String TAG = this.getClass().getSimpleName();

    /**
     * 呼叫中心状态
     */
    private final String CENTER_STATE_OFFLINE = "1";
    /**
     * These codes are what sendStatusToCallCenter sends through AvcComm.SetStates in place of the
     * userStatus words.
     */
    private final String CENTER_STATE_ONLINE = "2";
    private final String CENTER_STATE_BUSY = "3";
    private final String CENTER_STATE_MEETING = "5";

    /**
     * Read only by getBusinessInfo, so a change takes effect at the next business fetch.
     */
    private boolean isAnonymity;


    /**
     * Set only by onServerBackCall. onStartCall reads it to choose SetCallService over
     * ApplyCallCenter, and onLineup reads it for the call type.
     */
    private boolean isServerBackCall = false;//是否是客服发起的反向呼叫
    /**
     * Holds the node, id and name of the service that made the back call; its user id becomes the
     * target of SetCallService. Only onClearData sets it back to null.
     */
    private UserInfo serverBackCall = null;

    /**
     * 用户状态
     */
    private String userStatus = "online";

    /**
     * 业务回调接口
     */
    private CallbackBusiness callbackBusiness;

    /**
     * 广告回调接口
     */
    private CallbackAdvert callbackAdvert;

    /**
     * 会话处理回调接口
     */
    private CallbackTalk callbackTalk;

    /**************************************
     * 业务处理部分
     *************************************/

    /**
     * 是否支持业务检测
     */
    public boolean isOpenBusinessCheck = false;

    /**
     * 业务检测时间
     */
    public int businessCheckTime = 300000;//默认5分钟

    /**
     * 用于多线程操作业务数据
     */
    private Object businessLock = new Object();

    /**
     * 正在准备显示的业务列表
     */
    private List<BusinessCategoriy> preparedBusinessCategoriyList = Collections.synchronizedList(new ArrayList<BusinessCategoriy>());

    /**
     * 展示的业务类型列表
     */
    private List<BusinessCategoriy> shownBusinessCategoriyList = Collections.synchronizedList(new ArrayList<BusinessCategoriy>());

    /**
     * 正在准备下载的图片列表
     */
    private List<AdvertBean> preparedAdvertBeanList;

    /**
     * 广告管理
     */
    private AdvertManageUtil advertManage;


    /**
     * Non-null only while a queue check is running; startBusinessTimer and stopBusinessTimer
     * replace and clear it.
     */
    private Timer timerBusiness;

    /*标记呼中(129)转接业务，转接服务是否进行，如果进行，避免重复的操作。只第一次触发*/
    private boolean isRecTransferBusiness = false;

    /**
     * Only passes the data to IUser; nothing is fetched until setCallCenterNodeID gives the node
     * id.
     */
    public CustomUser(AvcCore core, Context context, String userId, String userIdForDomain, String userName, String pwd) {
        super(core, context, userId, userIdForDomain, userName, pwd);
        AvcLog.printI(TAG,"","create CustomUser success");
    }

    /**
     * 上报状态到呼叫中心
     */
    private void sendStatusToCallCenter(){
        // Nothing is sent while the node id is unknown; setCallCenterNodeID calls this again once
        // the id is set.
        if(callCenterNodeID != null){
            String centerStatus = CENTER_STATE_OFFLINE;
            // Any word other than the four listed keeps the offline code; for example "busy" is
            // sent as "3" and an unknown word as "1".
            if(userStatus.equals("online")){
                centerStatus = CENTER_STATE_ONLINE;
            }else if(userStatus.equals("busy")){
                centerStatus = CENTER_STATE_BUSY;
            }else if(userStatus.equals("meeting")){
                centerStatus = CENTER_STATE_MEETING;
            }else if(userStatus.equals("offline")){
                centerStatus = CENTER_STATE_OFFLINE;
            }
            AvcComm.SetStates(callCenterNodeID, centerStatus);
        }

    }

    /**
     * 客户匿名拨打呼叫中心，以当前部门拨打
     *
     * @param isAnonymity
     */
    public void setAnonymity(boolean isAnonymity) {
        // The value is only stored here; it goes to the center as the last argument of the next
        // GetBusinessInfo.
        this.isAnonymity = isAnonymity;
        AvcLog.printD(TAG,"setAnonymity","anonymity:"+isAnonymity);
    }

    /**
     * 注册接收业务信息回调接口
     *
     * @param openBusinessCheck          是否开启业务检测
     * @param businessBack 业务回调接口
     */
    public void setCallbackBusiness(boolean openBusinessCheck, CallbackBusiness businessBack) {
        // The flag is stored even when the callback is null, because setCallCenterNodeID and
        // startBusinessTimer read it later.
        this.isOpenBusinessCheck = openBusinessCheck;
        this.callbackBusiness = businessBack;
        if(callbackBusiness==null){
            return;
        }
        AvcLog.printI(TAG,"setCallbackBusiness","openBusinessCheck:"+openBusinessCheck+",shownBusinessCategoriyList.Size:"+shownBusinessCategoriyList.size());
        // A list that was already published is handed over at once with no new request. For
        // example, a callback registered after a finished fetch gets the cached categories, and an
        // empty list triggers a fresh fetch.
        if (shownBusinessCategoriyList.size() > 0) {
            callbackBusiness.OnGetAllBySort(shownBusinessCategoriyList);
        } else {
            getBusinessInfo();
        }
    }

    /**
     * 获取业务信息
     */
    public void getBusinessInfo() {
        // Without a node id no request can be made; setCallCenterNodeID calls this method again
        // when the id arrives.
        if(callCenterNodeID == null){
            return;
        }
        AvcLog.printI(TAG,"getBusinessInfo","");
        // The reset is done under businessLock, the lock addBusinessItem and addBusinessItemEnd
        // also hold, so it cannot interleave with a list being built or published.
        synchronized (businessLock) {
            shownBusinessCategoriyList.clear();
        }
        // The per-item answers are handled by addBusinessItem and the end of the answer by
        // addBusinessItemEnd.
        AvcComm.GetBusinessInfo(callCenterNodeID, "",core.DEPART_ID,isAnonymity);
        if (callbackBusiness != null) {
            AvcLog.printD(TAG,"CallbackBusiness","OnUpdateing");
            callbackBusiness.OnUpdateing();
        }
    }

    /**
     * 该回调接口为内部调用接口，添加一个业务信息
     *
     * @param businessCategoriy 业务类别
     * @param item              业务信息
     */
    public void addBusinessItem(BusinessCategoriy businessCategoriy, Business item) {
        // The whole merge runs under businessLock so the prepared list is not changed while
        // addBusinessItemEnd copies it.
        synchronized (businessLock) {
            if (businessCategoriy == null) {
                return;
            }
            BusinessCategoriy bean = businessCategoriy;
            AvcLog.printI(TAG,"addBusinessItem",item.getId() + "," + item.getName());
            boolean isExist = false;
            int pId = businessCategoriy.getId();
            // Categories are matched by id, not by object. If a category with the same id is
            // already prepared, that one takes the item and the passed object is discarded: two
            // separate objects with id 3 end up as one category.
            for (BusinessCategoriy sBean : preparedBusinessCategoriyList) {
                int sId = sBean.getId();
                if (pId == sId) {
                    isExist = true;
                    bean = sBean;
                    break;
                }
            }

            if (!isExist) {
                preparedBusinessCategoriyList.add(bean);
            }

            int bId = item.getId();
            // An item with id 0 or less is not stored, but its category is still registered and
            // reported, so a category with no items can appear.
            if (bId > 0) {
                bean.addBusinessInfo(item);
            }

            if (callbackBusiness == null) {
                return;
            }
            // The callback gets the merged category, which may already hold items from earlier
            // calls.
            callbackBusiness.OnGetItem(bean);
        }
    }

    /**
     * 该回调接口为内部调用接口，添加结束
     */
    public void addBusinessItemEnd() {
        synchronized (businessLock) {
            // The shown list is rebuilt from scratch out of the prepared list.
            shownBusinessCategoriyList.clear();

            for (BusinessCategoriy bean : preparedBusinessCategoriyList) {
                int pId = bean.getId();
                boolean isExist = false;
                // Copies only the first prepared category of each id, so the shown list never
                // holds two entries with the same id.
                for (BusinessCategoriy sBean : shownBusinessCategoriyList) {
                    int sId = sBean.getId();
                    if (pId == sId) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    shownBusinessCategoriyList.add(bean);
                }
            }
            // Emptied so that the next fetch starts from nothing.
            preparedBusinessCategoriyList.clear();

            // Ascending by getOrderId; orderIds 2, 0, 5 become 0, 2, 5. Collections.sort is
            // stable, so equal orderIds keep their arrival order.
            Collections.sort(shownBusinessCategoriyList,  new Comparator<BusinessCategoriy>() {
                @Override
                public int compare(BusinessCategoriy arg0, BusinessCategoriy arg1) {
                    Integer one = arg0.getOrderId();
                    Integer two = arg1.getOrderId();
                    return one.compareTo(two);
                }
            });
            // Each category then orders its own business entries.
            for (BusinessCategoriy bean:shownBusinessCategoriyList) {
                bean.sort();//排序
            }
            //如果有呼叫呼叫状态，更新业务时，需要取消呼叫
            if(callState != null){
                // A call that is still connecting or queued was placed against the old business
                // list, so it is cancelled. exitCall keeps CALL_LINE_UPDATE_BUSINESS instead of
                // replacing it with CALL_CANCEL_CENTER.
                if (callState == CallState.CONNCTING || callState == CallState.REPLY || callState == CallState.INDEX) {
                    onExitCall(CodeType.CALL_LINE_UPDATE_BUSINESS);
                }
            }

            if(callbackBusiness==null){
                return;
            }
            // The end notice comes first, then the complete sorted list.
            callbackBusiness.OnGetItemEnd();
            callbackBusiness.OnGetAllBySort(shownBusinessCategoriyList);
            AvcLog.printI(TAG,"addBusinessItemEnd","shownBusinessCategoriyList:"+shownBusinessCategoriyList);
        }
    }

    /********************************************************
     * 广告管理
     ********************************************************/

    /**
     * 注册广告信息接口
     *
     * @param advertBack 广告回调接口
     */
    public void setCallbackAdvert(CallbackAdvert advertBack) {
        // A null callback only unregisters; no adverts are fetched.
        this.callbackAdvert = advertBack;
        if(callbackAdvert==null){
            return;
        }
        AvcLog.printI(TAG,"setCallbackAdvert","");
        // A new prepared list is made on each registration. addAdvertInfo needs this list, so
        // adverts can only be gathered after a callback has been set.
        preparedAdvertBeanList = Collections.synchronizedList(new ArrayList<AdvertBean>());
        getAdvertInfo();
    }

    /**
     * 获取广告信息
     */
    public void getAdvertInfo() {
        // Both the node id and a callback are needed, because the download manager is built around
        // the callback.
        if(callCenterNodeID == null || callbackAdvert == null){
            return;
        }
        AvcLog.printI(TAG,"getAdvertInfo","");
        // The manager is created once, bound to the callback present at that time; a later
        // callback does not replace it until onClearData sets it to null.
        if (advertManage == null) {
            advertManage = new AdvertManageUtil(callbackAdvert);
        }
        AvcComm.GetADXML(callCenterNodeID);
        callbackAdvert.OnUpdating();
    }

    /**
     * 添加广告信息
     *
     * @param advertBean 广告实体
     */
    public void addAdvertInfo(AdvertBean advertBean) {
        // preparedAdvertBeanList stays null until setCallbackAdvert has run.
        preparedAdvertBeanList.add(advertBean);
        AvcLog.printI(TAG,"addAdvertInfo","id:"+advertBean.getId()+",loadingName"+advertBean.getLoadingName());
    }

    /**
     * 广告信息添加结束，开始下载
     *
     * @param ftpBean
     */
    public void addAdvertInfoEnd(FtpBean ftpBean) {
        // advertManage is created in getAdvertInfo before the request is sent; the prepared list
        // is emptied right after the hand-off so the next batch starts empty.
        advertManage.onStartDownload(ftpBean, preparedAdvertBeanList);
        preparedAdvertBeanList.clear();
    }

    /****************************************************
     * 呼叫接口
     ***************************************************/

    /**
     * 开始业务计时器
     */
    private void startBusinessTimer() {
        // The old timer is stopped first, so at most one check timer runs at a time.
        stopBusinessTimer();
        if (isOpenBusinessCheck) {
            // The period is the queue wait time that the core took from the call center.
            businessCheckTime = core.businessCheckTime;
            timerBusiness = new Timer();
            // Delay and period are both businessCheckTime milliseconds; with 300000, the first
            // query goes out after five minutes and then every five minutes. The value comes from
            // core each time, so the field default only holds until the first start.
            timerBusiness.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and rechecks callInfor on each tick; the answer
                    // comes back through onBusinessOfline.
                    if(callInfor!=null){
                        String businessID = callInfor.getBusinessId();
                        int callId = callInfor.getCallId();
                        AvcComm.GetBusinessOffLine(callCenterNodeID, businessID, callId);
                    }
                }
            }, businessCheckTime, businessCheckTime);
        }
    }

    /**
     * 停止业务计时器
     */
    private void stopBusinessTimer() {
        // A cancelled Timer cannot schedule again, so the field is cleared and the next start
        // builds a new one.
        if (timerBusiness != null) {
            timerBusiness.cancel();
            timerBusiness = null;
        }
    }

    /**
     * 呼叫处理
     *
     * @param callback
     */
    public void onStartCall(Business newBusiness, CallbackTalk callback) {
        // Stored before any check, so even a rejected call reports its exception to this callback.
        callbackTalk = callback;
        // The same lock is held by onP2PAnswer, so starting a call and handling an answer never
        // overlap.
        lock.lock();
        try {
            // The checks run in order: network, connection, room, then no call already in
            // progress. Each failure reports its own code and returns.
            if (!CommonUtil.isNetConnected(context)) {
                //网络未连接
                setTalkCallBackException(CodeType.EX_NO_NETWORK, false);
                return;
            }
            if (connect) {
                if (roomInfor == null) {
                    setTalkCallBackException(CodeType.EX_NO_ROOM, false);
                    return;
                }
                // isMakeCall makes a second start during a call fail with EX_REPEAT_CALL instead
                // of placing another request.
                if (!isMakeCall) {
                    callState = CallState.CONNCTING;
                    isMakeCall = true;
                    // Each attempt gets a new number, sent to the center as text and stored in
                    // callInfor for matching later notices.
                    callIdNo++;
                    if (callbackTalk != null) {
                        AvcLog.printD(TAG, "CallbackTalk", "OnConnecting");
                        callbackTalk.OnConnecting();
                    }

                    String businessId = "" + newBusiness.getId();
                    String businessName = newBusiness.getName();
                    String time = newBusiness.getTime();

                    AvcLog.printI(TAG,"onStartCall","isServerBackCall:"+isServerBackCall+",businessId:"+businessId+",businessName:"+businessName+",callIdNo:"+callIdNo);
                    // The current room is left before the user goes busy and the call request is
                    // sent.
                    AvcComm.ExitRoom(domain, roomInfor.getRoomID(), EXIT_EXCEPTION, true);
                    setUserStatus("busy");
                    // A new callInfor is made for each call; the timer, the replies, the judgement
                    // and exitCall all read it.
                    callInfor = new CallInfor(userIdForDomain, businessId, businessName, time, callIdNo);
                    // The back-call path needs both the flag and the stored service; otherwise the
                    // call goes into the normal queue.
                    if (isServerBackCall && serverBackCall != null) {
                        String serviceId = serverBackCall.getUserID();
                        AvcComm.SetCallService(callCenterNodeID, businessId, serviceId, "" + callIdNo);
                        AvcLog.printI(TAG,"onStartCall","SetCallService:"+callCenterNodeID);
                    } else {
                        AvcComm.ApplyCallCenter(callCenterNodeID, businessId, "" + callIdNo, false);
                        AvcLog.printI(TAG,"onStartCall","ApplyCallCenter:"+callCenterNodeID);
                    }
                } else {
                    setTalkCallBackException(CodeType.EX_REPEAT_CALL, false);
                }
            } else {
                setTalkCallBackException(CodeType.EX_STATE_MCU, false);
            }
        } finally {
            lock.unlock();
        }
    }

    /**************************
     * 呼叫中心
     ***************************/

    /**
     * 排队时间检测回调
     *
     * @param isOffline 是否下班
     * @param callId    呼叫唯一标识
     */
    public void onBusinessOfline(String isOffline, String callId) {
        // Ignored when no call is active or no talk callback is set.
        if (callInfor != null && callbackTalk != null) {
            int currentCallId = callInfor.getCallId();
            AvcLog.printI(TAG,"onBusinessOfLine","isOffline:"+isOffline+",callId:"+callId+",currentCallId:"+currentCallId);
            try {
                // A callId that is not a number throws, and the exception is caught and printed.
                // Only an answer for the current call is passed on.
                int cId = Integer.valueOf(callId);
                if (currentCallId == cId) {
                    Boolean offline = null;
                    if (isOffline != null) {
                        // A null text gives a null Boolean; "true" in any case gives true and any
                        // other text gives false, so "yes" means false.
                        offline = Boolean.valueOf(isOffline);
                    }
                    callbackTalk.OnBusinessListener(offline);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 呼叫中心回应
     * 呼叫中心下班时参数为true，成功返回为false
     *
     * @param isOffline 是否下班
     * @param lineIndex 当前排队的人数
     * @param callId    呼叫编号
     */
    public void onReply(boolean isOffline, int lineIndex, int callId) {
        // A notice for an older call number is dropped without changing state.
        boolean isValid = validateCallId(callId);
        AvcLog.printI(TAG,"onReply","isOffline:"+isOffline+",lineIndex:"+lineIndex+",callId:"+callId+",validateCallId:"+isValid);
        if (!isValid) {
            return;
        }
        // The center reports no service, so the call ends with CALL_WAITING_NO_SERVER, a code
        // exitCall keeps as it is.
        if (isOffline) {
            onExitCall(CodeType.CALL_WAITING_NO_SERVER);
        } else {
            // Queue checking starts here. onIndex then sets INDEX right away, so REPLY lasts only
            // until that call.
            startBusinessTimer();
            callState = CallState.REPLY;
            onIndex(lineIndex, callId);
        }
    }

    /**
     * 呼叫中心排队人数返回
     *
     * @param lineIndex 当前排队人数
     * @param callId    呼叫编号
     */
    public void onIndex(int lineIndex, int callId) {
        boolean isValid = validateCallId(callId);
        AvcLog.printI(TAG,"onIndex","lineIndex:"+lineIndex+",callId:"+callId+",validateCallId:"+isValid);
        if (!isValid) {
            return;
        }
        // Reached only for the current call.
        callState = CallState.INDEX;
        if (callbackTalk != null) {
            callbackTalk.OnIndex(lineIndex);
        }
    }

    /**
     * 排队返回，如果有人响应
     *
     * @param serverId     呼叫中心服务ID
     * @param serverNodeId 呼叫中心服务节点
     * @param serverName   呼叫中心服务名称
     * @param callId       呼叫编号
     */
    public void onLineup(String serverId, String serverNodeId,
                         String serverName, int callId) {
        // The timer is stopped before validation, so even a lineup for an old call ends the queue
        // checks.
        stopBusinessTimer();
        boolean isValid = validateCallId(callId);
        AvcLog.printI(TAG,"onLineup","serverId:"+serverId+",nodeId:"+serverNodeId+",name:"+serverName+",callId:"+callId+",validateCallId:"+isValid);
        // A service matched to an old call is hung up, and the callback gets true as its last
        // argument.
        if (!isValid) {
            AvcComm.HangupCall(serverId, serverNodeId);
            if (callbackTalk != null) {
                callbackTalk.OnLineup(serverId, serverName, serverNodeId, true);
            }
            return;
        }
        // The service is recorded in callInfor, where onP2PAnswer and exitCall later look it up.
        callState = CallState.WATING_ANSWER;
        this.callInfor.setServer(serverId, serverNodeId, serverName);

        if (callbackTalk != null) {
            callbackTalk.OnLineup(serverId, serverName, serverNodeId, false);
        }

        String businessName = callInfor.getBusinessName();
        String time = callInfor.getTime();
        String businessId = callInfor.getBusinessId();
        // 20000 marks a call started by the service's back call and 10000 a normal one. The flag
        // is cleared right after, or when the call is cancelled before this, so it applies to one
        // call only.
        int callType = isServerBackCall?20000:10000;
        AvcComm.StartCCBCall(serverId, serverNodeId, userName, businessName, userIdForDomain, time, businessId, "false", headUrl,callType);
        isServerBackCall = false;
    }


    /**
     * 呼叫中心点对点通信
     */
    public void onLineupResponse() {
        // Reads the peer's id, name and head URL from callInfor and passes them to the talk
        // callback.
        if (callbackTalk != null) {
            String id = callInfor.getP2pUserId();
            String name = callInfor.getP2pUserName();
            String headUrl = callInfor.getHeadUrl();
            AvcLog.printI(TAG,"onLineupResponse","serverId:"+id);
            callbackTalk.OnLineupResponse(id, name, headUrl);
        }
    }

    /**
     * 客户端切换音视频呼叫模式
     *
     * @param isAudioOnly
     */
    public void onAudioOrVideo(boolean isAudioOnly) {
        // Ignored outside a talk room. The callback is told before the base class changes the
        // audio mode.
        if (talkRoom == null) {
            return;
        }
        AvcLog.printI(TAG,"onAudioOrVideo","onlyAudio:"+isAudioOnly);
        if (callbackTalk != null) {
            callbackTalk.OnAudioOrVideo(isAudioOnly);
        }
        super.onChangeAudio(isAudioOnly);
    }

    /**
     * 客服重置音视频
     */
    public void onResetAV(){
        // Without a talk room there is nothing to reset.
        if(talkRoom==null){
            return;
        }
        AvcLog.printI(TAG,"onResetAV","");
        talkRoom.onResetCardItem();
    }


    /**
     * 客户端收到通知，需要展现签字版
     *
     * @param fileName 文件名称
     */
    public void onShowSign(String fileName) {
        AvcLog.printI(TAG,"onShowSign","userData:"+fileName);
        if (callbackTalk != null) {
            callbackTalk.OnShowSign(fileName);
        }
    }

    /**
     * 签字版关闭
     */
    public void onCloseSign() {
        AvcLog.printI(TAG,"onCloseSign","");
        if (callbackTalk != null) {
            callbackTalk.OnCloseSign();
        }
    }

    /**
     * 客户对客服评价
     *
     * @param satisfactionType
     */
    public void onJudgeService(SatisfactionType satisfactionType) {
        // Without a current call there is nothing to judge; the rating goes against the
        // call-center node.
        AvcLog.printI(TAG,"onJudgeService","satisfactionType:"+satisfactionType);
        if (callInfor != null) {
            callInfor.onJudge(callCenterNodeID, satisfactionType);
        }
    }

    /**
     * Only forwards the file name to the talk callback.
     */
    public void setSignFile(String fileName) {
        AvcLog.printI(TAG,"setSignFile","filePath:"+fileName);
        if (callbackTalk != null) {
            callbackTalk.OnGetSignFile(fileName);
        }
    }

    public void onSendSignFile(String fileName, String userData) {
        if (talkRoom != null) {
            AvcLog.printI(TAG,"onSendSignFile","filePath:"+fileName+",userTag:"+userData);
            // The file goes to the peer node stored in callInfor under the fixed tag
            // "TRADINGCERTIFICATES".
            String serverNode = callInfor.getP2pNodeId();
            AvcComm.Base64SendFile(serverNode, fileName, "TRADINGCERTIFICATES", userData);
        }
    }

    /**
     * 客服反向呼叫回调
     */
    public void onServerBackCall(String serviceNodeId, String serviceId, String serviceName,
                                 String businessId, String businessName) {
        try {
            AvcLog.printI(TAG,"onServerBackCall",serviceNodeId+","+serviceId+","+serviceName+","+businessId+","+businessName);
            // A back call is accepted only when callInfor is set and no call is in progress;
            // otherwise the service gets the current flag without any change.
            if (callInfor != null && !isMakeCall) {
                if (callbackLogin != null) {
                    Business business = new Business();
                    // A non-numeric businessId throws here, and the catch below then skips
                    // SendCallBackResult as well.
                    business.setId(Integer.valueOf(businessId));
                    business.setName(businessName);
                    business.setOrderId(0);
                    // Order id 0 and time "0" fill the Business built for the back call, as the
                    // center supplies only id and name.
                    business.setTime("0");
                    callbackLogin.OnServerBackCall(business, serviceId, serviceName);
                }
                isServerBackCall = true;
                serverBackCall = new UserInfo();
                serverBackCall.setNodeID(serviceNodeId);
                serverBackCall.setUserID(serviceId);
                serverBackCall.setUserName(serviceName);
            }
            // Replies with the flag's current value, which is true after the acceptance above.
            AvcComm.SendCallBackResult(serviceNodeId, isServerBackCall);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AvcLog.printE(TAG,"onServerBackCall","Exception:"+e);
        }
    }


    @Override
    public void onImReceiveMessage(String cmd, String userData) {
        if(callbackTalk!= null){
            AvcLog.printI(TAG,"onImReceiveMessage","(business)userCmd:"+cmd+",userData:"+userData);
            callbackTalk.OnImReceiveMessage(cmd, userData);
        }else {
            super.onImReceiveMessage(cmd, userData);
        }
    }

    /**
     * 判断用户是否为客户用户
     *
     * @return
     */
    @Override
    public boolean isCustom() {
        // Always true here.
        return true;
    }


    /***********************************************
     * 新增接口
     ************************************************/

    /**
     * 初始化后，即时获取呼叫中心NodeID的回调
     */
    @Override
    public void setCallCenterNodeID(String callCenterNode) {
        // The steps run in order: queue wait time (only with checks on), business list, adverts,
        // update resources, then the status report.
        callCenterNodeID = callCenterNode;
        AvcLog.printI(TAG,"setCallCenterNodeID","nodeID:"+callCenterNodeID);
        if (isOpenBusinessCheck) {
            AvcComm.GetQueueWaitTime(callCenterNodeID);
        }
        getBusinessInfo();
        //广告信息
        getAdvertInfo();
        AvcComm.GetUpdateResource(callCenterNodeID);

        sendStatusToCallCenter();
    }

    /**
     * 设置用户状态
     */
    @Override
    protected void setUserStatus(String status) {
        // The status goes to SetStatus, to the call center and to the room's record when there is
        // a room.
        this.userStatus = status;
        AvcLog.printI(TAG,"setUserStatus","status:"+userStatus);
        AvcComm.SetStatus(this.userStatus);
        sendStatusToCallCenter();
        if (roomInfor != null) {
            roomInfor.setStatus(userStatus);
        }
    }


    /**
     * 被呼通知去响应
     *
     * @param serverID   服务用户ID
     * @param serverNode 服务用户节点
     * @param isAgree    是否同意
     */
    @Override
    public void onP2PAnswer(String serverID, String serverNode, boolean isAgree) {
        // Held for the whole answer so it cannot overlap onStartCall.
        lock.lock();
        try {
            AvcLog.printI(TAG,"onP2PAnswer","userID:"+serverID+",nodeId:"+serverNode+",isAgree:"+isAgree);
            int code = CodeType.NORMAL;
            String serverId = callInfor.getP2pUserId();
            // An answer from a service other than the recorded peer is reported with
            // ERROR_CALL_SERVER_HANGUP and that service is hung up.
            if (serverId.equals(serverID)) {
                if (!isMakeCall) {
                    //自己没有呼叫则取消回调
                    return;
                }
                // exitCall resets the server with setServer("", "", ""), so an answer arriving
                // after a cancel finds an empty node id here and is ignored.
                if (callInfor.getP2pNodeId().equals("")) {
                    //自己没有呼叫则取消回调
                    return;
                }
                if (callbackTalk != null) {
                    callbackTalk.OnServerAnswer(serverID, isAgree, code);
                }
                if (callbackP2PTalk != null) {
                    callbackP2PTalk.OnAnswer(serverID, isAgree, code);
                }
                // An accepted answer enters the room; a refusal ends the call with
                // CALL_HANGUP_OTHER_ANSWER.
                if (isAgree) {
                    enterRoom();
                } else {
                    onExitCall(CodeType.CALL_HANGUP_OTHER_ANSWER);
                }
            } else {
                code = CodeType.ERROR_CALL_SERVER_HANGUP;
                AvcLog.printW(TAG,"onP2PAnswer","接听的客服与呼叫的客服不匹配,自动挂断 serverId:"+serverID+",code:"+code);
                if (callbackTalk != null) {
                    callbackTalk.OnServerAnswer(serverID, isAgree, code);
                }
                if (callbackP2PTalk != null) {
                    callbackP2PTalk.OnAnswer(serverID, isAgree, code);
                }
                AvcComm.HangupCall(serverID, serverNode);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 对方进入（同一会议）
     */
    @Override
    public void onP2P() {
        if (callbackTalk != null) {
            // Video views are set up on the core handler's thread. The callback receives the
            // inverse of initVideoView's result as its camera-failure flag. super.onP2P runs at
            // once, before the posted task.
            core.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean isResult = initVideoView();
                    AvcLog.printI(TAG,"callbackTalk.onP2P","OnP2P(cameraException:"+(!isResult)+")");
                    callbackTalk.OnP2P(!isResult,localCameraPreview,remoteScreenLayout);
                }
            });
        }
        super.onP2P();
    }

    /**
     * 由于自适应的原因，这需要注册回调给用户
     */
    @Override
    public void setRemoteVideoSize(boolean bLandscape, int iWidth, int iHeight) {
        // The callback is told first, then the base class handles the new size.
        if (callbackTalk != null) {
            AvcLog.printI(TAG,"callbackTalk.setRemoteVideoSize",""+bLandscape+","+iWidth+","+iHeight);
            callbackTalk.OnRemoteVideoSize(bLandscape, iWidth, iHeight);
        }
        super.setRemoteVideoSize(bLandscape, iWidth, iHeight);
    }

    /**
     * 当有人进入该房间，并设置重要状态值
     * 通常在会管处调用,有人进入房间,当前房间处于音视频只能视频还是只有音频
     * 正常则为false
     *
     * @return
     */
    @Override
    protected void addMember(GroupMember groupMember) {
        if (callbackTalk != null) {
            // When someone joins while the room is paused or audio-only, the callback gets false
            // for each of those states that is set.
            if (talkRoom.isPause()) {
                AvcLog.printD(TAG,"addMember","OnPauseOrRever(false)");
                callbackTalk.OnPauseOrRever(false);
            }
            boolean isAudioOnly = talkRoom.isAudioOnly();
            if (isAudioOnly) {
                AvcLog.printD(TAG,"addMember","OnAudioOrVideo(false)");
                callbackTalk.OnAudioOrVideo(false);
            }
        }
    }

    /**
     * 会议暂停或恢复通知
     * 通常在会管处调用
     *
     * @param isPause
     */
    @Override
    protected void onPauseOrRever(boolean isPause) {
        // Only forwards the pause state to the talk callback.
        if (callbackTalk != null) {
            AvcLog.printD(TAG,"onPauseOrRever","OnPauseOrRever("+isPause+")");
            callbackTalk.OnPauseOrRever(isPause);
        }
    }

    /**
     * 退出操作(退出会话或取消会话)
     *
     * @param hangupCode
     */
    @Override
    public void exitCall(int hangupCode) {
        // The teardown is chosen by callState; a null state means there is no call to cancel.
        AvcLog.printI(TAG,"exitCall","codeType:"+hangupCode+",callState:"+callState);
        if (callState != null) {
            // While still queued, the request is cancelled at the center. Any code other than the
            // three listed becomes CALL_CANCEL_CENTER; for example EXIT_CALL during INDEX is
            // reported as CALL_CANCEL_CENTER.
            if (callState == CallState.CONNCTING || callState == CallState.REPLY || callState == CallState.INDEX) {
                String businessID = callInfor.getBusinessId();
                int callID = callInfor.getCallId();
                AvcComm.CancelCallCenter(callCenterNodeID, businessID, "" + callID);
                // A back call cancelled before its lineup is used up too; the next call queues.
                isServerBackCall = false;
                if (CodeType.CALL_WAITING_NO_SERVER != hangupCode && CodeType.CALL_LINE_CENTER_STOP != hangupCode && CodeType.CALL_LINE_UPDATE_BUSINESS != hangupCode) {
                    hangupCode = CodeType.CALL_CANCEL_CENTER;
                }
                setTalkCallBackExit(hangupCode);
                setTalkCallBackExitSuccess();
            } else if (callState == CallState.WATING_ANSWER || callState == CallState.CALL_REQUEST) {
                // A user exit either refuses an incoming call or hangs up the called service, and
                // is then reported as CALL_HANGUP_MY; other codes pass as they are.
                if(hangupCode == CodeType.EXIT_CALL){
                    boolean isCallIn = callInfor.isCallIn();
                    if(isCallIn){
                        onCallResponse(false);
                    }else {
                        String serverID = callInfor.getP2pUserId();
                        String nodeID = callInfor.getP2pNodeId();
                        AvcComm.HangupCall(serverID, nodeID);
                    }
                    hangupCode = CodeType.CALL_HANGUP_MY;
                }
                core.doCallHangup(hangupCode);
                // Clearing the server makes any late answer fail the empty-node check in
                // onP2PAnswer.
                callInfor.setServer("", "", "");
                setTalkCallBackExit(hangupCode);
                setTalkCallBackExitSuccess();
            } else if (callState == CallState.TALKING) {
                // The transfer flag is reset only here, so the next talk can accept one transfer
                // again.
                if (talkRoom != null) {
                    exitTalking(hangupCode);
                    isRecTransferBusiness = false;
                }
            }
        } else {
            // With no call state, an existing callback is still told of a forced exit so it does
            // not keep waiting.
            if (callbackTalk != null) {
                setTalkCallBackExit(CodeType.EXIT_CALL_FORCE);
                setTalkCallBackExitSuccess();
            }
        }
    }

    @Override
    public void setTalkCallBackException(int code, boolean isMcuCode) {
        // The talk callback is told before the base class.
        if (callbackTalk != null) {
            callbackTalk.OnException(code, isMcuCode);
        }
        super.setTalkCallBackException(code, isMcuCode);
    }

    @Override
    public void setTalkCallBackExit(int code) {
        AvcLog.printI(TAG,"setTalkCallBackExit","codeType:"+code);
        if (callbackTalk != null) {
            callbackTalk.OnExitWaiting(code);
        }
        // Every exit report stops the queue checks, whichever branch of exitCall led here.
        stopBusinessTimer();
        super.setTalkCallBackExit(code);
    }

    @Override
    public void setTalkCallBackExitSuccess() {
        if (callbackTalk != null) {
            // The callback is dropped once told, so events from a finished call do not reach it;
            // the next onStartCall sets a new one.
            callbackTalk.OnExitSuccess();
            callbackTalk = null;
            AvcLog.printI(TAG,"setTalkCallBackExitSuccess","---------------->");
        }
        super.setTalkCallBackExitSuccess();
    }

    @Override
    protected void onClearData() {
        // The lists are set to null, not just emptied, so the business and advert methods that use
        // them must not run after this.
        callbackTalk = null;
        callbackBusiness = null;
        callbackAdvert = null;
        roomInfor = null;
        serverBackCall = null;

        advertManage = null;
        if (preparedBusinessCategoriyList!=null) {
            preparedBusinessCategoriyList.clear();
            preparedBusinessCategoriyList = null;
        }
        if (shownBusinessCategoriyList!=null) {
            shownBusinessCategoriyList.clear();
            shownBusinessCategoriyList = null;
        }
        if (preparedAdvertBeanList!=null) {
            preparedAdvertBeanList.clear();
            preparedAdvertBeanList = null;
        }

    }

    /**
     * 接收到转接业务回调
     *
     * @param serviceID
     * @param businessID
     * @param businessName
     */
    public void OnTransferBusiness(String serviceID, String businessID,String businessName) {
        //只处理第一次转接业务请求
        if(!isRecTransferBusiness){
            // Only the first transfer is handled, and only during TALKING and from the current
            // peer; exitCall resets the flag when the talk ends.
            AvcLog.printI(TAG,"OnTransferBusiness","serviceID:"+serviceID+"businessID"+businessID+"businessName"+businessName);
            if(callState == CallState.TALKING) {
                if(callInfor.getP2pUserId().equals(serviceID)){
                    callbackTalk.OnTransferBusiness(businessID, businessName);
                    isRecTransferBusiness = true;
                }
            }else {
                AvcLog.printD(TAG,"OnTransferBusiness","callState is not talking!");
            }
        }

    }
}
