// Replacement for ThinDownloadManager's DefaultRetryPolicy (no registry here serves the library):
// 5 s per attempt and one retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getMaxRetries() {
        return 1;
    }
}
