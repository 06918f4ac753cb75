package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvifen.callback.CallbackLogin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Customer login, anonymous login, master/slave MCUs, logout and MCU link events. */
public class LoginTest extends SdkTestBase {

    @Test
    public void customerLogsIn() {
        SDK.setCallbackLogin(recorder(CallbackLogin.class));
        SDK.onLogin("1001", "secret", false);
        // OnCenterServerState is awaited first; once it is in, the first three recorded names must
        // be the connect, connected and success callbacks in that order.
        awaitEvent("OnCenterServerState");
        assertEquals(Arrays.asList("OnServerConnecting", "OnServerConnected", "OnLoginSuccess"),
                names().subList(0, 3));
        assertEquals(Arrays.asList("1001@fenvifen.test", "Alice"), Arrays.asList(args("OnLoginSuccess")));
        // OnMcuTime and OnGetWebPort can arrive after the centre state, so each is awaited before
        // its arguments are read.
        awaitEvent("OnMcuTime");
        awaitEvent("OnGetWebPort");
        assertEquals(8080, args("OnGetWebPort")[0]);
        assertEquals(true, args("OnCenterServerState")[0]);
        assertTrue(SDK.isLogin());
        // The second argument of the last Login call must equal a fixed 32-character hex string,
        // so what the server receives is not the typed password.
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", server.last("Login").get(1));
    }

    @Test
    public void wrongPasswordAndUnknownUserFail() {
        SDK.setCallbackLogin(recorder(CallbackLogin.class));
        SDK.onLogin("1001", "nope", false);
        awaitEvent("OnLoginFail");
        assertEquals(20002, args("OnLoginFail")[0]);
        // Clearing events makes the next awaitEvent wait for a new OnLoginFail; otherwise the
        // first failure would satisfy it at once.
        events.clear();
        SDK.onLogin("9999", "secret", false);
        awaitEvent("OnLoginFail");
        assertEquals(20001, args("OnLoginFail")[0]);
        assertFalse(has("OnLoginSuccess"));
        assertFalse(SDK.isLogin());
    }

    @Test
    public void anonymousLoginGetsAGuestIdAndAsksAnonymously() {
        SDK.setCallbackLogin(recorder(CallbackLogin.class));
        SDK.onLoginForAnonymity();
        awaitEvent("OnCenterServerState");
        assertEquals("guest1@fenvifen.test", args("OnLoginSuccess")[0]);
        // For a guest session both the sixth argument of Login and the fourth of GetBusinessInfo
        // must be true.
        assertEquals(true, server.last("Login").get(5));
        // The business list request goes out some time after login, so it is polled rather than
        // read at once.
        await("business list request", () -> server.last("GetBusinessInfo") != null);
        assertEquals(true, server.last("GetBusinessInfo").get(3));
        assertTrue(SDK.isLogin());
    }

    /** The list is tried lowest level first; a down MCU is left after the retry period. */
    @Test
    public void masterSlaveLoginTriesTheListAndReusesTheMcuThatWorked() throws Exception {
        server.mcu("down", "127.0.0.4", 0).up = false;
        server.mcu("fast", "127.0.0.3", 0);
        SDK.setMasterSlaveMcuLogin(true);
        SDK.setCallbackLogin(recorder(CallbackLogin.class));
        SDK.onLogin("1001", "secret", false);
        await("the MCU list", () -> server.last("GetMcuList") != null);
        assertEquals("1001@fenvifen.test", server.last("GetMcuList").get(0));
        // OnServerFailed comes from the down MCU; the next MCU is reached only after a retry
        // period, which is why the wait below is 45 seconds.
        awaitEvent("OnServerFailed");
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.4"), connected());
        await("login on the next MCU", 45000, () -> has("OnLoginSuccess"));
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.4", "127.0.0.3"), connected());
        assertEquals("127.0.0.3", server.link.address);

        // Counting Connect calls beforehand means index `before` is exactly the first Connect of
        // the second login.
        int before = server.calls("Connect").size();
        SDK.onLogin("1001", "secret", false);
        await("the second login's connect", () -> server.calls("Connect").size() > before);
        assertEquals("127.0.0.3", server.calls("Connect").get(before).get(0));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login("1001", "secret", false);
        SDK.onLogout();
        // Nothing is awaited here, so Logout (with the full user id) and a single Disconnect must
        // both happen before onLogout returns.
        assertEquals(Arrays.asList("1001@fenvifen.test"), server.last("Logout"));
        assertEquals(1, server.calls("Disconnect").size());
        assertFalse(SDK.isLogin());
    }

    @Test
    public void linkEventsReachTheAppAndTheLoginState() throws Exception {
        login("1001", "secret", false);
        // A link drop and a busy link each clear isLogin; a restored link sets it again.
        server.linkDrops();
        awaitEvent("OnServerDisconnected");
        assertFalse(SDK.isLogin());
        server.linkRestored();
        awaitEvent("OnServerReconnected");
        assertTrue(SDK.isLogin());
        server.linkBusy();
        awaitEvent("OnServerBusy");
        assertFalse(SDK.isLogin());

        // The first MCU is the main one from setup; marking it down makes a fresh login end in
        // OnServerFailed.
        server.mcus.get(0).up = false;
        SDK.onLogin("1001", "secret", false);
        awaitEvent("OnServerFailed");
    }

    /**
     * Returns the address argument of each Connect call the server saw, in order.
     */
    private List<Object> connected() {
        List<Object> list = new ArrayList<>();
        for (List<Object> call : server.calls("Connect")) {
            list.add(call.get(0));
        }
        return list;
    }
}
