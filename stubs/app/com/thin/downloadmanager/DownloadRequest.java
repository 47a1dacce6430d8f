// Replacement for ThinDownloadManager's DownloadRequest (no registry here serves the library): the
// address to fetch, the file to write (a Uri holding a bare path), the retry policy and the listener.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** A single priority: downloads start in the order they were added. */
    public enum Priority {
        LOW
    }

    final Uri uri;
    Uri destinationUri;
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListener listener;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** Nothing here reads the context back. */
    public DownloadRequest setDownloadContext(Object downloadContext) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
