/*
 * Connection details for an FTP server: host, port, folder, separate credentials for uploading and
 * for downloading, and the transfer mode. Each value is set on its own through a setter.
 */
package com.fenvifen.bean;

/*FTP服务器信息*/
public class FtpBean {
    private String host;
    private int port;
    private String dir;
    private String uploadUserName;
    private String uploadPassWord;
    private String downloadUserName;
    private String downloadPassWord;
    /**
     * PORT is FTP active mode, in which the server opens the data connection to the client; PASV
     * is passive mode, in which the client opens it.
     */
    private String mode;            //PORT/PASV

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getUploadUserName() {
        return uploadUserName;
    }

    public void setUploadUserName(String uploadUserName) {
        this.uploadUserName = uploadUserName;
    }

    public String getUploadPassWord() {
        return uploadPassWord;
    }

    public void setUploadPassWord(String uploadPassWord) {
        this.uploadPassWord = uploadPassWord;
    }

    public void setDownloadUserName(String downloadUserName) {
        this.downloadUserName = downloadUserName;
    }

    public void setDownloadPassWord(String downloadPassWord) {
        this.downloadPassWord = downloadPassWord;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
