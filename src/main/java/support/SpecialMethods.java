/*
 * Reports whether the device has an active network by asking the system ConnectivityManager
 * through the stored Context; null active network info counts as offline.
 */
package support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SpecialMethods {

    Context context;

    public SpecialMethods(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

}
