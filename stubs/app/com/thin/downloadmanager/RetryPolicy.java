// Replacement for ThinDownloadManager's RetryPolicy (no registry here serves the library): how
// long one attempt may wait and how many more attempts follow a failed one.
package com.thin.downloadmanager;

public interface RetryPolicy {

    /** Connect and read timeout of one attempt, in milliseconds. */
    int getTimeout();

    /** Attempts allowed after the first one fails. */
    int getMaxRetries();
}
