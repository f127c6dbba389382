/*
 * Describes ad dimensions in dp with preset banner and native sizes, and converts them to pixels
 * using the display density of SDK's stored context. The NATIVE preset, MATCH_PARENT by
 * WRAP_CONTENT, has no aspect ratio and maps to the screen width and a height of 1.
 */
package io.flutter.plugin.xy;

public final class Size {
    public static final Size BANNER = new Size(320, 50);
    public static final Size NATIVE = new Size(Size.MATCH_PARENT, Size.WRAP_CONTENT);
    public static final Size NATIVE_2TO1 = new Size(600, 300);
    public static final Size NATIVE_3TO2 = new Size(300, 200);
    public static final Size NATIVE_16TO9 = new Size(640, 360);
    public static final Size NATIVE_4TO3 = new Size(640, 480);
    public static final Size NATIVE_1TO1 = new Size(300, 300);
    public static final Size NATIVE_11TO4 = new Size(660, 240);

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    public final float aspectRatio;
    public final int height;

    public final int width;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;

        // Only this exact pair yields NaN; every other pair divides directly, so 640 by 360 gives
        // about 1.78.
        if (width == MATCH_PARENT && height == WRAP_CONTENT) {
            aspectRatio = Float.NaN;
        } else {
            aspectRatio = (float) width / height;
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels() {
        if (Float.isNaN(aspectRatio)) {
            // The NaN preset returns 1 instead of scaling the negative WRAP_CONTENT marker.
            return 1;
        }

        // Truncates dp times density; for example, 50 dp at density 2.75 gives 137.5 and returns
        // 137.
        return (int) (height * SDK.getContext().getResources().getDisplayMetrics().density);
    }

    public int getWidth() {
        return width;
    }

    public int getWidthInPixels() {
        if (Float.isNaN(aspectRatio)) {
            // For the NaN preset, the width comes from AdSizeProvider instead of scaling the
            // negative MATCH_PARENT marker.
            return AdSizeProvider.getScreenWidth();
        }

        return (int) (width * SDK.getContext().getResources().getDisplayMetrics().density);
    }
}
