// Stand-in for Google Mobile Ads' RewardItem: what a watched rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
