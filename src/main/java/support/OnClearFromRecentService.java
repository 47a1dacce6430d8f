/*
 * A started, unbound service that reacts to the app's task being removed from recents. It then
 * stops itself, cancels all downloads and clears this app's notifications, once in onDestroy and
 * again after 200 ms.
 */
package support;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class OnClearFromRecentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        ManagerDW.getInstance().cancelAllDownloadProcess();

        // The delayed second cancelAll also removes any notification a download callback posts
        // after the first clear.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("ClearFromRecentService", "END");
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancelAll();
            }
        }, 200);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
