package com.fast.mixsdk.plugin;

import com.fast.mixsdk.utils.PluginUtils;

/**
 * 推送插件的包装：启动配置的类型6插件
 */
public class FastYKPush {
    private static FastYKPush instance;

    private FastYKPush() {
    }

    public static FastYKPush getInstance() {
        if (instance == null) {
            instance = new FastYKPush();
        }
        return instance;
    }

    public void init() {
        // The plugin is only created; its instance is not kept or called.
        PluginUtils.getInstance().initPlugin(6);
    }
}
