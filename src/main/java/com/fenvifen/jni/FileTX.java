/*
 * Native handle API for a sent file, shaped like FileRX, whose Open takes only a file name and
 * description and returns the long index.
 */
package com.fenvifen.jni;

public class FileTX {

	public static native long Open(String fileName, String descpt);
	public static native void Close(long idx);
	public static native long GetFileLength(long idx);
	public static native long GetFileTransferredBytes(long idx);
	public static native int GetBitrate(long idx);
	public static native int GetPercent(long idx);
	public static native int GetNetworkState(long idx);
	
}
