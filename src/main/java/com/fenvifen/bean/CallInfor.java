/*
 * Tracks one call: the logged-in user, the peer, whether it is incoming, the servers attached to
 * it, and room entry and exit times used to work out talk time. The outgoing constructor fills the
 * peer fields directly; the incoming constructor leaves them null, so the first setServer call
 * fills them. Each server id that setServer accepts becomes the current peer and is appended to
 * serverInfos. setEnterRoom stamps the entry time, and onJudge then sends one satisfaction rating
 * per recorded server through AvcComm, at most once per object.
 */
package com.fenvifen.bean;

import com.fenvifen.constant.SatisfactionType;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.utils.AvcLog;

import java.util.ArrayList;
import java.util.List;

/**
 *  请求呼叫：
 * loginUserId:用户登陆号
 * callId:呼叫时的呼叫ID
 * p2pUserId：呼叫目标的id
 * p2pNodeId:呼叫目标的nodeid
 * p2pUserName:呼叫目标名称
 * headUrl:用户头像的url
 * isCallIn:标识是呼入还是呼出
 *  呼入：
 * businessId：所呼入的业务ID
 * businessname：所呼入的业务名称
 * time：：入呼时间（时间戳）
 */
public class CallInfor {
    private String loginUserId,
                    businessId,
                    businessName,
                    time,
                    p2pUserId,                  //P2P会话用户ID
                    p2pNodeId,                  //P2P会话节点ID
                    p2pUserName;                //P2P会话用户名称
    private boolean callIn = false;             //是否呼入
    private int callId;
    private String headUrl = "";                //用户头像url
    private boolean isUpdateServer = false;     //是否更新过服务信息
    private List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();   //所有的服务
    private boolean isJudge = false;            //是否满意度评价
    private boolean isEnterRoom = false;        //是否进入了房间
    /**
     * -1 marks "not set"; onJudge treats any value of 0 or less as unset and uses the current time
     * instead.
     */
    private long enterRoomTime = -1;            //进入房间的时间
    private long exitRoomTime = -1;             //退出房间的时间
    
   //呼出
    public CallInfor(String loginUserId, int callId,
                    String p2pUserId, String p2pNodeId,
                    String p2pUserName, String headUrl, boolean isCallIn){
        this.loginUserId = loginUserId;
        this.callId = callId;
        this.p2pUserId = p2pUserId;
        this.p2pNodeId = p2pNodeId;
        this.p2pUserName = p2pUserName;
        this.headUrl = headUrl;
        this.callIn = isCallIn;
    }
     //呼入
    public CallInfor(String loginUserId,
            String businessId, String businessName, String time, 
            int callId){
        this.loginUserId = loginUserId;
        this.businessId = businessId;
        this.businessName = businessName;
        this.time = time;
        this.callId = callId;
    }
    
    /*
     * 是否是呼入 
     */
    public boolean isCallIn() {
        return callIn;
    }

    public List<ServerInfo> getServerInfos() {
        return serverInfos;
    }
    /**
     * 新增服务信息
     * @param serverId:
     * @param serverNodeId:
     * @param serverName:
     * @return
     */
    public boolean setServer(String serverId, String serverNodeId, String serverName){
        boolean isSuc = false;
        // Rejects a null id and the logged-in user's own id, and returns true only when a new
        // server entry was recorded.
        if (serverId != null  && !(serverId.equals(this.loginUserId))) {
            // No peer yet: this server becomes the peer without marking isUpdateServer.
            if(p2pUserId == null){
                p2pUserId = serverId;
                p2pNodeId = serverNodeId;
                p2pUserName = serverName;
                
                ServerInfo info = new ServerInfo(serverId, serverNodeId, serverName);
                serverInfos.add(info);
                isSuc = true;
            }else{
                // The same id as the current peer does nothing and returns false. A different id
                // flags isUpdateServer and is appended, so alternating servers A, B, A leave three
                // entries. For an outgoing call, the peer given to the constructor is never added
                // to serverInfos.
                if(!p2pUserId.equals(serverId)){
                    isUpdateServer = true;
                    p2pUserId = serverId;
                    p2pNodeId = serverNodeId;
                    p2pUserName = serverName;
                    
                    ServerInfo info = new ServerInfo(serverId, serverNodeId, serverName);
                    serverInfos.add(info);
                    isSuc = true;
                }
            }
        }
        
        return isSuc;
    }
    /**
     * 是否更新过服务信息
     * @return
     */
    public boolean isUpdateServer() {
        return isUpdateServer;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }
    /*
     * 获取呼叫id
     */
    public int getCallId() {
        return callId;
    }

