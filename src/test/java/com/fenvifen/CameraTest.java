/*
 * Checks that the local preview, the loop-back test video, focusing and toggling all act on the
 * Robolectric shadow camera. The camera helper reaches the capture object through AvcCore's user
 * field by reflection, so each test reads it again after any step that may open a new camera, and
 * keeps the old one to check that it was released.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;

import com.fenvifen.base.AvcCore;
import com.fenvifen.callback.CallbackTalk;
import com.zmodule.view.ZScreenLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

/** Preview and test video, and camera control. */
public class CameraTest extends SdkTestBase {

    @Test
    public void previewAndLoopBackTestStartAndStopTheCamera() throws Exception {
        login("1001", "secret", false);
        View preview = SDK.onStartLocalPreview();
        assertTrue(preview instanceof SurfaceView);
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview opens camera 1, and toggling opens camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        SDK.onStopLocalPreview();
        assertTrue(shadowOf(camera).isReleased());

        // The test video returns the local view and a ZScreenLayout, and both the sender and the
        // receiver run in feedback mode.
        View[] views = SDK.onStartTestVideo();
        assertTrue(views[0] instanceof SurfaceView);
        assertTrue(views[1] instanceof ZScreenLayout);
        assertEquals("feedback", server.media.get("sender").get(0));
        assertEquals("feedback", server.media.get("receiver").get(0));
        Camera testCamera = camera();
        // Stopping it closes both media and releases the camera it opened.
        SDK.onStopTestVideo();
        assertNull(server.media.get("sender"));
        assertNull(server.media.get("receiver"));
        assertTrue(shadowOf(testCamera).isReleased());
    }

    @Test
    public void focusAndToggleActOnTheCapture() throws Exception {
        login("1001", "secret", false);
        SDK.onStartLocalPreview();
        SDK.onCameraAutoFocus();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        Camera front = camera();
        SDK.onToggleCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void aCallAfterThePreviewReleasesThePreviewsCamera() throws Exception {
        loginWithBusinesses();
        SDK.onStartLocalPreview();
        Camera preview = camera();
        // A call needs the camera too, so the one the preview holds must be released and a new one
        // put into preview.
        SDK.onStartCall(business("Card loss"), recorder(CallbackTalk.class));
        awaitEvent("OnP2P");
        assertTrue(shadowOf(preview).isReleased());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    private Camera camera() throws Exception {
        // Read anew on every use, since toggling or a call replaces the camera.
        Object capture = get(get(AvcCore.getInstance(), "user"), "zVideoCaptureLocal");
        return (Camera) get(capture, "camera");
    }
}
