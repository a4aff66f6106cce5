package com.fast.mixsdk.plugin;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.interfaces.IYKAudio;
import com.fast.mixsdk.utils.PluginUtils;

/**
 * Starts the audio plugin (type 5 in the plugin config) and hands its results (500-506) to
 * FastMixSDK.onResult.
 */
public class FastYKAudio {
    private static FastYKAudio instance;

    private FastYKAudio() {
    }

    public static FastYKAudio getInstance() {
        if (instance == null) {
            instance = new FastYKAudio();
        }
        return instance;
    }

    public void init() {
        IYKAudio audioPlugin = (IYKAudio) PluginUtils.getInstance().initPlugin(5);
        // Without a type 5 plugin nothing is started and no results arrive.
        if (audioPlugin == null) {
            return;
        }
        // Every result of the plugin goes straight to FastMixSDK.onResult.
        audioPlugin.init(FastMixSDK.getInstance()::onResult);
    }
}
