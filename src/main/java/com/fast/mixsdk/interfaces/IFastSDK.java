/*
 * Adds to IActivityCallback's lifecycle the SDK's setup, configuration and channel getters, a
 * typed channel cache, result reporting and application hooks. FastMixSDK calls methods of these
 * names on EvvoNorImpl.
 */
package com.fast.mixsdk.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fast.mixsdk.model.FastSDKParams;

/**
 * SDK核心接口，生命周期方法同IActivityCallback
 */
public interface IFastSDK extends IActivityCallback {
    void setActivityCallback(IActivityCallback callback);

    void setSDKListener(IFastSDKCallback listener);

    /**
     * FastMixSDK.init forwards here, not to init.
     */
    void beforeInit(Activity activity);

    void init(Activity activity);

    Application getApplication();

    /**
     * The Activity that FastExt and AudioUtil use as their context, reached through
     * FastMixSDK.getContext.
     */
    Activity getContext();

    FastSDKParams getSDKParams();

    String getGameName();

    boolean isLandscape();

    String getAppID();

    String getAppKey();

    String getAppSecreteKey();

    String getChannelID();

    String getChannelTag();

    String getChannelName();

    String getSubChannelID();

    String getSubChannelName();

    String getChannelSDKVersion();

    String getChannelSDKVersionCode();

    String getEvvoNorVersion();

    <T> T getChannelCache(String key);

    int getEvvoNorVersionCode();

    boolean isLogEnable();

    <T> void setChannelCache(String key, T value);

    /**
     * FastMixSDK.onResult forwards its code and message here.
     */
    void onResult(int code, String message);

    void onAppCreate(Application application);

    void onAppAttachBaseContext(Application application, Context base);

    void onAppConfigurationChanged(Application application, Configuration newConfig);

    void runOnMainThread(Runnable r);
}
