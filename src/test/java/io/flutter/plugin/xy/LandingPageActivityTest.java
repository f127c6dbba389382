/*
 * Robolectric tests for the landing-page activity that shows an ad's URL in a WebView. setUp()
 * resets the SDK and the activity's static display options to a known baseline. Each test then
 * opens the activity through open(), which passes the page URL as intent data and the ad payload
 * as a "data" extra. The tests call the activity's WebView clients, menu and back key directly and
 * check the results through Robolectric shadows: loaded URLs, invocation counts, started intents,
 * log entries and animation fields.
 */
package io.flutter.plugin.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {
    /**
     * URL is the page every opened activity loads, and NEXT serves as a second history entry and a
     * link target.
     */
    private static final String URL = "https://ads.example/landing";
    private static final String NEXT = "https://ads.example/next";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the once-only flag so SDK.init runs again in each test instead of being skipped
        // after the first.
        SDK.initialized.set(false);
        SDK.init(app);
        // These display options are static and persist between tests in one JVM, so each test
        // resets them: animation off, full screen on, action bar off.
        LandingPageActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        LandingPageActivity.setAnimationEnabled(false);
        LandingPageActivity.setFullScreenEnabled(true);
        LandingPageActivity.setDisplayActionBarEnabled(false);
    }

    private LandingPageActivity open(String data) {
        Intent intent = new Intent(app, LandingPageActivity.class).setData(Uri.parse(URL)).putExtra("data", data);
        // setup() takes the activity through create, start and resume, so its page has already
        // been requested when the activity is returned.
        return Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageWithItsMenu() throws Exception {
        LandingPageActivity activity = open("{\"id\":7}");
        WebView webView = activity.webView;
        Menu menu = new RoboMenu(activity);

        // The payload {"id":7} is parsed into adData and can be read back as JSON.
        assertEquals(7, activity.adData.json.getInt("id"));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);

        activity.onCreateOptionsMenu(menu);
        // Two history entries give the WebView a page to go back to, so back is enabled and
        // forward stays disabled until back is clicked.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(NEXT);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_back).isEnabled());
        assertFalse(menu.findItem(R.id.action_forward).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_back);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_forward).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_forward);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Each menu item was clicked once, so goForward and reload are each counted exactly once.
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyWindowCloseAndSslErrors() {
        LandingPageActivity activity = open("{}");
        boolean[] cancelled = {false};
        // With history available, back navigates the WebView and the activity stays open; without
        // history, back finishes the activity.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        LandingPageActivity other = open("{}");
        // Only cancel() is overridden and the error is null, so the assertion shows the SSL error
        // is refused without the error being examined.
        other.webViewClient.onReceivedSslError(other.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // A page that closes its own window finishes the activity.
        other.chromeClient.onCloseWindow(other.webView);
        assertTrue(other.isFinishing());
    }

    @Test
    public void malformedDataStillOpensThePage() {
        // Invalid JSON leaves adData null, but the page still loads.
        LandingPageActivity activity = open("not json");

        assertNull(activity.adData);
        assertEquals(URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void otherSchemesGoToAnotherAppOrAreLogged() {
        LandingPageActivity activity = open("{}");
        WebViewClient client = activity.webViewClient;

        // An https link is not overridden, so the WebView loads it itself; no WebView is needed
        // for this decision.
        assertFalse(client.shouldOverrideUrlLoading(null, NEXT));
        // With an anchor as the hit-test result, a market: link is handed to another app through a
        // browsable VIEW intent, and the activity stays open.
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, NEXT));
        assertTrue(client.shouldOverrideUrlLoading(null, "market://details?id=app"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=app"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE) && intent.hasCategory(Intent.CATEGORY_DEFAULT));
        // Exactly one activity was started for that link.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // With no anchor hit, the same link is still overridden and the activity finishes as well.
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertTrue(client.shouldOverrideUrlLoading(null, "market://details?id=app"));
        assertTrue(activity.isFinishing());

        // checkActivities(true) makes startActivity fail when no app resolves the intent; the tel:
        // link then has no handler, the failure is logged once under the shouldOverrideUrlLoading
        // tag, and the URL still counts as handled.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(null, "tel:123"));
        assertEquals(1, ShadowLog.getLogsForTag("LandingPageActivity.shouldOverrideUrlLoading").size());
    }

    /**
     * Marks the download successful in the shadow manager, sends the completion broadcast with its
     * id, and idles the main looper so the registered receiver runs before the caller checks for a
     * started activity.
     */
    private void complete(DownloadManager manager, long id) {
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownDownloadsOpenWhenComplete() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download listener enqueues the file through DownloadHandler, so its id is the one
        // entry read from the id set.
        open("{}").downloadListener.onDownloadStart("https://ads.example/app.apk", "", null, "", 10);
        long id = DownloadHandler.downloadIds.iterator().next();
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(Uri.parse("https://ads.example/app.apk"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/app.apk"));

        // A download enqueued directly, not through DownloadHandler, completes without opening
        // anything because its id is not in the set.
        complete(manager, manager.enqueue(new DownloadManager.Request(Uri.parse("https://other.example/a.zip"))));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The tracked download opens with a VIEW intent on the manager's URI for the finished
        // file.
        complete(manager, id);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(manager.getUriForDownloadedFile(id), opened.getData());
    }

    @Test
    public void customViewCoversThePage() {
        LandingPageActivity activity = open("{}");
        View video = new View(activity);
        boolean[] hidden = {false};

        // Showing the video places it in the WebView's parent at full width and hides the WebView;
        // hiding removes it, restores the WebView and runs the callback.
        activity.chromeClient.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.webView.getParent(), video.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(View.GONE, activity.webView.getVisibility());

        activity.chromeClient.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(hidden[0]);
    }

    /**
     * Fires the page-start or page-finish callback and reads, by reflection on the
     * TranslateAnimation, the target X of a start slide or the source X of a finish slide; these
     * are the non-zero ends, in parent widths.
     */
    private static float slide(WebView webView, String url, boolean started) {
        WebViewClient client = ((LandingPageActivity) webView.getContext()).webViewClient;
        if (started) {
            client.onPageStarted(webView, url, null);
        } else {
            client.onPageFinished(webView, url);
        }
        return ReflectionHelpers.getField(webView.getAnimation(), started ? "mToXValue" : "mFromXValue");
    }

    @Test
    public void pagesSlideBetweenUrls() {
        // Animation is switched on before the activity opens, because setUp() leaves it off.
        LandingPageActivity.setAnimationEnabled(true);
        LandingPageActivity activity = open("{}");
        WebView webView = activity.webView;

        // Following a link slides the page out to -1 on start and back in from 1 on finish, the
        // forward direction.
        activity.webViewClient.shouldOverrideUrlLoading(webView, NEXT);
        assertEquals(-1f, slide(webView, NEXT, true), 0);
        assertEquals(1f, slide(webView, NEXT, false), 0);

        // Following a link to the page already shown starts no new slide, so the previous
        // animation object stays in place.
        Object slideIn = webView.getAnimation();
        activity.webViewClient.shouldOverrideUrlLoading(webView, NEXT);
        activity.webViewClient.onPageStarted(webView, NEXT, null);
        assertSame(slideIn, webView.getAnimation());

        // Back with history mirrors the directions: out to 1 on start and in from -1 on finish.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1f, slide(webView, URL, true), 0);
        assertEquals(-1f, slide(webView, URL, false), 0);
    }

    @Test
    public void displayOptionsShapeThePage() {
        // Landscape orientation and the action bar are set before opening; full screen is still on
        // from setUp().
        LandingPageActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LandingPageActivity.setDisplayActionBarEnabled(true);
        LandingPageActivity activity = open("{}");
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());

        assertTrue(activity.getActionBar().isShowing());
        // Full screen sets FLAG_FULLSCREEN and the short-edges cutout mode on the window.
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        // A request for portrait followed by a portrait configuration change ends with landscape
        // requested again, so the configured orientation wins.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // With both options off, a new activity shows no action bar and has no full-screen flag.
        LandingPageActivity.setFullScreenEnabled(false);
        LandingPageActivity.setDisplayActionBarEnabled(false);
        LandingPageActivity plain = open("{}");
        assertFalse(plain.getActionBar().isShowing());
        assertEquals(0, plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
