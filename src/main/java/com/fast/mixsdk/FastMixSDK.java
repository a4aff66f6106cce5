/*
 * A lazily created singleton facade: every public method forwards to the same-named method of the
 * EvvoNorImpl singleton and returns its result unchanged. Application hooks arrive from
 * FastApplication. The game activity forwards its lifecycle calls and calls init. FastExt and
 * AudioUtil take their activity from getContext.
 */
package com.fast.mixsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fast.mixsdk.impl.EvvoNorImpl;
import com.fast.mixsdk.interfaces.IActivityCallback;
import com.fast.mixsdk.interfaces.IFastSDKCallback;
import com.fast.mixsdk.model.FastSDKParams;

/**
 * SDK对外入口，所有调用交由EvvoNorImpl处理
 */
public class FastMixSDK {
    private static FastMixSDK instance;

    private FastMixSDK() {
    }

    public static FastMixSDK getInstance() {
        if (instance == null) {
            instance = new FastMixSDK();
        }
        return instance;
    }

    /**
     * Looks up EvvoNorImpl's singleton on each call, so this facade holds no state beyond its own
     * instance.
     */
    private EvvoNorImpl impl() {
        return EvvoNorImpl.getInstance();
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        impl().onAppAttachBaseContext(application, base);
    }

    public void onAppCreate(Application application) {
        impl().onAppCreate(application);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        impl().onAppConfigurationChanged(application, newConfig);
    }

    /**
     * Forwards to the implementation's beforeInit, not to a method named init.
     */
    public void init(Activity activity) {
        impl().beforeInit(activity);
    }

    public void setSDKListener(IFastSDKCallback listener) {
        impl().setSDKListener(listener);
    }

    public void setActivityCallback(IActivityCallback callback) {
        impl().setActivityCallback(callback);
    }

    public void onResult(int code, String msg) {
        impl().onResult(code, msg);
    }

    public void runOnMainThread(Runnable r) {
        impl().runOnMainThread(r);
    }

    /**
     * Returns the Activity the implementation keeps. FastExt opens its assets and AudioUtil finds
     * its cache directory through it.
     */
    public Activity getContext() {
        return impl().getContext();
    }

    public Application getApplication() {
        return impl().getApplication();
    }

    public FastSDKParams getSDKParams() {
        return impl().getSDKParams();
    }

    public String getChannelID() {
        return impl().getChannelID();
    }

    public String getSubChannelID() {
        return impl().getSubChannelID();
    }

    public String getGameName() {
        return impl().getGameName();
    }

    public boolean isLogEnable() {
        return impl().isLogEnable();
    }

    /**
     * T is inferred from the caller's assignment; nothing here checks the stored value's type.
     */
    public <T> T getChannelCache(String key) {
        return impl().getChannelCache(key);
    }

    public <T> void setChannelCache(String key, T value) {
        impl().setChannelCache(key, value);
    }

    /**
     * Each lifecycle method from here on passes the call straight to EvvoNorImpl's method of the
     * same name, arguments unchanged.
     */
    public void onCreate() {
        impl().onCreate();
    }

    public void onStart() {
        impl().onStart();
    }

    public void onResume() {
        impl().onResume();
    }

    public void onPause() {
        impl().onPause();
    }

    public void onRestart() {
        impl().onRestart();
    }

    public void onStop() {
        impl().onStop();
    }

    public void onDestroy() {
        impl().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        impl().onNewIntent(intent);
    }

    public void onBackPressed() {
        impl().onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        impl().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        impl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        impl().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        impl().onWindowFocusChanged(hasFocus);
    }
}
