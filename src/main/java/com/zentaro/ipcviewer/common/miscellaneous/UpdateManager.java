/*
 * Checks whether newer system firmware or user-interface packages exist for one camera and
 * installs the newest one, using two separate tracks with the same structure. The installed
 * version is read from one of two sources, whichever the constructor supplied: a camera connection
 * from the application's connection factory, or a discovery accessor at a device index. That
 * version and a model-specific update code go to an UpdateAccessor once the branded certificate is
 * set. The server's list is sorted newest first and cached, and its first entry is what
 * updateSystem or updateInterface later downloads and pushes to the device. Every step is
 * asynchronous, and results reach the caller only through UpdateManagerDelegate.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import android.os.Handler;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.UpdateManagerDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.megracloud.DiscoveryAccessor;
import com.zentaro.megracloud.DiscoveryFirmwareSystemGetCompletion;
import com.zentaro.megracloud.DiscoveryFirmwareSystemSetCompletion;
import com.zentaro.megracloud.DiscoveryFirmwareUserInterfaceGetCompletion;
import com.zentaro.megracloud.DiscoveryFirmwareUserInterfaceSetCompletion;
import com.zentaro.megracloud.UpdateAccessor;
import com.zentaro.megracloud.UpdateDownloadCompletion;
import com.zentaro.megracloud.UpdateInfoCompletion;
import com.zentaro.megracloud.UpdateInfoItem;
import com.zentaro.megracloud.UpdateSetCertificateCompletion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpdateManager {

    /**
     * Set only by the camera constructor; every check and update tests this first, so when it is
     * non-null the discovery accessor is never used.
     */
    private Camera			_camera;
    private DiscoveryAccessor	_accessor;
    /**
     * -1 when built from a camera; the discovery branches run only when this is zero or greater.
     */
    private int					_discoverCameraIndex;
    /**
     * Created in the constructor with new Handler(), so the constructing thread must have a
     * Looper; it is passed to every asynchronous call this class makes.
     */
    private Handler				_hdl;
    private DeviceModel			_deviceModel;

    /**
     * Each track has its own accessor instance, so the system and interface flows never share an
     * UpdateAccessor.
     */
    public UpdateAccessor		_updateAccessorSystem;
    public UpdateAccessor		_updateAccessorUserInterface;
    /**
     * Packed version number (see convertVersionFromString) reported by the device, stored when the
     * server query for this track starts.
     */
    private long			    _currentSystemVersion;
    private long			    _currentUIVersion;
    /**
     * Null until the first successful server query; afterwards sorted newest first, or an empty
     * list when nothing was offered.
     */
    private ArrayList<UpdateInfoItem> _systemUpdates;
    private ArrayList<UpdateInfoItem> _interfaceUpdates;
    /**
     * Index 0 of _systemUpdates, assigned only when the server lists at least one update; its
     * index drives the download in updateSystem.
     */
    private UpdateInfoItem	    _systemUpdate;
    private UpdateInfoItem      _interfaceUpdate;

    /**
     * Always throws, so instances can only come from the two constructors that supply a device
     * source.
     */
    public UpdateManager() {
        throw new IllegalStateException();
    }

    public UpdateManager(Camera camera, DeviceModel deviceModel) {

        // throw null raises a NullPointerException, rejecting a missing camera or model.
        if (camera == null || deviceModel == null) {
            throw null;
        }

        _camera = camera;
        _deviceModel = deviceModel;
        _accessor = null;
        // The -1 index marks the discovery path as unused.
        _discoverCameraIndex = -1;
        _hdl = new Handler();
        sharedInit();
    }

    public UpdateManager(DiscoveryAccessor accessor, int discoverCameraIndex, DeviceModel deviceModel) {

        if (accessor == null || deviceModel == null) {
            throw null;
        }

        _accessor = accessor;
        _discoverCameraIndex = discoverCameraIndex;
        _deviceModel = deviceModel;
        _camera = null;
        _hdl = new Handler();
        sharedInit();
    }

    /**
     * The branded certificate is not set here; each server query applies it right before asking
     * for update info.
     */
    private void sharedInit() {
        _updateAccessorSystem = new UpdateAccessor(true);
        _updateAccessorUserInterface = new UpdateAccessor(true);
    }

    // Now we have to sequence:
    // 1. query camera firmware version and update the accessor
    // 2. query server access and fill updateInfo
    public void checkSystemUpdate(final UpdateManagerDelegate del) {
        // Errors reach the delegate as a message with version -1; success reaches it as a null
        // error with either the newest package version or -1 when nothing is offered.
        if (del == null) {
            throw null;
        }

        // Camera path: get a connection, run queryUser, then queryStatus, whose response carries
        // the installed version string.
        if (_camera != null) {
            ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
                @Override
                public void onCompleted(String err, final Connection con) {

                    // A non-empty factory error ends the check before the connection is used.
                    if (err != null && err.length() > 0) {
                        del.onUpdateAvailable(err, -1);
                        return;
                    }

                    // queryStatus is issued only after queryUser succeeds, and each successful
                    // reply refreshes the factory's cache entry for the camera through
                    // extendCache.
                    con.queryUser(_hdl, new CompletionDelegate() {
                        public void onCompleted(Object result) {

                            ConnectionBaseResponse resp = (ConnectionBaseResponse) result;

                            if (resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                // A non-successful status is turned into a message with
                                // ConnectionStatus.resolve before it goes to the delegate.
                                del.onUpdateAvailable(ConnectionStatus.resolve(resp.getStatus()), -1);
                                return;
                            }

                            ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                            con.queryStatus(_hdl, new CompletionDelegate() {
                                public void onCompleted(Object result) {

                                    ConnectionBaseResponse resp = (ConnectionBaseResponse) result;

                                    if (resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                        del.onUpdateAvailable(ConnectionStatus.resolve(resp.getStatus()), -1);
                                        return;
                                    }

                                    ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                                    // The status reply is the same object as result, cast again to
                                    // reach its version fields.
                                    ConnectionStatusResponse statusResp = (ConnectionStatusResponse) result;

                                    String ver = statusResp.getSystemVersion();

                                    // A missing version becomes empty, which
                                    // convertVersionFromString maps to 0, so the server is asked
                                    // for updates relative to version 0.
                                    if (ver == null) {
                                        ver = "";
                                    }

                                    getSystemUpdatesFromServer(del, convertVersionFromString(ver));
                                }
                            });
                        }
                    });
                }
            });
        } else if (_accessor != null && _discoverCameraIndex >= 0) {
            // Discovery path: the accessor already reports the version as a number, so no string
            // conversion is needed.
            _accessor.firmwareSystemGet(_discoverCameraIndex, _hdl, new DiscoveryFirmwareSystemGetCompletion() {
                @Override
                public void onFirmwareSystemGetCompletion(String err, long version) {

                    if (err != null && err.length() > 0) {
                        del.onUpdateAvailable(err, -1);
                        return;
                    }

                    getSystemUpdatesFromServer(del, version);
                }
            });
        }
    }

    /**
     * Records the device version, sets the branded certificate, then asks the server for packages
     * under this model's system update code; the info request is nested in the certificate
     * completion so it never starts before the certificate call has finished without error.
     */
    private void getSystemUpdatesFromServer(final UpdateManagerDelegate del, long version) {
        _currentSystemVersion = version;

        String certificate = Branding.getString(R.string.Branded_Certificate);

        _updateAccessorSystem.setCertificate(certificate, _hdl, new UpdateSetCertificateCompletion() {
            @Override
            public void onSetCertificateCompletion(String err) {

                if (err != null && err.length() > 0) {
                    del.onUpdateAvailable(err, -1);
                    return;
                }

                _updateAccessorSystem.info(_deviceModel.getUpdateCodeSystem(), _currentSystemVersion, _hdl, new UpdateInfoCompletion() {
                    @Override
                    public void onInfoCompletion(String err, ArrayList<UpdateInfoItem> updateInfo) {

                        if (err != null && err.length() > 0) {
                            del.onUpdateAvailable(err, -1);
                            return;
                        }

                        // Sorting puts the highest package version at index 0; for example
                        // versions 1002003 and 1003000 become [1003000, 1002003], and 1003000 is
                        // reported.
                        if (updateInfo.size() > 0) {
                            sortUpdateInfo(updateInfo);
                            _systemUpdates = updateInfo;
                            _systemUpdate = updateInfo.get(0);
                            del.onUpdateAvailable(null, _systemUpdate.getPackageVersion());
                        } else {
                            // An empty list rather than null, so isImportantSystemUpdateAvailable
                            // can iterate after a check that found nothing.
                            _systemUpdates = new ArrayList<>();
                            del.onUpdateAvailable(null, -1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as checkSystemUpdate for the user-interface package: the camera path reads
     * getAppVersion, and the discovery path uses firmwareUserInterfaceGet.
     */
    public void checkUserInterfaceUpdate(final UpdateManagerDelegate del) {
        if (del == null) {
            throw null;
        }

        if (_camera != null) {
            ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
                @Override
                public void onCompleted(String err, final Connection con) {

                    if (err != null && err.length() > 0) {
                        del.onUpdateAvailable(err, -1);
                        return;
                    }

                    con.queryUser(_hdl, new CompletionDelegate() {
                        public void onCompleted(Object result) {

                            ConnectionBaseResponse resp = (ConnectionBaseResponse) result;

                            if (resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                del.onUpdateAvailable(ConnectionStatus.resolve(resp.getStatus()), -1);
                                return;
                            }

                            ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                            con.queryStatus(_hdl, new CompletionDelegate() {
                                public void onCompleted(Object result) {

                                    ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                                    ConnectionBaseResponse resp = (ConnectionBaseResponse) result;

                                    if (resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                        del.onUpdateAvailable(ConnectionStatus.resolve(resp.getStatus()), -1);
                                        return;
                                    }

                                    ConnectionStatusResponse statusResp = (ConnectionStatusResponse)result;

                                    String ver = statusResp.getAppVersion();

                                    if (ver == null) {
                                        ver = "";
                                    }

                                    getInterfaceUpdatesFromServer(del, convertVersionFromString(ver));
                                }
                            });
                        }
                    });
                }
            });
        } else if (_accessor != null && _discoverCameraIndex >= 0) {
            // The discovery accessor returns the interface version as a number, so it is passed on
            // directly.
            _accessor.firmwareUserInterfaceGet(_discoverCameraIndex, _hdl, new DiscoveryFirmwareUserInterfaceGetCompletion() {
                @Override
                public void onFirmwareUserInterfaceGetCompletion(String err, long version) {

                    if (err != null && err.length() > 0) {
                        del.onUpdateAvailable(err, -1);
                        return;
                    }

                    getInterfaceUpdatesFromServer(del, version);
                }
            });
        }
    }

    /**
     * Same sequence as getSystemUpdatesFromServer, but with the interface accessor and the model's
     * user-interface update code.
     */
    private void getInterfaceUpdatesFromServer(final UpdateManagerDelegate del, long version) {
        _currentUIVersion = version;

        String certificate = Branding.getString(R.string.Branded_Certificate);

        _updateAccessorUserInterface.setCertificate(certificate, _hdl, new UpdateSetCertificateCompletion() {
            @Override
            public void onSetCertificateCompletion(String err) {

                if (err != null && err.length() > 0) {
                    del.onUpdateAvailable(err, -1);
                    return;
                }

                _updateAccessorUserInterface.info(_deviceModel.getUpdateCodeUserInterface(), _currentUIVersion, _hdl, new UpdateInfoCompletion() {
                    @Override
                    public void onInfoCompletion(String err, ArrayList<UpdateInfoItem> updateInfo) {

                        if (err != null && err.length() > 0) {
                            del.onUpdateAvailable(err, -1);
                            return;
                        }

                        if (updateInfo.size() > 0) {
                            sortUpdateInfo(updateInfo);
                            _interfaceUpdates = updateInfo;
                            _interfaceUpdate = updateInfo.get(0);
                            del.onUpdateAvailable(null, _interfaceUpdate.getPackageVersion());
                        } else {
                            _interfaceUpdates = new ArrayList<>();
                            del.onUpdateAvailable(null, -1);
                        }
                    }
                });
            }
        });
    }

    // Collect complete information down the chain:
    // 1. download most recent update for system from server
    // 2. get suitable connection and update the camera
    public void updateSystem(final UpdateManagerDelegate del) {

        // Precondition: a previous checkSystemUpdate must have reported an update, since the
        // download uses _systemUpdate's index. The outcome arrives through onUpdateComplete, with
        // null on success or an error message.
        if (del == null) {
            throw null;
        }

        // The package is downloaded first; only then is a device connection or the discovery
        // accessor used to install it.
        _updateAccessorSystem.download(_systemUpdate.getIndex(), _hdl, new UpdateDownloadCompletion() {
            @Override
            public void onDownloadCompletion(String err, final byte[] dat) {

                if (err != null && err.length() > 0) {
                    del.onUpdateComplete(err);
                    return;
                }

                // The same camera-or-discovery choice as in the checks decides where the
                // downloaded bytes go.
                if (_camera != null) {
                    ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
                        @Override
                        public void onCompleted(String err, Connection con) {

                            if (err != null && err.length() > 0) {
                                del.onUpdateComplete(err);
                                return;
                            }

                            // The bytes go to the camera as firmware; success is reported only
                            // after the camera answers SUCCESSFUL.
                            con.queryUpgradeFirmware(_hdl, dat, new CompletionDelegate() {
                                public void onCompleted(Object result) {

                                    ConnectionBaseResponse resp = (ConnectionBaseResponse) result;

                                    if (resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                        del.onUpdateComplete(ConnectionStatus.resolve(resp.getStatus()));
                                        return;
                                    }

                                    ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
                                    del.onUpdateComplete(null);
                                }
                            });
                        }
                    });
                } else if (_accessor != null && _discoverCameraIndex >= 0) {
                    _accessor.firmwareSystemSet(_discoverCameraIndex, dat, _hdl, new DiscoveryFirmwareSystemSetCompletion() {
                        @Override
                        public void onFirmwareSystemSetCompletion(String err) {
                            // The accessor's error string is forwarded unchanged, including null.
                            del.onUpdateComplete(err);
                        }
                    });
                }
            }
        });
    }

    /**
     * Interface counterpart of updateSystem: it needs _interfaceUpdate from a
     * checkUserInterfaceUpdate that found an update, and it installs through queryUpgradeHtmls or
     * firmwareUserInterfaceSet.
     */
    public void updateInterface(final UpdateManagerDelegate del) {

        if (del == null) {
            throw null;
        }

        _updateAccessorUserInterface.download(_interfaceUpdate.getIndex(), _hdl, new UpdateDownloadCompletion() {
            @Override
            public void onDownloadCompletion(String err, final byte[] dat) {

                if (err != null && err.length() > 0) {
                    del.onUpdateComplete(err);
                    return;
                }

                if (_camera != null) {
                    ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
                        @Override
                        public void onCompleted(String err, Connection con) {

                            if (err != null && err.length() > 0) {
                                del.onUpdateComplete(err);
                                return;
                            }

                            con.queryUpgradeHtmls(_hdl, dat, new CompletionDelegate() {
                                public void onCompleted(Object result) {

                                    ConnectionBaseResponse resp = (ConnectionBaseResponse) result;

                                    if (resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                        del.onUpdateComplete(ConnectionStatus.resolve(resp.getStatus()));
                                        return;
                                    }

                                    ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
                                    del.onUpdateComplete(null);
                                }
                            });
                        }
                    });
                } else if (_accessor != null && _discoverCameraIndex >= 0) {
                    // The result of the discovery install is passed straight to the delegate, as
                    // in updateSystem.
                    _accessor.firmwareUserInterfaceSet(_discoverCameraIndex, dat, _hdl, new DiscoveryFirmwareUserInterfaceSetCompletion() {
                        @Override
                        public void onFirmwareUserInterfaceSetCompletion(String err) {
                            del.onUpdateComplete(err);
                        }
                    });
                }
            }
        });
    }

    /**
     * Packs a dotted version into one number with three decimal digits per part: "1.2.3" gives
     * ((1*1000)+2)*1000+3 = 1002003. Parts are assumed to be below 1000, because a larger part
     * spills into the next higher one.
     */
    private long convertVersionFromString(String version) {

        if (version == null) {
            throw null;
        }

        // Blank input maps to 0.
        if (version.trim().isEmpty()) {
            return 0;
        }

        String[] elements = version.split("\\.");
        long ret = 0;

        // A string made only of dots splits into no elements, leaving 0.
        if (elements.length > 0) {
            for (String elem : elements) {
                long tmp;

                // A part that is not a plain number counts as 0, so "1.x.3" gives 1000003.
                try {
                    tmp = Long.parseLong(elem);
                } catch (Exception e) {
                    e.printStackTrace();
                    tmp = 0;
                }

                ret *= 1000;
                ret += tmp;
            }
        }

        return ret;
    }

    /**
     * Inverse of convertVersionFromString, peeling three digits at a time from the right: 1000003
     * gives "3", then "0.3", then "1.0.3". Zero or negative input yields an empty string, and
     * leading zero parts are lost, so "0.5", packed as 5, comes back as "5".
     */
    public static String convertVersionToString(long version) {

        String ret = "";
        boolean first = true;

        while (version > 0) {
            if (first) {
                ret = String.format("%d", version % 1000);
                first = false;
            } else {
                ret = String.format("%d.%s", version % 1000, ret);
            }

            version /= 1000;
        }

        return ret;
    }

    private void sortUpdateInfo(ArrayList<UpdateInfoItem> items) {

        // Compares the values instead of subtracting them, so long versions cannot overflow an int
        // result; equal versions keep their server order because Collections.sort is stable.
        Collections.sort(items, new Comparator<UpdateInfoItem>() {
            @Override
            public int compare(UpdateInfoItem lhs, UpdateInfoItem rhs) {
                if (lhs.getPackageVersion() > rhs.getPackageVersion()) {
                    return -1;
                } else if (lhs.getPackageVersion() < rhs.getPackageVersion()) {
                    return 1;
                }

                return 0;
            }
        });
    }

    public long getCurrentSystemVersion() {
        return _currentSystemVersion;
    }

    public long getCurrentInterfaceVersion() {
        return _currentUIVersion;
    }

    /**
     * Null until a system check has found at least one update.
     */
    public UpdateInfoItem getSystemUpdate() {
        return _systemUpdate;
    }

    public UpdateInfoItem getInterfaceUpdate() {
        return _interfaceUpdate;
    }

    /**
     * Null until a system server query completes without error.
     */
    public ArrayList<UpdateInfoItem> getSystemUpdates() {
        return _systemUpdates;
    }

    public ArrayList<UpdateInfoItem> getInterfaceUpdates() {
        return _interfaceUpdates;
    }

    /**
     * True when any listed system package is flagged important, not only the newest; it needs a
     * completed check, because _systemUpdates starts as null.
     */
    public boolean isImportantSystemUpdateAvailable() {
        boolean ret = false;

        for (UpdateInfoItem updateItem : _systemUpdates) {
            ret |= updateItem.getPackageImportant();
        }

        return ret;
    }

    /**
     * Same rule as isImportantSystemUpdateAvailable, applied to the interface list, which is also
     * null until a check completes.
     */
    public boolean isImportantInterfaceUpdateAvailable() {
        boolean ret = false;

        for (UpdateInfoItem updateItem : _interfaceUpdates) {
            ret |= updateItem.getPackageImportant();
        }

        return ret;
    }
}
