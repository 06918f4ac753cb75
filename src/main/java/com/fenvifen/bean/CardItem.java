/*
 * Holds the data for one card of a group member's terminal: who owns it (member, node, index,
 * name, type, channel), the MCU it uses, and where it is shown, with its NAT and local addresses.
 * Setters fill the fields one by one. updateBCInfo sets the placement and address fields in one
 * call and flags the card as BC. isMy is a separate flag that only setMy changes.
 */
package com.fenvifen.bean;

//组成员终端的卡信息
public class CardItem {
    private String memID;
    private String nodeID;
    private int index;
    private int scrnID;
    private int winID;
    private int chType;
    private String cardName;
    private String cardType;
    private String chID;
    private String mcuAddr;
    private String mcuID;
    private int mcuPort;
    private String natAddr;
    private String localAddr;
    private int localPort;
    
    /**
     * Starts false and is changed only through setMy.
     */
    private boolean isMy = false;
    /**
     * Has no setter; only updateBCInfo makes it true, and nothing sets it back to false on the
     * same object.
     */
    private boolean isBC = false;
    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean isMy) {
        this.isMy = isMy;
    }
    public String getMemID() {
        return memID;
    }
    public void setMemID(String memID) {
        this.memID = memID;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public String getCardName() {
        return cardName;
    }
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
    public String getChID() {
        return chID;
    }
    public void setChID(String chID) {
        this.chID = chID;
    }
    public int getChType() {
        return chType;
    }
    public void setChType(int chType) {
        this.chType = chType;
    }
    public String getMcuAddr() {
        return mcuAddr;
    }
    public void setMcuAddr(String mcuAddr) {
        this.mcuAddr = mcuAddr;
    }
    public String getMcuID() {
        return mcuID;
    }
    public void setMcuID(String mcuID) {
        this.mcuID = mcuID;
    }
    public int getMcuPort() {
        return mcuPort;
    }
    public void setMcuPort(int mcuPort) {
        this.mcuPort = mcuPort;
    }
    
    public boolean isBC() {
        return isBC;
    }
    
    public String getNodeID() {
        return nodeID;
    }
    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }
    public int getScrnID() {
        return scrnID;
    }
    public void setScrnID(int scrnID) {
        this.scrnID = scrnID;
    }
    public int getWinID() {
        return winID;
    }
    public void setWinID(int winID) {
        this.winID = winID;
    }
    public String getNatAddr() {
        return natAddr;
    }
    public void setNatAddr(String natAddr) {
        this.natAddr = natAddr;
    }
    public String getLocalAddr() {
        return localAddr;
    }
    public void setLocalAddr(String localAddr) {
        this.localAddr = localAddr;
    }
    public int getLocalPort() {
        return localPort;
    }
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * Sets the BC flag and overwrites the node, screen, window, NAT address, local address and
     * port. The member, card, channel and MCU fields are left as they were.
     */
    public void updateBCInfo(String nodeID, int scrnID, int winID, String natAddr, String localAddr, int localPort) {
        this.isBC = true;

        this.nodeID = nodeID;
        this.scrnID = scrnID;
        this.winID = winID;
        this.natAddr = natAddr;
        this.localAddr = localAddr;
        this.localPort = localPort;
    }
}
