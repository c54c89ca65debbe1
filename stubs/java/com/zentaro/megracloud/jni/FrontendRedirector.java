/*
 * Stand-in for the native redirector controller of the cloud SDK and its cloud service (see
 * FrontendCloud): the devices of an account, where each is reached, and access tickets for them.
 * The cloud checks the licence of a device to be created, and refuses every licence.
 */
package com.zentaro.megracloud.jni;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FrontendRedirector {

    static class Ctrl extends FrontendCloud.Context {
    }

    static class Device {
        String account;
        String endpoint;
        String name;
        String class_;
        String address;
    }

    static final Map<String, Device> _devices = new LinkedHashMap<>();
    /** Access tickets handed out. */
    private static final Set<String> _tickets = new HashSet<>();

    static Device add(String account, String name, String class_, String address) {
        Device device = new Device();
        device.account = account;
        device.endpoint = FrontendCloud.token(16);
        device.name = name;
        device.class_ = class_;
        device.address = address;
        _devices.put(device.endpoint, device);
        return device;
    }

    public static long CtrlInit(boolean production) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.open(new Ctrl());
        }
    }

    public static void CtrlDestroy(long ctxCtrl) {
        synchronized (FrontendCloud.LOCK) {
            FrontendCloud.close(ctxCtrl);
        }
    }

    public static String CtrlError(long ctxCtrl) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.error(ctxCtrl);
        }
    }

    public static boolean CtrlLogin(long ctxCtrl, String username, String password) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            return c != null && FrontendCloud.login(c, username, password);
        }
    }

    public static boolean CtrlDeviceCreate(long ctxCtrl, String name, String class_, String license, String probeUrl, String probeMarker, boolean requireSso, FrontendRedirectorCtrlDeviceCreateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            return FrontendCloud.fail(c, "Licence not accepted");
        }
    }

    public static boolean CtrlDeviceUpdate(long ctxCtrl, String endpoint, String name, String class_) {
        synchronized (FrontendCloud.LOCK) {
            Device device = device(FrontendCloud.get(ctxCtrl, Ctrl.class), endpoint);
            if (device == null) return false;
            device.name = name;
            device.class_ = class_;
            return true;
        }
    }

    public static boolean CtrlDeviceDelete(long ctxCtrl, String endpoint) {
        synchronized (FrontendCloud.LOCK) {
            if (device(FrontendCloud.get(ctxCtrl, Ctrl.class), endpoint) == null) return false;
            _devices.remove(endpoint);
            return true;
        }
    }

    /** filterByClasses is a ';' separated list of classes. */
    public static boolean CtrlDeviceGet(long ctxCtrl, String filterByEndpoint, String filterByName, String filterByClasses, FrontendRedirectorCtrlDeviceGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (Device d : _devices.values()) {
                if (!d.account.equals(c.account) || (filterByEndpoint != null && !filterByEndpoint.equals(d.endpoint)) || (filterByName != null && !filterByName.equals(d.name))) continue;
                if (filterByClasses != null && !Arrays.asList(filterByClasses.split(";")).contains(d.class_)) continue;
                // model, serial number and software version are not kept by this stand-in
                callback.onCtrlDeviceGet(d.endpoint, d.name, d.class_, null, 0, 0);
            }
            return true;
        }
    }

    public static boolean CtrlDeviceLookup(long ctxCtrl, String endpoint, FrontendRedirectorCtrlDeviceLookupCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device device = device(FrontendCloud.get(ctxCtrl, Ctrl.class), endpoint);
            if (device == null) return false;
            callback.onCtrlDeviceLookup(device.address, false);
            return true;
        }
    }

    public static boolean CtrlDeviceAccess(long ctxCtrl, String endpoint, FrontendRedirectorCtrlDeviceAccessCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (device(FrontendCloud.get(ctxCtrl, Ctrl.class), endpoint) == null) return false;
            String ticket = FrontendCloud.token(32);
            _tickets.add(ticket);
            callback.onCtrlDeviceAccess(ticket);
            return true;
        }
    }

    /** Whether the cloud handed out this access ticket; cameras ask this before letting it in. */
    public static boolean isTicketIssued(String ticket) {
        synchronized (FrontendCloud.LOCK) {
            return _tickets.contains(ticket);
        }
    }

    /** The device of the logged in account; null with the error set otherwise. */
    private static Device device(Ctrl c, String endpoint) {
        if (c == null || FrontendCloud.account(c) == null) return null;
        Device device = _devices.get(endpoint);
        if (device != null && device.account.equals(c.account)) return device;
        FrontendCloud.fail(c, "No such device");
        return null;
    }
}
