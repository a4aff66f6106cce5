/*
 * Adapts the IUser interface to the Google channel. The constructor initialises
 * MultiPlatformLoginManager with the activity, and login, logout, account switching, exit, role
 * reporting and the login extension are handed to that singleton. notifyNative acts only on notify
 * code 152 whose JSON payload names the method bindAccount, and does so by signing out through
 * GoogleSDK. dealProductList forwards product data to FastMixSDK as result 1501, and hasMethod
 * answers from a fixed list of three names.
 */
package com.fast.mixsdk;

import android.app.Activity;

import com.fast.mixsdk.interfaces.IUser;
import com.fast.mixsdk.model.user.FastGameData;
import com.fast.mixsdk.utils.FastUtils;
import com.fast.mixsdk.utils.Logger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUser implements IUser {

    /**
     * 平台渠道声明支持的所有方法，供游戏逻辑层调用
     */
    private final String[] supportMethods = new String[]{"submitGameData", "login", "logout"};

    public GoogleUser(Activity activity) {
        MultiPlatformLoginManager.getInstance().initSDK(activity);
    }

    @Override
    public void exit() {
        MultiPlatformLoginManager.getInstance().exit();
    }

    @Override
    public String getSDKExtension() {
        JSONObject result = new JSONObject();
        try {
            // The extension carries only the current time in milliseconds, as a string under rand,
            // so each call yields a different JSON object.
            result.put("rand", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void login() {
        MultiPlatformLoginManager.getInstance().login();
    }

    @Override
    public void setLoginExtension(String extension) {
        MultiPlatformLoginManager.getInstance().getLoginExtension(extension);
    }

    /**
     * 切换账户
     */
    @Override
    public void switchAccount() {
        MultiPlatformLoginManager.getInstance().switchAccount();
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        MultiPlatformLoginManager.getInstance().logout();
    }

    /**
     * 上报游戏角色数据
     */
    @Override
    public void submitGameData(FastGameData data) {
        MultiPlatformLoginManager.getInstance().reportRoleInfo(data);
    }

    /**
     * 用于处理底层API返回的通知类操作。
     */
    @Override
    public void notifyNative(int notifyCode, String data) {
        // 绑定账号的通知到达时登出 Google 账户
        try {
            if (notifyCode == 152) {
                // A payload that is not valid JSON throws here and is only printed. Any other
                // notify code is ignored without parsing.
                JSONObject jsonData = new JSONObject(data);
                if (jsonData.optString("methodName").equals("bindAccount")) {
                    GoogleSDK.getInstance().logout(new GoogleSDK.LogoutListener() {

                        @Override
                        public void logoutSuc(String data) {
                            Logger.d("GoogleSDK", "Google 账户已登出: " + data);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查商品列表
     */
    @Override
    public void dealProductList(String data) {
        FastMixSDK.getInstance().onResult(1501, data);
    }

    /**
     * 判断当前类中是否包含指定方法
     */
    @Override
    public boolean hasMethod(String methodName) {
        return FastUtils.contain(supportMethods, methodName);
    }
}
