/*
 * Queues file downloads with the ThinDownloadManager library and reports them through a system
 * notification and an optional static listener. getInstance builds the one shared instance, and on
 * that same first call it builds the static download manager and retry policy. callDownload builds
 * a request through the inner DownloadFile class, hands it to that manager and stores the returned
 * id in Preferance under the caller's key. Listener callbacks carry that same key. Each video's
 * notifications use its numeric id, so progress and completion for one video replace a single
 * notification.
 */
package support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.elneVio.R;
import com.elneVio.VideoViewActivity;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

import model.ModelVideoList;

public class ManagerDW {
    /**
     * volatile so that a thread taking the unlocked path in getInstance sees a fully built object.
     */
    private static volatile ManagerDW Instance;
    /**
     * Stays null until getInstance first creates the instance; the cancel methods check for null.
     */
    public static ThinDownloadManager downloadManager;
    public static RetryPolicy retryPolicy;
    public int downloadId1;


    /**
     * A single static slot, so setting a listener replaces the previous one for every download in
     * flight. Null silences updates, and the callbacks check for it each time.
     */
    public static DownloadStatusIndication downloadStatusIndicationInterface;

    public static void setDownloadStatusIndicationInterface(DownloadStatusIndication downloadStatusIndicationInterface){
        ManagerDW.downloadStatusIndicationInterface = downloadStatusIndicationInterface;
    }

    /**
     * Double-checked locking: the first read skips the lock once an instance exists, and the
     * second read inside the lock keeps two threads from both building one. If creation throws,
     * the throwable is printed and the call may return null.
     */
    public static ManagerDW getInstance() {
        ManagerDW instance = Instance;
        if (instance == null) {
            synchronized (ManagerDW.class) {
                try {
                    instance = Instance;
                    if (instance == null) {
                        Instance = instance = new ManagerDW();
                        downloadManager=new ThinDownloadManager(10);
                        retryPolicy=new DefaultRetryPolicy();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * createDir runs before the request is queued. The id from add can be read back with
     * Preferance.getDownloadFileValue(context, key).
     */
    public void callDownload(final Context context, final String key, String url, String filename, final ModelVideoList video) {
        ImageStorage.createDir();
        DownloadRequest request = new DownloadFile().DownloadFile(context, key, url, filename, video);
        int id = downloadManager.add(request);
        Preferance.saveDownloadFileValue(context,key,id);
    }

/**
 * Both callbacks receive the download key as key and again as tag.
 */
public interface DownloadStatusIndication{
    void onDownloadUpdate(String key,String tag,int progress);
    void onDownloadComplete(String key,String tag);
}

    public class DownloadFile {
        /**
         * Builds the request but does not queue it. mBuilder is shared by every onProgress call,
         * so each update changes only the progress bar of the same notification.
         */
        public DownloadRequest DownloadFile(Context context, final String key, String url, String filename, final ModelVideoList video) {
            final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(filename)
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.image_roteate);
            // Files land in Status/VidStatus under the external storage root, with filename
            // appended as given.
            File dirPath=new File(Environment.getExternalStorageDirectory().getPath()+ "/Status/VidStatus/");
            Uri downloadUri = Uri.parse(url);
            Uri destinationUri = Uri.parse(dirPath +"/" +filename);
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
                    .setRetryPolicy(retryPolicy)
                    .setDownloadContext("Download1"+key)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            if(downloadStatusIndicationInterface!=null){
                                downloadStatusIndicationInterface.onDownloadComplete(key,key);
                            }
                       // when goes into the intent's action, its data and the request code. That
                       // makes each completion PendingIntent distinct, so FLAG_UPDATE_CURRENT does
                       // not overwrite the extras held by another finished video's notification.
                       long when = System.currentTimeMillis();
                       Intent intent = new Intent(context, VideoViewActivity.class);
                       intent.setAction("myString" + when);
                       intent.setData(Uri.parse("mystring" + when));
                       intent.putExtra("array", video);
                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       // video.getId() must be numeric text, or parseInt throws
                       // NumberFormatException. The progress notification is removed first, then
                       // replaced under the same id by the completion notice.
                       mNotifyManager.cancel(Integer.parseInt(video.getId()));
                       PendingIntent pendingIntent = PendingIntent.getActivity
                               (context, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                       // Build the notification
                       NotificationCompat.Builder builder= new NotificationCompat.Builder(context);
                       // setProgress(0, 0, false) removes the progress bar. A tap opens
                       // VideoViewActivity with the video in the "array" extra, and auto-cancel
                       // then dismisses the notice.
                       builder.setContentTitle(filename)
                               .setContentText("Download complete")
                               .setSmallIcon(R.drawable.ic_notication)
                               .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_delete))

                               .setContentIntent(pendingIntent).setProgress(0, 0, false).setAutoCancel(true);
                       NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                       mNotificationManager.notify(Integer.parseInt(video.getId()), builder.build());
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                          // On failure only the notification is removed; the listener is not told.
                          mNotifyManager.cancel(Integer.parseInt(video.getId()));
                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                            if(downloadStatusIndicationInterface!=null){
                                downloadStatusIndicationInterface.onDownloadUpdate(key,key,progress);
                            }
                            // progress is a percentage, so the bar's maximum is 100.
                            mBuilder.setProgress(100, progress, false);
                            mNotifyManager.notify(Integer.parseInt(video.getId()), mBuilder.build());
                        }
                    });
            return downloadRequest;
    }
    }
    /**
     * Stops every queued and running download; OnClearFromRecentService calls it when the app's
     * task is removed.
     */
    void cancelAllDownloadProcess(){
        if(downloadManager!=null){
            downloadManager.cancelAll();
        }
    }
    /**
     * downloadId is a value returned by downloadManager.add, such as the one callDownload stores.
     */
    public void cancleSpecifiedFile(int downloadId){
        if(downloadManager!=null){
            downloadManager.cancel(downloadId);
        }
    }
}
