/*
 * Covers device login through CallbackDevice and the device report the centre asks for.
 * Registering the callback reports the current state at once, so counts and last arguments start
 * from that first report. Once the device is online, its address is looked up with
 * GetSerialServerIP, and the agent's GET_SERIAL_SERVER_IP request is answered into the agent's
 * inbox.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvifen.callback.CallbackDevice;
import com.fenvifen.constant.DeviceState;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Device login and the device report. */
public class DeviceTest extends SdkTestBase {

    @Test
    public void deviceLogsInGoesOnlineAndHandsItsSerialServerToTheAgent() throws Exception {
        server.device("dev-1", "devpw", "127.0.0.1");
        talk();
        events.clear();
        SDK.setCallbackDevice(recorder(CallbackDevice.class));
        // The report made on registration is not logged in, with code 0.
        assertEquals(Arrays.asList(DeviceState.DEV_STATUS_UNLOGIN, 0), Arrays.asList(args("OnDeviceState")));
        SDK.onDeviceLogin("dev-1", "devpw", "EVCALL");
        await("online", () -> SDK.getDeviceState() == DeviceState.DEV_STATUS_ONLINE_SUCCESS);
        // Three reports in all: the one on registration and two during login, the last one online.
        assertEquals(3, count("OnDeviceState"));
        assertEquals(Arrays.asList(DeviceState.DEV_STATUS_ONLINE_SUCCESS, 0), Arrays.asList(args("OnDeviceState")));
        assertEquals(Arrays.asList("dev-1@fenvifen.test"), server.last("GetSerialServerIP"));

        server.sendUserData("2001", "GET_SERIAL_SERVER_IP", "");
        await("the serial server address", () -> agent.inbox.toString().contains("SERIAL_SERVER_IP:127.0.0.1"));
    }

    @Test
    public void wrongIdOrPasswordFails() throws Exception {
        server.device("dev-1", "devpw", "127.0.0.1");
        login("1001", "secret", false);
        SDK.setCallbackDevice(recorder(CallbackDevice.class));
        // A wrong id gives code 50002, a wrong password 50003, and the state stays failed after
        // both.
        SDK.onDeviceLogin("dev-9", "devpw", "EVCALL");
        await("the failure", () -> SDK.getDeviceState() == DeviceState.DEV_STATUS_LOGIN_FAILED);
        assertEquals(Arrays.asList(DeviceState.DEV_STATUS_LOGIN_FAILED, 50002), Arrays.asList(args("OnDeviceState")));
        SDK.onDeviceLogin("dev-1", "nope", "EVCALL");
        await("the second failure", () -> args("OnDeviceState")[1].equals(50003));
        assertEquals(DeviceState.DEV_STATUS_LOGIN_FAILED, SDK.getDeviceState());
    }

    @Test
    public void centreAsksAndGetsCpuMemoryAndNetworkReadings() throws Exception {
        login("1001", "secret", false);
        server.askDeviceInfo();
        // The report goes to the centre node with CPU as a percentage, memory in MB and network
        // counters starting with rx:.
        await("the report", () -> server.last("SetTr1Info") != null);
        List<Object> report = server.last("SetTr1Info");
        assertEquals("cc-node-1", report.get(0));
        assertTrue(((String) report.get(1)).endsWith("%"));
        assertTrue(((String) report.get(2)).contains("MB"));
        assertTrue(((String) report.get(3)).startsWith("rx:"));
    }
}
