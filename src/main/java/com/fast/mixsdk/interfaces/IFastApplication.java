/*
 * Callbacks an application proxy receives on create, base-context attach and configuration change.
 */
package com.fast.mixsdk.interfaces;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏Application的代理回调
 */
public interface IFastApplication {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);
}
