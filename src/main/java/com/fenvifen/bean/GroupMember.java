/*
 * A mutable record of one member of a room group. It holds the member's identity, its group and
 * node, whether it is online, how many audio and video streams it has, and the NAT, local and
 * server addresses with their ports. Every value is set through a setter, but only the member's
 * id, name, node and status can be read back.
 */
package com.fenvifen.bean;

/*房间组成员*/
public class GroupMember {
    private String memID;
    private String memName;
    private int memType;
    private String nodeID;
    private String gid;
    /**
     * An int defaults to 0, so a member whose status was never set reads as offline.
     */
    private int status;             //1在线 0离线
    private int audCount;
    private int vidCount;
    /**
     * natAddr is the member's address as seen through its NAT, and localAddr with localPort is its
     * address on its own network.
     */
    private String natAddr;
    private String localAddr;
    private int localPort;
    private String svrAddr;
    private String svrID;
    private int svrPort;

    public String getMemID() {
        return memID;
    }

    public void setMemID(String memID) {
        this.memID = memID;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public void setMemType(int memType) {
        this.memType = memType;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAudCount(int audCount) {
        this.audCount = audCount;
    }

    public void setVidCount(int vidCount) {
        this.vidCount = vidCount;
    }

    public void setNatAddr(String natAddr) {
        this.natAddr = natAddr;
    }

    public void setLocalAddr(String localAddr) {
        this.localAddr = localAddr;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setSvrAddr(String svrAddr) {
        this.svrAddr = svrAddr;
    }

    public void setSvrID(String svrID) {
        this.svrID = svrID;
    }

    public void setSvrPort(int svrPort) {
        this.svrPort = svrPort;
    }
}
