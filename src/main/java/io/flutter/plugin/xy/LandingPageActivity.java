/*
 * Shows an ad's landing page full-screen in a WebView built in code. It loads the URI carried by
 * the launching Intent and parses the Intent's "data" extra into an AdData used for downloads.
 * Static flags, set through the static setters, control the requested orientation, full-screen and
 * action bar display, and whether impression tracking runs. The WebViewClient drives the
 * ImpressionTracker from link changes and from page start and finish, and it hands links that are
 * not http, https or javascript to other apps. The back key and the options menu walk WebView
 * history, and lifecycle callbacks forward pause, resume and destroy to WebViewConfigurator.
 */
package io.flutter.plugin.xy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class LandingPageActivity extends Activity {
    /**
     * Read in onCreate and in onConfigurationChanged; the UNSPECIFIED default leaves rotation free
     * and turns off the re-lock in onConfigurationChanged.
     */
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Besides its name, this flag also gates impression tracking, because isImpressionEnabled
     * returns it.
     */
    public static boolean animationEnabled = false;
    public static boolean fullScreenEnabled = true;
    /**
     * Chooses between sticky immersive flags with a shown action bar and plain full-screen flags
     * with a hidden action bar.
     */
    public static boolean displayActionBarEnabled = false;

    public CustomViewHelper customViewHelper;
    public WebView webView;
    public AdData adData;
    /**
     * Lets the tracker's onPageFinished run only once per load even if the WebView reports several
     * finishes; onPageStarted resets it.
     */
    public AtomicBoolean pageFinished;
    public final ImpressionTracker impressionTracker;
    /**
     * Last URL seen by shouldOverrideUrlLoading, compared with each new link to tell a new link
     * from a repeat of the same one.
     */
    public String url;

    public LandingPageActivity() {
        this.impressionTracker = new ImpressionTracker();
        this.url = null;
        this.pageFinished = new AtomicBoolean(false);
    }

    public static boolean isImpressionEnabled() {
        return LandingPageActivity.animationEnabled;
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first and closes the activity only when no history entry
        // remains.
        if (webView.canGoBack()) {
            if (LandingPageActivity.animationEnabled) {
                // Marks the tracker so the coming page start and finish are handled as a back
                // navigation with an impression pending.
                impressionTracker.setBackNavigation(true);
                impressionTracker.setPending(true);
            }

            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the fixed orientation when the device reports the other one; for example,
        // with orientation set to LANDSCAPE and newConfig reporting PORTRAIT, this calls
        // setRequestedOrientation(LANDSCAPE). Exceptions from that call are swallowed.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            try {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(orientation);
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(orientation);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception from the orientation request is ignored, so the page still opens.
            setRequestedOrientation(orientation);
        } catch (Exception ex) {
        }

        // Window features must be requested before content is added, so this runs before
        // super.onCreate and the view setup; the overlay lets the page draw under the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

        if (fullScreenEnabled) {
            if (displayActionBarEnabled) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // ADJUST_RESIZE shrinks the window for the soft keyboard, so page input fields stay
            // visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

            // Setting the bar colours needs API 21, so older devices keep their default colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        ViewGroup contentView = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        Intent intent = getIntent();

        // If the extra is not valid JSON, adData stays null, and the download listener then passes
        // null to DownloadHandler.
        try {
            adData = new AdData(intent.getStringExtra("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page address comes from the Intent's data URI; loadUrl calls toString on it, so the
        // activity must be launched with one.
        Uri data = intent.getData();

        webView = new WebView(this);

        contentView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        customViewHelper = new CustomViewHelper(webView);

        WebViewConfigurator.init(webView);
        WebViewConfigurator.applySettings(webView.getSettings());

        // The clients and the download listener are installed before loadUrl, so the first page's
        // start and finish events reach them.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
        // resumeTimers affects all WebViews in the process and restarts JavaScript timers that
        // were paused.
        webView.resumeTimers();
        webView.loadUrl(data.toString());

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
            // Semi-transparent black background for the action bar; the overlay feature requested
            // above lets content show through beneath it.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c0000000")));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);

            if (displayActionBarEnabled) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        ActivityHelper.setup(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items are matched by id in onOptionsItemSelected and onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // onDetachedFromWindow sets webView to null, hence the check.
        if (webView != null) {
            WebViewConfigurator.destroy(webView);
        }

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Destroys the WebView and drops the reference, leaving webView null; onDestroy and the
        // page callbacks check for null.
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to return true, so the selection counts as handled even for
        // an id not listed here.
        if (item.getItemId() == R.id.action_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (item.getItemId() == R.id.action_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (item.getItemId() == R.id.action_refresh) {
            webView.reload();
        } else if (item.getItemId() == R.id.action_close) {
            finish();
        }

        return true;
    }

    @Override
    public void onPause() {
        WebViewConfigurator.pause(webView);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Disables back and forward when history has no such entry; onPageFinished calls
        // invalidateOptionsMenu, so this check runs again after each load.
        menu.findItem(R.id.action_back).setEnabled(webView.canGoBack());
        menu.findItem(R.id.action_forward).setEnabled(webView.canGoForward());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        WebViewConfigurator.resume(webView);
    }

    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // Refreshes the menu so the back and forward states follow the new history.
            invalidateOptionsMenu();

            // compareAndSet lets only the first finish after a start reach the tracker.
            if (pageFinished.compareAndSet(false, true)) {
                if (LandingPageActivity.isImpressionEnabled() && LandingPageActivity.this.webView != null) {
                    if (LandingPageActivity.this.impressionTracker.isPending()) {
                        LandingPageActivity.this.impressionTracker.onPageFinished(LandingPageActivity.this.webView, LandingPageActivity.this);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);

            // Re-arms the once-per-load handling in onPageFinished.
            pageFinished.set(false);

            if (LandingPageActivity.isImpressionEnabled() && LandingPageActivity.this.webView != null) {
                if (LandingPageActivity.this.impressionTracker.isPending()) {
                    LandingPageActivity.this.impressionTracker.onPageStarted(LandingPageActivity.this.webView, LandingPageActivity.this);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A link different from the last one marks an impression pending, and repeating the
            // same URL clears it; for example, a.html then b.html sets pending, and b.html again
            // unsets it.
            if (LandingPageActivity.isImpressionEnabled()) {
                if (!url.equals(LandingPageActivity.this.url)) {
                    LandingPageActivity.this.impressionTracker.setPending(true);
                    LandingPageActivity.this.url = url;
                } else {
                    LandingPageActivity.this.impressionTracker.setPending(false);
                }
            }

            // Schemes other than http, https and javascript are matched case-insensitively, so
            // "TEL:" and "market:" both land here. They go to other apps as a browsable VIEW
            // intent, and returning true keeps the WebView from loading them.
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("javascript:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);

                    // When the last touch did not land on a recognised element (UNKNOWN_TYPE), the
                    // activity finishes after the hand-off; a navigation from a tapped link gives
                    // another type and keeps the activity open.
                    if (LandingPageActivity.this.webView.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        finish();
                    }
                } catch (Exception ex) {
                    // A failed start, such as no app to handle the scheme, is only logged, and
                    // true is still returned.
                    Logger.error("LandingPageActivity.shouldOverrideUrlLoading", ex);
                }

                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    };

    /**
     * Closes the activity when the page closes its window, and hands full-screen custom views such
     * as video to CustomViewHelper before calling the default behaviour.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView webView) {
            finish();
        }

        @Override
        public void onHideCustomView() {
            customViewHelper.hideCustomView();

            super.onHideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customViewHelper.showCustomView(view, callback);

            super.onShowCustomView(view, callback);
        }
    };

    /**
     * Downloads go to DownloadHandler with the URL and this page's AdData, which may be null; the
     * WebView itself downloads nothing.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            DownloadHandler.download(Uri.parse(url), adData);
        }
    };

    public static int getOrientation() {
        return LandingPageActivity.orientation;
    }

    public static boolean isAnimationEnabled() {
        return LandingPageActivity.animationEnabled;
    }

    public static boolean isDisplayActionBarEnabled() {
        return LandingPageActivity.displayActionBarEnabled;
    }

    public static boolean isFullScreenEnabled() {
        return LandingPageActivity.fullScreenEnabled;
    }

    /**
     * Read live by back navigation and the page callbacks, so a change also affects an activity
     * that is already open.
     */
    public static void setAnimationEnabled(boolean enabled) {
        LandingPageActivity.animationEnabled = enabled;
    }

    /**
     * Read only in onCreate, so a change applies from the next launch.
     */
    public static void setDisplayActionBarEnabled(boolean enabled) {
        LandingPageActivity.displayActionBarEnabled = enabled;
    }

    /**
     * Read only in onCreate, so a change applies from the next launch.
     */
    public static void setFullScreenEnabled(boolean enabled) {
        LandingPageActivity.fullScreenEnabled = enabled;
    }

    /**
     * Takes an ActivityInfo.SCREEN_ORIENTATION_* value, applied in the next onCreate and on
     * configuration changes.
     */
    public static void setOrientation(int orientation) {
        LandingPageActivity.orientation = orientation;
    }
}
