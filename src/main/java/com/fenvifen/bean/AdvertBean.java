/*
 * Holds one advert from the list the SDK fetches. The constructor fixes the six identifying and
 * display values, while downloadPath stays null until the file has been stored locally and
 * setDownloadPath is called.
 */
package com.fenvifen.bean;

/*广告实体类*/
public class AdvertBean {
    private String id;
    private int orderId;            //显示顺序
    private String type;            //位置
    /**
     * The SDK compares this with the stored file on each fetch, and when they match the file is
     * kept instead of being downloaded again, as AdvertTest checks.
     */
    private String md5;             //图片MD5
    private long totalTime;         //显示时长(秒)
    private String groupId;         //分组
    private String loadingName;     //文件名称
    /**
     * AdvertTest expects this to be the absolute path of the file in the advert folder under
     * external storage.
     */
    private String downloadPath;    //本地文件路径

    public AdvertBean(String id, int orderId, String type, String md5, long totalTime,
                      String groupId, String loadingName) {
        this.id = id;
        this.orderId = orderId;
        this.type = type;
        this.md5 = md5;
        this.totalTime = totalTime;
        this.groupId = groupId;
        this.loadingName = loadingName;
    }

    public String getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getType() {
        return type;
    }

    public String getMd5() {
        return md5;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLoadingName() {
        return loadingName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
