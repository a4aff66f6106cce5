package com.fast.mixsdk.plugin;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.interfaces.IYKNotch;
import com.fast.mixsdk.utils.PluginUtils;

/**
 * Starts the notch plugin (type 7 in the plugin config) and hands its results (700-702) to
 * FastMixSDK.onResult.
 */
public class FastYKNotch {
    private static FastYKNotch instance;

    private FastYKNotch() {
    }

    public static FastYKNotch getInstance() {
        if (instance == null) {
            instance = new FastYKNotch();
        }
        return instance;
    }

    public void init() {
        IYKNotch notchPlugin = (IYKNotch) PluginUtils.getInstance().initPlugin(7);
        // Without a type 7 plugin nothing is started and no results arrive.
        if (notchPlugin == null) {
            return;
        }
        // This plugin takes a listener instead of init; results go to FastMixSDK.onResult.
        notchPlugin.setListener(FastMixSDK.getInstance()::onResult);
    }
}
