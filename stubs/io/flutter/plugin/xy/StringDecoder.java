// Stand-in for the ad network's string decoder, which is not rebuilt: the hidden string is handed back unchanged.
package io.flutter.plugin.xy;

public final class StringDecoder {
    public static String decode(String value) {
        return value;
    }
}
