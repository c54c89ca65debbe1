/*
 * Stand-in for the native cloud SDK behind this package and its cloud service, which can't be
 * had: plain Java, state in memory, shared by the Frontend* stand-ins of this package. It keeps
 * the contexts the *Init calls hand out (each with the error text of its last failed call, until
 * read) and the accounts; every other part of the cloud is kept by the Frontend* class that serves
 * it. No call leaves the process, and the production flag of the *Init calls selects nothing.
 * Dates are in seconds. CtrlLogin takes only the username and password of an existing account;
 * every call on the account's data needs a logged in context.
 *
 * Seeding, for tests and the launcher only:
 * seed(username, password, cameraPort, cameraUser, cameraPassword, ddnsDomain, updateProducts...)
 * empties the cloud and puts in place: the account username/password; one redirector device of
 * that account reached at 127.0.0.1:cameraPort; a recorder producer of that device (account tag
 * RedirectorRecorderMap/endpoint = producer handle) with the last 24 hours of streams, events and
 * snapshots, whose images are snapshot.cgi of the camera at 127.0.0.1:cameraPort; the dynamic DNS
 * domain ddnsDomain (e.g. "camera.example.test") of the account, resolving to 127.0.0.1:cameraPort;
 * a device on the local network in factory state (user "admin", empty password, firmware 1.2.3,
 * user interface 2.0.1) resolving to http://127.0.0.1:cameraPort/; and for each update product code
 * an important package of version 3.0.0. It returns the endpoint of the redirector device.
 * seedDevicePassword(password) then gives the local device's user "admin" that password, as on a
 * device someone has set up before.
 */
package com.zentaro.megracloud.jni;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FrontendCloud {

    /** A context handed out by an *Init call. */
    static class Context {
        /** Account logged in on this context, null if none. */
        String account;
        String error;
    }

    static final Object LOCK = new Object();
    /** Passwords by username. */
    static final Map<String, String> _accounts = new HashMap<>();
    private static final Map<Long, Context> _contexts = new HashMap<>();
    private static final SecureRandom _random = new SecureRandom();
    private static long _nextHandle = 1;

    static long open(Context context) {
        _contexts.put(_nextHandle, context);
        return _nextHandle++;
    }

    static void close(long handle) {
        _contexts.remove(handle);
    }

    static Collection<Context> contexts() {
        return _contexts.values();
    }

    /** The context of the handle if it is of the kind asked for, with its error cleared for the call starting. */
    static <T extends Context> T get(long handle, Class<T> kind) {
        Context context = _contexts.get(handle);
        if (!kind.isInstance(context)) return null;
        context.error = null;
        return kind.cast(context);
    }

    /** The last error of the context; reading it clears it, so it is not reported again for a later call on another context. */
    static String error(long handle) {
        Context context = _contexts.get(handle);
        if (context == null) return "Invalid context";
        String error = context.error;
        context.error = null;
        return error;
    }

    static boolean fail(Context context, String error) {
        context.error = error;
        return false;
    }

    /** Checks the credentials against the accounts and logs the context in. */
    static boolean login(Context context, String username, String password) {
        String known = username != null ? _accounts.get(username) : null;
        if (known == null || !known.equals(password)) return fail(context, "Invalid username or password");
        context.account = username;
        return true;
    }

    /** The account logged in on the context; sets the error if there is none. */
    static String account(Context context) {
        if (context.account == null) context.error = "Not logged in";
        return context.account;
    }

    static String token(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) builder.append(Character.forDigit(_random.nextInt(16), 16));
        return builder.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String seed(String username, String password, int cameraPort, String cameraUser, String cameraPassword, String ddnsDomain, String... updateProducts) {
        synchronized (LOCK) {
            _accounts.clear();
            FrontendAccount.clear();
            FrontendRedirector._devices.clear();
            FrontendRecorder.clear();
            FrontendDynamicDns.clear();
            FrontendPush.clear();
            FrontendUpdate._packages.clear();
            FrontendDiscovery._devices.clear();

            _accounts.put(username, password);

            String address = "127.0.0.1:" + cameraPort;
            FrontendRedirector.Device device = FrontendRedirector.add(username, "Camera", "IPC01", address);
            FrontendRecorder.Producer producer = FrontendRecorder.add(username, "Camera", "http://" + address);
            FrontendAccount.tag(username, "RedirectorRecorderMap", device.endpoint, producer.handle);
            String auth = "user=" + URLEncoder.encode(cameraUser, StandardCharsets.UTF_8) + "&pwd=" + URLEncoder.encode(cameraPassword, StandardCharsets.UTF_8);
            long now = now();
            for (long start = now - 24 * 3600; start < now; start += 3600) {
                producer.streams.add(new FrontendRecorder.Stream(producer.base + "/videostream.asf?" + auth, start, start + 3000));
                producer.events.add(new FrontendRecorder.Event(1, start + 600));
                producer.snapshots.add(new FrontendRecorder.Snapshot(producer.base + "/snapshot.cgi?" + auth + "&t=" + (start + 600), start + 600));
            }
            FrontendDynamicDns.add(username, ddnsDomain, address);
            FrontendDiscovery.add("IPC-" + token(12), cameraPort);
            for (String product : updateProducts) FrontendUpdate.add(product, 3000000, "Version 3.0.0");
            return device.endpoint;
        }
    }

    public static void seedDevicePassword(String password) {
        synchronized (LOCK) {
            for (FrontendDiscovery.Device device : FrontendDiscovery._devices) device.password = password;
        }
    }
}
