/*
 * Exercises an agent session against the shared Server. It covers logging in with the agent flag,
 * getting the customer list and each customer's status changes, reporting service status, and
 * answering or losing an incoming call. Events come from recorder callbacks and are awaited, while
 * server.last and server.calls show what the SDK sent. One test calls NetworkIMSEvent directly to
 * feed in customer entries the Server would not produce.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.callback.CallbackP2PTalk;
import com.fenvifen.jni.NetworkIMSEvent;

import org.junit.Test;

import standin.Server;

import java.util.Arrays;
import java.util.List;

/** Agent login and incoming calls. */
public class AgentTest extends SdkTestBase {

    @Test
    public void agentGetsTheCustomersAndTheirChangesAndReportsItsStatus() throws Exception {
        server.account("1002", "pw2", "Carol", false);
        // Logging in with true makes the SDK fetch the customer list, which has two entries here,
        // and send SetServiceStatus.
        login("2001", "agentpw", true);
        awaitEvent("OnGetCustomList");
        @SuppressWarnings("unchecked")
        List<UserInfo> customers = (List<UserInfo>) args("OnGetCustomList")[0];
        assertEquals(2, customers.size());
        // The last Login the server received holds true at index 6, the value passed as login's
        // third argument.
        assertEquals(true, server.last("Login").get(6));
        await("the service status", () -> server.last("SetServiceStatus") != null);
        assertEquals(Arrays.asList("cc-node-1", "", 2, 2), server.last("SetServiceStatus").subList(0, 4));
        // seconds in the first status, counted from the agent's login
        assertTrue((Integer) server.last("SetServiceStatus").get(4) < 60);

        // A customer's status change arrives as OnUpdateCustom, carrying that customer's full user
        // id and the new status text.
        server.setStatus("1002", "offline");
        awaitEvent("OnUpdateCustom");
        UserInfo changed = (UserInfo) args("OnUpdateCustom")[0];
        assertEquals("1002@fenvifen.test", changed.getUserID());
        assertEquals("offline", changed.getUserStatus());
    }

    @Test
    public void aCustomerWithoutAnIdStopsNeitherTheListNorStatusChanges() throws Exception {
        login("2001", "agentpw", true);
        awaitEvent("OnGetCustomList");
        // Gets the event object of the running core so list entries can be injected directly;
        // OnGetAllConsumerInfoEnd closes the list and fires OnGetCustomList again.
        NetworkIMSEvent ims = NetworkIMSEvent.the(AvcCore.getInstance());
        // An entry with a null user id.
        ims.OnGetAllConsumerInfo("node-x", null, "Nobody", "", "online");
        ims.OnGetAllConsumerInfo("node-1003", "1003@fenvifen.test", "Dan", "", "online");
        ims.OnGetAllConsumerInfoEnd();
        // The second list still arrives, with three entries, and a later status for an entry that
        // does have an id still reaches OnUpdateCustom.
        await("the list again", () -> count("OnGetCustomList") == 2);
        assertEquals(3, ((List<?>) args("OnGetCustomList")[0]).size());

        ims.OnStatus("1003@fenvifen.test", "offline", "node-1003", "", "", 0);
        awaitEvent("OnUpdateCustom");
        assertEquals("1003@fenvifen.test", ((UserInfo) args("OnUpdateCustom")[0]).getUserID());
    }

    @Test
    public void incomingCallIsAcceptedIntoTheCallersRoom() throws Exception {
        Server.Account carol = server.account("1002", "pw2", "Carol", false);
        login("2001", "agentpw", true);
        server.callClient("1002");
        awaitEvent("OnCallRequest");
        UserInfo caller = (UserInfo) args("OnCallRequest")[0];
        assertEquals("1002@fenvifen.test", caller.getUserID());
        assertEquals("Carol", caller.getUserName());

        // Accepting the call makes the agent enter the caller's room, and the values sent in
        // EnterRoom are compared as a whole.
        SDK.onCallResponse(recorder(CallbackP2PTalk.class));
        awaitEvent("OnP2P");
        assertEquals(Arrays.asList("fenvifen.test", "room-1002", "pw-1002", "g-room-1002", false),
                server.last("EnterRoom"));
        // The caller's audio is registered at the server under the caller's node id.
        await("the caller's audio", () -> server.media.get("audio") != null);
        assertEquals("node-1002", server.media.get("audio").get(0));

        // the caller leaves the room
        server.hangUp("1002");
        awaitEvent("OnExitSuccess");
        // OnExitWaiting must also have fired, with the code asserted here.
        assertEquals(-70, args("OnExitWaiting")[0]);
    }

    @Test
    public void callerHangingUpBeforeTheAnswerEndsTheRequest() throws Exception {
        server.account("1002", "pw2", "Carol", false);
        // A customer login receives incoming calls too.
        login("1001", "secret", false);
        server.callClient("1002");
        awaitEvent("OnCallRequest");
        // A hang-up before onCallResponse ends the request with OnCallHangup and its code, and the
        // SDK never sends ResponseCall.
        server.hangUp("1002");
        awaitEvent("OnCallHangup");
        assertEquals(-68, args("OnCallHangup")[0]);
        assertTrue(server.calls("ResponseCall").isEmpty());
    }
}
