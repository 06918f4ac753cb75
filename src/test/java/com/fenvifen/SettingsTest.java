/*
 * Covers settings an app makes before or around login: department ids that are checked and passed
 * to the business list request, transport protocols and MCU use forwarded to the native layer,
 * media parameters fitted to what the camera supports, and validation of the MCU address.
 * capturedCamera reaches the Camera through fields of the core's user and its local video capture.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.callback.CallbackBusiness;

import org.junit.Test;
import standin.Server;

import java.util.Arrays;
import java.util.List;


/** The department id, the media settings and the MCU address. */
public class SettingsTest extends SdkTestBase {

    @Test
    public void departmentIdIsOneOfTheKnownOnesAndReachesTheBusinessList() throws Exception {
        // Empty and "mjnsyh" are accepted, "evcall" is rejected while "EVCALL" is accepted, so the
        // check is case-sensitive; null is rejected. The last accepted value, "EVCALL", is the one
        // sent later.
        assertTrue(SDK.setDepartId(""));
        assertTrue(SDK.setDepartId("mjnsyh"));
        assertFalse(SDK.setDepartId("evcall"));
        assertFalse(SDK.setDepartId("other"));
        assertFalse(SDK.setDepartId(null));
        assertTrue(SDK.setDepartId("EVCALL"));

        // Category 3 holds one business per department id, so the returned list shows which
        // department filtered it.
        Server.Category category = server.category(3, "Branch", 3);
        server.business(31, "Card limit", 1, category, "EVCALL", "2001");
        server.business(32, "Mortgage", 2, category, "mjnsyh", "2001");
        SDK.setCallbackBusiness(recorder(CallbackBusiness.class));
        login("1001", "secret", false);
        awaitEvent("OnGetAllBySort");
        // The third argument of GetBusinessInfo is the department id set last.
        assertEquals("EVCALL", server.last("GetBusinessInfo").get(2));
        @SuppressWarnings("unchecked")
        List<BusinessCategoriy> list = (List<BusinessCategoriy>) args("OnGetAllBySort")[0];
        assertEquals("Card limit", list.get(0).getBusinessInforList().get(0).getName());
        // The first category returned holds only Card limit, so Mortgage, filed under another
        // department, is left out.
        assertEquals(1, list.get(0).getBusinessInforList().size());
    }

    @Test
    public void protocolsAndMcuUseReachTheNativeLayer() {
        assertEquals(3, SDK.getAudioMaxLevel());
        // With (true, false), video gets TCP and audio gets UDP; the calls are made
        // asynchronously, so the test waits for the audio one first.
        SDK.setTcpOrUdp(true, false);
        await("protocols", () -> server.last("SetAudioProtocol") != null);
        assertEquals(Arrays.asList("TCP"), server.last("SetVideoProtocol"));
        assertEquals(Arrays.asList("UDP"), server.last("SetAudioProtocol"));
        SDK.setUserMcu(true);
        assertEquals(Arrays.asList(true), server.last("SetUseMcu"));
    }

    @Test
    public void captureTakesTheMediaParametersCheckedAgainstTheCamera() throws Exception {
        login("1001", "secret", false);
        SDK.setMediaParame(10, 256, 640, 480);
        SDK.onStartLocalPreview();
        // The parameters reach AvcCore's static width and frame rate when the preview starts.
        assertEquals(640, AvcCore.WIDTH_CAMERA);
        assertEquals(10, AvcCore.FRAME_RATE);
        Camera.Size size = capturedCamera().getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        SDK.onStopLocalPreview();

        // A size or rate the camera does not list is replaced by one it does.
        SDK.setMediaParame(12, 256, 1000, 1000);
        SDK.onStartLocalPreview();
        // 1000x1000 at 12 frames per second is not in the camera's list, so capture falls back to
        // 320x240 at 15 frames per second.
        assertEquals(320, AvcCore.WIDTH_CAMERA);
        assertEquals(240, AvcCore.HEIGHT_CAMERA);
        assertEquals(15, AvcCore.FRAME_RATE);
        assertEquals(320, capturedCamera().getParameters().getPreviewSize().width);
        SDK.onStopLocalPreview();
    }

    @Test
    public void mcuAddressMustBeDottedIpv4AndABadOneKeepsTheOld() throws Exception {
        server.mcu("second", "127.0.0.2", 2);
        assertTrue(SDK.setHostAddr("127.0.0.2"));
        assertFalse(SDK.setHostAddr("300.1.1.1"));
        assertFalse(SDK.setHostAddr("abc"));
        assertFalse(SDK.setHostAddr("1.2.3"));
        assertFalse(SDK.setHostAddr(null));
        login("1001", "secret", false);
        assertEquals("127.0.0.2", server.last("Connect").get(0));
    }

    private Camera capturedCamera() throws Exception {
        // Two field hops: the core's user, then its local capture, then its camera.
        Object capture = get(get(AvcCore.getInstance(), "user"), "zVideoCaptureLocal");
        return (Camera) get(capture, "camera");
    }
}
