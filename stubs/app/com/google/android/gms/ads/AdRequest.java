// Stand-in for the ads SDK's AdRequest (the ads service is not rebuilt): it carries nothing and
// no device counts as a test device.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
