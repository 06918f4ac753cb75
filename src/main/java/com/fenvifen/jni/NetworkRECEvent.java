/*
 * Logs OnConfRecStatus error codes and forwards them to a shared AvcCore; the(core) creates the
 * single instance and keeps the core from its first call, while OnConfRecAVStatus does nothing.
 */
package com.fenvifen.jni;

import com.fenvifen.base.AvcCore;
import com.fenvifen.utils.AvcLog;

public class NetworkRECEvent
{
	static final String TAG = "NetworkRECEvent";
	private AvcCore core;

	private static NetworkRECEvent mEvent;

	public static NetworkRECEvent the(AvcCore  core)
	{
		if(null == mEvent)
		{
			mEvent = new NetworkRECEvent(core);
		}
		return mEvent;
	}

	private NetworkRECEvent(AvcCore core) {
		this.core = core;
	}
	
	public void OnConfRecStatus(int errCode)
    {
    	AvcLog.printD(TAG, "OnConfRecStatus", "errCode:"+errCode);
    	core.OnConfRecStatus(errCode);
    }

    public void OnConfRecAVStatus(int errCode){
    }

}
