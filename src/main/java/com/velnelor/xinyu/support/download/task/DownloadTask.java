/*
 * Queues a file on the system DownloadManager with a title and description, then waits for the
 * completion broadcast for that download's id before telling the listener. The context passed in
 * receives the broadcast, so it has to live until the download ends.
 */
package com.velnelor.xinyu.support.download.task;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Enqueues a download on Android's DownloadManager and tells the listener when it starts and completes.
 */
public class DownloadTask {
    private final Context context;
    private final String url;
    private final String title;
    private final String desc;
    private final DownloadListener listener;

    public DownloadTask(Context context, String url, String title, String desc, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.listener = listener;
    }

    public void start() {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        // The id returned here is the only link between this request and the completion broadcast
        // matched below.
        final long id = manager.enqueue(request);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast fires for every download on the device; -1 as the default never
                // matches a real id, so other or malformed broadcasts are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    // Unregistering on the first match makes onComplete fire at most once and
                    // stops the receiver from holding the context afterwards.
                    DownloadTask.this.context.unregisterReceiver(this);
                    listener.onComplete();
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Called synchronously after queueing and registering, so onStart always comes before
        // onComplete.
        listener.onStart();
    }
}
