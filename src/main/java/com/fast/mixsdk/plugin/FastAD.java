/*
 * The constants 800 to 808 are ad result codes, running from loading through load, show, click,
 * completion and reward to dismissal. init finds a plugin only after PluginUtils.loadPluginInfo
 * has filled the plugin list.
 */
package com.fast.mixsdk.plugin;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.interfaces.IAD;
import com.fast.mixsdk.utils.PluginUtils;

/**
 * Starts the ad plugin (type 10 in the plugin config) and hands its results to FastMixSDK.onResult.
 */
public class FastAD {
    public static final int AD_LOADING = 800;
    public static final int AD_LOAD_SUC = 801;
    public static final int AD_LOAD_FAIL = 802;
    public static final int AD_SHOWN = 803;
    public static final int AD_SHOW_FAILED = 804;
    public static final int AD_CLICKED = 805;
    public static final int AD_COMPLETE = 806;
    public static final int AD_EARNED = 807;
    public static final int AD_DISMISSED = 808;

    private static FastAD instance;

    private FastAD() {
    }

    public static FastAD getInstance() {
        if (instance == null) {
            instance = new FastAD();
        }
        return instance;
    }

    public void init() {
        IAD adPlugin = (IAD) PluginUtils.getInstance().initPlugin(10);
        // With no type-10 entry, or a plugin that can't be created, init stops here and no ad
        // results are forwarded.
        if (adPlugin == null) {
            return;
        }
        adPlugin.init(FastMixSDK.getInstance()::onResult);
    }
}
