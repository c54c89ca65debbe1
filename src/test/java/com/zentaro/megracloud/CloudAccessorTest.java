/*
 * Tests each cloud accessor by chaining real requests. Every request takes a Handler on the main
 * looper and a completion callback, and call passes done as that callback and blocks in waitFor
 * until done has stored the completion's arguments. In every completion here, argument 0 is the
 * error text (null on success, non-empty on failure) and the later arguments are the results,
 * which ok and error check. The @Before seeds the cloud with an account, a device tied to the test
 * camera's port and credentials, a dynamic DNS name and two update kinds. The tests then pass
 * results such as endpoints, handles, offers and indexes from one request into the next.
 */
package com.zentaro.megracloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.userinterface.TimelineViewActivity;
import com.zentaro.megracloud.jni.FrontendCloud;
import com.zentaro.megracloud.jni.FrontendRedirector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cloud SDK jobs, through the accessors as the application creates them (UpdateAccessor and
 * AuxiliaryAccessor as UpdateManager and Connection make theirs), against the seeded cloud
 * stand-in; each completion is awaited on the main looper, as the screens receive it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccessorTest extends AppTestSupport {

    /**
     * These are the account credentials the seed creates. Tests that use a fresh account register
     * it themselves.
     */
    private static final String USER = "owner";
    private static final String PASSWORD = "cloudpw";

    /**
     * The device endpoint returned by the seed. Redirector requests use it, and it is also the tag
     * name under which the recorder handle is found.
     */
    private String _endpoint;
    /**
     * Written by done and polled by call. It is reset before each request so a completion from an
     * earlier request cannot be taken for the current one.
     */
    private Object[] _result;

    @Before
    public void seedCloud() {
        _endpoint = FrontendCloud.seed(USER, PASSWORD, camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "cam.example.test", "SYS", "UI");
    }

    /** Completion of every request: keeps its arguments. */
    private void done(Object... values) {
        // Being varargs, this one method reference fits completions of any number and type of
        // arguments.
        _result = values;
    }

    /** Makes the request with a Handler on the main looper and returns the completion's arguments. */
    private Object[] call(Consumer<Handler> request) {
        _result = null;
        // A Handler on the main looper delivers the completion on the main thread, as the screens
        // receive it, and waitFor keeps that looper running until done is called.
        request.accept(new Handler(Looper.getMainLooper()));
        waitFor(() -> _result != null);
        return _result;
    }

    private Object[] ok(Consumer<Handler> request) {
        Object[] result = call(request);
        // Argument 0 doubles as the assertion message, so a failure prints the error text.
        assertNull((String) result[0], result[0]);
        return result;
    }

    private String error(Consumer<Handler> request) {
        String error = (String) call(request)[0];
        // A success (null) makes isEmpty throw, which fails the test as well.
        assertFalse(error.isEmpty());
        return error;
    }

    @SuppressWarnings("unchecked")
    private static <T> T arg(Object[] result, int index) {
        // An unchecked cast for generic result lists. The element type is not checked, so a wrong
        // T only fails later, at the use.
        return (T) result[index];
    }

    private static <T> T arg(Object[] result, int index, Class<T> type) {
        // This overload checks the runtime class and is used where the raw ArrayList type is
        // enough, for isEmpty or size.
        return type.cast(result[index]);
    }

    @Test
    public void accountRegisterLoginTagsAndUnpaidPayment() {
        AccountAccessor account = app().getMcAccount();
        ok(h -> account.register("brand", "newbie", "pw1", "newbie@example.test", "en", false, h, this::done));
        // A second register with the same user name is refused even though the password and e-mail
        // differ.
        error(h -> account.register("brand", "newbie", "pw2", "other@example.test", "en", false, h, this::done));
        account.setCredentials("newbie", "pw1");
        ok(h -> account.login(h, this::done));

        ok(h -> account.tagSet("Group", "name", "value", h, this::done));
        ArrayList<AccountTagItem> tags = arg(ok(h -> account.tagGet("Group", "name", h, this::done)), 1);
        assertEquals(Arrays.asList("Group", "name", "value"), Arrays.asList(tags.get(0).getGroup(), tags.get(0).getName(), tags.get(0).getValue()));
        ok(h -> account.tagDelete("Group", "name", h, this::done));
        assertTrue(arg(ok(h -> account.tagGet("Group", null, h, this::done)), 1, ArrayList.class).isEmpty());
        // Deleting a tag that no longer exists is an error, not a quiet success.
        error(h -> account.tagDelete("Group", "name", h, this::done));

        ArrayList<AccountPaymentItemItem> items = arg(ok(h -> account.paymentItemGet(h, this::done)), 1);
        ArrayList<AccountPaymentCurrencyItem> currencies = arg(ok(h -> account.paymentCurrencyGet(h, this::done)), 1);
        // The price query needs an item identifier and a currency symbol, which come from the
        // first entries of the two preceding lists.
        ArrayList<AccountPaymentPriceItem> prices = arg(ok(h -> account.paymentPriceGet(items.get(0).getIdentifier(), currencies.get(0).getSymbol(), h, this::done)), 1);
        AccountPaymentPriceItem p = prices.get(0);
        assertTrue(p.getAmount() > 0);
        // The new offer's id comes back as an Integer in argument 1.
        int offer = (Integer) ok(h -> account.paymentOfferCreate(p.getItemIdentifier(), p.getCurrencySymbol(), p.getLengthQuantity(), p.getLengthUnit(), p.getRenewalQuantity(), p.getRenewalUnit(), h, this::done))[1];
        ArrayList<AccountPaymentOfferItem> offers = arg(ok(h -> account.paymentOfferGet(offer, null, null, h, this::done)), 1);
        assertEquals(0, offers.get(0).getState());
        // The new offer has no orders, since nothing has been paid. Cancelling it moves its state
        // from 0 to 2.
        assertTrue(arg(ok(h -> account.paymentOrderGet(offer, h, this::done)), 1, ArrayList.class).isEmpty());
        ok(h -> account.paymentOfferCancel(offer, h, this::done));
        offers = arg(ok(h -> account.paymentOfferGet(offer, null, null, h, this::done)), 1);
        assertEquals(2, offers.get(0).getState());
    }

    @Test
    public void eachPriceQueryGetsItsOwnCurrency() throws InterruptedException {
        AccountAccessor account = app().getMcAccount();
        account.setCredentials(USER, PASSWORD);
        AtomicInteger posted = new AtomicInteger();
        // Every post or sendMessage of an Android Handler ends in sendMessageAtTime, so this
        // counts the completions queued to the main looper.
        Handler main = new Handler(Looper.getMainLooper()) {
            @Override public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                posted.incrementAndGet();
                return super.sendMessageAtTime(message, uptimeMillis);
            }
        };
        Map<String, ArrayList<AccountPaymentPriceItem>> prices = new HashMap<>();
        // Each iteration has its own currency variable, so each callback stores under its own key.
        for (String currency : new String[] { "EUR", "USD" })
            account.paymentPriceGet(null, currency, main, (error, list) -> prices.put(currency, list));
        // both answers are queued before the main looper hands either on
        for (int i = 0; posted.get() < 2 && i < 1000; i++) Thread.sleep(10);
        waitFor(() -> prices.size() == 2);
        assertEquals("EUR", prices.get("EUR").get(0).getCurrencySymbol());
        assertEquals("USD", prices.get("USD").get(0).getCurrencySymbol());
    }

    @Test
    public void redirectorDevicesAndRefusedCreate() {
        RedirectorAccessor redirector = app().getMcRedirector();
        redirector.setCredentials(USER, PASSWORD);
        ok(h -> redirector.login(h, this::done));
        ArrayList<RedirectorDeviceItem> devices = arg(ok(h -> redirector.deviceGet(h, this::done)), 1);
        assertEquals(_endpoint, devices.get(0).getEndpoint());
        // getClass_ is the device-class accessor; the trailing underscore avoids a clash with
        // Object.getClass.
        assertEquals("IPC01", devices.get(0).getClass_());

        Object[] lookup = ok(h -> redirector.deviceLookup(_endpoint, h, this::done));
        // The lookup resolves the endpoint to host:port of the test camera. Argument 3 is a ticket
        // that FrontendRedirector reports as issued.
        assertEquals("127.0.0.1:" + camera.getPort(), lookup[1]);
        assertEquals(false, lookup[2]);
        assertTrue(FrontendRedirector.isTicketIssued((String) lookup[3]));

        ok(h -> redirector.deviceUpdate(_endpoint, "Hall", "IPC01", h, this::done));
        devices = arg(ok(h -> redirector.deviceGet(h, this::done)), 1);
        assertEquals("Hall", devices.get(0).getName());

        error(h -> redirector.deviceCreate("Porch", "IPC01", "LICENCE-1", "http://127.0.0.1:" + camera.getPort() + "/", "marker", true, h, this::done));
        // The refused create leaves the account with its one seeded device.
        assertEquals(1, arg(ok(h -> redirector.deviceGet(h, this::done)), 1, ArrayList.class).size());

        ok(h -> redirector.deviceDelete(_endpoint, h, this::done));
        // Once the device is deleted, looking its endpoint up fails.
        error(h -> redirector.deviceLookup(_endpoint, h, this::done));
    }

    @Test
    public void recorderHistoryCompilationPlaylistAndContracts() {
        AccountAccessor account = app().getMcAccount();
        account.setCredentials(USER, PASSWORD);
        ok(h -> account.login(h, this::done));
        // The master tag stored under the device endpoint holds the handle that every recorder
        // request below identifies the camera by.
        ArrayList<AccountTagItem> tags = arg(ok(h -> account.tagGet(TimelineViewActivity.MASTER_TAG_GROUPNAME, _endpoint, h, this::done)), 1);
        String handle = tags.get(0).getValue();

        RecorderAccessor recorder = app().getMcRecorder();
        recorder.setCredentials(USER, PASSWORD);
        ok(h -> recorder.login(h, this::done));
        ArrayList<RecorderProducerItem> producers = arg(ok(h -> recorder.producerGet(handle, null, h, this::done)), 1);
        assertEquals("Camera", producers.get(0).getName());

        Object[] range = ok(h -> recorder.historyRange(handle, h, this::done));
        long from = (Long) range[1];
        long to = (Long) range[2];
        // from and to are in seconds, since they are compared with currentTimeMillis divided by
        // 1000.
        assertTrue(from < to && to <= System.currentTimeMillis() / 1000);
        // The window is the first 3000 seconds of the history. Streams, snapshots and events come
        // back in arguments 1, 2 and 3.
        Object[] history = ok(h -> recorder.historyGet(handle, from, from + 3000, false, false, false, h, this::done));
        ArrayList<RecorderHistoryStreamItem> streams = arg(history, 1);
        ArrayList<RecorderHistorySnapshotItem> snapshots = arg(history, 2);
        ArrayList<RecorderHistoryEventItem> events = arg(history, 3);
        assertEquals(from, streams.get(0).getDateStart());
        assertTrue(streams.get(0).getVideoUrl().contains("127.0.0.1:" + camera.getPort() + "/videostream.asf?"));
        assertTrue(snapshots.get(0).getImageUrl().contains("/snapshot.cgi?"));
        assertEquals(snapshots.get(0).getDateRecorded(), events.get(0).getDateRecorded());

        String playlist = (String) ok(h -> recorder.lookupHlsPlaylist(handle, from, from + 3000, false, h, this::done))[1];
        assertTrue(playlist.contains(".m3u8"));

        String job = (String) ok(h -> recorder.compilationCreate(handle, "Clip", 7200, 2, from, from + 3000, h, this::done))[1];
        ArrayList<RecorderCompilationItem> compilations = arg(ok(h -> recorder.compilationGet(handle, h, this::done)), 1);
        RecorderCompilationItem compilation = compilations.get(0);
        assertEquals(job, compilation.getJob());
        assertEquals(from, compilation.getDateStart());
        assertEquals(from + 3000, compilation.getDateEnd());
        // The compilation keeps the requested window and is created no earlier than the end of the
        // recorded range.
        assertTrue(compilation.getDateCreated() >= to);

        ok(h -> recorder.historyDelete(handle, from, to, h, this::done));
        range = ok(h -> recorder.historyRange(handle, h, this::done));
        // After the whole range is deleted, the range end comes back as 0.
        assertEquals(0L, range[2]);

        // a contract carries the charge of a payment offer, which stays unpaid
        ArrayList<AccountPaymentPriceItem> prices = arg(ok(h -> account.paymentPriceGet(null, null, h, this::done)), 1);
        AccountPaymentPriceItem p = prices.get(0);
        int offer = (Integer) ok(h -> account.paymentOfferCreate(p.getItemIdentifier(), p.getCurrencySymbol(), p.getLengthQuantity(), p.getLengthUnit(), p.getRenewalQuantity(), p.getRenewalUnit(), h, this::done))[1];
        ArrayList<AccountPaymentOfferItem> offers = arg(ok(h -> account.paymentOfferGet(offer, null, null, h, this::done)), 1);
        String charge = offers.get(0).getTokenCharge();
        String number = (String) ok(h -> recorder.contractCreate(h, this::done))[1];
        ok(h -> recorder.contractUpdate(number, charge, h, this::done));
        // The contract holds the unpaid offer's charge token, and assigning it to the handle is
        // refused, so it stays unassigned.
        error(h -> recorder.contractAssign(number, handle, h, this::done));
        ArrayList<RecorderContractItem> contracts = arg(ok(h -> recorder.contractGet(number, h, this::done)), 1);
        assertEquals(charge, contracts.get(0).getTokenCharge());
        assertNull(contracts.get(0).getAssignedHandle());
        assertTrue(contracts.get(0).getDateCreated() > 0);
        ok(h -> recorder.contractDelete(number, h, this::done));
        assertTrue(arg(ok(h -> recorder.contractGet(null, h, this::done)), 1, ArrayList.class).isEmpty());
    }

    @Test
    public void pushSubscriptionAndTopics() {
        PushAccessor push = app().getMcPush();
        PushCreatedTopicItem topic = arg(ok(h -> push.topicCreate(h, this::done)), 1);
        ArrayList<PushSubscribedTopicItem> subscribed = new ArrayList<>();
        // The subscription uses the authenticator meant for subscribing, and subscriptionGet
        // returns it under getAuthenticator.
        subscribed.add(new PushSubscribedTopicItem(topic.getGuid(), topic.getAuthenticatorSubscription()));
        ok(h -> push.subscriptionSet("token-1", 2, "en", subscribed, h, this::done));
        ArrayList<PushSubscribedTopicItem> got = arg(ok(h -> push.subscriptionGet("token-1", 2, "en", h, this::done)), 1);
        assertEquals(topic.getGuid(), got.get(0).getGuid());
        assertEquals(topic.getAuthenticatorSubscription(), got.get(0).getAuthenticator());

        assertEquals(1, ok(h -> push.topicSend(topic.getGuid(), topic.getAuthenticatorSending(), "m1", "alarm", h, this::done))[1]);
        // Sending requires the sending authenticator. The subscription authenticator is refused.
        error(h -> push.topicSend(topic.getGuid(), topic.getAuthenticatorSubscription(), "m2", "alarm", h, this::done));
    }

    @Test
    public void dynamicDnsLookupAndAddress() {
        DynamicDnsAccessor ddns = app().getMcDynamicDns();
        assertEquals("127.0.0.1:" + camera.getPort(), ok(h -> ddns.lookup("cam", "example.test", h, this::done))[1]);
        // Resolution succeeds both as name plus domain and as a full name passed with an unrelated
        // domain. An unknown name is an error.
        assertEquals("127.0.0.1:" + camera.getPort(), ok(h -> ddns.lookup("cam.example.test", "other.test", h, this::done))[1]);
        error(h -> ddns.lookup("nobody", "example.test", h, this::done));
        assertEquals("127.0.0.1", ok(h -> ddns.address(h, this::done))[1]);
    }

    /** Enables the modules and logs in to the device found, as the wizard does; returns its index. */
    private int discoverAndLogin(DiscoveryAccessor discovery) {
        for (int module = 1; module <= 3; module++) {
            // A per-iteration copy, because the lambda needs an effectively final value.
            int m = module;
            ok(h -> discovery.moduleEnable(m, h, this::done));
        }
        ArrayList<DiscoveryDeviceItem> devices = arg(ok(h -> discovery.search(h, this::done)), 1);
        assertEquals(1, devices.get(0).getClass_());
        int index = (Integer) ok(h -> discovery.lookup(devices.get(0).getIdentifier(), h, this::done))[1];
        // The device accepts the admin user with an empty password. The returned index addresses
        // it in every later discovery request.
        ok(h -> discovery.login(index, "admin", "", h, this::done));
        return index;
    }

    @Test
    public void discoverySetupOfADevice() {
        DiscoveryAccessor discovery = app().getMcDiscovery();
        int index = discoverAndLogin(discovery);
        assertEquals("Camera", ok(h -> discovery.nameGet(index, h, this::done))[1]);
        ok(h -> discovery.nameSet(index, "Hall", h, this::done));
        assertEquals("Hall", ok(h -> discovery.nameGet(index, h, this::done))[1]);

        ArrayList<DiscoveryWifiItem> networks = arg(ok(h -> discovery.wifiScan(index, h, this::done)), 1);
        assertEquals("Home", networks.get(0).getSsid());
        assertEquals("02:00:00:00:00:01", networks.get(0).getBssid());
        assertEquals(4, networks.get(0).getSecurity());
        ok(h -> discovery.wifiSet(index, true, "Home", 2, 4, "wifipw", h, this::done));
        // wifiGet's whole completion array is compared: a null error, then the same enabled flag,
        // SSID and two numbers that wifiSet was given.
        assertEquals(Arrays.asList(null, true, "Home", 2, 4), Arrays.asList(ok(h -> discovery.wifiGet(index, h, this::done))));

        ok(h -> discovery.megraCloudSet(index, true, USER, _endpoint, "admin", "secret", "marker", h, this::done));
        Object[] cloud = ok(h -> discovery.megraCloudGet(index, h, this::done));
        // Only arguments 1, 2, 3, 6 and 7 of the completion are compared. Argument 6 is the camera
        // URL, which resolve also returns.
        assertEquals(Arrays.asList(true, USER, _endpoint, "http://127.0.0.1:" + camera.getPort() + "/", "marker"),
                Arrays.asList(cloud[1], cloud[2], cloud[3], cloud[6], cloud[7]));
        assertEquals("http://127.0.0.1:" + camera.getPort() + "/", ok(h -> discovery.resolve(index, h, this::done))[1]);

        ok(h -> discovery.actionCommit(index, h, this::done));
        ok(h -> discovery.actionReboot(index, h, this::done));
        // The reboot ends the session, so requests fail until login is called again.
        error(h -> discovery.wifiGet(index, h, this::done));
        ok(h -> discovery.login(index, "admin", "", h, this::done));
        ok(h -> discovery.actionReset(index, h, this::done));
        // The reset brings the name back from Hall to the default Camera.
        assertEquals("Camera", ok(h -> discovery.nameGet(index, h, this::done))[1]);

        // the device announces itself through module 1 only
        ok(h -> discovery.moduleDisable(1, h, this::done));
        assertTrue(arg(ok(h -> discovery.search(h, this::done)), 1, ArrayList.class).isEmpty());
    }

    @Test
    public void updateDownloadInstalledOnDevice() {
        DiscoveryAccessor discovery = app().getMcDiscovery();
        int index = discoverAndLogin(discovery);
        long system = (Long) ok(h -> discovery.firmwareSystemGet(index, h, this::done))[1];
        long userInterface = (Long) ok(h -> discovery.firmwareUserInterfaceGet(index, h, this::done))[1];

        // Created directly, as UpdateManager creates its own, rather than taken from the
        // application.
        UpdateAccessor update = new UpdateAccessor(true);
        ok(h -> update.setCertificate("certificate", h, this::done));
        // Asked with the device's current version, info lists a newer package. Asked again with
        // that package's version, it lists nothing.
        ArrayList<UpdateInfoItem> infos = arg(ok(h -> update.info("SYS", system, h, this::done)), 1);
        assertTrue(infos.get(0).getPackageImportant());
        byte[] data = arg(ok(h -> update.download(infos.get(0).getIndex(), h, this::done)), 1);
        ok(h -> discovery.firmwareSystemSet(index, data, h, this::done));
        assertEquals(infos.get(0).getPackageVersion(), ok(h -> discovery.firmwareSystemGet(index, h, this::done))[1]);
        assertTrue(arg(ok(h -> update.info("SYS", infos.get(0).getPackageVersion(), h, this::done)), 1, ArrayList.class).isEmpty());

        ArrayList<UpdateInfoItem> uiInfos = arg(ok(h -> update.info("UI", userInterface, h, this::done)), 1);
        byte[] uiData = arg(ok(h -> update.download(uiInfos.get(0).getIndex(), h, this::done)), 1);
        ok(h -> discovery.firmwareUserInterfaceSet(index, uiData, h, this::done));
        assertEquals(uiInfos.get(0).getPackageVersion(), ok(h -> discovery.firmwareUserInterfaceGet(index, h, this::done))[1]);
        // Bytes that are not an update package are refused by the device.
        error(h -> discovery.firmwareUserInterfaceSet(index, "not a package".getBytes(StandardCharsets.US_ASCII), h, this::done));
    }

    /** Encrypts (direction 1) or decrypts (2) one message through a stream of its own. */
    private byte[] process(AuxiliaryAccessor auxiliary, int direction, String peer, byte[] in) {
        int stream = (Integer) ok(h -> auxiliary.streamOpen(direction, peer, h, this::done))[1];
        // The output buffer leaves 1024 bytes over the input for what encryption adds. For
        // example, 15 input bytes get a 1039-byte buffer, and argument 2 says how many bytes were
        // written, so the result is cut to that length.
        byte[] out = new byte[in.length + 1024];
        long length = (Long) ok(h -> auxiliary.streamProcess(stream, in, out, h, this::done))[2];
        ok(h -> auxiliary.streamClose(stream, h, this::done));
        return Arrays.copyOf(out, (int) length);
    }

    @Test
    public void auxiliaryStreamsPeersAndBackup() {
        AuxiliaryAccessor auxiliary = new AuxiliaryAccessor(true);
        byte[] plain = "camera settings".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = process(auxiliary, 1, "", plain);
        // ISO-8859-1 maps each byte to one char, so this is a byte-wise search for the plaintext
        // inside the sealed bytes.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("camera settings"));
        assertArrayEquals(plain, process(auxiliary, 2, "", sealed));

        String propagation = (String) ok(h -> auxiliary.peerPropagate(h, this::done))[1];
        assertEquals(false, ok(h -> auxiliary.peerSecured("peer-a", h, this::done))[1]);
        ok(h -> auxiliary.peerProvision("peer-a", propagation, h, this::done));
        assertEquals(true, ok(h -> auxiliary.peerSecured("peer-a", h, this::done))[1]);
        // Once peer-a is provisioned with the propagation string, data sealed with the empty peer
        // also decrypts as peer-a.
        assertArrayEquals(plain, process(auxiliary, 2, "peer-a", sealed));

        String recovery = (String) ok(h -> auxiliary.backup(h, this::done))[1];
        ok(h -> auxiliary.peerProvision("peer-b", propagation, h, this::done));
        error(h -> auxiliary.recover("no recovery", h, this::done));
        ok(h -> auxiliary.recover(recovery, h, this::done));
        assertEquals(true, ok(h -> auxiliary.peerSecured("peer-a", h, this::done))[1]);
        // The recovery restores the state taken at backup time: peer-a, provisioned before the
        // backup, is still secured, and peer-b, provisioned after it, is not.
        assertEquals(false, ok(h -> auxiliary.peerSecured("peer-b", h, this::done))[1]);
        assertArrayEquals(plain, process(auxiliary, 2, "", sealed));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneThenAccepted() {
        RedirectorAccessor redirector = app().getMcRedirector();
        redirector.setCredentials(USER, "wrong");
        error(h -> redirector.login(h, this::done));
        redirector.setCredentials(USER, PASSWORD);
        ok(h -> redirector.login(h, this::done));

        AccountAccessor account = app().getMcAccount();
        account.setCredentials(USER, "wrong");
        Object[] tags = call(h -> account.tagGet(TimelineViewActivity.MASTER_TAG_GROUPNAME, _endpoint, h, this::done));
        assertFalse(((String) tags[0]).isEmpty());
        // A failed request gives a null list in argument 1, not an empty list.
        assertNull(tags[1]);
    }

    @Test
    public void emptyResultsAreEmptyLists() {
        AccountAccessor account = app().getMcAccount();
        ok(h -> account.register("brand", "fresh", "pw", "fresh@example.test", "en", false, h, this::done));
        account.setCredentials("fresh", "pw");
        assertTrue(arg(ok(h -> account.tagGet(TimelineViewActivity.MASTER_TAG_GROUPNAME, _endpoint, h, this::done)), 1, ArrayList.class).isEmpty());
        RedirectorAccessor redirector = app().getMcRedirector();
        redirector.setCredentials("fresh", "pw");
        assertTrue(arg(ok(h -> redirector.deviceGet(h, this::done)), 1, ArrayList.class).isEmpty());

        RecorderAccessor recorder = app().getMcRecorder();
        recorder.setCredentials(USER, PASSWORD);
        ArrayList<RecorderProducerItem> producers = arg(ok(h -> recorder.producerGet(null, null, h, this::done)), 1);
        long future = System.currentTimeMillis() / 1000 + 3600;
        Object[] history = ok(h -> recorder.historyGet(producers.get(0).getHandle(), future, future + 3600, false, false, false, h, this::done));
        // A window an hour in the future yields three empty lists rather than nulls.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(((ArrayList<?>) history[1]).size(), ((ArrayList<?>) history[2]).size(), ((ArrayList<?>) history[3]).size()));
    }
}
