/*
 * Lets the activity's window draw into the display cutout along the short screen edges, but only
 * when full-screen mode is switched on and the device runs Android P (API 28) or later.
 */
package io.flutter.plugin.xy;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public final class ActivityHelper {
    public static void setup(Activity activity) {
        if (LandingPageActivity.isFullScreenEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();

            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }
}
