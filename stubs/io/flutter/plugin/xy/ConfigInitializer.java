// Stand-in for the ad network's start-up, which is not rebuilt: init() does nothing.
package io.flutter.plugin.xy;

public final class ConfigInitializer {
    public static void init() {
    }
}
