package com.fenvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvifen.callback.CallbackLogin;

import org.junit.Test;

import java.util.Arrays;

public class LoginTest extends SdkTestBase {

    /** J5: a customer logs in and the session is set up. */
    @Test
    public void customerLogsIn() {
        SDK.setCallbackLogin(recorder(CallbackLogin.class));
        SDK.onLogin("1001", "secret", false);
        awaitEvent("OnCenterServerState");
        assertEquals(Arrays.asList("OnServerConnecting", "OnServerConnected", "OnLoginSuccess"),
                names().subList(0, 3));
        assertEquals(Arrays.asList("1001@fenvifen.test", "Alice"), Arrays.asList(args("OnLoginSuccess")));
        awaitEvent("OnMcuTime");
        awaitEvent("OnGetWebPort");
        assertEquals(8080, args("OnGetWebPort")[0]);
        assertEquals(true, args("OnCenterServerState")[0]);
        assertTrue(SDK.isLogin());
    }
}
