/*
 * Queues a call while the agent is busy and the centre's wait is one minute, then waits past that
 * period for the first business check and its GetBusinessOffLine request.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.fenvifen.base.AvcCore;
import com.fenvifen.callback.CallbackTalk;

import org.junit.Test;

/** While a call is queued, the business is checked every queue-wait period. */
public class BusinessCheckTest extends SdkTestBase {

    @Test
    public void queuedCallIsCheckedEveryWaitPeriod() throws Exception {
        server.centre.waitMinutes = "1";
        agent.busy = true;
        SDK.initSDK(Log.DEBUG, true, false);
        loginWithBusinesses();
        // One minute from the centre becomes 60000 ms, and the call is started only once this wait
        // is in place.
        await("the wait time", () -> AvcCore.getInstance().businessCheckTime == 60000);
        SDK.onStartCall(business("Card loss"), recorder(CallbackTalk.class));
        await("queued", () -> count("OnIndex") == 2);
        // A 70000 ms limit gives the 60000 ms period a 10 s margin.
        await("the first check", 70000, () -> has("OnBusinessListener"));
        assertEquals(false, args("OnBusinessListener")[0]);
        assertEquals("11", server.last("GetBusinessOffLine").get(1));
    }
}
