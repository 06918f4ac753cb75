/*
 * Stand-in for the vendor's capture-device list, not the vendor's code: it lists the host's
 * cameras (android.hardware.Camera) and allocates a capture on one of them.
 */
package org.widget.video;

import android.content.Context;
import android.hardware.Camera;

public class ZVideoCaptureDeviceInfo {

    private static final String NAME_PREFIX = "Camera ";

    public static ZVideoCaptureDeviceInfo CreateVideoCaptureDeviceInfoAndroid(int id, Context context) {
        return new ZVideoCaptureDeviceInfo();
    }

    /** "Camera <index>, Facing front|back", or null when the host has no such camera. */
    public String GetDeviceUniqueName(int index) {
        if (index < 0 || index >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return NAME_PREFIX + index + ", Facing " + facing;
    }

    public ZVideoCapture AllocateCamera(int id, long context, String deviceUniqueId) {
        if (deviceUniqueId == null || !deviceUniqueId.startsWith(NAME_PREFIX)) {
            return null;
        }
        int end = deviceUniqueId.indexOf(',');
        return new ZVideoCapture(Integer.parseInt(deviceUniqueId.substring(NAME_PREFIX.length(), end)));
    }
}
