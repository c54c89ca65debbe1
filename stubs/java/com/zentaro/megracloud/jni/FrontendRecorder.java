/*
 * Stand-in for the native recorder controller of the cloud SDK and its cloud service (see
 * FrontendCloud): the producers of an account with their recorded history (streams, snapshots,
 * events), compilations of a time range, HLS playlists, and recording contracts. A contract is
 * paid through the payment offer whose charge token it carries; as payment answers unpaid, no
 * contract can be assigned to a producer. Dates are in seconds.
 */
package com.zentaro.megracloud.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrontendRecorder {

    static class Ctrl extends FrontendCloud.Context {
    }

    static class Stream {
        String url;
        long from;
        long to;

        Stream(String url, long from, long to) {
            this.url = url;
            this.from = from;
            this.to = to;
        }
    }

    static class Snapshot {
        String url;
        long date;

        Snapshot(String url, long date) {
            this.url = url;
            this.date = date;
        }
    }

    static class Event {
        int type;
        long date;

        Event(int type, long date) {
            this.type = type;
            this.date = date;
        }
    }

    static class Producer {
        String account;
        String handle;
        String name;
        String password;
        long dateCreated;
        /** Address the recordings are served from, e.g. http://127.0.0.1:8080. */
        String base;
        final ArrayList<Stream> streams = new ArrayList<>();
        final ArrayList<Snapshot> snapshots = new ArrayList<>();
        final ArrayList<Event> events = new ArrayList<>();
    }

    static class Compilation {
        String job;
        String handle;
        String name;
        int utcOffset;
        int mode;
        /** 1 finished, 2 cancelled. */
        int state;
        String archiveUrl;
        long dateFrom;
        long dateTo;
        long dateCreated;
    }

    static class Contract {
        String account;
        String number;
        String tokenCharge;
        /** 0 unpaid, 1 paid. */
        int state;
        long dateAssigned;
        long dateCreated;
        String handle;
    }

    static final Map<String, Producer> _producers = new LinkedHashMap<>();
    private static final Map<String, Compilation> _compilations = new LinkedHashMap<>();
    private static final Map<String, Contract> _contracts = new LinkedHashMap<>();

    static void clear() {
        _producers.clear();
        _compilations.clear();
        _contracts.clear();
    }

    static Producer add(String account, String name, String base) {
        Producer producer = new Producer();
        producer.account = account;
        producer.handle = FrontendCloud.token(16);
        producer.name = name;
        producer.password = FrontendCloud.token(16);
        producer.dateCreated = FrontendCloud.now();
        producer.base = base;
        _producers.put(producer.handle, producer);
        return producer;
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

    /** Codecs are taken as given; a new producer has no recordings and no address to serve them from. */
    public static boolean CtrlProducerCreate(long ctxCtrl, String name, int audioCodec, int videoCodec, FrontendRecorderCtrlProducerCreateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            Producer producer = add(c.account, name, null);
            callback.onCtrlProducerCreate(producer.handle, producer.password);
            return true;
        }
    }

    public static boolean CtrlProducerUpdate(long ctxCtrl, String handle, String name) {
        synchronized (FrontendCloud.LOCK) {
            Producer producer = producer(FrontendCloud.get(ctxCtrl, Ctrl.class), handle);
            if (producer == null) return false;
            producer.name = name;
            return true;
        }
    }

    public static boolean CtrlProducerDelete(long ctxCtrl, String handle) {
        synchronized (FrontendCloud.LOCK) {
            if (producer(FrontendCloud.get(ctxCtrl, Ctrl.class), handle) == null) return false;
            _producers.remove(handle);
            _compilations.values().removeIf(compilation -> compilation.handle.equals(handle));
            return true;
        }
    }

    public static boolean CtrlProducerGet(long ctxCtrl, String filterByHandle, String filterByName, FrontendRecorderCtrlProducerGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (Producer p : _producers.values()) {
                if (!p.account.equals(c.account) || (filterByHandle != null && !filterByHandle.equals(p.handle)) || (filterByName != null && !filterByName.equals(p.name))) continue;
                long updated = p.dateCreated;
                for (Stream s : p.streams) updated = Math.max(updated, s.to);
                callback.onCtrlProducerGet(p.handle, p.name, p.dateCreated, updated);
            }
            return true;
        }
    }

    /** A null bound leaves that end of the range open; a stream is reported if it overlaps the range. */
    public static boolean CtrlHistoryGet(long ctxCtrl, String handle, Long filterByDateRecordedFrom, Long filterByDateRecordedTo, boolean suppressStreams, boolean suppressSnapshots, boolean suppressEvents, FrontendRecorderCtrlHistoryGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Producer producer = producer(FrontendCloud.get(ctxCtrl, Ctrl.class), handle);
            if (producer == null) return false;
            long from = filterByDateRecordedFrom != null ? filterByDateRecordedFrom : Long.MIN_VALUE;
            long to = filterByDateRecordedTo != null ? filterByDateRecordedTo : Long.MAX_VALUE;
            if (!suppressStreams)
                for (Stream s : producer.streams) if (s.to >= from && s.from <= to) callback.onCtrlHistoryGetStream(s.url, s.from, s.to);
            if (!suppressSnapshots)
                for (Snapshot s : producer.snapshots) if (s.date >= from && s.date <= to) callback.onCtrlHistoryGetSnapshot(s.url, s.date);
            if (!suppressEvents)
                for (Event e : producer.events) if (e.date >= from && e.date <= to) callback.onCtrlHistoryGetEvent(e.type, e.date);
            return true;
        }
    }

    /** Reports 0 and 0 for a producer without history. */
    public static boolean CtrlHistoryRange(long ctxCtrl, String handle, FrontendRecorderCtrlHistoryRangeCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Producer producer = producer(FrontendCloud.get(ctxCtrl, Ctrl.class), handle);
            if (producer == null) return false;
            long from = Long.MAX_VALUE;
            long to = 0;
            for (Stream s : producer.streams) { from = Math.min(from, s.from); to = Math.max(to, s.to); }
            for (Snapshot s : producer.snapshots) { from = Math.min(from, s.date); to = Math.max(to, s.date); }
            for (Event e : producer.events) { from = Math.min(from, e.date); to = Math.max(to, e.date); }
            callback.onCtrlHistoryRange(to == 0 ? 0 : from, to);
            return true;
        }
    }

    /** Deletes the streams lying wholly within the range and the snapshots and events in it. */
    public static boolean CtrlHistoryDelete(long ctxCtrl, String handle, long dateRecordedFrom, long dateRecordedTo) {
        synchronized (FrontendCloud.LOCK) {
            Producer producer = producer(FrontendCloud.get(ctxCtrl, Ctrl.class), handle);
            if (producer == null) return false;
            producer.streams.removeIf(s -> s.from >= dateRecordedFrom && s.to <= dateRecordedTo);
            producer.snapshots.removeIf(s -> s.date >= dateRecordedFrom && s.date <= dateRecordedTo);
            producer.events.removeIf(e -> e.date >= dateRecordedFrom && e.date <= dateRecordedTo);
            return true;
        }
    }

    /** The compilation is made at once; its archive is served from the producer's address. */
    public static boolean CtrlCompilationCreate(long ctxCtrl, String handle, String name, int utcOffset, int mode, long dateFrom, long dateTo, FrontendRecorderCtrlCompilationCreateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Producer producer = producer(c, handle);
            if (producer == null) return false;
            if (!recorded(producer, dateFrom, dateTo)) return FrontendCloud.fail(c, "No recording in the given range");
            Compilation compilation = new Compilation();
            compilation.job = FrontendCloud.token(16);
            compilation.handle = handle;
            compilation.name = name;
            compilation.utcOffset = utcOffset;
            compilation.mode = mode;
            compilation.state = 1;
            compilation.archiveUrl = producer.base + "/compilation/" + compilation.job + ".mp4";
            compilation.dateFrom = dateFrom;
            compilation.dateTo = dateTo;
            compilation.dateCreated = FrontendCloud.now();
            _compilations.put(compilation.job, compilation);
            callback.onCtrlCompilationCreate(compilation.job);
            return true;
        }
    }

    public static boolean CtrlCompilationCancel(long ctxCtrl, String job) {
        synchronized (FrontendCloud.LOCK) {
            Compilation compilation = compilation(FrontendCloud.get(ctxCtrl, Ctrl.class), job);
            if (compilation == null) return false;
            compilation.state = 2;
            compilation.archiveUrl = null;
            return true;
        }
    }

    public static boolean CtrlCompilationDelete(long ctxCtrl, String job) {
        synchronized (FrontendCloud.LOCK) {
            if (compilation(FrontendCloud.get(ctxCtrl, Ctrl.class), job) == null) return false;
            _compilations.remove(job);
            return true;
        }
    }

    public static boolean CtrlCompilationGet(long ctxCtrl, String handle, FrontendRecorderCtrlCompilationGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            if (producer(FrontendCloud.get(ctxCtrl, Ctrl.class), handle) == null) return false;
            for (Compilation m : _compilations.values()) {
                if (m.handle.equals(handle))
                    callback.onCtrlCompilationGet(m.job, m.name, m.utcOffset, m.mode, m.state, m.archiveUrl, m.dateFrom, m.dateTo, m.dateCreated);
            }
            return true;
        }
    }

    public static boolean CtrlContractCreate(long ctxCtrl, FrontendRecorderCtrlContractCreateCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            Contract contract = new Contract();
            contract.account = c.account;
            contract.number = FrontendCloud.token(12);
            contract.dateCreated = FrontendCloud.now();
            _contracts.put(contract.number, contract);
            callback.onCtrlContractCreate(contract.number);
            return true;
        }
    }

    public static boolean CtrlContractAssign(long ctxCtrl, String number, String handle) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Contract contract = contract(c, number);
            if (contract == null || producer(c, handle) == null) return false;
            if (contract.state != 1) return FrontendCloud.fail(c, "Contract not paid");
            contract.handle = handle;
            contract.dateAssigned = FrontendCloud.now();
            return true;
        }
    }

    /** Links the contract to the payment offer with this charge token; it is paid when the offer is. */
    public static boolean CtrlContractUpdate(long ctxCtrl, String number, String tokenCharge) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Contract contract = contract(c, number);
            if (contract == null) return false;
            for (FrontendAccount.Offer offer : FrontendAccount._offers) {
                if (offer.account.equals(c.account) && offer.tokenCharge.equals(tokenCharge)) {
                    contract.tokenCharge = tokenCharge;
                    contract.state = offer.state == 1 ? 1 : 0;
                    return true;
                }
            }
            return FrontendCloud.fail(c, "No such charge");
        }
    }

    public static boolean CtrlContractDelete(long ctxCtrl, String number) {
        synchronized (FrontendCloud.LOCK) {
            if (contract(FrontendCloud.get(ctxCtrl, Ctrl.class), number) == null) return false;
            _contracts.remove(number);
            return true;
        }
    }

    /** The type is always 1 (cloud recording); contracts never expire here, so the expiry is 0. */
    public static boolean CtrlContractGet(long ctxCtrl, String filterByNumber, FrontendRecorderCtrlContractGetCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            if (c == null || FrontendCloud.account(c) == null) return false;
            for (Contract t : _contracts.values()) {
                if (t.account.equals(c.account) && (filterByNumber == null || filterByNumber.equals(t.number)))
                    callback.onCtrlContractGet(t.number, t.tokenCharge, t.state, 1, t.dateAssigned, t.dateCreated, 0, t.handle);
            }
            return true;
        }
    }

    public static boolean CtrlLookupHlsPlaylist(long ctxCtrl, String handle, long dateStart, long dateEnd, boolean byteRanges, FrontendRecorderCtrlLookupHlsPlaylistCb callback) {
        synchronized (FrontendCloud.LOCK) {
            Ctrl c = FrontendCloud.get(ctxCtrl, Ctrl.class);
            Producer producer = producer(c, handle);
            if (producer == null) return false;
            if (!recorded(producer, dateStart, dateEnd)) return FrontendCloud.fail(c, "No recording in the given range");
            callback.onCtrlLookupHlsPlaylist(producer.base + "/hls/" + handle + ".m3u8?start=" + dateStart + "&end=" + dateEnd + (byteRanges ? "&byteranges=1" : ""));
            return true;
        }
    }

    private static boolean recorded(Producer producer, long from, long to) {
        for (Stream s : producer.streams) if (s.to >= from && s.from <= to) return true;
        return false;
    }

    /** The producer of the logged in account; null with the error set otherwise. */
    private static Producer producer(Ctrl c, String handle) {
        if (c == null || FrontendCloud.account(c) == null) return null;
        Producer producer = _producers.get(handle);
        if (producer != null && producer.account.equals(c.account)) return producer;
        FrontendCloud.fail(c, "No such producer");
        return null;
    }

    private static Compilation compilation(Ctrl c, String job) {
        if (c == null || FrontendCloud.account(c) == null) return null;
        Compilation compilation = _compilations.get(job);
        if (compilation != null && _producers.get(compilation.handle).account.equals(c.account)) return compilation;
        FrontendCloud.fail(c, "No such compilation");
        return null;
    }

    private static Contract contract(Ctrl c, String number) {
        if (c == null || FrontendCloud.account(c) == null) return null;
        Contract contract = _contracts.get(number);
        if (contract != null && contract.account.equals(c.account)) return contract;
        FrontendCloud.fail(c, "No such contract");
        return null;
    }
}
