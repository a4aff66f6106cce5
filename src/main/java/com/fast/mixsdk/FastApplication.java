/*
 * Hands the application's attach, create and configuration-change callbacks to FastMixSDK, which
 * passes each one on to EvvoNorImpl.
 */
package com.fast.mixsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * SDK的Application，加载配置并把生命周期转交给FastMixSDK
 */
public class FastApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached when the SDK receives it.
        FastMixSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FastMixSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FastMixSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
