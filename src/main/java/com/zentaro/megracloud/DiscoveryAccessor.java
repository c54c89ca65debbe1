/*
 * Wraps a native device-control library behind an asynchronous API. Each public request method
 * checks its arguments and queues a matching handler on a single-thread executor. The handler
 * creates or reuses a native control context, calls the matching FrontendDiscovery function with
 * this object as the callback target, and posts the outcome to the caller's Handler. Native
 * results arrive through the onCtrl callbacks into shared _temp fields, and the handler reads
 * those fields back as soon as the native call returns. On failure, completions receive a message
 * from getError; on success they receive a null error. The context is created lazily by login and
 * released by cleanup.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendDiscovery;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlBrandingGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlCustomGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlDdnsGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlFactoryGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlFactorySetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlFirmwareSystemGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlIpV4GetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlLookupCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlMegraCloudGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlModuleInfoCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlNameGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlResolveCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlSearchCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlWifiGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlWifiScanCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This one instance is the callback object for all sixteen native callback interfaces it
 * implements, so every onCtrl method writes into whichever field group the running handler has
 * just reset or allocated. Requests submitted through the public request methods run one at a time
 * on one worker thread, which is what lets each operation reuse the same _temp fields without
 * mixing results.
 */
public class DiscoveryAccessor implements
        FrontendDiscoveryCtrlModuleInfoCb,
        FrontendDiscoveryCtrlSearchCb,
        FrontendDiscoveryCtrlLookupCb,
        FrontendDiscoveryCtrlBrandingGetCb,
        FrontendDiscoveryCtrlNameGetCb,
        FrontendDiscoveryCtrlIpV4GetCb,
        FrontendDiscoveryCtrlWifiScanCb,
        FrontendDiscoveryCtrlWifiGetCb,
        FrontendDiscoveryCtrlMegraCloudGetCb,
        FrontendDiscoveryCtrlDdnsGetCb,
        FrontendDiscoveryCtrlCustomGetCb,
        FrontendDiscoveryCtrlFactorySetCb,
        FrontendDiscoveryCtrlFactoryGetCb,
        FrontendDiscoveryCtrlFirmwareSystemGetCb,
        FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb,
        FrontendDiscoveryCtrlResolveCb {
    /**
     * Passed unchanged to CtrlInit each time login has to create a new native context.
     */
    private boolean _production;
    /**
     * Single worker on which queued handlers run in submission order, so native calls and the
     * _temp fields are used by one request at a time; it is shut down only in finalize.
     */
    private ExecutorService _queue;
    /**
     * Native control context handle, where 0 means there is no context. login creates it on
     * demand, later requests reuse it, and cleanup destroys it and writes 0 back.
     */
    private long _ctxCtrl;
    /**
     * These result slots are filled by the onCtrl callbacks during a native call and read by the
     * handler right after that call returns. Each get-handler first resets or reallocates the
     * slots it reads, so a value left by an earlier request cannot appear in the next result.
     */
    private ArrayList<DiscoveryModuleItem> _tempModuleList;
    private ArrayList<DiscoveryDeviceItem> _tempDeviceList;
    private int _tempIndex;
    private String _tempBranding;
    private String _tempName;
    private int _tempPort;
    private boolean _tempDhcp;
    private String _tempIp;
    private String _tempMask;
    private String _tempGateway;
    private String _tempDns;
    private ArrayList<DiscoveryWifiItem> _tempWifiList;
    private String _tempSsid;
    /**
     * Shared by the Wi-Fi, cloud and DDNS reads; each of those handlers sets it to false before
     * its own native call.
     */
    private boolean _tempEnabled;
    private int _tempSecurity;
    private int _tempRegion;
    private String _tempAdminUsername;
    private String _tempEndpointUsername;
    private String _tempClass;
    private String _tempLicense;
    private String _tempProbeUrl;
    private String _tempProbeMarker;
    private String _tempUsername;
    private String _tempDomain;
    private String _tempCustomData;
    /**
     * Holds either the list being filled by a factory read, or, during a factory write, the
     * caller's list that onCtrlFactorySet walks.
     */
    private ArrayList<DiscoveryFactoryItem> _tempSettings;
    /**
     * Shared by both firmware version reads, each of which resets it to 0 first.
     */
    private long _tempVersion;
    private String _tempUrl;

    /**
     * Only stores the mode flag and starts the worker thread; no native context exists until the
     * first queued handler calls login.
     */
    public DiscoveryAccessor(boolean production) {
	    _production = production;
	    _queue = Executors.newSingleThreadExecutor();

	    // These values equal Java's field defaults; 0 in _ctxCtrl is the value that login and
	    // cleanup treat as no context.
	    _ctxCtrl = 0;
	    _tempModuleList = null;
	    _tempDeviceList = null;
	    _tempIndex = 0;
	    _tempBranding = null;
	    _tempName = null;
	    _tempPort = 0;
	    _tempDhcp = false;
	    _tempIp = null;
	    _tempMask = null;
	    _tempGateway = null;
	    _tempDns = null;
	    _tempWifiList = null;
	    _tempSsid = null;
	    _tempEnabled = false;
	    _tempSecurity = 0;
	    _tempRegion = 0;
	    _tempAdminUsername = null;
	    _tempEndpointUsername = null;
	    _tempClass = null;
	    _tempLicense = null;
	    _tempProbeUrl = null;
	    _tempProbeMarker = null;
	    _tempUsername = null;
	    _tempDomain = null;
	    _tempCustomData = null;
	    _tempSettings = null;
	    _tempVersion = 0;
	    _tempUrl = null;
    }

    /**
     * Every public request method has this shape. The null checks throw NullPointerException on
     * the calling thread before anything is queued. A Runnable wrapping the matching handle method
     * is then submitted, and the method returns at once. The result arrives later through the
     * completion, posted on target's thread.
     */
    public void moduleInfo(final Handler target, final DiscoveryModuleInfoCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
	    // The Future returned by submit is discarded, so the caller learns the outcome only
	    // through the completion.
	    _queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			// An exception thrown by the handler is caught and dropped here. If it is thrown
    			// before the handler has posted anything, the completion is not called for this
    			// request.
    			try {
                    handleModuleInfo(target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

	/**
	 * Primitive arguments such as moduleId are not range-checked here; they reach the native call
	 * unchanged.
	 */
	public void moduleEnable(final int moduleId, final Handler target, final DiscoveryModuleEnableCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleModuleEnable(moduleId, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void moduleDisable(final int moduleId, final Handler target, final DiscoveryModuleDisableCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleModuleDisable(moduleId, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

	/**
	 * Takes no device index; the handler builds its list from one onCtrlSearch callback per device
	 * reported.
	 */
	public void search(final Handler target, final DiscoverySearchCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleSearch(target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * domain is the one extra argument checked for null. The completion later receives the int
     * index set by onCtrlLookup, or 0.
     */
    public void lookup(final String domain, final Handler target, final DiscoveryLookupCompletion completion) {
    	if (domain == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
				    handleLookup(domain, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * index and function go unchanged to CtrlCheckFunction; success is signalled only by a null
     * error, with no value.
     */
    public void checkFunction(final int index, final int function, final Handler target, final DiscoveryCheckFunctionCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleCheckFunction(index, function, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * The credentials checked here go only to CtrlLogin inside the handler. The private login
     * method that the handler calls first takes no credentials; it only ensures a native context
     * exists.
     */
    public void login(final int index, final String username, final String password, final Handler target, final DiscoveryLoginCompletion completion) {
    	if (username == null || password == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleLogin(index, username, password, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void brandingGet(final int index, final Handler target, final DiscoveryBrandingGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
				    handleBrandingGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void nameGet(final int index, final Handler target, final DiscoveryNameGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleNameGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void nameSet(final int index, final String name, final Handler target, final DiscoveryNameSetCompletion completion) {
    	if (name == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleNameSet(index, name, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * The completion receives port, dhcp flag and four address strings, or defaults on error.
     */
    public void ipV4Get(final int index, final Handler target, final DiscoveryIpV4GetCompleton completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
				    handleIpV4Get(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * All four address strings must be non-null even when dhcp is true, because this check does
     * not look at dhcp.
     */
    public void ipV4Set(final int index, final int port, final boolean dhcp, final String ip, final String mask, final String gateway, final String dns, final Handler target, final DiscoveryIpv4SetCompletion completion) {
    	if (ip == null || mask == null || gateway == null || dns == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleIpV4Set(index, port, dhcp, ip, mask, gateway, dns, target, completion);
			    }  catch (Exception ex) {}
		    }
	    });
    }

    public void wifiScan(final int index, final Handler target, final DiscoveryWifiScanCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleWifiScan(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void wifiGet(final int index, final Handler target, final DiscoveryWifiGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleWifiGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * ssid and password must be non-null even when enable is false, because this check does not
     * look at enable.
     */
    public void wifiSet(final int index, final boolean enable, final String ssid, final int region, final int security, final String password, final Handler target, final DiscoveryWifiSetCompletion completion) {
    	if (ssid == null || password == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleWifiSet(index, enable, ssid, region, security, password, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void megraCloudGet(final int index, final Handler target, final DiscoveryMegraCloudGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleMegraCloudGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * Every string argument, probeMarker included, must be non-null. active reaches the handler as
     * its enable parameter.
     */
    public void megraCloudSet(final int index, final boolean active, final String adminUsername, final String endpointUsername, final String endpointPassword, final String endpointSsoSecretKey, final String probeMarker, final Handler target, final DiscoveryMegraCloudSetCompletion completion) {
    	if (adminUsername == null || endpointUsername == null || endpointPassword == null || endpointSsoSecretKey == null || probeMarker == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleMegraCloudSet(index, active, adminUsername, endpointUsername, endpointPassword, endpointSsoSecretKey, probeMarker, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void ddnsGet(final int index, final Handler target, final DiscoveryDdnsGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleDdnsGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void ddnsSet(final int index, final boolean active, final String username, final String password, final String domain, final Handler target, final DiscoveryDdnsSetCompletion completion) {
    	if (username == null || password == null || domain == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
		        try {
			        handleDdnsSet(index, active, username, password, domain, target, completion);
                } catch (Exception ex) {}
		    }
	    });
    }

    public void customGet(final int index, final Handler target, final DiscoveryCustomGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleCustomGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void customSet(final int index, final String customData, final Handler target, final DiscoveryCustomSetCompletion completion) {
    	if (customData == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	    _queue.submit(new Runnable() {
    		@Override
		    public void run() {
			    try {
			        handleCustomSet(index, customData, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void factoryGet(final int index, final Handler target, final DiscoveryFactoryGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	    _queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleFactoryGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * The caller's own settings list is passed to the handler, which stores that same reference in
     * _tempSettings for onCtrlFactorySet to read during the native write.
     */
    public void factorySet(final int index, final ArrayList<DiscoveryFactoryItem> settings, final Handler target, final DiscoveryFactorySetCompletion completion) {
    	if (settings == null || completion == null) {
    		throw new NullPointerException();
	    }
    	    _queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleFactorySet(index, settings, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void firmwareSystemGet(final int index, final Handler target, final DiscoveryFirmwareSystemGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
				    handleFirmwareSystemGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    /**
     * The byte array is passed as given to CtrlFirmwareSystemSet; firmwareUserInterfaceSet follows
     * the same pattern with its own native call.
     */
    public void firmwareSystemSet(final int index, final byte[] data, final Handler target, final DiscoveryFirmwareSystemSetCompletion completion) {
    	if (data == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
			    try {
                    handleFirmwareSystemSet(index, data, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void firmwareUserInterfaceGet(final int index, final Handler target, final DiscoveryFirmwareUserInterfaceGetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleFirmwareUserInterfaceGet(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void firmwareUserInterfaceSet(final int index, final byte[] data, final Handler target, final DiscoveryFirmwareUserInterfaceSetCompletion completion) {
    	if (data == null || target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleFirmwareUserInterfaceSet(index, data, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void actionCommit(final int index, final Handler target, final DiscoveryActionCommitCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleActionCommit(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void actionReboot(final int index, final Handler target, final DiscoveryActionRebootCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
			    try {
				    handleActionReboot(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void actionReset(final int index, final Handler target, final DiscoveryActionResetCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
				    handleActionReset(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

    public void resolve(final int index, final Handler target, final DiscoveryResolveCompletion completion) {
    	if (target == null || completion == null) {
    		throw new NullPointerException();
	    }
    	_queue.submit(new Runnable() {
    		@Override
		    public void run() {
    			try {
                    handleResolve(index, target, completion);
			    } catch (Exception ex) {}
		    }
	    });
    }

	/**
	 * The other handlers use the same template: ensure a context, prepare the result slots, call
	 * the native function with this as the callback, then post either the error or the captured
	 * values to target.
	 */
	private void handleModuleInfo(final Handler target, final DiscoveryModuleInfoCompletion completion) {
    	// When login fails, _ctxCtrl is still 0. getError therefore returns "Unknown error", and
    	// the cleanup below has no context to destroy.
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onModuleInfoCompletion(error, null);
			    }
		    });
		    // The posted Runnable already holds its own copy of the error string, so running
		    // cleanup after the post does not change what the completion receives.
		    cleanup();
		    return;
	    }

	    // onCtrlModuleInfo appends to whatever list this field points at. Replacing the list on
	    // every call means a list already handed to an earlier completion is not appended to
	    // again.
	    _tempModuleList = new ArrayList<DiscoveryModuleItem>();

    	// On a native failure the context is kept for later requests. In this class, only login
    	// failures and lookup failures go through cleanup.
    	if (!FrontendDiscovery.CtrlModuleInfo(_ctxCtrl, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onModuleInfoCompletion(error, null);
			    }
		    });
		    return;
	    }

	    // Copied into a final local because the posted Runnable runs later on target's thread. By
	    // then the worker may already be running a request that replaces _tempModuleList.
	    final ArrayList<DiscoveryModuleItem> moduleList = _tempModuleList;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onModuleInfoCompletion(null, moduleList);
		    }
	    });
    }

	/**
	 * This is a plain command with no result slots, so success posts only a null error.
	 */
	private void handleModuleEnable(final int moduleId, final Handler target, final DiscoveryModuleEnableCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onModuleEnableCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

    	if (!FrontendDiscovery.CtrlModuleEnable(_ctxCtrl, moduleId)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onModuleEnableCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onModuleEnableCompletion(null);
		    }
	    });
    }

	private void handleModuleDisable(final int moduleId, final Handler target, final DiscoveryModuleDisableCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onModuleDisableCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlModuleDisable(_ctxCtrl, moduleId)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onModuleDisableCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onModuleDisableCompletion(null);
		    }
	    });
    }

	/**
	 * If the native search succeeds without any onCtrlSearch callback, the completion gets an
	 * empty list rather than null.
	 */
	private void handleSearch(final Handler target, final DiscoverySearchCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onSearchCompletion(error, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // A new list for each search, so the list given to an earlier completion does not grow.
	    _tempDeviceList = new ArrayList<DiscoveryDeviceItem>();

	    if (!FrontendDiscovery.CtrlSearch(_ctxCtrl, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onSearchCompletion(error, null);
			    }
		    });
		    return;
	    }
	    final ArrayList<DiscoveryDeviceItem> deviceList = _tempDeviceList;
    	target.post(new Runnable() {
		    @Override
			public void run() {
				completion.onSearchCompletion(null, deviceList);
			}
	    });
    }

    /**
     * Returns a single index from onCtrlLookup for the given domain. This is the only handler
     * whose native-failure path destroys the context.
     */
    private void handleLookup(final String domain, final Handler target, final DiscoveryLookupCompletion completion) {
	    if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
			    @Override
			    public void run() {
				    completion.onLookupCompletion(error, 0);
			    }
		    });
		    cleanup();
		    return;
	    }

	    // Reset so that a success without an onCtrlLookup callback reports index 0 rather than an
	    // earlier lookup's value.
	    _tempIndex = 0;
	    if (!FrontendDiscovery.CtrlLookup(_ctxCtrl, domain, this)) {
		    final String error = getError();
		    // The error is read before cleanup on purpose. After cleanup, _ctxCtrl is 0 and
		    // getError would fall back to "Unknown error", losing the native message.
		    cleanup();
		    target.post(new Runnable() {
			    @Override
			    public void run() {
				    completion.onLookupCompletion(error, 0);
			    }
		    });
		    return;
	    }
	    // Read on the worker thread before posting, so the index matches this lookup.
	    final int index = _tempIndex;
	    target.post(new Runnable() {
		    @Override
		    public void run() {
			    completion.onLookupCompletion(null, index);
		    }
	    });
    }

	/**
	 * A pass or fail check; success carries no value beyond the null error.
	 */
	private void handleCheckFunction(final int index, final int function, final Handler target, final DiscoveryCheckFunctionCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onCheckFunctionCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlCheckFunction(_ctxCtrl, index, function)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onCheckFunctionCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onCheckFunctionCompletion(null);
		    }
	    });
    }

	/**
	 * A failed CtrlLogin keeps the context, so a later retry with other credentials reuses the
	 * same handle.
	 */
	private void handleLogin(final int index, final String username, final String password, final Handler target, final DiscoveryLoginCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onLoginCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlLogin(_ctxCtrl, index, username, password)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onLoginCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onLoginCompletion(null);
		    }
	    });
    }

	/**
	 * Reports the string from onCtrlBrandingGet, or null if the native call succeeds without
	 * calling it.
	 */
	private void handleBrandingGet(final int index, final Handler target, final DiscoveryBrandingGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onBrandingGetCompletion(error, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // Cleared so a success without onCtrlBrandingGet yields null instead of the branding from
	    // an earlier request.
	    _tempBranding = null;

	    if (!FrontendDiscovery.CtrlBrandingGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onBrandingGetCompletion(error, null);
			    }
		    });
		    return;
	    }
	    final String branding = _tempBranding;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onBrandingGetCompletion(null, branding);
		    }
	    });
    }

    /**
     * Same pattern as the branding read, with _tempName as the slot.
     */
    private void handleNameGet(final int index, final Handler target, final DiscoveryNameGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onNameGetCompletion(error, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // Cleared for the same reason as the branding slot: an earlier device's name must not be
	    // reported.
	    _tempName = null;

	    if (!FrontendDiscovery.CtrlNameGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onNameGetCompletion(error, null);
			    }
		    });
		    return;
	    }
	    final String name = _tempName;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onNameGetCompletion(null, name);
		    }
	    });
    }

	/**
	 * The new name goes straight to CtrlNameSet; no field stores it.
	 */
	private void handleNameSet(final int index, final String name, final Handler target, final DiscoveryNameSetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onNameSetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlNameSet(_ctxCtrl, index, name)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onNameSetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onNameSetCompletion(null);
		    }
	    });
    }

	/**
	 * The error paths report the same defaults the slots are reset to: port 0, dhcp false and four
	 * null strings.
	 */
	private void handleIpV4Get(final int index, final Handler target, final DiscoveryIpV4GetCompleton completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onIpV4GetCompletion(error, 0, false, null, null, null, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // All six slots are reset together because onCtrlIpV4Get writes them as one group. If the
	    // callback never fires, the completion receives these defaults.
	    _tempPort = 0;
	    _tempDhcp = false;
	    _tempIp = null;
	    _tempMask = null;
	    _tempGateway = null;
	    _tempDns = null;

	    if (!FrontendDiscovery.CtrlIpV4Get(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onIpV4GetCompletion(error, 0, false, null, null, null, null);
			    }
		    });
		    return;
	    }
	    // Read into finals on the worker thread, so the posted values belong to this request even
	    // if another queued request runs before target handles the post.
	    final int port = _tempPort;
	    final boolean dhcp = _tempDhcp;
	    final String ip = _tempIp;
	    final String mask = _tempMask;
	    final String gateway = _tempGateway;
	    final String dns = _tempDns;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onIpV4GetCompletion(null, port, dhcp, ip, mask, gateway, dns);
		    }
	    });
    }

	/**
	 * The address settings are passed straight to CtrlIpV4Set and are not stored in any field.
	 */
	private void handleIpV4Set(final int index, final int port, final boolean dhcp, final String ip, final String mask, final String gateway, final String dns, final Handler target, final DiscoveryIpv4SetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onIpV4SetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlIpV4Set(_ctxCtrl, index, port, dhcp, ip, mask, gateway, dns)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onIpV4SetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onIpV4SetCompletion(null);
		    }
	    });
    }

	/**
	 * onCtrlWifiScan appends one DiscoveryWifiItem per reported network, in callback order.
	 */
	private void handleWifiScan(final int index, final Handler target, final DiscoveryWifiScanCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onWifiScanCompletion(error, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // A fresh list per scan, so a result list already delivered stays unchanged; an empty list
	    // is delivered if no network is reported.
	    _tempWifiList = new ArrayList<DiscoveryWifiItem>();

	    if (!FrontendDiscovery.CtrlWifiScan(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onWifiScanCompletion(error,null);
			    }
		    });
		    return;
	    }

	    final ArrayList<DiscoveryWifiItem> wifiList = _tempWifiList;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onWifiScanCompletion(null, wifiList);
		    }
	    });
    }

	/**
	 * Delivers the enabled flag, ssid, region and security, or false, null, 0 and 0 on error.
	 */
	private void handleWifiGet(final int index, final Handler target, final DiscoveryWifiGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onWifiGetCompletion(error, false, null, 0, 0);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // _tempEnabled is also written by the cloud and DDNS callbacks, so it is cleared here
	    // along with this read's own slots.
	    _tempEnabled = false;
	    _tempSsid = null;
	    _tempRegion = 0;
	    _tempSecurity = 0;

	    if (!FrontendDiscovery.CtrlWifiGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onWifiGetCompletion(error, false, null, 0, 0);
			    }
		    });
		    return;
	    }
	    final boolean enabled = _tempEnabled;
	    final String ssid = _tempSsid;
	    final int region = _tempRegion;
	    final int security = _tempSecurity;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onWifiGetCompletion(null, enabled, ssid, region, security);
		    }
	    });
    }

	/**
	 * The Wi-Fi password goes straight to CtrlWifiSet and is not kept in any field of this class.
	 */
	private void handleWifiSet(final int index, final boolean enable, final String ssid, final int region, final int security, final String password, final Handler target, final DiscoveryWifiSetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onWifiSetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlWifiSet(_ctxCtrl, index, enable, ssid, region, security, password)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onWifiSetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onWifiSetCompletion(null);
		    }
	    });
    }

	/**
	 * After the null error, the completion gets seven values: the enabled flag, then six strings,
	 * with the cloud class carried through _tempClass.
	 */
	private void handleMegraCloudGet(final int index, final Handler target, final DiscoveryMegraCloudGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onMegraCloudGetCompletion(error, false, null, null, null, null, null, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // Resets exactly the seven slots that onCtrlMegraCloudGet writes.
	    _tempEnabled = false;
	    _tempAdminUsername = null;
	    _tempEndpointUsername = null;
	    _tempClass = null;
	    _tempLicense = null;
	    _tempProbeUrl = null;
	    _tempProbeMarker = null;

	    if (!FrontendDiscovery.CtrlMegraCloudGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onMegraCloudGetCompletion(error, false, null, null, null, null, null, null);
			    }
		    });
		    return;
	    }
	    final boolean enabled = _tempEnabled;
	    final String adminUsername = _tempAdminUsername;
	    final String endpointUsername = _tempEndpointUsername;
	    final String megraCloudClass = _tempClass;
	    final String license = _tempLicense;
	    final String probeUrl = _tempProbeUrl;
	    final String probeMarker = _tempProbeMarker;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onMegraCloudGetCompletion(null, enabled, adminUsername, endpointUsername, megraCloudClass, license, probeUrl, probeMarker);
		    }
	    });
    }

	/**
	 * endpointPassword and endpointSsoSecretKey are passed directly to CtrlMegraCloudSet; no field
	 * of this class holds either of them.
	 */
	private void handleMegraCloudSet(final int index, final boolean enable, final String adminUsername, final String endpointUsername, final String endpointPassword, final String endpointSsoSecretKey, final String probeMarker, final Handler target, final DiscoveryMegraCloudSetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onMegraCloudSetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlMegraCloudSet(_ctxCtrl, index, enable, adminUsername, endpointUsername, endpointPassword, endpointSsoSecretKey, probeMarker)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onMegraCloudSetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onMegraCloudSetCompletion(null);
		    }
	    });
    }

	/**
	 * Delivers the enabled flag, username and domain, or false and two nulls on error.
	 */
	private void handleDdnsGet(final int index, final Handler target, final DiscoveryDdnsGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onDdnsGetCompletion(error, false, null, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // Clears the shared _tempEnabled together with the two DDNS slots, so stale cloud or Wi-Fi
	    // state cannot show up as the DDNS flag.
	    _tempEnabled = false;
	    _tempUsername = null;
	    _tempDomain = null;

	    if (!FrontendDiscovery.CtrlDdnsGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onDdnsGetCompletion(error, false, null, null);
			    }
		    });
		    return;
	    }
	    final boolean enabled = _tempEnabled;
	    final String username = _tempUsername;
	    final String domain = _tempDomain;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onDdnsGetCompletion(null, enabled, username, domain);
		    }
	    });
    }

	/**
	 * The DDNS password goes straight to CtrlDdnsSet and is not stored.
	 */
	private void handleDdnsSet(final int index, final boolean enable, final String username, final String password, final String domain, final Handler target, final DiscoveryDdnsSetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onDdnsSetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlDdnsSet(_ctxCtrl, index, enable, username, password, domain)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onDdnsSetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onDdnsSetCompletion(null);
		    }
	    });
    }

	/**
	 * Reports the custom data string from onCtrlCustomGet, or null.
	 */
	private void handleCustomGet(final int index, final Handler target, final DiscoveryCustomGetCompletion completion) {
	if (!login()) {
		final String error = getError();
		target.post(new Runnable() {
    		@Override
			public void run() {
				completion.onCustomGetCompletion(error, null);
			}
		});
		cleanup();
		return;
	}
    	// Cleared so a success without the callback reports null.
    	_tempCustomData = null;

	if (!FrontendDiscovery.CtrlCustomGet(_ctxCtrl, index, this)) {
		final String error = getError();
		target.post(new Runnable() {
    		@Override
			public void run() {
				completion.onCustomGetCompletion(error, null);
			}
		});
		return;
	}
	final String customData = _tempCustomData;

	target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onCustomGetCompletion(null, customData);
		    }
	    });
    }

	/**
	 * This handler is public, unlike most others. It runs the same login, native call and post
	 * sequence, but a direct call runs it on the caller's thread rather than on the worker.
	 */
	public void handleCustomSet(final int index, final String customData, final Handler target, final DiscoveryCustomSetCompletion completion) {
	if (!login()) {
		final String error = getError();
		target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onCustomSetCompletion(error);
		    }
		});
		cleanup();
		return;
	}

    	if (!FrontendDiscovery.CtrlCustomSet(_ctxCtrl, index, customData)) {
		final String error = getError();
		target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onCustomSetCompletion(error);
			    }
		});
		return;
	}

	target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onCustomSetCompletion(null);
		    }
	});
    }

	/**
	 * Also public. Each onCtrlFactoryGet callback adds one key/value item to the list, in callback
	 * order.
	 */
	public void handleFactoryGet(final int index, final Handler target, final DiscoveryFactoryGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFactoryGetCompletion(error, null);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // A new empty list per read; a read that succeeds with no callbacks delivers an empty
	    // list.
	    _tempSettings = new ArrayList<DiscoveryFactoryItem>();

	    if (!FrontendDiscovery.CtrlFactoryGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFactoryGetCompletion(error, null);
			    }
		    });
		    return;
	    }
	    final ArrayList<DiscoveryFactoryItem> settings = _tempSettings;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onFactoryGetCompletion(null, settings);
		    }
	    });
    }

  	/**
  	 * The write has two stages. CtrlFactorySet receives this object as its callback and depends on
  	 * onCtrlFactorySet, which pushes every stored setting through CtrlFactorySetOne under the
  	 * resource id it is given.
  	 */
  	public void handleFactorySet(final int index, final ArrayList<DiscoveryFactoryItem> settings, final Handler target, final DiscoveryFactorySetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFactorySetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }
	    // Must be set before the native call, because onCtrlFactorySet reads it during that call.
	    // It replaces any list left by an earlier factory read.
	    _tempSettings = settings;

	    if (!FrontendDiscovery.CtrlFactorySet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFactorySetCompletion(error);
			    }
		    });
		    return;
	    }
	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onFactorySetCompletion(null);
		    }
	    });
    }

	/**
	 * Delivers the long version code from onCtrlFirmwareSystemGet, or 0 on error.
	 */
	private void handleFirmwareSystemGet(final int index, final Handler target, final DiscoveryFirmwareSystemGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareSystemGetCompletion(error, 0);
			    }
		    });
		    cleanup();
		    return;
	    }
    	// Reset so a success without the callback reports 0 rather than a version left by either
    	// firmware read.
    	_tempVersion = 0;

	    if (!FrontendDiscovery.CtrlFirmwareSystemGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareSystemGetCompletion(error, 0);
			    }
		    });
		    return;
	    }
	    final long version = _tempVersion;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onFirmwareSystemGetCompletion(null, version);
		    }
	    });
    }

	/**
	 * The image bytes are passed as given to the native call; success carries only a null error.
	 */
	private void handleFirmwareSystemSet(final int index, final byte[] data, final Handler target, final DiscoveryFirmwareSystemSetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareSystemSetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlFirmwareSystemSet(_ctxCtrl, index, data)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareSystemSetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onFirmwareSystemSetCompletion(null);
		    }
	    });
    }

	/**
	 * Same as the system firmware read, using CtrlFirmwareUserInterfaceGet and the same shared
	 * version slot.
	 */
	private void handleFirmwareUserInterfaceGet(final int index, final Handler target, final DiscoveryFirmwareUserInterfaceGetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareUserInterfaceGetCompletion(error, 0);
			    }
		    });
		    cleanup();
		    return;
	    }
    	// Reset for the same reason as in the system firmware read, since both reads share
    	// _tempVersion.
    	_tempVersion = 0;

	    if (!FrontendDiscovery.CtrlFirmwareUserInterfaceGet(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareUserInterfaceGetCompletion(error, 0);
			    }
		    });
		    return;
	    }
	    final long version = _tempVersion;

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onFirmwareUserInterfaceGetCompletion(null, version);
		    }
	    });
    }

	/**
	 * Mirrors the system firmware write, using the user-interface native call.
	 */
	private void handleFirmwareUserInterfaceSet(final int index, final byte[] data, final Handler target, final DiscoveryFirmwareUserInterfaceSetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareUserInterfaceSetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlFirmwareUserInterfaceSet(_ctxCtrl, index, data)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onFirmwareUserInterfaceSetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onFirmwareUserInterfaceSetCompletion(null);
		    }
	    });
    }

	/**
	 * Commit, reboot and reset are plain commands that take only the context and index.
	 */
	private void handleActionCommit(final int index, final Handler target, final DiscoveryActionCommitCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onActionCommitCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlActionCommit(_ctxCtrl, index)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onActionCommitCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onActionCommitCompletion(null);
		    }
	    });
    }

	/**
	 * Success reports only a null error, like the other commands.
	 */
	private void handleActionReboot(final int index, final Handler target, final DiscoveryActionRebootCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onActionRebootCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlActionReboot(_ctxCtrl, index)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onActionRebootCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onActionRebootCompletion(null);
		    }
	    });
    }

	/**
	 * Same shape as commit and reboot, with CtrlActionReset.
	 */
	private void handleActionReset(final int index, final Handler target, final DiscoveryActionResetCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onActionResetCompletion(error);
			    }
		    });
		    cleanup();
		    return;
	    }

	    if (!FrontendDiscovery.CtrlActionReset(_ctxCtrl, index)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onActionResetCompletion(error);
			    }
		    });
		    return;
	    }

	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    completion.onActionResetCompletion(null);
		    }
	    });
    }

    /**
     * Delivers the URL reported through onCtrlResolve, or null on error.
     */
    private void handleResolve(final int index, final Handler target, final DiscoveryResolveCompletion completion) {
    	if (!login()) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onResolveCompletion(error, null);
			    }
		    });
		    cleanup();
		    return;
	    }

	    // Reset so a success without a callback yields null, not the URL from a previous request.
	    _tempUrl = null;
	    if (!FrontendDiscovery.CtrlResolve(_ctxCtrl, index, this)) {
		    final String error = getError();
		    target.post(new Runnable() {
    			@Override
			    public void run() {
				    completion.onResolveCompletion(error, null);
			    }
		    });
		    return;
	    }
	    final String url = _tempUrl;
	    target.post(new Runnable() {
    		@Override
		    public void run() {
			    // The URL was captured above, so a later queued resolve cannot change it.
			    completion.onResolveCompletion(null, url);
		    }
	    });
    }

	/**
	 * Runs when the object is collected. It stops the worker from accepting new tasks, waits for
	 * queued tasks to finish, and only then destroys the context, so no running handler is left
	 * holding a destroyed handle.
	 */
	@Override
	protected void finalize() {
    	_queue.shutdown();
		// wait for pending task that might be still in progress
		try {
			// A wait of Long.MAX_VALUE seconds has no practical limit. An interrupt ends the wait
			// early and its stack trace is printed, and cleanup still runs afterwards.
			_queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException err) {
			err.printStackTrace();
		}
    	cleanup();
	}

	/**
	 * Can be called repeatedly. It destroys the native context only when one exists and always
	 * leaves _ctxCtrl at 0, so the next login creates a new context.
	 */
	private void cleanup() {
    	if (_ctxCtrl != 0) {
    		FrontendDiscovery.CtrlDestroy(_ctxCtrl);
	    }
	    _ctxCtrl = 0;
    }

    /**
     * Takes no credentials. It returns true at once if a context already exists; otherwise it asks
     * CtrlInit for one, and a 0 handle from CtrlInit means failure.
     */
    private boolean login() {
	    if (_ctxCtrl != 0) {
		    return true;
	    }

	    // On failure, CtrlInit's 0 is stored as is, so the next request tries CtrlInit again.
	    _ctxCtrl = FrontendDiscovery.CtrlInit(_production);

	    return _ctxCtrl != 0;
    }

    /**
     * Falls back to "Unknown error" when there is no context or the native message is null or
     * empty, so a failing completion always gets a non-empty message.
     */
    private String getError() {
    	if (_ctxCtrl != 0) {
    		String error = FrontendDiscovery.CtrlError(_ctxCtrl);
    		if (error != null && error.length() > 0) {
    			return error;
		    }
	    }
	    return "Unknown error";
    }

	/**
	 * Called once per module during CtrlModuleInfo. It appends to the list handleModuleInfo
	 * allocated, so that list must exist before the native call.
	 */
	@Override
	public void onCtrlModuleInfo(int id, String name, boolean enable) {
    	_tempModuleList.add(new DiscoveryModuleItem(id, name, enable));
    }

	/**
	 * Appends one device per call to the list handleSearch allocated just before CtrlSearch.
	 */
	@Override
	public void onCtrlSearch(int id, String hostname, int port, int identifier) {
    	_tempDeviceList.add(new DiscoveryDeviceItem(id, hostname, port, identifier));
    }

	/**
	 * Overwrites rather than accumulates: if the native side calls this more than once, the last
	 * index wins.
	 */
	@Override
    public void onCtrlLookup(int index) {
	    _tempIndex = index;
    }

	@Override
    public void onCtrlNameGet(String name) {
    	_tempName = name;
    }

	/**
	 * Writes all six IPv4 slots as one group; handleIpV4Get reads them after CtrlIpV4Get returns.
	 */
	@Override
	public void onCtrlIpV4Get(int port, boolean dhcp, String ip, String mask, String gateway, String dns) {
    	_tempPort = port;
    	_tempDhcp = dhcp;
    	_tempIp = ip;
    	_tempMask = mask;
    	_tempGateway = gateway;
    	_tempDns = dns;
    }

	/**
	 * bssid is passed as the first constructor argument and ssid as the second, which is the
	 * reverse of the callback's parameter order.
	 */
	@Override
    public void onCtrlWifiScan(String ssid, String bssid, int region) {
    	_tempWifiList.add(new DiscoveryWifiItem(bssid, ssid, region));
    }

	/**
	 * Fills the four slots that handleWifiGet reset before calling CtrlWifiGet.
	 */
	@Override
    public void onCtrlWifiGet(boolean enable, String ssid, int region, int security) {
    	_tempEnabled = enable;
	    _tempSsid = ssid;
	    _tempRegion = region;
	    _tempSecurity = security;
    }

	/**
	 * The callback's marker parameter is stored as _tempProbeMarker, and megraCloudClass as
	 * _tempClass.
	 */
	@Override
	public void onCtrlMegraCloudGet(boolean enable, String adminUsername, String endpointUsername, String megraCloudClass, String license, String probeUrl, String marker) {
    	_tempEnabled = enable;
    	_tempAdminUsername = adminUsername;
    	_tempEndpointUsername = endpointUsername;
    	_tempClass = megraCloudClass;
    	_tempLicense = license;
    	_tempProbeUrl = probeUrl;
    	_tempProbeMarker = marker;
    }

	/**
	 * Shares _tempEnabled with the Wi-Fi and cloud reads; the DDNS handler clears it before its
	 * call.
	 */
	@Override
	public void onCtrlDdnsGet(boolean enable, String username, String domain) {
    	_tempEnabled = enable;
    	_tempUsername = username;
    	_tempDomain = domain;
    }

	/**
	 * A single string slot; a second call during the same read replaces the first value.
	 */
	@Override
	public void onCtrlCustomGet(String customData) {
    	_tempCustomData = customData;
    }

	/**
	 * Invoked during CtrlFactorySet with a resource id. It walks the list handleFactorySet stored
	 * and sends each key/value pair in list order; an empty list sends nothing. For example,
	 * settings [a=1, b=2] produce CtrlFactorySetOne(id, a, 1), then CtrlFactorySetOne(id, b, 2).
	 */
	@Override
	public void onCtrlFactorySet(long resourceId) {
    	for (int idx = 0; idx < _tempSettings.size(); idx++) {
    		DiscoveryFactoryItem item = _tempSettings.get(idx);
    		FrontendDiscovery.CtrlFactorySetOne(resourceId, item.getKey(), item.getValue());
	    }
    }

	/**
	 * Adds to _tempSettings, which handleFactoryGet sets to a new empty list just before the read.
	 */
	@Override
	public void onCtrlFactoryGet(String key, String value) {
    	_tempSettings.add(new DiscoveryFactoryItem(key, value));
    }

	/**
	 * Both firmware callbacks write _tempVersion; the single worker keeps the two reads from
	 * overlapping.
	 */
	@Override
    public void onCtrlFirmwareSystemGet(long versionCode) {
    	_tempVersion = versionCode;
    }

	/**
	 * Same slot as the system firmware callback; the handler that ran the native call reads it.
	 */
	@Override
	public void onCtrlFirmwareUserInterfaceGet(long versionCode) {
		_tempVersion = versionCode;
	}

	/**
	 * Stores the reported branding for handleBrandingGet to read after CtrlBrandingGet returns.
	 */
	@Override
	public void onCtrlBrandingGet(String branding) {
    	_tempBranding = branding;
    }

	/**
	 * Stores the reported URL in _tempUrl, which handleResolve clears before each call and reads
	 * afterwards.
	 */
	@Override
	public void onCtrlResolve(String url) {
    	_tempUrl = url;
    }
}
