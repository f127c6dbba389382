/*
 * Downloads files into the public Downloads directory through the system DownloadManager and opens
 * each finished file with a viewing app. download() records every enqueued id in a shared
 * concurrent set. The receiver registered by init() acts only on completion broadcasts whose id it
 * can remove from that set, so downloads enqueued by other code are ignored. init() must run
 * before completions arrive, and every method needs the SDK context to be set.
 */
package io.flutter.plugin.xy;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.URLUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadHandler {
    public static final Set<Long> downloadIds = ConcurrentHashMap.newKeySet();

    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // remove() checks ownership and claims the id in one step, so each download is opened
            // at most once even if its broadcast repeats.
            if (downloadIds.remove(id)) {
                Uri uri = getDownloadManager().getUriForDownloadedFile(id);

                if (uri != null) {
                    try {
                        Intent view = new Intent(Intent.ACTION_VIEW, uri);

                        // NEW_TASK lets the application context start an activity, and the read
                        // grant lets the viewer open the content URI.
                        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(view);
                    } catch (Exception ex) {
                        Logger.error("DownloadHandler.onReceive", ex);
                    }
                }
            }
        }
    };

    public static DownloadManager getDownloadManager() {
        return (DownloadManager) SDK.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static void init() {
        Context context = SDK.getContext().getApplicationContext();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // From Android 13 on, registration needs an explicit export flag to receive this broadcast
        // from the system download service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void download(Uri uri, AdData adData) {
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(uri.toString(), null, null));

        downloadIds.add(getDownloadManager().enqueue(request));
    }
}
