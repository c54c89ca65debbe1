package com.zentaro.ipcviewer.common;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zentaro.ipcviewer.common.communications.ConnectionFactory;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.megracloud.AccountAccessor;
import com.zentaro.megracloud.DiscoveryAccessor;
import com.zentaro.megracloud.DynamicDnsAccessor;
import com.zentaro.megracloud.PushAccessor;
import com.zentaro.megracloud.RecorderAccessor;
import com.zentaro.megracloud.RedirectorAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The application: holds the model (loaded from and saved to a private file), the shared
 * connection factory, the date helper and the cloud accessors that every screen, service and the
 * widget reach through getApplication().
 */
public class ApplicationEx extends Application {

    /** Name of the private file the model is written to. */
    private static final String MODEL_FILE = "model.dat";
    /** Default preference that switches crash reporting. */
    private static final String PREF_CRASHLYTICS_ENABLED = "crashlyticsEnabled";

    /**
     * Set in onCreate; until then getApplication returns null, so Branding and other static
     * helpers only work after the application has been created.
     */
    private static ApplicationEx _application;

    private Model _model;
    private ConnectionFactory _connectionFactory;
    private DateHelper _dateHelper;
    private DiscoveryAccessor _mcDiscovery;
    private RecorderAccessor _mcRecorder;
    private RedirectorAccessor _mcRedirector;
    private AccountAccessor _mcAccount;
    private PushAccessor _mcPush;
    private DynamicDnsAccessor _mcDynamicDns;

    public static ApplicationEx getApplication() {
        return _application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _application = this;

        // The model is loaded first because the redirector credentials below are read from it.
        _model = loadModel();
        _connectionFactory = new ConnectionFactory();
        _dateHelper = new DateHelper();
        _mcDiscovery = new DiscoveryAccessor(true);
        _mcRecorder = new RecorderAccessor(true);
        _mcRedirector = new RedirectorAccessor(true);
        _mcAccount = new AccountAccessor(true);
        _mcPush = new PushAccessor(true);
        _mcDynamicDns = new DynamicDnsAccessor(true);

        // Cloud cameras are looked up through the redirector also when no screen has logged in
        // yet, e.g. when the process starts for the widget or a push message.
        if (_model.getMegraCloudUsername() != null && _model.getMegraCloudPassword() != null) {
            _mcRedirector.setCredentials(_model.getMegraCloudUsername(), _model.getMegraCloudPassword());
        }

        // Both push receivers post their notifications on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every start; creating a channel whose id already exists keeps the
            // settings the user gave it.
            NotificationChannel channel = new NotificationChannel(getString(R.string.alarms_channel_id),
                    getString(R.string.alarms_channel_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * A missing or unreadable file gives an empty model.
     */
    private Model loadModel() {
        // RuntimeException is caught as well, so a malformed number in the file (Integer.parseInt
        // in the readers) gives an empty model instead of stopping start-up.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(MODEL_FILE))) {
            return new Model(in);
        } catch (IOException | RuntimeException e) {
            return new Model();
        }
    }

    /**
     * The same instance on every call; callers change it in place and call setModel to save it.
     */
    public Model getModel() {
        return _model;
    }

    /**
     * Persists the current model. Called from worker threads too, so writes are serialised.
     */
    public synchronized void setModel() {
        // The whole file is written again each time; a failure is only printed and the model in
        // memory stays as it is.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(MODEL_FILE, MODE_PRIVATE))) {
            _model.encode(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ConnectionFactory getConnectionFactory() {
        return _connectionFactory;
    }

    public DateHelper getDateHelper() {
        return _dateHelper;
    }

    public DiscoveryAccessor getMcDiscovery() {
        return _mcDiscovery;
    }

    public RecorderAccessor getMcRecorder() {
        return _mcRecorder;
    }

    public RedirectorAccessor getMcRedirector() {
        return _mcRedirector;
    }

    public AccountAccessor getMcAccount() {
        return _mcAccount;
    }

    public PushAccessor getMcPush() {
        return _mcPush;
    }

    public DynamicDnsAccessor getMcDynamicDns() {
        return _mcDynamicDns;
    }

    /**
     * Crash reports are sent while the default preference "crashlyticsEnabled" is on (the
     * default).
     */
    public boolean isCrashlyticsEnabled() {
        // Read on each call, so a change to the preference applies at once.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_CRASHLYTICS_ENABLED, true);
    }
}
