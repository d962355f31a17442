// Stand-in for Google Mobile Ads' MobileAds: ad services are not rebuilt here. It only records
// that the SDK was started and keeps the request configuration.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
