/*
 * Downloads shared images from an FTP server into a local folder and serves them to a listener as
 * bitmaps. onGetSharedImageInfo marks a download as pending, clears the current round and asks
 * AvcCore for the FTP info. addImageItem queues entries and addImageItemEnd commits them, prunes
 * stale local files and starts a background download. Images that are found or downloaded go into
 * saveBeanList, which is kept sorted by numeric id. onShowImage, onShowLeft and onShowRight read
 * that list under its own lock, and showindex and currentDirId record the image now shown.
 */
package com.fenvifen.utils;

import android.graphics.Bitmap;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.FtpBean;
import com.fenvifen.bean.ShareImageBean;
import com.fenvifen.callback.CallbackShareResource;
import com.fenvifen.jni.AvcComm;
import com.fenvifen.listeners.FtpDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareManageUtil {
    static String TAG = "ShareManageUtil";
    private static final String dir = "FenvifenShare";
    private String locationPath;
    private FTPUtil ftpUtil;
    private AvcCore avcCore;
    private CallbackShareResource listener;
    private boolean isStartDownload = false;
    private ImageManageUtil imageManageUtil;
    private String currentImageId;
    private String currentDirId;

    /**
     * Entries of the round now being downloaded; startDownload iterates a copy so that concurrent
     * clear or addAll calls do not disturb the loop.
     */
    private List<ShareImageBean> currentBeanList = Collections.synchronizedList(new ArrayList<ShareImageBean>());
    /**
     * Entries received through addImageItem but not yet committed; deleteFile also reads it to
     * decide which local files to keep.
     */
    private List<ShareImageBean> loadingBeanList = Collections.synchronizedList(new ArrayList<ShareImageBean>());
    /**
     * Images available on disk, sorted by numeric resource id in save; every reader and writer
     * that walks it synchronizes on the list itself.
     */
    private List<ShareImageBean> saveBeanList = Collections.synchronizedList(new ArrayList<ShareImageBean>());

    /**
     * Index into saveBeanList of the image last shown; -1 means none, which the left and right
     * steps treat as a wrap point.
     */
    private int showindex = -1;

    private final boolean userFtpDirSave = true;
    /**
     * Static, so every instance shares it; with one worker thread, download tasks run one at a
     * time in submit order.
     */
    private static ExecutorService threadPool;

    private ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (ExecutorService.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(1);
                }
            }
        }
        return threadPool;
    }

    public ShareManageUtil(AvcCore avcCore) {
        // The share folder sits directly under the external storage path, and FTPUtil is given the
        // same root.
        locationPath = AvcLog.getExternalStoragePath() + File.separator + dir;
        this.avcCore = avcCore;
        ftpUtil = new FTPUtil(locationPath);
    }

    public void setCallbackShareResource(CallbackShareResource listener) {
        // A non-null listener needs the ImageManageUtil instance, because the success callbacks
        // decode bitmaps through it; clearing the listener also calls removeAll on that instance.
        if (listener != null) {
            imageManageUtil = ImageManageUtil.getInstance();
        } else {
            if (imageManageUtil != null) {
                imageManageUtil.removeAll();
            }
        }
        this.listener = listener;
    }

    /**
     * Shows an already downloaded image, or requests the shared image info if it is not available yet.
     *
     * @param imageId
     */
    public void onShowImage(String imageId) {
        if (listener != null && imageId != null) {
            currentImageId = imageId;
            // Holding the list lock keeps save, the left and right walks and this lookup from
            // interleaving.
            synchronized (saveBeanList) {
                AvcLog.printI(TAG, "onShowImage", "imageId:" + imageId);
                // The listener is told about every request first, whether or not the image is
                // already present.
                listener.OnShowShareResource(imageId);
                // While a download round is pending, saved entries may be stale, so the lookup is
                // skipped and fresh info is requested instead.
                if (saveBeanList.size() > 0 && !isStartDownload) {
                    Map<String, ShareImageBean> imageList = new LinkedHashMap<>();
                    Map<String, Integer> indexMap = new LinkedHashMap<>();
                    int size = saveBeanList.size();
                    for (int i = 0; i < size; i++) {
                        ShareImageBean shareImageBean = saveBeanList.get(i);
                        String id = shareImageBean.getResourceId();
                        // With duplicate ids, the later entry and its index replace the earlier
                        // ones in both maps.
                        imageList.put(id, shareImageBean);
                        indexMap.put(id, i);
                    }
                    if (imageList.keySet().contains(imageId)) {
                        showSuccessCallback(imageId, imageList.get(imageId));
                        // The index is recorded so that later left and right steps start from this
                        // image.
                        showindex = indexMap.get(imageId);
                    } else {
                        onGetSharedImageInfo(imageId);
                    }
                } else {
                    onGetSharedImageInfo(imageId);
                }
            }

        }

    }


    /**
     * Steps backwards through saved images that share currentDirId, on a new thread; nothing
     * happens until an image has been shown and has set currentDirId.
     */
    public void onShowLeft() {
        if (currentDirId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (saveBeanList) {
                        next();
                    }
                }

                // Counts consecutive non-matching steps; it is reset on a match and ends the
                // recursion once it reaches the list size.
                int n = 0;

                private void next() {
                    try {
                        if (saveBeanList.size() > 0) {
                            int size = saveBeanList.size();
                            n++;
                            int lastIndex = size - 1;
                            // With size 3, showindex 2 becomes 1, while 0 or -1 wraps to 2.
                            if (showindex > 0 && showindex < size) {
                                showindex = showindex - 1;
                            } else {
                                showindex = lastIndex;
                            }
                            ShareImageBean shareImageBean = saveBeanList.get(showindex);
                            if (shareImageBean.getDirId().equals(currentDirId)) {
                                n = 0;
                                showSuccessCallback(shareImageBean);
                            } else {
                                // If no entry has a matching dir id, the walk stops after size
                                // steps and no callback is made; showindex has then gone once
                                // round the list.
                                if (size > n) {
                                    next();
                                }
                            }
                        } else {
                            // An empty list reports the waiting state with the id "-1" rather than
                            // a real image id.
                            showOtherCallback(0, "-1");
                        }
                    } catch (Exception e) {
                        // An exception, for example from a bean with a null dir id, is reported as
                        // a failure with id "-1".
                        showOtherCallback(-1, "-1");
                        e.printStackTrace();
                        String log = e.toString();
                        AvcLog.printI(TAG, "onShowLeft", log);
                    }

                }
            }).start();
        }
    }

    /**
     * Mirror of onShowLeft that steps forwards and wraps from the last entry to the first.
     */
    public void onShowRight() {
        if (currentDirId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (saveBeanList) {
                        next();
                    }
                }

                int n = 0;

                private void next() {
                    try {
                        int size = saveBeanList.size();
                        if (size > 0) {
                            n++;
                            int lastIndex = size - 1;
                            // With size 3, showindex 0 becomes 1, while 2 or -1 wraps to 0.
                            if (showindex > -1 && showindex < lastIndex) {
                                showindex = showindex + 1;
                            } else {
                                showindex = 0;
                            }
                            ShareImageBean shareImageBean = saveBeanList.get(showindex);
                            if (shareImageBean.getDirId().equals(currentDirId)) {
                                n = 0;
                                showSuccessCallback(shareImageBean);
                            } else {
                                // Same bound as the left walk: at most size steps without a match,
                                // then it stops silently.
                                if (size > n) {
                                    next();
                                }
                            }
                        } else {
                            showOtherCallback(0, "-1");
                        }
                    } catch (Exception e) {
                        showOtherCallback(-1, "-1");
                        e.printStackTrace();
                        String log = e.toString();
                        AvcLog.printI(TAG, "onShowRight", log);
                    }

                }
            }).start();
        }

    }


    /**
     * Queues an image entry received from the server.
     *
     * @param bean
     */
    public void addImageItem(ShareImageBean bean) {
        String log = "imageId:" + bean.getResourceId() + "," + "name:" + bean.getResourceName();
        AvcLog.printD(TAG, "addImageItem", log);
        // Entries are only collected here; nothing is shown or downloaded until addImageItemEnd.
        loadingBeanList.add(bean);
    }

    /**
     * Called after all image entries were received; removes outdated local files and starts the FTP download.
     *
     * @param ftpBean
     */
    public void addImageItemEnd(FtpBean ftpBean) {
        AvcLog.printI(TAG, "addImageItemEnd", "");
        // The new entries are appended to whatever currentBeanList already holds;
        // onGetSharedImageInfo is what clears it before a new round.
        currentBeanList.addAll(loadingBeanList);
        // clearData must run before loadingBeanList is cleared, because deleteFile keeps only
        // files that match an entry in that list.
        clearData();
        loadingBeanList.clear();
        startDownload(ftpBean);
    }

    private void clearData() {
        File oldFiles = new File(locationPath);
        if (oldFiles != null && oldFiles.exists()) {
            deleteFile(oldFiles);
        }
    }

    /**
     * Walks the share folder recursively, deleting each file that no queued entry claims;
     * directories themselves are left in place.
     */
    private void deleteFile(File fileDir) {
        AvcLog.printI(TAG, "clearData", "fileDir:" + fileDir.getName());
        File[] listFiles = fileDir.listFiles();
        for (int j = 0; j < listFiles.length; j++) {
            boolean canDelete = true;
            File file = listFiles[j];
            if (file.isDirectory()) {
                deleteFile(file);
            } else {
                try {
                    String fileName = file.getName();
                    // A file is kept only when its name and MD5 match an entry; the entry's dir,
                    // if set, must also equal the name of the directory holding the file.
                    String fileMD5 = CommonUtil.getFileMD5(file);
                    if (loadingBeanList != null && loadingBeanList.size() > 0) {
                        for (int i = 0; i < loadingBeanList.size(); i++) {
                            ShareImageBean adBean = loadingBeanList.get(i);
                            String name = adBean.getResourceName();
                            String dir = adBean.getDirName();
                            if (dir != null && !dir.equals("")) {
                                // Example: an entry with dir "a" and name "1.jpg" keeps only a
                                // matching 1.jpg whose parent folder is named "a", not one in
                                // another folder.
                                if (dir.equals(fileDir.getName()) && fileName.equals(name) && fileMD5.equals(adBean.getResourceMd5())) {
                                    canDelete = false;
                                    break;
                                }
                            } else {
                                // Entries without a dir match on name and MD5 in any folder of the
                                // tree.
                                if (fileName.equals(name) && fileMD5.equals(adBean.getResourceMd5())) {
                                    canDelete = false;
                                    break;
                                }
                            }
                        }
                    }
                    AvcLog.printW(TAG, "deleteFile", file.getName() + " isDelete\uff1a" + canDelete);
                    if (canDelete) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startDownload(final FtpBean ftpBean) {
        // Runs on the single shared worker, so a second round waits until the first has finished.
        getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String log = "hostname:" + ftpBean.getHost() + ",user:" + ftpBean.getUploadUserName();
                AvcLog.printI(TAG, "startDownload", log);
                // Clearing first means the round rebuilds the available set from scratch through
                // save.
                saveBeanList.clear();
                String hostname = ftpBean.getHost();
                int port = ftpBean.getPort();
                String user = ftpBean.getUploadUserName();
                String pwd = ftpBean.getUploadPassWord();
                final Map<String, ShareImageBean> downloadFtpMap = new LinkedHashMap<>();
                List<FTPUtil.FtpFile> downloadFtpList = new ArrayList<>();
                int n = 0;
                if (currentBeanList.size() > 0) {
                    // A copy is iterated, so entries added or cleared by other threads during the
                    // loop do not affect this round.
                    for (ShareImageBean bean : new ArrayList<>(currentBeanList)) {
                        String imageId = bean.getResourceId();
                        String fileName = bean.getResourceName();
                        String dir = bean.getDirName();
                        File file = getDownloadFile(bean);
                        n++;
                        String fileLog = "currentBeanList  fileName(" + n + "):" + fileName + ",dir:" + dir;
                        AvcLog.printD(TAG, "startDownload", fileLog);
                        // An entry whose resolved path leaves the share folder is reported as
                        // failed and never downloaded.
                        if (!isInShareDir(file)) {
                            AvcLog.printE(TAG, "startDownload", "invalid path, dir:" + dir + ",name:" + fileName);
                            showOtherCallback(-1, imageId);
                            continue;
                        }
                        // files already present with a matching MD5 are not downloaded again
                        if (file.exists()) {
                            String fileMD5 = CommonUtil.getFileMD5(file);
                            if (fileMD5.equals(bean.getResourceMd5())) {
                                // A cached copy is saved at once, which may show it immediately if
                                // it is the requested image.
                                save(bean);
                                continue;
                            }
                        }
                        showOtherCallback(0, imageId);
                        // The key is dir and name joined with nothing between them, matching the
                        // lookups in the listener callbacks; a second entry with the same dir and
                        // name replaces the first in the map.
                        downloadFtpMap.put(dir + fileName, bean);
                        FTPUtil.FtpFile ftpFile = new FTPUtil.FtpFile(dir, fileName);
                        downloadFtpList.add(ftpFile);
                    }
                    AvcLog.printI(TAG, "startDownload", "ftpUtil download");
                    try {
                        // The returned list is compared with the requested keys below to tell
                        // whether everything arrived.
                        downloadFtpList = ftpUtil.downloadFileChangeDir(
                                userFtpDirSave, hostname, port, user, pwd, downloadFtpList, new FtpDownloadListener() {
                                    @Override
                                    public void onDownloading(String dir, String name) {
                                        // Callbacks for a dir and name pair not requested here
                                        // find no bean and are ignored.
                                        ShareImageBean downBean = downloadFtpMap.get(dir + name);
                                        if (downBean != null) {
                                            String downId = downBean.getResourceId();
                                            showOtherCallback(1, downId);
                                            AvcLog.printD(TAG, "onDownloading", downId + ":" + dir + "/" + name);
                                        }
                                    }

                                    @Override
                                    public void onDownloadSuccess(String dir, String name) {
                                        ShareImageBean downBean = downloadFtpMap.get(dir + name);
                                        if (downBean != null) {
                                            AvcLog.printD(TAG, "onDownloadSuccess", dir + "/" + name);
                                            // A successful download goes through save, like a
                                            // cached file, so it joins the sorted list and may be
                                            // shown at once.
                                            save(downBean);
                                        }
                                    }

                                    @Override
                                    public void onDownloadFail(String dir, String name, String exceptionMsg) {
                                        ShareImageBean downBean = downloadFtpMap.get(dir + name);
                                        if (downBean != null) {
                                            String downId = downBean.getResourceId();
                                            showOtherCallback(-1, downId);
                                            AvcLog.printE(TAG, "onDownloadFail", downId + ":" + dir + "/" + name);
                                        }
                                    }
                                });
                        if (downloadFtpList != null) {
                            // notify the call center only when every requested file was downloaded
                            boolean isAllDownload = true;
                            List<String> downFileNameList = new ArrayList<>();
                            for (FTPUtil.FtpFile ftpFile : downloadFtpList) {
                                String downName = ftpFile.getFileName();
                                String dir = ftpFile.getDir();
                                downFileNameList.add(dir + downName);
                            }
                            // When every file was cached, the map is empty, so a non-null result
                            // counts as complete and the finish notice is sent.
                            for (String fileName : downloadFtpMap.keySet()) {
                                if (!downFileNameList.contains(fileName)) {
                                    isAllDownload = false;
                                    break;
                                }

                            }
                            if (isAllDownload) {
                                sendFinishToCallCenter();
                            }
                            String resultLog = "\u662f\u5426\u6210\u529f\u4e0b\u8f7d\u6240\u6709\u6587\u4ef6:" + isAllDownload;
                            AvcLog.printI(TAG, "startDownload", resultLog);
                        }
                        AvcLog.printI(TAG, "startDownload", "ftpUtil finish");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AvcLog.printE(TAG, "startDownload", "" + e);
                    }
                } else {
                    AvcLog.printW(TAG, "startDownload", "currentBeanList size <=0");
                    // With no entries at all, the round is treated as finished and the call center
                    // is told straight away.
                    sendFinishToCallCenter();
                }
                // Resetting the flag lets onShowImage use saveBeanList again.
                isStartDownload = false;
            }


            private void sendFinishToCallCenter() {
                String nodeId = avcCore.getCallCenterNodeID();
                // Without a call center node id, no finish notice is sent.
                if (nodeId != null) {
                    AvcComm.UpdateResourceFinish(avcCore.getCallCenterNodeID());
                    AvcLog.printI(TAG, "sendFinishToCallCenter", "---");
                }
            }
        });
    }

    /**
     * Requests the FTP info of the shared images.
     *
     * @param imageId
     */

    public void onGetSharedImageInfo(String imageId) {
        // The flag stays set until the download task ends, so onShowImage keeps requesting info
        // instead of reading saved images.
        isStartDownload = true;
        // Clearing here means the entries of the next addImageItemEnd are the only ones
        // downloaded.
        currentBeanList.clear();
        avcCore.getSharedImgFtpInfo();
        showOtherCallback(0, imageId);
    }

    /**
     * Example: dir "a" and name "1.jpg" resolve to locationPath/a/1.jpg; a null or empty dir
     * places the file directly under locationPath.
     */
    private File getDownloadFile(ShareImageBean shareImageBean) {
        String dir = shareImageBean.getDirName();
        String name = shareImageBean.getResourceName();
        if (dir != null && !dir.equals("")) {
            return new File(locationPath + File.separator + dir, name);
        } else {
            return new File(locationPath, name);
        }
    }

    /**
     * Gate used by startDownload before any cached check or download for an entry.
     */
    private boolean isInShareDir(File file) {
        try {
            String base = new File(locationPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and links, so a server-supplied dir or name cannot
            // point outside locationPath. The trailing separator stops a sibling such as
            // "FenvifenShare2" from matching. It also rejects locationPath itself. An IOException
            // counts as outside.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void showSuccessCallback(String imageId, ShareImageBean shareImageBean) {
        if (listener != null) {
            String id = shareImageBean.getResourceId();
            // currentDirId follows the requested image, so left and right navigation stays within
            // that image's dir.
            if (currentImageId != null && currentImageId.equals(id)) {
                currentDirId = shareImageBean.getDirId();
            }
            // Only the bean whose id equals imageId is decoded and reported; save passes
            // currentImageId, so other images are stored without a callback.
            if (id != null && id.equals(imageId)) {
                String absolutePath = getDownloadFile(shareImageBean).getAbsolutePath();
                Bitmap bitmap = imageManageUtil.getBitmapByAbsolutePath(absolutePath, 720, 480);
                AvcLog.printD(TAG, "showSuccessCallback", "imageId:" + imageId + ",path:" + absolutePath);
                // The false flag marks a result of a direct request, while the single-argument
                // overload passes true for navigation results.
                listener.OnSuccess(imageId, bitmap, false);
            }
        }
    }

    /**
     * Used by the left and right walks, which have already chosen the bean, so no id check is
     * made.
     */
    private void showSuccessCallback(ShareImageBean shareImageBean) {
        if (listener != null) {
            String absolutePath = getDownloadFile(shareImageBean).getAbsolutePath();
            Bitmap bitmap = imageManageUtil.getBitmapByAbsolutePath(absolutePath, 720, 480);
            String imageId = shareImageBean.getResourceId();
            AvcLog.printD(TAG, "showSuccessCallback", "imageId:" + imageId + ",path:" + absolutePath);
            listener.OnSuccess(imageId, bitmap, true);
        }
    }

    // state: -1 failed, 0 waiting for download, 1 downloading
    private void showOtherCallback(int state, String imageId) {
        // Any state other than -1, 0 or 1 is ignored.
        if (listener != null) {
            if (state == 0) {
                listener.OnWaitDownload(imageId);
            } else if (state == 1) {
                listener.OnDownloading(imageId);
            } else if (state == -1) {
                listener.OnFail(imageId);
            }
        }
    }

    private void save(ShareImageBean bean) {
        if (bean == null) {
            return;
        }
        // The lock is the same one the show methods hold, so no reader sees the list between the
        // add and the sort.
        synchronized (saveBeanList) {
            saveBeanList.add(bean);
            showSuccessCallback(currentImageId, bean);
            AvcLog.printD(TAG, "save", bean.getResourceId() + " --> " + "dir:" + bean.getDirName() + ",name:" + bean.getResourceName());
            // Sorting by numeric id gives "2" before "10", which a string sort would reverse; a
            // non-numeric id compares as equal to any other.
            Collections.sort(saveBeanList, new Comparator<ShareImageBean>() {
                @Override
                public int compare(ShareImageBean lhs, ShareImageBean rhs) {
                    try {
                        Integer one = Integer.valueOf(lhs.getResourceId());
                        Integer two = Integer.valueOf(rhs.getResourceId());
                        return one.compareTo(two);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
        }
    }
}
