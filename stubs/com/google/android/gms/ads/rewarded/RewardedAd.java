// Stand-in for Google Mobile Ads' RewardedAd: ad services are not rebuilt here. An ad loads,
// answering later on the main thread, once the SDK is started and the device has an active
// network; showing it plays it once, and the viewer earns the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!MobileAds.isInitialized()) {
                callback.onAdFailedToLoad(new LoadAdError("MobileAds is not initialized."));
            } else if (network == null || !network.isConnected()) {
                callback.onAdFailedToLoad(new LoadAdError("No network connection."));
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    /**
     * Rewards at once with no screen shown; the activity is ignored.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (!shown) {
            shown = true;
            listener.onUserEarnedReward(new RewardItem());
        }
    }
}
