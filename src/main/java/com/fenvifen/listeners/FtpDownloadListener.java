/*
 * Callbacks for a file download's start, success or failure, each keyed by dir and name.
 */
package com.fenvifen.listeners;

public interface FtpDownloadListener {

	void onDownloading(String dir, String name);
	
	void onDownloadSuccess(String dir, String name);
	
	void onDownloadFail(String dir, String name, String exceptionMsg);
}
