/*
 * Boots the native layer once per process. onCreate builds the single instance, whose constructor
 * creates a one-thread executor and then calls startJni. startJni starts AvcComm, the renderer and
 * the serial port, binds AvcCore to this app and registers five network event handlers. It then
 * queues audio initialization on the executor. onDestory stops AvcComm.
 */
package com.fenvifen.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.fenvifen.jni.AvcComm;
import com.fenvifen.jni.NetworkCommEvent;
import com.fenvifen.jni.NetworkDEVEvent;
import com.fenvifen.jni.NetworkIMSEvent;
import com.fenvifen.jni.NetworkMMSEvent;
import com.fenvifen.jni.NetworkRECEvent;
import com.solnero.SerialPort;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.widget.jni.ZWidgetMgr;
import org.widget.video.ZRender;

public class AvcApp {

	public static final String TAG = "AvcApp";
	
	private static AvcApp	instance = null;
	/**
	 * Later calls return the first instance and ignore their argument.
	 */
	public static AvcApp onCreate(Application application) {
        if (instance == null) {
            instance = new AvcApp(application);
        }
		return instance;
	}
	public static void onDestory(){
		if (instance != null){
			instance.onTerminate();
		}
	}

	private Application application;
	public Application getApplication() {
		return application;
	}

	
	private ExecutorService threadPool = null;
	private AvcApp(Application application) {
		instance = this;
		// The executor must exist before startJni runs, because startJni submits audio
		// initialization to it.
		threadPool = Executors.newSingleThreadExecutor();
		this.application = application;
		startJni(application);
	}
	
	/**
	 * The executor has one thread, so submitted tasks run one at a time in submission order.
	 */
	protected void startThread(Runnable runnable) {
		threadPool.submit(runnable);
	}

	@SuppressLint("NewApi")
	public void startJni(final Application application) {
		String packname = application.getPackageName();
		Log.w(TAG, "[startJni]" + packname);
		int iSDK = Build.VERSION.SDK_INT;
		AvcComm.Start(this,ZWidgetMgr.the(application.getBaseContext()),packname, iSDK,true);
		ZRender.initRender(packname);
		// A serial port failure is only logged, and startup continues.
		if (!SerialPort.InitSerialPort(packname)) {
			Log.e(TAG, "[startJni]init serport fail");
		}
		AvcCore core = AvcCore.the(this);
		initJNI(core);
		startThread(new Runnable() {
			@Override
			public void run() {
				AvcComm.AudioInit(application);
			}
		});
	}
	/**
	 * Sets isInitJni on the core, then connects each AvcComm event channel to a handler built
	 * around the same core.
	 */
	private void initJNI(AvcCore core) {
		core.isInitJni = true;
		AvcComm.SetSysEvent(NetworkCommEvent.the(core));
		AvcComm.SetImsEvent(NetworkIMSEvent.the(core));
		AvcComm.SetMmsEvent(NetworkMMSEvent.the(core));
		AvcComm.SetMonEvent(NetworkDEVEvent.the(core));
		AvcComm.SetRecEvent(NetworkRECEvent.the(core));
	}



	private void onTerminate() {
		AvcComm.Stop();
	}
}
