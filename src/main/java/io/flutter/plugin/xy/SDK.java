/*
 * Holds process-wide SDK state: the application context, an OAID string and a one-shot
 * initialisation flag. init must run first with a non-null context, because getContext,
 * getMissingPermissions and Size's pixel conversions read the stored context. init installs a
 * crash handler and then runs the download, config, service and manager initialisers in that
 * order. On API 23 and up, requestPermissions asks for whichever listed permissions the app has
 * not been granted.
 */
package io.flutter.plugin.xy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SDK {
    public static final String VERSION = "2.4.0";
    public static final String decodedValue = StringDecoder.decode("aHR0cHM6Ly9hcGkubW9icnRiLmNvbQ==");
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static final String[] requiredPermissions;
    public static Context context;
    /**
     * Empty until setOAID is called; getOaid returns the value as it was stored.
     */
    public static String oaid = "";

    static {
        requiredPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES"};
    }

    public static Context getContext() {
        return context;
    }

    public static String getOaid() {
        return oaid;
    }

    public static ArrayList<String> getMissingPermissions() {
        ArrayList<String> missingPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            // Checks against this process's own pid and uid, so the result reflects the host app's
            // grants.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    public static void init(Context context) {
        if (context != null) {
            // compareAndSet makes init run once, and later calls are ignored even with a different
            // context; a null context leaves the flag unset, so a later call can still initialise.
            if (initialized.compareAndSet(false, true)) {
                SDK.context = context;

                // Replaces the default handler used by every thread that has no handler of its
                // own.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

                DownloadHandler.init();
                ConfigInitializer.init();

                ServiceInitializer.init();
                ManagerInitializer.init();
                Logger.log("InitProvider", "init");
            }
        }
    }

    public static void requestPermissions(Activity activity) {
        // Runtime permission requests exist from API 23; below that, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missingPermissions = getMissingPermissions();

            if (missingPermissions.size() > 0) {
                // Uses request code 1, and the result arrives in the passed activity's
                // onRequestPermissionsResult.
                activity.requestPermissions(missingPermissions.toArray(new String[0]), 1);
            }
        }
    }

    public static void setOAID(String oaid) {
        SDK.oaid = oaid;
    }
}
