/*
 * Downloads files from an FTP server into a local base directory, and checks whether a login works
 * or a remote file is listed. Each public method opens its own FTPClient, connects, logs in, and
 * sets the control encoding to the shared static encoding and binary file type. It then checks the
 * last reply code and disconnects in a finally block, so no connection is shared between calls.
 * download and downloadFileChangeDir hand each name to saveFile, which resolves the local target
 * under PATH, refuses targets that resolve outside it, streams the remote file to disk, reports to
 * an optional listener and completes the pending transfer so the connection can take the next
 * command.
 */
package com.fenvifen.utils;

import com.fenvifen.listeners.FtpDownloadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtil {

    /**
     * Static, so every instance shares it; it sets the control channel encoding and is also the
     * charset saveFile uses to turn names into bytes.
     */
    public static String encoding = "GBK";
    /**
     * Local base directory; every saved file and every isInsideBase check is measured against it,
     * and the constructor replaces the default.
     */
    public String PATH = "/AvcFtpImage";
    private String TAG = "FTPUtil";

    /**
     * Pairs a remote directory with a file name; downloadFileChangeDir enters dir before fetching
     * fileName, and with userFtpDirSave the same dir becomes a subfolder under PATH.
     */
    public static class FtpFile {
        private String dir;
        private String fileName;

        public FtpFile(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
        }

        public String getDir() {
            return dir;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * A failed mkdirs is only logged and the object is still built; saveFile creates its target
     * directory again before writing.
     */
    public FTPUtil(String dir) {
        this.PATH = dir;
        File fileDir = new File(PATH);
        if (fileDir.exists() == false) {
            boolean b = fileDir.mkdirs();
            if (b == false) {
                AvcLog.printE(TAG, "FTPUtil", "create dir fail:" + PATH);
            }
        }
    }

    /**
     * return true:登录成功, false:登录失败
     */
    public boolean isConneSuccess(String hostname, int port, String user, String pwd) {
        FTPClient ftpClient = new FTPClient();
        boolean result = false;// 是否连接成功
        int reply;
        try {
            ftpClient.connect(hostname, port);
            ftpClient.login(user, pwd);// 登录
            ftpClient.setControlEncoding(encoding);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

            // getReplyCode holds the reply to the last command sent, which here is the binary type
            // switch rather than the login itself.
            reply = ftpClient.getReplyCode();// 返回代码
            if (!FTPReply.isPositiveCompletion(reply)) {// 检测登录到ftp上的状态码
                return false;
            } else {
                result = true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; an error while disconnecting is dropped so the
            // computed result is still returned.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();// 断开连接
                } catch (IOException e) {
                }
            }
        }
        // Stays false when connect or login throws.
        return result;
    }

    public File downloadFile(String hostname, int port, String user, String pwd, String path, String fileName) {
        // An empty or null name returns null without opening a connection.
        if (fileName == null || fileName.equals("")) {
            return null;
        }
        List<String> fileNameList = new ArrayList<String>();
        fileNameList.add(fileName);
        // Returns null when the login reply was not positive, otherwise the names actually saved.
        fileNameList = download(hostname, port, user, pwd, path, fileNameList, null);
        if (fileNameList != null && fileNameList.contains(fileName)) {
            // download saves without the remote directory as a subfolder, so the file sits
            // directly under PATH.
            return new File(PATH, fileName);
        }
        return null;
    }

    /**
     * Description: 从FTP服务器下载文件
     */
    public List<String> download(String hostname, int port, String user, String pwd, String path, List<String> fileNameList, FtpDownloadListener callback) {
        // A null or empty list is returned as given and no connection is made.
        if (fileNameList == null || fileNameList.size() <= 0) {
            return fileNameList;
        }
        // Stays null unless the login reply is positive; an empty list therefore means logged in
        // but the directory change failed or nothing was saved.
        List<String> downloadList = null;
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(hostname, port);
            AvcLog.printI(TAG, "download", "FTP connect " + hostname);
            ftpClient.login(user, pwd);// 登录
            ftpClient.setControlEncoding(encoding);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Passive mode: the client opens each data connection to the server.
            ftpClient.enterLocalPassiveMode();
            int reply = ftpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                AvcLog.printI(TAG, "download", "FTP login success:" + user);
                downloadList = new ArrayList<>();
                boolean change = true;
                if (path != null && !path.equals("")) {
                    change = ftpClient.changeWorkingDirectory(path);// 转移到FTP服务器目录
                }
                if (change) {
                    for (String name : fileNameList) {
                        // Names resolve against the current remote directory; the empty dirPath
                        // and false flag store every file flat under PATH.
                        boolean b = saveFile(false, callback, ftpClient, "", name);
                        if (b) {
                            downloadList.add(name);
                        }
                    }
                }
                ftpClient.logout();
                AvcLog.printI(TAG, "download", "FTP logout");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                    AvcLog.printI(TAG, "download", "FTP disconnect");
                } catch (IOException e) {
                }
            }
        }
        return downloadList;
    }

    /**
     * Description: 从FTP服务器下载文件
     */
    public List<FtpFile> downloadFileChangeDir(boolean userFtpDirSave, String hostname, int port, String user, String pwd, List<FtpFile> fileList, FtpDownloadListener callback) throws Exception {
        // Unlike download, an empty or null list gives null here rather than the input.
        if (fileList == null || fileList.size() <= 0) {
            return null;
        }
        FTPClient ftpClient = new FTPClient();
        List<FtpFile> downloadList = null;
        try {
            ftpClient.connect(hostname, port);
            AvcLog.printI(TAG, "download", "FTP connect " + hostname);
            ftpClient.login(user, pwd);// 登录
            ftpClient.login(user, pwd);
            ftpClient.setControlEncoding(encoding);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Active mode: the server connects back to the client for each data transfer.
            ftpClient.enterLocalActiveMode();
            int reply = ftpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                AvcLog.printI(TAG, "downloadFileChangeDir", "FTP login success:" + user);
                downloadList = new ArrayList<>();
                for (FtpFile ftpFile : fileList) {
                    String dir = ftpFile.getDir();
                    String name = ftpFile.getFileName();
                    AvcLog.printI(TAG, "downloadFileChangeDir", "FTP fileName:" + name + ",dir:" + dir);
                    // Resetting to root before each entry keeps a relative dir from resolving
                    // against the previous entry's directory; for entries "a" then "b", the second
                    // would otherwise land in /a/b.
                    boolean change = ftpClient.changeWorkingDirectory("/");// 转移到FTP服务器目录
                    if (dir != null && !dir.equals("")) {
                        change = ftpClient.changeWorkingDirectory(dir);// 转移到FTP服务器目录
                    }
                    if (change) {
                        // No catch here, so an IOException from saveFile leaves through the
                        // declared throws after the finally block disconnects, and the collected
                        // list is not returned.
                        boolean b = saveFile(userFtpDirSave, callback, ftpClient, dir, name);
                        if (b) {
                            downloadList.add(ftpFile);
                        }
                    } else {
                        // A throwing listener is caught so the remaining entries are still
                        // processed.
                        if (callback != null) {
                            try {
                                callback.onDownloadFail(dir, name, "ftp dir error");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AvcLog.printI(TAG, "downloadFileChangeDir", "FTP dir error for fileName:" + name);
                    }
                }
                ftpClient.logout();
                AvcLog.printI(TAG, "downloadFileChangeDir", "FTP logout");
            }
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                    AvcLog.printI(TAG, "downloadFileChangeDir", "FTP disconnect");
                } catch (IOException e) {
                }
            }
        }
        return downloadList;
    }

    /**
     * Returns true once the remote stream was opened and fully copied, and false when the target
     * escapes PATH or the server gives no stream; read and write errors propagate.
     */
    private boolean saveFile(boolean userFtpDirSave, FtpDownloadListener callback, FTPClient ftpClient, String dirPath, String name) throws UnsupportedEncodingException, IOException, FileNotFoundException {
        boolean isSuccess;
        if (callback != null) {
            try {
                callback.onDownloading(dirPath, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File dir;
        // Example: PATH "/AvcFtpImage", dirPath "img/2", name "a.jpg" gives
        // /AvcFtpImage/img/2/a.jpg when userFtpDirSave is true and /AvcFtpImage/a.jpg when false.
        if (userFtpDirSave && dirPath != null && !dirPath.equals("")) {
            dir = new File(PATH, dirPath);
        } else {
            dir = new File(PATH);
        }
        File tempFile = new File(dir, name);
        // Both the directory and the file are checked, since either dirPath or name may contain
        // ".." segments that canonicalize outside PATH.
        if (!isInsideBase(dir) || !isInsideBase(tempFile)) {
            if (callback != null) {
                // Unlike the other listener calls in this method, an exception thrown here reaches
                // the caller.
                callback.onDownloadFail(dirPath, name, "file path error");
            }
            AvcLog.printI(TAG, "saveFile", "FTP file path error for fileName:" + name + ",dir:" + dirPath);
            return false;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each byte of the name encoded in the shared encoding becomes one ISO-8859-1 character,
        // so the string carries those bytes unchanged.
        String btName = new String(name.getBytes(encoding), "iso-8859-1");
        InputStream is = ftpClient.retrieveFileStream(btName);//retrieveFileStream()之后需调用completePendingCommand()完成传输

        if (is != null) {
            AvcLog.printI(TAG, "saveFile", "FTP start download fileName:" + name);
            // Any existing local file with this name is overwritten.
            OutputStream osTemp = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int i = -1;
            try {
                // Only the i bytes actually read are written, so a short last chunk is not padded
                // from the 1024-byte buffer.
                while ((i = is.read(buffer)) != -1) {
                    osTemp.write(buffer, 0, i);
                }
            } catch (IOException e) {
                // A failed transfer closes the data stream before the error goes on.
                is.close();
                throw e;
            } finally {
                // The file is closed whether the transfer ends or fails.
                try {
                    osTemp.flush();
                    osTemp.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reported after the local file is flushed and closed.
            if (callback != null) {
                try {
                    callback.onDownloadSuccess(dirPath, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isSuccess = true;
            AvcLog.printI(TAG, "saveFile", "FTP download finsh fileName:" + name + ",path:" + tempFile.getAbsolutePath());
        } else {
            if (callback != null) {
                callback.onDownloadFail(dirPath, name, "file no exist");
            }
            isSuccess = false;
            AvcLog.printI(TAG, "saveFile", "FTP file no exist for fileName:" + name);
        }
        try {
            // The data stream must be closed before completePendingCommand reads the server's
            // end-of-transfer reply.
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A refused RETR (no stream) leaves no transfer pending, so there is no reply to wait for.
        if (is != null) {
            // Its return value does not change isSuccess, which reflects only the local copy.
            ftpClient.completePendingCommand();
        }
        return isSuccess;
    }

    /**
     * Canonical paths resolve ".." and symbolic links; adding the separator keeps
     * "/AvcFtpImage2/x" from passing as inside "/AvcFtpImage".
     */
    private boolean isInsideBase(File file) throws IOException {
        String base = new File(PATH).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }


    /**
     * Result codes: 0 empty name, 1 found, -1 login reply not positive, -2 directory change
     * failed, -3 listed without a match, -4 socket error, -5 other I/O error.
     */
    public int findFileInfo(String hostname, int port, String user, String pwd, String path, String fileName) {
        if (fileName == null || fileName.equals("")) {
            return 0;
        }
        int n = -3;
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(hostname, port);
            ftpClient.login(user, pwd);// 登录
            ftpClient.setControlEncoding(encoding);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            int reply = ftpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                boolean change = true;
                if (path != null && !path.equals("")) {
                    change = ftpClient.changeWorkingDirectory(path);// 转移到FTP服务器目录
                }
                if (change) {
                    // Matching is an exact, case-sensitive name comparison; the loop keeps going
                    // after a hit and n stays 1.
                    FTPFile[] fs = ftpClient.listFiles();
                    for (FTPFile ff : fs) {
                        if (ff.getName().equals(fileName)) {
                            n = 1;
                        }
                    }
                } else {
                    n = -2;
                }
                ftpClient.logout();
            } else {
                // Returning from inside the try still runs the finally block, so the connection is
                // closed.
                return -1;
            }
        } catch (SocketException e) {
            e.printStackTrace();
            n = -4;
        } catch (IOException e) {
            e.printStackTrace();
            n = -5;
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                }
            }
        }
        return n;
    }

}
