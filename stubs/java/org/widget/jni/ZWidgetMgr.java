/*
 * Stand-in for the vendor's media-widget manager, not the vendor's code: AvcApp hands it to
 * AvcComm.Start. It only keeps the context it was made for.
 */
package org.widget.jni;

import android.content.Context;

public class ZWidgetMgr {

    private static ZWidgetMgr instance;

    private final Context context;

    private ZWidgetMgr(Context context) {
        this.context = context;
    }

    public static synchronized ZWidgetMgr the(Context context) {
        if (instance == null) {
            instance = new ZWidgetMgr(context);
        }
        return instance;
    }
}
