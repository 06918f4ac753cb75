/*
 * One person the SDK reports to the app, whether a call target, an incoming caller or a
 * customer-list entry. The node id, user id, name and status can be set freely, while the business
 * id and name come only from the five-argument constructor and stay null in the no-argument form.
 */
package com.fenvifen.bean;

/*用户信息：呼叫对象、来电用户或客户列表项*/
public class UserInfo {
    private String nodeID;
    /**
     * In AgentTest the user id has the form account@domain, and the status is text such as online
     * or offline.
     */
    private String userID;
    private String userName;
    private String userStatus;
    /**
     * Initialised so that getUserHeadUrl never returns null unless a caller passes null to the
     * setter.
     */
    private String userHeadUrl = "";
    private String businessID;
    private String businessName;

    public UserInfo() {
    }

    public UserInfo(String nodeID, String userID, String userName, String businessID, String businessName) {
        this.nodeID = nodeID;
        this.userID = userID;
        this.userName = userName;
        this.businessID = businessID;
        this.businessName = businessName;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getBusinessID() {
        return businessID;
    }

    public String getBusinessName() {
        return businessName;
    }
}
