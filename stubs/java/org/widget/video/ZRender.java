/*
 * Stand-in for the vendor's video renderer, not the vendor's code: the local renderer is a plain
 * SurfaceView and encoding is reported as software.
 */
package org.widget.video;

import android.content.Context;
import android.view.SurfaceView;

public class ZRender {

    private static String packageName;

    public static void initRender(String packName) {
        packageName = packName;
    }

    public static boolean isHardCodec() {
        return false;
    }

    public static SurfaceView CreateLocalRenderer(Context context) {
        return new SurfaceView(context);
    }
}
