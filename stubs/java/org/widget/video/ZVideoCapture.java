/*
 * Stand-in for the vendor's camera capture, not the vendor's code: it runs the host's
 * android.hardware.Camera (open at the nearest preview size, preview, focus, switch, release).
 * Frames are not encoded or sent.
 */
package org.widget.video;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class ZVideoCapture {

    private int cameraId;
    private Camera camera;
    private Context context;
    private boolean isTablet;
    private boolean onlySendAudio;

    ZVideoCapture(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setAppContext(Context context) {
        this.context = context;
    }

    public void SetMobType(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public void setOnlySendAudio(boolean onlySendAudio) {
        this.onlySendAudio = onlySendAudio;
    }

    /** Opens the camera at the listed preview size nearest to width x height and starts preview. */
    public synchronized int StartCapture(int width, int height, int frameRate, int bitRate) {
        StopCapture();
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size nearest = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (nearest == null || Math.abs(size.width * size.height - width * height)
                            < Math.abs(nearest.width * nearest.height - width * height)) {
                        nearest = size;
                    }
                }
            }
            if (nearest != null) {
                parameters.setPreviewSize(nearest.width, nearest.height);
            }
            List<Integer> rates = parameters.getSupportedPreviewFrameRates();
            if (rates != null && rates.contains(frameRate)) {
                parameters.setPreviewFrameRate(frameRate);
            }
            camera.setParameters(parameters);
            camera.startPreview();
            return 0;
        } catch (RuntimeException e) {
            StopCapture();
            return -1;
        }
    }

    public synchronized int StopCapture() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return 0;
    }

    public static void DeleteVideoCaptureAndroid(ZVideoCapture capture) {
        if (capture != null) {
            capture.StopCapture();
        }
    }

    public synchronized void CameraAutoFocus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    /** Moves the capture to the next of the host's cameras. */
    public synchronized void ToggleCamera(int width, int height, int frameRate, int bitRate) {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            cameraId = (cameraId + 1) % count;
            StartCapture(width, height, frameRate, bitRate);
        }
    }

    public synchronized void changeCameraSize(int width, int height, int frameRate, int bitRate) {
        StartCapture(width, height, frameRate, bitRate);
    }
}
