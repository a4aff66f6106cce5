/*
 * Singleton whose init only asks PluginUtils to create the type-9 plugin. The returned object is
 * not kept, so nothing calls into it afterwards.
 */
package com.fast.mixsdk.plugin;

import com.fast.mixsdk.utils.PluginUtils;

/**
 * 其它插件的包装：启动配置的类型9插件
 */
public class FastHtp {
    private static FastHtp instance;

    private FastHtp() {
    }

    public static FastHtp getInstance() {
        if (instance == null) {
            instance = new FastHtp();
        }
        return instance;
    }

    public void init() {
        PluginUtils.getInstance().initPlugin(9);
    }
}
