/*
 * Slides a WebView sideways as pages load: on page start it slides out, and on page finish it
 * slides back in from the opposite side. Setting backNavigation mirrors both directions. Finishing
 * a page clears the pending and backNavigation flags.
 */
package io.flutter.plugin.xy;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

public class ImpressionTracker {
    public boolean pending = false;
    public boolean backNavigation = false;

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setBackNavigation(boolean backNavigation) {
        this.backNavigation = backNavigation;
    }

    public void onPageStarted(WebView webView, Activity activity) {
        // Forward goes from 0 to -1 parent widths, out to the left; back goes from 0 to 1.
        webView.startAnimation(slide(activity, 0, backNavigation ? 1 : -1));
    }

    public void onPageFinished(WebView webView, Activity activity) {
        webView.startAnimation(slide(activity, backNavigation ? -1 : 1, 0));

        pending = false;
        backNavigation = false;
    }

    public static Animation slide(Activity activity, float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);

        animation.setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // The end position is kept after the animation, so the page stays off-screen until the
        // finish slide runs.
        animation.setFillAfter(true);

        return animation;
    }
}
