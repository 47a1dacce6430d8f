// Replacement for ThinDownloadManager's DownloadStatusListener (no registry here serves the
// library). ThinDownloadManager calls it on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    /**
     * errorCode is the HTTP status when the server refused, 0 for a network or file error, and -1
     * when the download was cancelled.
     */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    /** progress is downloadedBytes in percent of totalBytes; it is reported when it changes. */
    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
