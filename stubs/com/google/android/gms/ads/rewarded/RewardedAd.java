// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Load answers later on the main looper, never inside load(): a blank ad unit id fails, any other
 * loads. show() reports shown, the reward of the ad unit, then dismissed. The reward an ad unit
 * grants is set in the ad service's console; here the host sets it in rewardAmount/rewardType.
 */
public class RewardedAd {
    public static int rewardAmount = 10;
    public static String rewardType = "coins";

    private FullScreenContentCallback contentCallback;

    private RewardedAd() {
    }

    /**
     * The request is ignored here; the Mobile Ads SDK sends it with the ad load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: blank ad unit id.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardItem reward = new RewardItem(rewardAmount, rewardType);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
                contentCallback.onAdImpression();
            }
            listener.onUserEarnedReward(reward);
            if (contentCallback != null) {
                contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
