/*
 * A mutable record of one room: id, name and description, type, password, member counts, and start
 * and stop times, with the status kept as text. Only the id, type and password can be read back;
 * the other values can only be set.
 */
package com.fenvifen.bean;

/*房间信息*/
public class RoomInfor {
    private String roomID;
    private String roomName;
    private String roomDesc;
    /**
     * An unset int reads 0, so only an explicit 2 marks the room as temporary.
     */
    private int roomType;           //2为临时房间
    private String password;
    private int allNum;
    private int onlineNum;
    private String startTime;
    private String stopTime;
    private String status;

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
