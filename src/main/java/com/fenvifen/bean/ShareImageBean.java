/*
 * Describes one shared image: the folder it belongs to, by id and by FTP folder name, and the
 * file's id, name and MD5, all with plain getters and setters.
 */
package com.fenvifen.bean;

/*共享图片实体类*/
public class ShareImageBean {
    private String dirId;           //图片文件夹ID
    private String dirName;         //FTP文件夹
    private String resourceId;
    private String resourceName;    //文件名称
    /**
     * CommonUtil.getFileMD5 gives lower-case hex, so a stored copy matches this value as a string
     * only if it uses the same case.
     */
    private String resourceMd5;

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceMd5() {
        return resourceMd5;
    }

    public void setResourceMd5(String resourceMd5) {
        this.resourceMd5 = resourceMd5;
    }
}
