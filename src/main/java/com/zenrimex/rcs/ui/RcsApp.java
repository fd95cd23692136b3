package com.zenrimex.rcs.ui;

import android.app.Application;
import android.content.Context;

import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ModelInitializer;
import com.zenrimex.rcs.utils.SimStateMonitor;
import com.zenrimex.uc.middleware.state.CallEventPoster;
import com.zenrimex.uc.middleware.state.CallStateTracker;
import com.zenrimex.uc.notify.NotificationController;

/**
 * The Application. Its callers reach it under several names, which all hold this one object.
 * sdkInitResult is LicenseManager.initialize's result (901 on success); the client itself starts
 * only where a licence is at hand, bundled or from an earlier activation.
 */
public class RcsApp extends Application {
    public static RcsApp instance;
    public static Application sApplication;
    public static Context context;
    public static Context appContext;
    public static int sdkInitResult;

    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sApplication = this;
        context = getApplicationContext();
        appContext = context;
        initialize();
    }

    /**
     * Runs once; later calls, such as the boot receiver's, find the app already set up.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        NotificationController.getInstance().attach(this);
        CallStateTracker.init(this);
        CallEventPoster.init(this);
        SimStateMonitor.init(this);
        CallLauncher.init(this);
        ContactCache.init(this);
        ModelInitializer.init(this);

        sdkInitResult = LicenseManager.initialize(this);
        if (sdkInitResult == 901
                && (LicenseManager.hasLicenseFile(this) || LicenseManager.hasAssetLicense(this))) {
            sdkInitResult = LicenseManager.installLicense(this);
        }
    }
}
