/*
 * Native handle API for a received file: Open returns a long index, and every other method takes
 * that index to close the transfer or read its progress.
 */
package com.fenvifen.jni;

public class FileRX {

	/**
	 * fileSize is an int, while GetFileLength returns a long.
	 */
	public static native long Open(long sessionId, long timestamp, String fileName, 
			String callerId, String nodeId, String context, int fileSize, String descpt);
	public static native void Close(long idx);
	public static native long GetFileLength(long idx);
	public static native long GetFileTransferredBytes(long idx);
	public static native int GetBitrate(long idx);
	public static native int GetPercent(long idx);
	public static native int GetNetworkState(long idx);
	
}
