package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** J26 the device report. */
public class DeviceTest extends SdkTestBase {

    @Test
    public void centreAsksAndGetsCpuMemoryAndNetworkReadings() throws Exception {
        login("1001", "secret", false);
        server.askDeviceInfo();
        await("the report", () -> server.last("SetTr1Info") != null);
        List<Object> report = server.last("SetTr1Info");
        assertEquals("cc-node-1", report.get(0));
        assertTrue(((String) report.get(1)).endsWith("%"));
        assertTrue(((String) report.get(2)).contains("MB"));
        assertTrue(((String) report.get(3)).startsWith("rx:"));
    }
}
