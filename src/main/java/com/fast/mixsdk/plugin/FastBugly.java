/*
 * Singleton whose init only asks PluginUtils to create the type-8 plugin. The returned object is
 * not kept, so nothing calls into it afterwards.
 */
package com.fast.mixsdk.plugin;

import com.fast.mixsdk.utils.PluginUtils;

/**
 * 崩溃统计插件的包装：启动配置的类型8插件
 */
public class FastBugly {
    private static FastBugly instance;

    private FastBugly() {
    }

    public static FastBugly getInstance() {
        if (instance == null) {
            instance = new FastBugly();
        }
        return instance;
    }

    public void init() {
        PluginUtils.getInstance().initPlugin(8);
    }
}
