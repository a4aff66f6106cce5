/*
 * Singleton that keeps the type-2 plugin created by init and passes pay calls on to it. Before
 * init, or when no payment plugin is listed or it fails to build, pay does nothing.
 */
package com.fast.mixsdk.plugin;

import com.fast.mixsdk.interfaces.IPay;
import com.fast.mixsdk.model.pay.FastPayParams;
import com.fast.mixsdk.utils.PluginUtils;

/**
 * 支付插件的包装，调用转交给配置的支付插件(类型2)
 */
public class FastPay {
    private static FastPay instance;
    private IPay payPlugin;

    private FastPay() {
    }

    public static FastPay getInstance() {
        if (instance == null) {
            instance = new FastPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (IPay) PluginUtils.getInstance().initPlugin(2);
    }

    public void pay(FastPayParams params) {
        if (payPlugin != null) {
            payPlugin.pay(params);
        }
    }
}
