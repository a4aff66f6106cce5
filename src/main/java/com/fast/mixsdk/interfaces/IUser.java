/*
 * User plugin contract covering login, account switching, logout, exit, game data submission,
 * native notices and product lists.
 */
package com.fast.mixsdk.interfaces;

import com.fast.mixsdk.model.user.FastGameData;

/**
 * 用户插件
 */
public interface IUser {
    void exit();

    String getSDKExtension();

    void login();

    void setLoginExtension(String extension);

    void switchAccount();

    void logout();

    void submitGameData(FastGameData data);

    void notifyNative(int notifyCode, String data);

    void dealProductList(String data);

    boolean hasMethod(String methodName);
}
