// Replacement for ThinDownloadManager (no registry here serves the library): downloads each request
// over HTTP into its destination file on a pool of worker threads, and tells the request's listener
// about progress and the outcome on the main thread. A failed, cancelled or refused download leaves
// no file behind.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    public ThinDownloadManager(int threads) {
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "download");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Queues the request and returns its id, which the listener's calls carry. */
    public int add(final DownloadRequest request) {
        final int id = lastId.incrementAndGet();
        requests.put(id, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        });
        return id;
    }

    /**
     * Stops the download if it is queued or running (at its next read); its listener hears
     * onDownloadFailed. The connection is not closed from here: on the JDK, disconnect() waits for
     * the read in progress, which would hold the caller up to the timeout.
     */
    public void cancel(int id) {
        // cancel here returns nothing and only sets the request's flag, unlike the library's
        // ThinDownloadManager, whose cancel returns an int for the id it is given.
        DownloadRequest request = requests.get(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public void cancelAll() {
        for (Integer id : requests.keySet()) {
            cancel(id);
        }
    }

    private void download(int id, DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        int attempt = 0;
        while (true) {
            try {
                fetch(id, request, file);
                requests.remove(id);
                postComplete(request, id);
                return;
            } catch (IOException e) {
                file.delete();
                if (request.cancelled) {
                    requests.remove(id);
                    postFailed(request, id, -1, "Download cancelled");
                    return;
                }
                if (e instanceof HttpStatusException || attempt >= request.retryPolicy.getMaxRetries()) {
                    requests.remove(id);
                    int code = e instanceof HttpStatusException ? ((HttpStatusException) e).status : 0;
                    postFailed(request, id, code, String.valueOf(e.getMessage()));
                    return;
                }
                attempt++;
            }
        }
    }

    private void fetch(int id, DownloadRequest request, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            if (request.cancelled) {
                throw new IOException("Download cancelled");
            }
            connection.setConnectTimeout(request.retryPolicy.getTimeout());
            connection.setReadTimeout(request.retryPolicy.getTimeout());
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new HttpStatusException(status);
            }
            long total = connection.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        throw new IOException("Download cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            postProgress(request, id, total, done, progress);
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (request.cancelled) {
                throw new IOException("Download cancelled");
            }
        } finally {
            connection.disconnect();
        }
    }

    private void postComplete(final DownloadRequest request, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadComplete(id);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int id, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(id, code, message);
            }
        });
    }

    private void postProgress(final DownloadRequest request, final int id, final long total, final long done, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onProgress(id, total, done, progress);
            }
        });
    }

    /** The server answered with a status other than 2xx; such a download is not retried. */
    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
