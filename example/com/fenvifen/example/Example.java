/*
 * Runs the SDK end to end in one Robolectric test. It registers two cameras and fills the shared
 * Server with MCU entries, accounts, a business category and a device. It then walks a customer
 * session and an agent session through login, call, messages, hang-up, rating and logout. Every
 * callback interface is served by a printing proxy that also records method names in seen; each
 * step clears seen, and waitFor polls it while idling the main looper, so a step goes on only once
 * its own callback has arrived. The steps must run in this order, because each relies on the login
 * state the previous one left.
 */
package com.fenvifen.example;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.fenvifen.SDK;
import com.fenvifen.bean.Business;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.bean.UserInfo;
import com.fenvifen.callback.CallbackBusiness;
import com.fenvifen.callback.CallbackLogin;
import com.fenvifen.callback.CallbackP2PTalk;
import com.fenvifen.callback.CallbackTalk;
import com.fenvifen.constant.SatisfactionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Server;

/**
 * The example start, run by {@code mvn -B test -Dtest=Example}: ExampleApp starts the SDK, the
 * server stand-in is filled, and the app's screens are played through, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class Example {

    /**
     * Names of the callback methods seen since the last step. It is a copy-on-write list, so
     * waitUntil can search it on the test thread while a callback running on another thread
     * appends to it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Set by the printer when OnGetAllBySort arrives and read only after waitFor has seen that
     * callback; it is null before then.
     */
    private List<BusinessCategoriy> businesses;

    @Test
    public void run() {
        // the phone's back and front cameras
        for (int facing = 0; facing < 2; facing++) {
            // Camera ids 0 and 1 get facing 0 and 1, which are Camera.CameraInfo's
            // CAMERA_FACING_BACK and CAMERA_FACING_FRONT, so the Robolectric shadow reports both a
            // back and a front camera.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Server.get returns one shared server object, and everything it is told here must be in
        // place before the first SDK login below.
        Server server = Server.get();
        server.domain = "example.org";
        // The first MCU uses ExampleApp.MCU_ADDRESS, the same host ExampleApp passes to
        // SDK.setHostAddr, which is how the SDK reaches this server.
        server.mcu("mcu-main", ExampleApp.MCU_ADDRESS, 1);
        server.mcu("mcu-backup", "127.0.0.2", 2);
        server.account("1001", "secret", "Alice", false);
        // Only this account is kept in a variable, because its inbox is read after the message
        // step; its true flag matches the agent login made later with the same id.
        Server.Account bob = server.account("2001", "agentpw", "Bob", true);
        bob.answer = true;
        Server.Category accounts = server.category(1, "Accounts", 1);
        server.business(11, "Open an account", 2, accounts, "", "2001");
        server.business(12, "Close an account", 1, accounts, "", "2001");
        server.device("dev-1", "devpw", "127.0.0.1");

        step("customer login, with the business list");
        SDK.setCallbackLogin(printer(CallbackLogin.class));
        SDK.setCallbackBusiness(printer(CallbackBusiness.class));
        // Both callbacks are set before the login so the business list and OnMcuTime are captured;
        // the printer stores the OnGetAllBySort list in businesses.
        SDK.onLogin("1001", "secret", false);
        waitFor("OnGetAllBySort");
        waitFor("OnMcuTime");
        System.out.println("isLogin: " + SDK.isLogin());
        // Picks the first business of the first category in list order; the call step below needs
        // at least one business, or chosen stays null.
        Business chosen = null;
        for (BusinessCategoriy category : businesses) {
            for (Business business : category.getBusinessInforList()) {
                System.out.println("  " + category.getName() + " / " + business.getName() + " (id " + business.getId() + ")");
                chosen = chosen == null ? business : chosen;
            }
        }

        step("call the call centre: " + chosen.getName());
        SDK.onStartCall(chosen, printer(CallbackTalk.class));
        // OnP2P marks the call as connected, and sending messages waits for it.
        waitFor("OnP2P");

        step("a message each way");
        SDK.onSendCallMsg("NOTE", "Hello, I lost my card");
        // The agent side has no callback here, so the wait polls the account's inbox until the
        // NOTE message shows up.
        waitUntil(() -> bob.inbox.toString().contains("NOTE"));
        System.out.println("  agent Bob received: " + bob.inbox);
        // The server sends user data from the agent's id, and the customer's CallbackTalk receives
        // it as OnImReceiveMessage.
        server.sendUserData("2001", "NOTE", "Your card is blocked");
        waitFor("OnImReceiveMessage");

        step("hang up");
        SDK.onStopCall();
        waitFor("OnExitSuccess");

        step("rating");
        SDK.onJudgeSatisfaction(SatisfactionType.VERY_SATISFIED);
        // The rating is visible only at the server, so the wait polls server.last instead of
        // waiting for a callback.
        waitUntil(() -> server.last("JudgeService") != null);
        System.out.println("  call centre got JudgeService" + server.last("JudgeService"));

        step("wrong password");
        // A failed login reports OnLoginFail; isLogin is printed afterwards to show the state that
        // the failure leaves behind.
        SDK.onLogin("1001", "wrong", false);
        waitFor("OnLoginFail");
        System.out.println("isLogin: " + SDK.isLogin());

        step("logout");
        SDK.onLogout();
        System.out.println("isLogin: " + SDK.isLogin());

        step("agent login");
        // The SDK takes a new call-centre node id at most once a second.
        sleep(1000);
        SDK.onLogin("2001", "agentpw", true);
        // An agent login delivers the customer list and the centre state instead of the business
        // list, and it sends SetServiceStatus to the server.
        waitFor("OnGetCustomList");
        waitFor("OnCenterServerState");
        waitUntil(() -> server.last("SetServiceStatus") != null);
        System.out.println("  call centre got SetServiceStatus" + server.last("SetServiceStatus"));
        System.out.println("isLogin: " + SDK.isLogin());

        step("customer Alice calls the agent; the agent accepts");
        // The server rings the logged-in agent from account 1001, and the agent answers through
        // onCallResponse with a fresh printer.
        server.callClient("1001");
        waitFor("OnCallRequest");
        SDK.onCallResponse(printer(CallbackP2PTalk.class));
        waitFor("OnP2P");

        step("Alice hangs up");
        // A hang-up from the caller's side ends the agent's call with OnExitSuccess, the same
        // callback the customer's own hang-up produced.
        server.hangUp("1001");
        waitFor("OnExitSuccess");

        step("logout");
        SDK.onLogout();
        System.out.println("isLogin: " + SDK.isLogin());
    }

    /**
     * Clearing seen is what keeps waitFor tied to the current step. OnP2P and OnExitSuccess each
     * occur twice in the run, and without the clear the second wait would return at once on the
     * first occurrence.
     */
    private void step(String title) {
        seen.clear();
        System.out.println();
        System.out.println("== " + title);
    }

    /** A callback that prints each call with its values. */
    @SuppressWarnings("unchecked")
    private <T> T printer(Class<T> type) {
        // Object's own methods are answered without printing or recording: equals compares
        // identity, hashCode uses the identity hash, and toString gives the interface name.
        // Logging the proxy or putting it in a map therefore adds nothing to seen.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // args is null for a method with no parameters and prints as (); otherwise the
            // arguments are passed to describe as a list.
            System.out.println("  " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : describe(Arrays.asList(args))));
            seen.add(method.getName());
            if (method.getName().equals("OnGetAllBySort")) {
                businesses = (List<BusinessCategoriy>) args[0];
            }
            // Returning null works only because the callback methods return void or a reference
            // type; a proxy returning null for a primitive result would throw
            // NullPointerException.
            return null;
        });
    }

    /** Values as the app would show them; users by their fields. */
    private static String describe(Object value) {
        // UserInfo has no toString, so it is spelled out field by field. Lists recurse, so a list
        // of users prints each user, for example [UserInfo(id, name, node, online)].
        if (value instanceof UserInfo) {
            UserInfo user = (UserInfo) value;
            return "UserInfo(" + user.getUserID() + ", " + user.getUserName() + ", " + user.getNodeID() + ", "
                    + user.getUserStatus() + ")";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        // A null value prints as null through String.valueOf.
        return String.valueOf(value);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError so that the test fails instead of going on
            // silently.
            throw new AssertionError(e);
        }
    }

    /** Waits for a callback, running the main looper as a phone's main thread would. */
    private void waitFor(String callback) {
        waitUntil(() -> seen.contains(callback));
    }

    private void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 000 ms. Each round runs everything queued on the main looper and then
        // sleeps 20 ms, so callbacks posted to the main thread run here on the test thread.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }
}
