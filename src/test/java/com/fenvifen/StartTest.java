package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.fenvifen.base.AvcApp;
import com.fenvifen.base.AvcCore;
import com.fenvifen.jni.NetworkCommEvent;
import com.fenvifen.jni.NetworkDEVEvent;
import com.fenvifen.jni.NetworkIMSEvent;
import com.fenvifen.jni.NetworkMMSEvent;
import com.fenvifen.jni.NetworkRECEvent;
import com.fenvifen.utils.AvcLog;

import org.junit.Test;

/** AvcApp.onCreate starts the native layer, SDK.initSDK takes the settings, onDestory stops it. */
public class StartTest extends SdkTestBase {

    @Test
    public void startRegistersTheFiveHandlersAndStopStopsIt() throws Exception {
        // Start is already recorded before this body calls onCreate, so the first start must run
        // beforehand. If a call is missing, last gives null and get(0) throws.
        assertEquals(app.getPackageName(), server.last("Start").get(0));
        assertTrue(server.last("SetSysEvent").get(0) instanceof NetworkCommEvent);
        assertTrue(server.last("SetImsEvent").get(0) instanceof NetworkIMSEvent);
        assertTrue(server.last("SetMmsEvent").get(0) instanceof NetworkMMSEvent);
        assertTrue(server.last("SetMonEvent").get(0) instanceof NetworkDEVEvent);
        assertTrue(server.last("SetRecEvent").get(0) instanceof NetworkRECEvent);
        assertEquals(1, server.calls("InitSerialPort").size());
        // AudioInit is polled rather than asserted at once, because it arrives from another thread
        // after start-up.
        await("audio init on the worker", () -> server.calls("AudioInit").size() == 1);
        assertTrue(AvcCore.getInstance().isInitJni);
        assertEquals(Log.DEBUG, AvcLog.LEVEL);

        // A second onCreate keeps the running instance.
        AvcApp.onCreate(app);
        // The count staying at one shows the second onCreate never called Start again.
        assertEquals(1, server.calls("Start").size());

        AvcApp.onDestory();
        assertEquals(1, server.calls("Stop").size());
    }
}
