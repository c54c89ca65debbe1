/*
 * Stand-in for the native discovery controller of the cloud SDK and the devices on the local
 * network it talks to (see FrontendCloud). Search finds the devices announced through an enabled
 * discovery module; a device's index is its place in the network's device list. Name, branding
 * and functions are open to all; every other call needs a login to the device on the context, and
 * fails while the username and password kept by that login don't match the device's.
 * Settings take effect at once (commit has nothing left to write); reboot ends every login to the
 * device; reset also restores its factory state. Firmware is installed from update packages
 * (see FrontendUpdate).
 */
package com.zentaro.megracloud.jni;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrontendDiscovery {

    static class Ctrl extends FrontendCloud.Context {
        final HashSet<Integer> modules = new HashSet<>();
        /** Username and password given to CtrlLogin, per device index. */
        final Map<Integer, String[]> logins = new HashMap<>();
    }

    /** Write context handed to onCtrlFactorySet, collecting the settings given to CtrlFactorySetOne. */
    static class FactoryWrite extends FrontendCloud.Context {
        final Map<String, String> settings = new LinkedHashMap<>();
    }

    static class Device implements Cloneable {
        String identifier;
        int port;
        int deviceClass = 1;
        int module = 1;
        String branding = "IPC";
        String name = "Camera";
        String username = "admin";
        String password = "";
        boolean dhcp = true;
        String ip = "127.0.0.1";
        String mask = "255.0.0.0";
        String gateway = "127.0.0.1";
        String dns = "127.0.0.1";
        /** Networks in reach: {ssid, bssid, security}. */
        String[][] networks = { { "Home", "02:00:00:00:00:01", "4" }, { "Guest", "02:00:00:00:00:02", "1" } };
        boolean wifiEnable;
        String wifiSsid = "";
        int wifiRegion = 2;
        int wifiSecurity = 1;
        String wifiPassword = "";
        boolean cloudEnable;
        String cloudAdminUsername = "";
        String cloudEndpointUsername = "";
        String cloudEndpointPassword = "";
        String cloudSsoSecretKey = "";
        String cloudClass = "IPC01";
        String cloudLicense = FrontendCloud.token(24);
        String cloudProbeMarker = "";
        boolean ddnsEnable;
        String ddnsUsername = "";
        String ddnsPassword = "";
        String ddnsDomain = "";
        String customData = "";
        Map<String, String> factory = new LinkedHashMap<>();
        /** Function ids the device supports, as bits. */
        long functions = 0xffff;
        long firmwareSystem = 1002003;
        long firmwareUserInterface = 2000001;
        Device factoryState;

        Device copy() {
            try {
                Device device = (Device) clone();
                device.factory = new LinkedHashMap<>(factory);
                return device;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final String[] MODULES = { null, "broadcast", "multicast", "upnp" };
    static final ArrayList<Device> _devices = new ArrayList<>();

    static void add(String identifier, int port) {
        Device device = new Device();
        device.identifier = identifier;
        device.port = port;
        device.factory.put("serial", identifier);
        device.factory.put("mac", "02:00:00:00:01:00");
        device.factoryState = device.copy();
        _devices.add(device);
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

    public static boolean CtrlModuleInfo(long ctxCtrl, FrontendDiscoveryCtrlModuleInfoCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            for (int id = 1; id < MODULES.length; id++) callback.onCtrlModuleInfo(id, MODULES[id], c.modules.contains(id));
            return true;
        }
    }

    public static boolean CtrlModuleEnable(long ctxCtrl, int moduleId) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (moduleId < 1 || moduleId >= MODULES.length) return FrontendCloud.fail(c, "No such module");
            c.modules.add(moduleId);
            return true;
        }
    }

    public static boolean CtrlModuleDisable(long ctxCtrl, int moduleId) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (moduleId < 1 || moduleId >= MODULES.length) return FrontendCloud.fail(c, "No such module");
            c.modules.remove(moduleId);
            return true;
        }
    }

    public static boolean CtrlSearch(long ctxCtrl, FrontendDiscoveryCtrlSearchCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (c.modules.isEmpty()) return FrontendCloud.fail(c, "No discovery module enabled");
            for (int i = 0; i < _devices.size(); i++) {
                Device d = _devices.get(i);
                if (c.modules.contains(d.module)) callback.onCtrlSearch(i, d.identifier, d.port, d.deviceClass);
            }
            return true;
        }
    }

    public static boolean CtrlLookup(long ctxCtrl, String domain, FrontendDiscoveryCtrlLookupCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            for (int i = 0; i < _devices.size(); i++) {
                if (_devices.get(i).identifier.equalsIgnoreCase(domain)) {
                    callback.onCtrlLookup(i);
                    return true;
                }
            }
            return FrontendCloud.fail(c, "Device not found");
        }
    }

    public static boolean CtrlCheckFunction(long ctxCtrl, int index, int function) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Device d = device(c, index, false);
            if (d == null) return false;
            if (function < 0 || function > 63 || (d.functions >> function & 1) == 0) return FrontendCloud.fail(c, "Function not supported");
            return true;
        }
    }

    public static boolean CtrlLogin(long ctxCtrl, int index, String username, String password) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Device d = device(c, index, false);
            if (d == null) return false;
            c.logins.put(index, new String[] { username, password });
            return true;
        }
    }

    public static boolean CtrlBrandingGet(long ctxCtrl, int index, FrontendDiscoveryCtrlBrandingGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, false);
            if (d == null) return false;
            callback.onCtrlBrandingGet(d.branding);
            return true;
        }
    }

    public static boolean CtrlNameGet(long ctxCtrl, int index, FrontendDiscoveryCtrlNameGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, false);
            if (d == null) return false;
            callback.onCtrlNameGet(d.name);
            return true;
        }
    }

    public static boolean CtrlNameSet(long ctxCtrl, int index, String name) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            d.name = name;
            return true;
        }
    }

    public static boolean CtrlIpV4Get(long ctxCtrl, int index, FrontendDiscoveryCtrlIpV4GetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlIpV4Get(d.port, d.dhcp, d.ip, d.mask, d.gateway, d.dns);
            return true;
        }
    }

    public static boolean CtrlIpV4Set(long ctxCtrl, int index, int port, boolean dhcp, String ip, String mask, String gateway, String dns) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            d.port = port;
            d.dhcp = dhcp;
            d.ip = ip;
            d.mask = mask;
            d.gateway = gateway;
            d.dns = dns;
            return true;
        }
    }

    public static boolean CtrlWifiScan(long ctxCtrl, int index, FrontendDiscoveryCtrlWifiScanCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            for (String[] n : d.networks) callback.onCtrlWifiScan(n[0], n[1], Integer.parseInt(n[2]));
            return true;
        }
    }

    public static boolean CtrlWifiGet(long ctxCtrl, int index, FrontendDiscoveryCtrlWifiGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlWifiGet(d.wifiEnable, d.wifiSsid, d.wifiRegion, d.wifiSecurity);
            return true;
        }
    }

    public static boolean CtrlWifiSet(long ctxCtrl, int index, boolean enable, String ssid, int region, int security, String password) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            d.wifiEnable = enable;
            d.wifiSsid = ssid;
            d.wifiRegion = region;
            d.wifiSecurity = security;
            d.wifiPassword = password;
            return true;
        }
    }

    /** The probe address is the device's own address. */
    public static boolean CtrlMegraCloudGet(long ctxCtrl, int index, FrontendDiscoveryCtrlMegraCloudGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlMegraCloudGet(d.cloudEnable, d.cloudAdminUsername, d.cloudEndpointUsername, d.cloudClass, d.cloudLicense, url(d), d.cloudProbeMarker);
            return true;
        }
    }

    public static boolean CtrlMegraCloudSet(long ctxCtrl, int index, boolean enable, String adminUsername, String endpointUsername, String endpointPassword, String endpointSsoSecretKey, String probeMarker) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            d.cloudEnable = enable;
            d.cloudAdminUsername = adminUsername;
            d.cloudEndpointUsername = endpointUsername;
            d.cloudEndpointPassword = endpointPassword;
            d.cloudSsoSecretKey = endpointSsoSecretKey;
            d.cloudProbeMarker = probeMarker;
            return true;
        }
    }

    public static boolean CtrlDdnsGet(long ctxCtrl, int index, FrontendDiscoveryCtrlDdnsGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlDdnsGet(d.ddnsEnable, d.ddnsUsername, d.ddnsDomain);
            return true;
        }
    }

    public static boolean CtrlDdnsSet(long ctxCtrl, int index, boolean enable, String username, String password, String domain) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            d.ddnsEnable = enable;
            d.ddnsUsername = username;
            d.ddnsPassword = password;
            d.ddnsDomain = domain;
            return true;
        }
    }

    public static boolean CtrlCustomGet(long ctxCtrl, int index, FrontendDiscoveryCtrlCustomGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlCustomGet(d.customData);
            return true;
        }
    }

    public static boolean CtrlCustomSet(long ctxCtrl, int index, String customData) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            d.customData = customData;
            return true;
        }
    }

    public static boolean CtrlFactoryGet(long ctxCtrl, int index, FrontendDiscoveryCtrlFactoryGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            for (Map.Entry<String, String> e : d.factory.entrySet()) callback.onCtrlFactoryGet(e.getKey(), e.getValue());
            return true;
        }
    }

    /** Writes the settings handed to CtrlFactorySetOne during the callback; they outlast a reset. */
    public static boolean CtrlFactorySet(long ctxCtrl, int index, FrontendDiscoveryCtrlFactorySetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            FactoryWrite write = new FactoryWrite();
            long handle = FrontendCloud.open(write);
            try {
                callback.onCtrlFactorySet(handle);
            } finally {
                FrontendCloud.close(handle);
            }
            d.factory.putAll(write.settings);
            d.factoryState.factory.putAll(write.settings);
            return true;
        }
    }

    public static void CtrlFactorySetOne(long resourceId, String key, String value) {
        synchronized (FrontendCloud.LOCK) {
            FactoryWrite write = FrontendCloud.get(resourceId, FactoryWrite.class);
            if (write != null) write.settings.put(key, value);
        }
    }

    public static boolean CtrlFirmwareSystemGet(long ctxCtrl, int index, FrontendDiscoveryCtrlFirmwareSystemGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlFirmwareSystemGet(d.firmwareSystem);
            return true;
        }
    }

    public static boolean CtrlFirmwareSystemSet(long ctxCtrl, int index, byte[] data) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Device d = device(c, index, true);
            if (d == null) return false;
            long version = firmware(data);
            if (version < 0) return FrontendCloud.fail(c, "Invalid firmware image");
            d.firmwareSystem = version;
            return true;
        }
    }

    public static boolean CtrlFirmwareUserInterfaceGet(long ctxCtrl, int index, FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlFirmwareUserInterfaceGet(d.firmwareUserInterface);
            return true;
        }
    }

    public static boolean CtrlFirmwareUserInterfaceSet(long ctxCtrl, int index, byte[] data) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Device d = device(c, index, true);
            if (d == null) return false;
            long version = firmware(data);
            if (version < 0) return FrontendCloud.fail(c, "Invalid firmware image");
            d.firmwareUserInterface = version;
            return true;
        }
    }

    public static boolean CtrlActionCommit(long ctxCtrl, int index) {
        synchronized (FrontendCloud.LOCK) {
            return device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true) != null;
        }
    }

    public static boolean CtrlActionReboot(long ctxCtrl, int index) {
        synchronized (FrontendCloud.LOCK) {
            if (device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true) == null) return false;
            logout(index);
            return true;
        }
    }

    /** Firmware stays installed; everything else returns to the factory state. */
    public static boolean CtrlActionReset(long ctxCtrl, int index) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            Device reset = d.factoryState.copy();
            reset.factoryState = d.factoryState;
            reset.firmwareSystem = d.firmwareSystem;
            reset.firmwareUserInterface = d.firmwareUserInterface;
            _devices.set(index, reset);
            logout(index);
            return true;
        }
    }

    public static boolean CtrlResolve(long ctxCtrl, int index, FrontendDiscoveryCtrlResolveCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Device d = device(FrontendCloud.get(ctxCtrl, Ctrl.class), index, true);
            if (d == null) return false;
            callback.onCtrlResolve(url(d));
            return true;
        }
    }

    private static String url(Device d) {
        return "http://" + d.ip + ":" + d.port + "/";
    }

    /** The version in an update package's content, -1 if it is none. */
    private static long firmware(byte[] data) {
        String[] fields = new String(data, StandardCharsets.US_ASCII).split(" ");
        try {
            return fields.length == 3 && fields[0].equals("FW") ? Long.parseLong(fields[2]) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void logout(int index) {
        for (FrontendCloud.Context context : FrontendCloud.contexts()) {
            if (context instanceof Ctrl) ((Ctrl) context).logins.remove(index);
        }
    }

    /** The device at index, if login is false or the context is logged in to it with its credentials; null with the error set otherwise. */
    private static Device device(Ctrl c, int index, boolean login) {
        if (c == null) return null;
        if (index < 0 || index >= _devices.size()) FrontendCloud.fail(c, "No such device");
        else if (login && !c.logins.containsKey(index)) FrontendCloud.fail(c, "Not logged in to the device");
        else if (login && !Arrays.equals(c.logins.get(index), new String[] { _devices.get(index).username, _devices.get(index).password })) FrontendCloud.fail(c, "Invalid username or password");
        else return _devices.get(index);
        return null;
    }
}
