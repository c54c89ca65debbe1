/*
 * Stand-in for the native update client of the cloud SDK and its update server (see
 * FrontendCloud): the packages published per product code, offered when newer than the version
 * installed and downloaded by index, once a certificate has been set. A package's content is the
 * line "FW <product code> <version>", which the device stand-in of FrontendDiscovery installs.
 */
package com.zentaro.megracloud.jni;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FrontendUpdate {

    static class Ctrl extends FrontendCloud.Context {
        String certificate;
    }

    static class Package {
        String product;
        long version;
        String description;
        byte[] data;
    }

    /** Published packages; the index is the position in this list. */
    static final ArrayList<Package> _packages = new ArrayList<>();

    static void add(String product, long version, String description) {
        Package p = new Package();
        p.product = product;
        p.version = version;
        p.description = description;
        p.data = ("FW " + product + " " + version).getBytes(StandardCharsets.US_ASCII);
        _packages.add(p);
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

    public static boolean CtrlSetCertificate(long ctxCtrl, String certificate) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (certificate == null || certificate.isEmpty()) return FrontendCloud.fail(c, "Invalid certificate");
            c.certificate = certificate;
            return true;
        }
    }

    /** Every package of the product is important. */
    public static boolean CtrlInfo(long ctxCtrl, String productCode, long currentVersion, FrontendUpdateCtrlInfoCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (c.certificate == null) return FrontendCloud.fail(c, "No certificate set");
            for (int i = 0; i < _packages.size(); i++) {
                Package p = _packages.get(i);
                if (p.product.equals(productCode) && p.version > currentVersion)
                    callback.onCtrlInfo(i, p.product, true, p.version, p.description, p.product + "/" + p.version);
            }
            return true;
        }
    }

    public static boolean CtrlDownload(long ctxCtrl, int index, FrontendUpdateCtrlDownloadCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (c.certificate == null) return FrontendCloud.fail(c, "No certificate set");
            if (index < 0 || index >= _packages.size()) return FrontendCloud.fail(c, "No such package");
            callback.onCtrlDownload(_packages.get(index).data.clone());
            return true;
        }
    }
}
