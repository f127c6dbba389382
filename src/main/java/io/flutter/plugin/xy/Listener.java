/*
 * Callbacks through which an ad reports loading, failure, rendering, opening, clicks, closing,
 * leaving the app and impression outcomes.
 */
package io.flutter.plugin.xy;

public interface Listener {
    void onClicked();
    void onClosed();
    void onFailedToLoad(Exception ex);
    void onImpressionFailed();
    void onImpressionFinished();
    void onImpressionReceivedError(int errorCode, String description);
    void onLeftApplication();
    void onLoaded();
    void onOpened();
    void onRendered();
}
