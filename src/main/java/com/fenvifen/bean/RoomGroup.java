/*
 * Describes one group in a room: ids, name, parent, level and order numbers, the selected screen,
 * four per-screen int arrays, and the group's member list. addGroupMember replaces an entry whose
 * member id matches the new one, so an updated member moves to the end of the list. clear empties
 * only the member list; all other fields keep their values.
 */
package com.fenvifen.bean;

import com.fenvifen.utils.AvcLog;

import java.util.ArrayList;
import java.util.List;

public class RoomGroup{
    private String TAG = "RoomGroup";

    private String roomID;          //房间ID 
    private String groupID;         //组ID 
    private String groupName;       //组名称
    private String parentID;        //组父ID
    private int levelid;            //组级别号 
    private int orderid;            //组序号 
    private int curscrid;           //在组设备中所选当前显示屏号
    /**
     * The setters store the caller's array and the getters return it, so changes made through
     * either reference are shared.
     */
    private int[] arrScrn1;         //显示屏1窗口数量、成员ID、端口号
    private int[] arrScrn2;         //显示屏2窗口数量、成员ID、端口号
    private int[] arrScrn3;         //显示屏3窗口数量、成员ID、端口号
    private int[] arrScrn4;         //显示屏4窗口数量、成员ID、端口号

    /**
     * getMemberList returns this list itself. addGroupMember is synchronized on this object, but
     * clear and getMemberList are not.
     */
    private List<GroupMember> memberList = new ArrayList<GroupMember>();// 成员列表

    public void clear() {
        memberList.clear();
    }
    
    public String getRoomID() {
        return roomID;
    }
    
    public String getGroupID(){
        return groupID;
    }
    
    public String getGroupName(){
        return groupName;
    }
    
    public String getParentID() {
        return parentID;
    }
    
    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }
    
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }
    
    public int getLevelid() {
        return levelid;
    }

    public void setLevelid(int levelid) {
        this.levelid = levelid;
    }
    
    public int getOrderid() {
        return orderid;
    }
    
    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getCurscrid() {
        return curscrid;
    }

    public void setCurscrid(int curscrid) {
        this.curscrid = curscrid;
    }

    public int[] getArrScrn1() {
        return arrScrn1;
    }

    public void setArrScrn1(int[] arrScrn1) {
        this.arrScrn1 = arrScrn1;
    }

    public int[] getArrScrn2() {
        return arrScrn2;
    }

    public void setArrScrn2(int[] arrScrn2) {
        this.arrScrn2 = arrScrn2;
    }

    public int[] getArrScrn3() {
        return arrScrn3;
    }

    public void setArrScrn3(int[] arrScrn3) {
        this.arrScrn3 = arrScrn3;
    }

    public int[] getArrScrn4() {
        return arrScrn4;
    }

    public void setArrScrn4(int[] arrScrn4) {
        this.arrScrn4 = arrScrn4;
    }

    public List<GroupMember> getMemberList() {
        return memberList;
    }
    /**
     * The argument must not be null, and every member already in the list needs a non-null id,
     * because equals is called on the stored id.
     */
    public synchronized void addGroupMember(GroupMember groupMember) {
        String memId = groupMember.getMemID();
        int status = groupMember.getStatus();
        AvcLog.printI(TAG,  "addGroupMember", "memId:"+memId+",status:"+status);
        //移除同ID的旧成员后再添加
        for(int i = 0; i < memberList.size(); i++){
            GroupMember members = memberList.get(i);
            String memIdTemp = members.getMemID();
            if(memIdTemp.equals(memId)){
                memberList.remove(i);
                break;
            }
        }
        // Appended even when no match was found, so a new id simply lands at the end.
        memberList.add(groupMember);
    }
}
