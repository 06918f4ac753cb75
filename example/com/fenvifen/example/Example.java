package com.fenvifen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvifen.SDK;
import com.fenvifen.callback.CallbackLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Server;

/**
 * The example start, run by {@code mvn -B test -Dtest=Example}: ExampleApp starts the SDK, the
 * server stand-in is filled, and the app's screens are played through, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class Example {

    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Test
    public void run() {
        Server server = Server.get();
        server.domain = "example.org";
        server.mcu("mcu-main", ExampleApp.MCU_ADDRESS, 1);
        server.mcu("mcu-backup", "127.0.0.2", 2);
        server.account("1001", "secret", "Alice", false);
        Server.Account bob = server.account("2001", "agentpw", "Bob", true);
        bob.answer = true;
        Server.Category category = server.category(1, "Accounts", 1);
        server.business(11, "Open an account", 2, category, "", "2001");
        server.business(12, "Close an account", 1, category, "", "2001");
        server.device("dev-1", "devpw", "127.0.0.1");

        step("customer login");
        SDK.setCallbackLogin(printer(CallbackLogin.class));
        SDK.onLogin("1001", "secret", false);
        waitFor("OnCenterServerState");
        System.out.println("isLogin: " + SDK.isLogin());

        step("wrong password");
        SDK.onLogin("1001", "wrong", false);
        waitFor("OnLoginFail");
        System.out.println("isLogin: " + SDK.isLogin());

        step("logout");
        SDK.onLogout();
        System.out.println("isLogin: " + SDK.isLogin());
    }

    private void step(String title) {
        seen.clear();
        System.out.println();
        System.out.println("== " + title);
    }

    /** A callback that prints each call with its values. */
    @SuppressWarnings("unchecked")
    private <T> T printer(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("  " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.deepToString(args)));
            seen.add(method.getName());
            return null;
        });
    }

    /** Waits for a callback, running the main looper as a phone's main thread would. */
    private void waitFor(String callback) {
        long end = System.currentTimeMillis() + 15000;
        while (!seen.contains(callback)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + callback);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
