/*
 * Robolectric tests for SDK start-up: one-time initialisation and its crash handler, runtime
 * permission requests, and the pixel sizes of the ad formats. setUp() clears the once-only flag
 * and the stored context, so each test starts uninitialised. tearDown() restores the JVM-wide
 * default uncaught-exception handler that SDK.init replaces.
 */
package io.flutter.plugin.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {
    /**
     * Captured when the test instance is created, before any test installs a CrashHandler.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SDK.initialized.set(false);
        SDK.context = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void initStartsOnceWithAContext() {
        // A null context is ignored: nothing is stored, and a later init with a real context still
        // takes effect.
        SDK.init(null);
        assertNull(SDK.getContext());

        SDK.init(app);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A second init is skipped: the context, the installed handler and the single "init" log
        // entry all stay as the first call left them.
        SDK.init(new Activity());

        assertSame(app, SDK.getContext());
        assertTrue(handler instanceof CrashHandler);
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(1, ShadowLog.getLogsForTag("InitProvider").size());
        assertEquals("init", ShadowLog.getLogsForTag("InitProvider").get(0).msg);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        // The handler installed before init is the one CrashHandler passes exceptions to, so it
        // receives the same exception after CrashHandler logs it at error level.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        SDK.init(app);
        RuntimeException crash = new RuntimeException("crash");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(List.of(crash), handedOn);
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("CrashHandler.uncaughtException").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertSame(crash, logged.throwable);
    }

    @Test
    public void requestsOnlyMissingPermissions() {
        SDK.init(app);
        // Five permissions are granted up front, so requestPermissions asks, with request code 1,
        // only for the three location and network-state permissions left and reports them as
        // missing.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SDK.requestPermissions(activity);

        List<String> missing = Arrays.asList("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_NETWORK_STATE");
        assertEquals(missing, SDK.getMissingPermissions());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(missing, Arrays.asList(request.requestedPermissions));

        // Once every permission is granted, no request is made at all.
        shadowOf(app).grantPermissions(missing.toArray(new String[0]));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.requestPermissions(other);
        assertNull(shadowOf(other).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void sizesInPixelsFollowTheDensity() {
        SDK.init(app);

        // BANNER comes out as 640 by 100 pixels, which is 320 by 50 dp at density 2; NATIVE takes
        // the full 800-pixel screen width and a height of 1 pixel.
        assertEquals(640, Size.BANNER.getWidthInPixels());
        assertEquals(100, Size.BANNER.getHeightInPixels());
        assertEquals(800, Size.NATIVE.getWidthInPixels());
        assertEquals(1, Size.NATIVE.getHeightInPixels());
    }
}
