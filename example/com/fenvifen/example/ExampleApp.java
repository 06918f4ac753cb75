/*
 * Robolectric creates this application before the test runs, so onCreate starts the SDK first:
 * AvcApp gets the context, initSDK sets logging to WARN, and the host becomes the local server
 * address.
 */
package com.fenvifen.example;

import android.app.Application;
import android.util.Log;

import com.fenvifen.SDK;
import com.fenvifen.base.AvcApp;

/** What an app does in Application.onCreate to start the SDK. */
public class ExampleApp extends Application {

    /** The MCU the example logs in to: the server stand-in on this machine. */
    public static final String MCU_ADDRESS = "127.0.0.1";

    @Override
    public void onCreate() {
        super.onCreate();
        AvcApp.onCreate(this);
        SDK.initSDK(Log.WARN, false, false);
        SDK.setHostAddr(MCU_ADDRESS);
    }
}
