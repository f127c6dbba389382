/*
 * Covers a WebView with a full-size custom view, such as full-screen video, and later restores it.
 * Showing adds the view to the WebView's parent and hides the WebView. Hiding reverses both steps
 * and signals the callback, so the view and callback are held between the two calls.
 */
package io.flutter.plugin.xy;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomViewHelper {
    public final WebView webView;
    public View customView;
    public WebChromeClient.CustomViewCallback callback;

    public CustomViewHelper(WebView webView) {
        this.webView = webView;
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.customView = view;
        this.callback = callback;

        ((ViewGroup) webView.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
    }

    public void hideCustomView() {
        // With nothing showing, a repeated hide returns early, so the callback is not signalled
        // twice.
        if (customView == null) {
            return;
        }

        ((ViewGroup) webView.getParent()).removeView(customView);
        webView.setVisibility(View.VISIBLE);
        callback.onCustomViewHidden();

        customView = null;
        callback = null;
    }
}
