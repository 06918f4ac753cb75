/*
 * Keeps a local folder of advert files in step with a wanted list. onStartDownload replaces the
 * list, deletes folder files not on it, then queues a task that skips files whose MD5 already
 * matches, fetches the rest through FTPUtil and collects finished beans sorted by orderId.
 * Per-file progress goes to CallbackAdvert as OnDownloading, OnDownloadSuccess or OnFail. At the
 * end comes OnFinish with the sorted list, or OnException when the download call returns null. The
 * pool is static, so all instances share one worker.
 */
package com.fenvifen.utils;

import com.fenvifen.bean.AdvertBean;
import com.fenvifen.bean.FtpBean;
import com.fenvifen.callback.CallbackAdvert;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloads advert files into the FenvifenAdvert folder, one task at a time on a single thread. lock
 * keeps a list reset from overlapping a running download.
 */
public class AdvertManageUtil {

	static String TAG = "AdvertManageUtil";
	/**
	 * When null, onStartDownload returns before touching any state.
	 */
	private CallbackAdvert callbackAdvert;
	static final String dir = "FenvifenAdvert";
	private FTPUtil ftpUtil;
	private String locationPath;
	/**
	 * Server settings from the latest onStartDownload; the queued task reads them only when it
	 * runs, so a newer call can change them before an older task starts.
	 */
	private FtpBean ftpBean;
	/**
	 * Static, so every instance shares it; created during the first construction.
	 */
	private static ExecutorService threadPool;
	private Lock lock = new ReentrantLock();
	/**
	 * Wanted adverts for the current round; also decides which folder files clearData keeps.
	 */
	private List<AdvertBean> downloadingList = Collections.synchronizedList(new ArrayList<AdvertBean>());
	/**
	 * Beans already present or just downloaded, kept sorted by orderId; emptied by clearData each
	 * round and passed itself, not a copy, to OnFinish.
	 */
	private List<AdvertBean> finishBeanList = Collections.synchronizedList(new ArrayList<AdvertBean>());

	public AdvertManageUtil(CallbackAdvert callbackAdvert){
		this.callbackAdvert = callbackAdvert;
		locationPath = AvcLog.getExternalStoragePath()+ File.separator + dir;
		ftpUtil = new FTPUtil(locationPath);
		getThreadPool();
	}

	/**
	 * Creates the one-thread pool once, checking the static field both before and after locking on
	 * the ExecutorService class object.
	 */
	private ExecutorService getThreadPool() {
		if(threadPool == null){
			synchronized (ExecutorService.class) {
				if(threadPool == null){
					threadPool = Executors.newFixedThreadPool(1);
				}
			}
		}
		return threadPool;
	}

	/**
	 * Deletes each folder file whose name matches no loading name in downloadingList, so it must
	 * run after the list is replaced; with only a.mp4 wanted, b.jpg is deleted and a.mp4 kept.
	 * Failed deletes are ignored.
	 */
	private void clearData() {
		File oldFiles = new File(locationPath);
		if (oldFiles!=null && oldFiles.exists()) {
			File[] listFiles = oldFiles.listFiles();
			for (int j = 0; j < listFiles.length; j++) {
				boolean canDelete = true;
				File file = listFiles[j];
				String fileName = file.getName();
				if (downloadingList!=null && downloadingList.size()>0) {
					for (int i = 0; i < downloadingList.size(); i++) {
						AdvertBean adBean = downloadingList.get(i);
						String name = adBean.getLoadingName();
						if (fileName.equals(name)) {
							canDelete = false;
							break;
						}
					}
				}
				AvcLog.printW(TAG, "clearData", file.getName()+" isDelete："+canDelete);
				if (canDelete) {
					listFiles[j].delete();
				}
			}
		}
		finishBeanList.clear();
	}

	public void onStartDownload(FtpBean ftpBean,List<AdvertBean> beanList){
		if (callbackAdvert == null) {
			return ;
		}
		// The reset runs under the same lock as the download task, so a task already running
		// finishes with the old list before any files are deleted.
		lock.lock();
		try {
			this.ftpBean = ftpBean;
			downloadingList.clear();
			downloadingList.addAll(beanList);
			clearData();
			AvcLog.printI(TAG, "onStartDownload", "downloadingList size:"+downloadingList.size());
		} finally{
			lock.unlock();
		}
		// Called after unlocking: it only queues a task, which takes the lock itself on the pool
		// thread.
		startDownload();
	}

