/*
 * Reports the current screen width in pixels from the SDK context's display metrics.
 */
package io.flutter.plugin.xy;

public final class AdSizeProvider {
    public static int getScreenWidth() {
        return SDK.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
