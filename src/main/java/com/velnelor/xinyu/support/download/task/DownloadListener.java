/*
 * Callbacks for a DownloadTask: when it is queued and when it finishes.
 */
package com.velnelor.xinyu.support.download.task;

public interface DownloadListener {
    void onStart();

    void onComplete();
}
