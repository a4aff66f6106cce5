/*
 * Singleton that keeps the type-1 plugin made by init and passes each account call on to it:
 * login, logout, account switch, game data, exit, login extension, native notifications and
 * product lists. Every forwarding method does nothing while no plugin is held. That covers calls
 * before init and a type absent from the plugin config. The two queries cover the same case:
 * getSDKExtension gives "" and hasMethod gives false.
 */
package com.fast.mixsdk.plugin;

import com.fast.mixsdk.interfaces.IUser;
import com.fast.mixsdk.model.user.FastGameData;
import com.fast.mixsdk.utils.PluginUtils;

/**
 * 用户插件的包装，调用转交给配置的用户插件(类型1)
 */
public class FastUser {
    private static FastUser instance;
    private IUser userPlugin;

    private FastUser() {
    }

    public static FastUser getInstance() {
        if (instance == null) {
            instance = new FastUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = (IUser) PluginUtils.getInstance().initPlugin(1);
    }

    public void login() {
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    /**
     * Passed on as the plugin's switchAccount.
     */
    public void switchLogin() {
        if (userPlugin != null) {
            userPlugin.switchAccount();
        }
    }

    /**
     * Passed on as the plugin's submitGameData.
     */
    public void submitExtraData(FastGameData data) {
        if (userPlugin != null) {
            userPlugin.submitGameData(data);
        }
    }

    public void exit() {
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    public void setLoginExtension(String extension) {
        if (userPlugin != null) {
            userPlugin.setLoginExtension(extension);
        }
    }

    public void notifyNative(int type, String data) {
        if (userPlugin != null) {
            userPlugin.notifyNative(type, data);
        }
    }

    public void dealProductList(String data) {
        if (userPlugin != null) {
            userPlugin.dealProductList(data);
        }
    }

    public String getSDKExtension() {
        return userPlugin == null ? "" : userPlugin.getSDKExtension();
    }

    public boolean hasMethod(String methodName) {
        return userPlugin != null && userPlugin.hasMethod(methodName);
    }
}
