/*
 * Base for the Robolectric tests. Before each test it clears the SDK's static singletons, builds a
 * fresh standin Server model and starts the SDK as an app would; after each test it logs out and
 * tears everything down. Callbacks are captured by dynamic proxies into events, which has, count,
 * args and names read. await polls a condition while idling the main looper so that posted
 * callbacks run, and settle waits for the SDK worker. Reflection helpers reach non-public fields,
 * and startFtp serves files for the share tests.
 */
package com.fenvifen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.fenvifen.base.AvcApp;
import com.fenvifen.base.AvcCore;
import com.fenvifen.bean.Business;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.callback.CallbackBusiness;
import com.fenvifen.callback.CallbackLogin;
import com.fenvifen.callback.CallbackTalk;
import com.fenvifen.jni.NetworkCommEvent;
import com.fenvifen.jni.NetworkDEVEvent;
import com.fenvifen.jni.NetworkIMSEvent;
import com.fenvifen.jni.NetworkMMSEvent;
import com.fenvifen.jni.NetworkRECEvent;
import com.fenvifen.utils.ImageManageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import standin.Server;

/**
 * Starts the SDK as an app does, against a fresh server model holding one MCU, a customer and an
 * agent, and records every callback it gives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * The main MCU, also passed to setHostAddr, so logins connect to it first.
     */
    protected static final String MCU = "127.0.0.1";

    protected Server server;
    protected Server.Account customer;
    protected Server.Account agent;
    protected Application app;

    /** A callback as it arrived: its method name and arguments. */
    protected static class Event {
        final String name;
        final Object[] args;

        Event(String name, Object[] args) {
            this.name = name;
            // Proxies pass null for methods with no arguments; an empty array spares callers of
            // args(...) and toString a null check.
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    /**
     * Copy-on-write, because SDK threads add callbacks while the test thread iterates the list.
     */
    protected final List<Event> events = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // This must run before AvcApp.onCreate; otherwise the previous test's app, core and event
        // handlers would be reused.
        newProcess();
        server = Server.reset();
        server.mcu("main", MCU, 1);
        customer = server.account("1001", "secret", "Alice", false);
        agent = server.account("2001", "agentpw", "Bob", true);
        // The agent answers by default so that talk() reaches OnP2P.
        agent.answer = true;
        // Category 1 holds two businesses with an empty department id, both served by agent 2001.
        Server.Category cards = server.category(1, "Cards", 1);
        server.business(11, "Card loss", 1, cards, "", "2001");
        server.business(12, "Loans", 2, cards, "", "2001");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's back and front cameras
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        app = RuntimeEnvironment.getApplication();
        AvcApp.onCreate(app);
        SDK.initSDK(Log.DEBUG, false, false);
        // the media defaults a new process has
        SDK.setMediaParame(15, 512, 720, 480);
        SDK.setAudioLevel(0);
        // Every login connects to the main MCU unless a test sets another address.
        SDK.setHostAddr(MCU);
    }

    @After
    public void stopSdk() throws Exception {
        // ftp is set only when a test called startFtp.
        if (ftp != null) {
            ftp.stop();
        }
        SDK.onLogout();
        AvcApp.onDestory();
        // After the reset, the AvcApp instance's thread pool is read by reflection and shut down
        // with shutdownNow, which drops queued tasks and interrupts running ones.
        Server.reset();
        ((ExecutorService) field(AvcApp.class, "threadPool").get(staticField(AvcApp.class, "instance"))).shutdownNow();
    }

    /** What a new process starts with: no app, core or event handlers yet. */
    private static void newProcess() throws Exception {
        // Only static fields whose type is their own class (the singleton instances) are nulled,
        // plus SDK's core; all other statics keep their values across tests.
        for (Class<?> c : new Class<?>[]{AvcApp.class, AvcCore.class, SDK.class, NetworkCommEvent.class,
                NetworkIMSEvent.class, NetworkMMSEvent.class, NetworkDEVEvent.class, NetworkRECEvent.class,
                ImageManageUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                // && binds tighter than ||, so the second condition stands on its own.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c
                        || f.getName().equals("core") && c == SDK.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Walks up the superclass chain, so an inherited field is found too; if no class declares
        // it, NoSuchFieldException is thrown.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static Object staticField(Class<?> c, String name) throws Exception {
        // A static field is read with a null receiver.
        return field(c, name).get(null);
    }

    /** A field of an object, such as the core's logged-in user. */
    protected static Object get(Object o, String name) throws Exception {
        // The lookup starts from the runtime class, so fields of a subclass are found.
        return field(o.getClass(), name).get(o);
    }

    protected FakeFtpServer ftp;

    /** Starts an FTP server on 127.0.0.1 for user "ftpuser" holding the given paths and contents. */
    protected int startFtp(Object... pathsAndContents) {
        ftp = new FakeFtpServer();
        // Port 0 asks for any free port; getServerControlPort returns the real one after start.
        ftp.setServerControlPort(0);
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/"));
        // The arguments alternate between a path String and a byte[]; an odd count throws
        // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            FileEntry file = new FileEntry((String) pathsAndContents[i]);
            file.setContents((byte[]) pathsAndContents[i + 1]);
            fs.add(file);
        }
        ftp.setFileSystem(fs);
        ftp.addUserAccount(new UserAccount("ftpuser", "ftppw", "/"));
        ftp.start();
        return ftp.getServerControlPort();
    }

    protected static String md5(byte[] content) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(content)) {
            // Masking with 0xff keeps negative bytes to two hex digits, giving 32 lowercase
            // characters for the digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Logs in as an app does and waits until the call centre is known. */
    protected void login(String id, String password, boolean agent) throws Exception {
        SDK.setCallbackLogin(recorder(CallbackLogin.class));
        SDK.onLogin(id, password, agent);
        // settle runs after the centre state so that work the login queued has finished before the
        // test continues.
        awaitEvent("OnCenterServerState");
        settle();
    }

    /** Logs the customer in with the business list shown. */
    protected void loginWithBusinesses() throws Exception {
        SDK.setCallbackBusiness(recorder(CallbackBusiness.class));
        login("1001", "secret", false);
        awaitEvent("OnGetAllBySort");
    }

    /** A business of the list the app was given. */
    @SuppressWarnings("unchecked")
    protected Business business(String name) {
        // Reads the latest OnGetAllBySort list; a missing name throws AssertionError instead of
        // returning null.
        for (BusinessCategoriy category : (List<BusinessCategoriy>) args("OnGetAllBySort")[0]) {
            for (Business business : category.getBusinessInforList()) {
                if (business.getName().equals(name)) {
                    return business;
                }
            }
        }
        throw new AssertionError("no business " + name);
    }

    /** Calls the call centre for "Card loss" and waits until the agent's audio is open. */
    protected void talk() throws Exception {
        loginWithBusinesses();
        SDK.onStartCall(business("Card loss"), recorder(CallbackTalk.class));
        awaitEvent("OnP2P");
        await("the agent's audio", () -> server.media.get("audio") != null);
    }

    /** A callback that records each call in events. */
    @SuppressWarnings("unchecked")
    protected <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered locally and not recorded: equals is identity, hashCode
            // is the identity hash and toString is the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Every interface method is recorded and returns null, which only fits void or
            // reference return types; a primitive return type would make the proxy throw
            // NullPointerException.
            events.add(new Event(method.getName(), args));
            return null;
        });
    }

    /** Waits up to ten seconds, running the main looper as a phone would. */
    protected void await(String what, BooleanSupplier condition) {
        await(what, 10000, condition);
    }

    protected void await(String what, long millis, BooleanSupplier condition) {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once whatever the timeout.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // On timeout the message lists every recorded event and server call, for diagnosis.
            assertTrue("timed out waiting for " + what + "; events: " + events + "; calls: " + server.calls,
                    System.currentTimeMillis() < end);
            // Callbacks posted to the main looper run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void awaitEvent(String name) {
        await(name, () -> has(name));
    }

    protected boolean has(String name) {
        return count(name) > 0;
    }

    protected int count(String name) {
        int n = 0;
        for (Event e : events) {
            if (e.name.equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** The arguments of the last callback of that name. */
    protected Object[] args(String name) {
        // Each match overwrites found, so the last one wins; with no match the result is null and
        // args(x)[0] throws.
        Object[] found = null;
        for (Event e : events) {
            if (e.name.equals(name)) {
                found = e.args;
            }
        }
        return found;
    }

    protected List<String> names() {
        List<String> list = new ArrayList<>();
        for (Event e : events) {
            list.add(e.name);
        }
        return list;
    }

    /** Waits for the worker to run everything queued so far. */
    protected void settle() throws Exception {
        final boolean[] done = {false};
        // A marker task is queued behind the earlier work and awaited; the one-element array lets
        // the lambda set the flag.
        AvcCore.getInstance().startThread(() -> done[0] = true);
        await("the worker", () -> done[0]);
        // The pause and the extra idle let callbacks the worker posted to the main looper run
        // before returning.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
