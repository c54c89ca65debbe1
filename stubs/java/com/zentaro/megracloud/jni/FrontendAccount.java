/*
 * Stand-in for the native account controller of the cloud SDK and its cloud service (see
 * FrontendCloud): registration, login, the account's tags, and payment. The price list offers
 * cloud recording; offers can be made and cancelled, but no payment is ever taken, so every offer
 * stays unpaid and there are no orders. Period units: 0 day, 1 week, 2 month, 3 year.
 */
package com.zentaro.megracloud.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrontendAccount {

    static class Ctrl extends FrontendCloud.Context {
    }

    static class Tag {
        String value;
        long dateCreated;
        long dateModified;
    }

    static class Offer {
        int id;
        String account;
        String item;
        String currency;
        int[] price;
        String tokenCharge;
        String tokenPayment;
        /** 0 unpaid, 1 paid, 2 cancelled. */
        int state;
        long dateCreated;
    }

    /** Price list: item, currency, {amount, length quantity, length unit, renewal quantity, renewal unit}. */
    private static final String[][] ITEMS = { { "recorder", "Cloud recording" } };
    private static final String[][] CURRENCIES = { { "EUR", "Euro" }, { "USD", "US dollar" } };
    private static final int[] PRICE = { 499, 1, 2, 1, 2 };

    /** Tags per account, keyed by group and name. */
    private static final Map<String, Map<String, Map<String, Tag>>> _tags = new LinkedHashMap<>();
    static final ArrayList<Offer> _offers = new ArrayList<>();

    static void clear() {
        _tags.clear();
        _offers.clear();
    }

    static void tag(String account, String group, String name, String value) {
        Tag tag = _tags.computeIfAbsent(account, k -> new LinkedHashMap<>()).computeIfAbsent(group, k -> new LinkedHashMap<>()).computeIfAbsent(name, k -> new Tag());
        if (tag.dateCreated == 0) tag.dateCreated = FrontendCloud.now();
        tag.dateModified = FrontendCloud.now();
        tag.value = value;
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

    /** Only the username and password are kept; the mail address is checked, brand, language and newsletter are not kept. */
    public static boolean CtrlRegister(long ctxCtrl, String brand, String username, String password, String mail, String language, boolean newsletter) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null) return false;
            if (username.isEmpty() || password.isEmpty()) return FrontendCloud.fail(c, "Username and password are required");
            if (!mail.contains("@")) return FrontendCloud.fail(c, "Invalid mail address");
            if (FrontendCloud._accounts.containsKey(username)) return FrontendCloud.fail(c, "Username already taken");
            FrontendCloud._accounts.put(username, password);
            return true;
        }
    }

    public static boolean CtrlTagSet(long ctxCtrl, String group, String name, String value) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            tag(c.account, group, name, value);
            return true;
        }
    }

    public static boolean CtrlTagGet(long ctxCtrl, String filterByGroup, String filterByName, FrontendAccountCtrlTagGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (Map.Entry<String, Map<String, Tag>> group : _tags.getOrDefault(c.account, new LinkedHashMap<>()).entrySet()) {
                if (filterByGroup != null && !filterByGroup.equals(group.getKey())) continue;
                for (Map.Entry<String, Tag> tag : group.getValue().entrySet()) {
                    if (filterByName != null && !filterByName.equals(tag.getKey())) continue;
                    callback.onCtrlTagGet(group.getKey(), tag.getKey(), tag.getValue().value, tag.getValue().dateCreated, tag.getValue().dateModified);
                }
            }
            return true;
        }
    }

    public static boolean CtrlTagDelete(long ctxCtrl, String group, String name) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            Map<String, Tag> tags = _tags.getOrDefault(c.account, new LinkedHashMap<>()).get(group);
            if (tags == null || tags.remove(name) == null) return FrontendCloud.fail(c, "No such tag");
            return true;
        }
    }

    public static boolean CtrlPaymentItemGet(long ctxCtrl, FrontendAccountCtrlPaymentItemGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            // charging mode 1: renewed until cancelled
            for (String[] item : ITEMS) callback.onCtrlPaymentItemGet(item[0], item[1], 1);
            return true;
        }
    }

    public static boolean CtrlPaymentCurrencyGet(long ctxCtrl, FrontendAccountCtrlPaymentCurrencyGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (String[] currency : CURRENCIES) callback.onCtrlPaymentCurrencyGet(currency[0], currency[1]);
            return true;
        }
    }

    public static boolean CtrlPaymentPriceGet(long ctxCtrl, String filterByItemIdentifier, String filterByCurrencySymbol, FrontendAccountCtrlPaymentPriceGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (String[] item : ITEMS) {
                for (String[] currency : CURRENCIES) {
                    if (filterByItemIdentifier != null && !filterByItemIdentifier.equals(item[0])) continue;
                    if (filterByCurrencySymbol != null && !filterByCurrencySymbol.equals(currency[0])) continue;
                    callback.onCtrlPaymentPriceGet(item[0], currency[0], PRICE[0], PRICE[1], PRICE[2], PRICE[3], PRICE[4], 0, 0);
                }
            }
            return true;
        }
    }

    public static boolean CtrlPaymentOfferCreate(long ctxCtrl, String itemIdentifier, String currencySymbol, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, FrontendAccountCtrlPaymentOfferCreateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            if (!ITEMS[0][0].equals(itemIdentifier) || Arrays.stream(CURRENCIES).noneMatch(currency -> currency[0].equals(currencySymbol))
                    || lengthQuantity != PRICE[1] || lengthUnit != PRICE[2] || renewalQuantity != PRICE[3] || renewalUnit != PRICE[4])
                return FrontendCloud.fail(c, "No such price");
            Offer offer = new Offer();
            offer.id = _offers.size() + 1;
            offer.account = c.account;
            offer.item = itemIdentifier;
            offer.currency = currencySymbol;
            offer.price = PRICE;
            offer.tokenCharge = FrontendCloud.token(16);
            offer.tokenPayment = FrontendCloud.token(16);
            offer.dateCreated = FrontendCloud.now();
            _offers.add(offer);
            callback.onCtrlPaymentOfferCreate(offer.id);
            return true;
        }
    }

    public static boolean CtrlPaymentOfferCancel(long ctxCtrl, int offerId) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            Offer offer = offer(c.account, offerId);
            if (offer == null || offer.state == 2) return FrontendCloud.fail(c, "No such offer");
            offer.state = 2;
            return true;
        }
    }

    public static boolean CtrlPaymentOfferGet(long ctxCtrl, Integer filterById, String filterByTokenCharge, String filterByTokenPayment, FrontendAccountCtrlPaymentOfferGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (Offer o : _offers) {
                if (!o.account.equals(c.account) || (filterById != null && filterById != o.id)) continue;
                if ((filterByTokenCharge != null && !filterByTokenCharge.equals(o.tokenCharge)) || (filterByTokenPayment != null && !filterByTokenPayment.equals(o.tokenPayment))) continue;
                callback.onCtrlPaymentOfferGet(o.id, o.item, o.currency, o.price[0], o.price[1], o.price[2], o.price[3], o.price[4], o.tokenCharge, o.tokenPayment, o.state, o.dateCreated);
            }
            return true;
        }
    }

    /** Orders come from paid offers only; as no offer is ever paid, none is reported. */
    public static boolean CtrlPaymentOrderGet(long ctxCtrl, Integer filterByOfferId, FrontendAccountCtrlPaymentOrderGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            if (filterByOfferId != null && offer(c.account, filterByOfferId) == null) return FrontendCloud.fail(c, "No such offer");
            return true;
        }
    }

    static Offer offer(String account, int id) {
        for (Offer o : _offers) if (o.id == id && o.account.equals(account)) return o;
        return null;
    }
}
