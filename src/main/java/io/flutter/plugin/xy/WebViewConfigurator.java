/*
 * Groups WebView set-up and lifecycle calls: cookie acceptance including third-party cookies,
 * settings for JavaScript, DOM storage and wide-viewport layout, pause and resume, and teardown.
 */
package io.flutter.plugin.xy;

import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewConfigurator {
    public static void init(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    public static void applySettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport combined with overview mode lays pages out at their own viewport width
        // and zooms them out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static void pause(WebView webView) {
        webView.onPause();
    }

    public static void resume(WebView webView) {
        webView.onResume();
    }

    public static void destroy(WebView webView) {
        webView.stopLoading();

        // The WebView is detached only after loading stops; one with no parent is left in place.
        ViewGroup parent = (ViewGroup) webView.getParent();

        if (parent != null) {
            parent.removeView(webView);
        }
    }
}