	private void startDownload(){
		// An empty list queues nothing, so OnFinish is not called for that round.
		if (downloadingList==null || downloadingList.size()<=0) {
			return;
		}
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				lock.lock();
				try {
					String hostname = ftpBean.getHost(); // 服务器
					int port = ftpBean.getPort(); // 端口
					String user = ftpBean.getUploadUserName(); // 用户名
					String pwd = ftpBean.getUploadPassWord(); // 密码
					String path = ftpBean.getDir(); // 目录
					AvcLog.printI(TAG, "startDownload", "hostname:"+hostname+",port"+port+",user"+user+",path"+path);
					// Keyed by loading name so the listener, which receives only names, can find
					// the bean; a later bean with the same name replaces the earlier one.
					final Map<String, AdvertBean> downloadFtpMap = new LinkedHashMap<String, AdvertBean>();
					List<String> downloadFtpList = new ArrayList<String>();
					int n = 0;
					for (AdvertBean advertBean : downloadingList) {
						String fileName = advertBean.getLoadingName();
						File file = new File(locationPath,fileName);
						n++;
						AvcLog.printD(TAG, "startDownload", "downloadBeanList  fileName("+n+"):"+fileName);
						if (!isInLocationPath(file)) {
							AvcLog.printE(TAG, "startDownload", "advert file name outside download folder:"+fileName);
							continue;
						}
						// An existing file with the bean's MD5 counts as finished without a
						// download; a mismatch falls through and is fetched again.
						if (file.exists()) {
							String fileMD5 = CommonUtil.getFileMD5(file);
							if (fileMD5.equals(advertBean.getMd5())) {
								AvcLog.printD(TAG, "startDownload", "file MD5 same :"+fileName);
								saveCurrentAdBeanList(advertBean);
								continue;
							}
						}
						downloadFtpMap.put(fileName, advertBean);
						downloadFtpList.add(fileName);
					}
					AvcLog.printI(TAG, "startDownload", "ftpUtil download");
					// A null result is read as a failed connection; any non-null list, even after
					// per-file failures, leads to OnFinish.
					downloadFtpList = ftpUtil.download(hostname, port, user, pwd, path,
							downloadFtpList, new FtpDownloadListener() {
								@Override
								public void onDownloading(String dir, String name) {
									AdvertBean bean = downloadFtpMap.get(name);
									callbackAdvert.OnDownloading(bean);
								}

								@Override
								public void onDownloadSuccess(String dir, String name) {
									AdvertBean bean = downloadFtpMap.get(name);
									// Recorded in finishBeanList before the callback hears of it.
									saveCurrentAdBeanList(bean);
									callbackAdvert.OnDownloadSuccess(bean);
								}

								@Override
								public void onDownloadFail(String dir, String name, String exceptionMsg) {
									AdvertBean bean = downloadFtpMap.get(name);
									callbackAdvert.OnFail(bean, exceptionMsg);
									AvcLog.printE(TAG, "startDownload", "advert("+name+") download fail:"+exceptionMsg);
								}
							});
					if (downloadFtpList!=null) {
						callbackAdvert.OnFinish(finishBeanList);
					} else {
						String msg = "download from ftp fail,ftp no connect";
						AvcLog.printE(TAG, "startDownload", msg);
						callbackAdvert.OnException(msg);
					}
					AvcLog.printI(TAG, "startDownload", "ftpUtil finish");
				} finally{
					lock.unlock();
				}
			}
		});

	}

	/**
	 * The trailing separator stops a sibling such as "FenvifenAdvert2" from matching. The folder
	 * itself also fails, and an IOException counts as outside.
	 */
	private boolean isInLocationPath(File file) {
		try {
			String base = new File(locationPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void saveCurrentAdBeanList(AdvertBean adBean){
		if (adBean==null) {
			return;
		}
		// Stores the file's path on the bean, then adds it and re-sorts the whole list under the
		// list's monitor; adding orderId 2 to [1, 3] gives [1, 2, 3].
		adBean.setDownloadPath(new File(locationPath, adBean.getLoadingName()).getAbsolutePath());
		synchronized (finishBeanList) {
			int orderId = adBean.getOrderId();
			AvcLog.printD(TAG, "saveCurrentAdBeanList", "finishBeanList fileName:"+adBean.getLoadingName()+",orderId:"+orderId);
			finishBeanList.add(adBean);
			Collections.sort(finishBeanList, new Comparator<AdvertBean>() {
				@Override
				public int compare(AdvertBean lhs, AdvertBean rhs) {
					int result = 0;
					try {
						Integer one = lhs.getOrderId();
						Integer two = rhs.getOrderId();
						// Any exception while comparing is printed and the pair counts as equal
						// (0).
						result = one.compareTo(two);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			});
		}
	}

}
