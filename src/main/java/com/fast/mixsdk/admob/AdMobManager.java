/*
 * Rewarded-ad plugin built on Google Mobile Ads that reports each step to the callback init hands
 * to Companion. Ad state lives in Companion, keyed by ad id. preloadRewardedAD checks that state
 * to skip duplicate loads and stores the loaded RewardedAd there. showRewardedAD plays the stored
 * ad only when its status is LOADED. Results are sent as FastAD codes with a payload built by
 * Companion.createReturnData.
 */
package com.fast.mixsdk.admob;

import android.util.Log;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.interfaces.IAD;
import com.fast.mixsdk.listener.FastCommonCallback;
import com.fast.mixsdk.plugin.FastAD;
import com.fast.mixsdk.utils.Logger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobManager implements IAD {
    /**
     * volatile, together with the double check in getInstance, lets threads share one instance
     * without taking the lock once it exists.
     */
    private static volatile AdMobManager instance;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        if (instance == null) {
            synchronized (AdMobManager.class) {
                if (instance == null) {
                    Log.i("AdMobManager", "1.1.13-beta6");
                    instance = new AdMobManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    @Override
    public void init(FastCommonCallback callback) {
        Companion.setCallback(callback);
        Logger.i("Plugin_Advertise", "Start init AdMobManager");

        // Completion of initialisation is only logged, and loads do not wait for it.
        MobileAds.initialize(FastMixSDK.getInstance().getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Logger.i("Plugin_Advertise", "AdMobManager init complete.");
            }
        });
    }

    @Override
    public void preloadRewardedAD(String adId) {
        try {
            // A load already in progress is not restarted, and an ad already loaded is reported as
            // loaded again without a new request.
            if (getAdStatus(adId) == FastAdStatus.LOADING) {
                Log.w("Plugin_Advertise", "该广告正在加载中，请勿再次加载！");
                return;
            }
            if (getAdStatus(adId) == FastAdStatus.LOADED) {
                Companion.onResult(FastAD.AD_LOAD_SUC, Companion.createReturnData(adId, "ad loaded suc."));
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            // RewardedAd.load returns at once and its callbacks arrive later, so AD_LOADING below
            // is normally reported before either load result.
            RewardedAd.load(FastMixSDK.getInstance().getContext(), adId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Logger.w("Plugin_Advertise", adError.toString());

                    Logger.i("Plugin_Advertise", "Ad was loadAdError." + "adId=" + adId);
                    Companion.onResult(FastAD.AD_LOAD_FAIL, Companion.createReturnData(adId, adError.toString()));
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    // The ad is stored before AD_LOAD_SUC is sent, so a listener reacting to that
                    // result can already fetch it from Companion.
                    Logger.i("Plugin_Advertise", "Ad was loaded." + "adId=" + adId);
                    // Store the ad

                    Companion.setAd(adId, ad);
                    Companion.onResult(FastAD.AD_LOAD_SUC, Companion.createReturnData(adId, "ad loaded suc."));
                }
            });
            Companion.onResult(FastAD.AD_LOADING, Companion.createReturnData(adId, "loading"));
        } catch (Exception e) {
            Logger.w("Plugin_Advertise", "加载广告出错 " + e.getMessage());
            e.printStackTrace();
            // Exceptions while building or starting the request are reported as a load failure
            // carrying the exception message.
            Companion.onResult(FastAD.AD_LOAD_FAIL, Companion.createReturnData(adId, e.getMessage()));
        }
    }

    @Override
    public void showRewardedAD(String adId) {
        try {
            if (this.getAdStatus(adId) == FastAdStatus.LOADED) {
                Object ad = Companion.getAd(adId);
                // A LOADED status with no stored ad only logs a warning and returns, and no result
                // is sent to the callback.
                if (ad == null) {
                    Logger.w("Plugin_Advertise", "未找到adId=" + adId + "的广告");
                    return;
                }
                RewardedAd rewardedAd = (RewardedAd) ad;
                // The full-screen callback is set before show, so that shown, clicked, dismissed
                // and show-failure events reach the callback. Impressions are only logged.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        Logger.w("Plugin_Advertise", "onAdClicked adId=" + adId + "的广告");
                        Companion.onResult(FastAD.AD_CLICKED, Companion.createReturnData(adId, "onAdClicked"));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Logger.w("Plugin_Advertise", "onAdDismissedFullScreenContent adId=" + adId + "的广告");
                        Companion.onResult(FastAD.AD_DISMISSED, Companion.createReturnData(adId, "onAdDismissed"));
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Logger.w("Plugin_Advertise", "onAdFailedToShowFullScreenContent adId=" + adId + "的广告");
                        Companion.onResult(FastAD.AD_SHOW_FAILED, Companion.createReturnData(adId, "onAdShowError," + adError));
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Logger.w("Plugin_Advertise", "onAdImpression adId=" + adId + "的广告");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Logger.w("Plugin_Advertise", "onAdShowedFullScreenContent adId=" + adId + "的广告");
                        Companion.onResult(FastAD.AD_SHOWN, Companion.createReturnData(adId, "onAdShown"));
                    }
                });

                rewardedAd.show(FastMixSDK.getInstance().getContext(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Handle the reward.
                        Logger.i("Plugin_Advertise", "The user earned the reward.");
                        int rewardAmount = rewardItem.getAmount();
                        String rewardType = rewardItem.getType();
                        // Each earned reward sends two results in order: AD_COMPLETE, then
                        // AD_EARNED with the reward amount and type as extra key-value pairs.
                        Companion.onResult(FastAD.AD_COMPLETE, Companion.createReturnData(adId, "ad complete."));
                        Companion.onResult(FastAD.AD_EARNED, Companion.createReturnData(adId, "onAdEarned", "rewardAmount", rewardAmount, "rewardType", rewardType));
                    }
                });
            } else {
                Logger.w("Plugin_Advertise", "adId=" + adId + "的广告未加载完成，当前状态为：" + Companion.getAdStatus(adId));
                // Any status other than LOADED, including LOADING, fails the show at once instead
                // of waiting for the load.
                Companion.onResult(FastAD.AD_SHOW_FAILED, Companion.createReturnData(adId, "onAdShowFailed，ad is not prepare。"));
            }
        } catch (Exception e) {
            Logger.w("Plugin_Advertise", "播放广告出错，" + e.getMessage());
            e.printStackTrace();
            Companion.onResult(FastAD.AD_SHOW_FAILED, Companion.createReturnData(adId, "播放广告出错，" + e.getMessage()));
        }
    }

    @Override
    public FastAdStatus getAdStatus(String adId) {
        // Companion is the single store of status, shared by preload and show.
        return Companion.getAdStatus(adId);
    }

    @Override
    public boolean hasMethod(String methodName) {
        // Always true, so every method name is reported as supported.
        return true;
    }
}