    public String getTime() {
        return time;
    }
    /**
     * 设置退出房间时间
     * @param exitRoomTime
     */
    public void setExitRoomTime(long exitRoomTime) {
        this.exitRoomTime = exitRoomTime;
    }
    /**
     * 是否进入了房间
     * @return
     */
    public boolean isEnterRoom() {
        return isEnterRoom;
    }
    
    /**
     * 设置进入房间
     * @param isEnterRoom
     */
    public void setEnterRoom(boolean isEnterRoom) {
        this.isEnterRoom = isEnterRoom;
        // The time is stamped whatever the argument, so setEnterRoom(false) also overwrites
        // enterRoomTime.
        this.enterRoomTime = System.currentTimeMillis();
    }

    public String getP2pUserId() {
        return p2pUserId;
    }

    public String getP2pUserName() {
        return p2pUserName;
    }
    /**
     * 获取头像
     * @return
     */
    public String getHeadUrl() {
        return headUrl;
    }
    /**
     * 设置用户头像
     * @param headUrl
     */
    public void setHeadUrl(String headUrl){
        this.headUrl = headUrl;
    }

    public String getP2pNodeId() {
        return p2pNodeId;
    }
    public void setP2pNodeId(String p2pNodeId) {
        this.p2pNodeId = p2pNodeId;
    }
    /**
     * 服务信息
     *
     */
    public static class ServerInfo{
        /**
         * Package-private fields, so code in com.fenvifen.bean can read them without the getters.
         */
        String id;
        String nodeId;
        String name;
        
        public ServerInfo(String id, String nodeId, String name){
            this.id = id;
            this.nodeId = nodeId;
            this.name = name;
        }
        
        public String getId() {
            return id;
        }
        
        public String getNodeId() {
            return nodeId;
        }
        
        public String getName() {
            return name;
        }
    }
    /**
     * 满意度评价
     */
    public void onJudge(String callCenterNodeID, SatisfactionType satisfactionType) {
        // Runs only once, only after the room was entered, and only when callIn is false.
        if (!isJudge && isEnterRoom && !callIn) {
            //未设置退出时间时以当前时间为准
            if (exitRoomTime <= 0) {
                exitRoomTime = System.currentTimeMillis();
            }
            // Example: entry at 10000 ms and exit at 12500 ms gives 2500 ms, and the next steps
            // turn that into 2500/1000 + 1 = 3 seconds.
            int talkTimes = (int) (exitRoomTime - enterRoomTime);//通话时间
            // Set before the loop, so a second call does nothing.
            isJudge = true;
            // Integer division drops the remainder, and adding 1 makes any call under a second
            // count as 1.
            talkTimes = (talkTimes/1000)+1;//换算成秒并加1
            //对每一路服务分别评价
            for (ServerInfo serverInfo : serverInfos) {
                String serverId = serverInfo.getId();
                String serverNodeId = serverInfo.getNodeId();
                AvcLog.printI("CallInfor", "onJudge", serverId+":"+satisfactionType);
                // The enum's ordinal is sent, so reordering the SatisfactionType constants changes
                // the value passed on.
                AvcComm.JudgeService(serverId, callCenterNodeID, satisfactionType.ordinal(), talkTimes);
                // Ends each server's node separately, using the node id stored with that entry.
                AvcComm.EndComment(serverNodeId);//当前的服务结束了
            }
        }
    }
}
