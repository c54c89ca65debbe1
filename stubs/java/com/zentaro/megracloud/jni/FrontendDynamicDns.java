/*
 * Stand-in for the native dynamic DNS controller and updater of the cloud SDK and their cloud
 * service (see FrontendCloud). The controller (Ctrl*) lists the parent domains and creates and
 * lists the domains of the logged in account; the updater (Upd*) looks domains up and tells the
 * caller its own address, which is always 127.0.0.1 here. A new domain points at its creator's
 * address.
 */
package com.zentaro.megracloud.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrontendDynamicDns {

    static class Ctrl extends FrontendCloud.Context {
    }

    static class Upd extends FrontendCloud.Context {
    }

    static class Domain {
        String account;
        String address;
        long dateCreated;
        long dateLastUpdate;
    }

    private static final ArrayList<String> _parents = new ArrayList<>();
    /** Domains by full name. */
    private static final Map<String, Domain> _domains = new LinkedHashMap<>();

    static void clear() {
        _parents.clear();
        _domains.clear();
    }

    static void add(String account, String fullName, String address) {
        String parent = fullName.substring(fullName.indexOf('.') + 1);
        if (!_parents.contains(parent)) _parents.add(parent);
        Domain domain = new Domain();
        domain.account = account;
        domain.address = address;
        domain.dateCreated = FrontendCloud.now();
        domain.dateLastUpdate = domain.dateCreated;
        _domains.put(fullName, domain);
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

    public static boolean CtrlParentGet(long ctxCtrl, FrontendDynamicDnsCtrlParentGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxCtrl, Ctrl.class) == null) return false;
            for (String parent : _parents) callback.onCtrlParentGet(parent);
            return true;
        }
    }

    public static boolean CtrlDomainCreate(long ctxCtrl, String name, String parent) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            if (!_parents.contains(parent)) return FrontendCloud.fail(c, "No such parent domain");
            if (name.isEmpty() || name.contains(".")) return FrontendCloud.fail(c, "Invalid domain name");
            if (_domains.containsKey(name + "." + parent)) return FrontendCloud.fail(c, "Domain already taken");
            add(c.account, name + "." + parent, "127.0.0.1");
            return true;
        }
    }

    public static boolean CtrlDomainGet(long ctxCtrl, FrontendDynamicDnsCtrlDomainGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (Map.Entry<String, Domain> d : _domains.entrySet()) {
                if (d.getValue().account.equals(c.account))
                    callback.onCtrlDomainGet(d.getKey(), d.getValue().dateCreated, d.getValue().dateLastUpdate);
            }
            return true;
        }
    }

    public static long UpdInit(boolean production) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.open(new Upd());
        }
    }

    public static void UpdDestroy(long ctxUpd) {
        synchronized (FrontendCloud.LOCK) {
            FrontendCloud.close(ctxUpd);
        }
    }

    public static String UpdError(long ctxUpd) {
        synchronized (FrontendCloud.LOCK) {
            return FrontendCloud.error(ctxUpd);
        }
    }

    public static boolean UpdLookup(long ctxUpd, String fullName, FrontendDynamicDnsUpdLookupCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Upd u = FrontendCloud.get(ctxUpd, Upd.class);
            if (u == null) return false;
            Domain domain = _domains.get(fullName);
            if (domain == null) return FrontendCloud.fail(u, "No such domain");
            callback.onUpdLookup(domain.address);
            return true;
        }
    }

    public static boolean UpdAddress(long ctxUpd, FrontendDynamicDnsUpdAddressCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (FrontendCloud.get(ctxUpd, Upd.class) == null) return false;
            callback.onUpdAddress("127.0.0.1");
            return true;
        }
    }
}
