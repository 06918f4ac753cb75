/*
 * An immutable MCU list entry with an id, an IP and a level; level 1 is preferred over level 2.
 */
package com.fenvifen.bean;

/*MCU列表项*/
public class McuBean {
    private String id;
    private String ip;
    private int level;              //级别，小的优先

    public McuBean(String id, String ip, int level) {
        this.id = id;
        this.ip = ip;
        this.level = level;
    }

    public String getIp() {
        return ip;
    }

    public int getLevel() {
        return level;
    }
}
