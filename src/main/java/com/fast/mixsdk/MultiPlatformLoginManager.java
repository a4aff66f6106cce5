/*
 * Singleton that routes channel calls. Login, switching and logout go to one shared UserAuth,
 * which initSDK sets up with an activity. Payment goes to GoogleSDK, and its outcome comes back to
 * FastMixSDK as result 121 on success or 122 on failure. Role reporting and exit only write to the
 * log.
 */
package com.fast.mixsdk;

import android.app.Activity;
import android.util.Log;

import com.fast.mixsdk.model.pay.FastPayParams;
import com.fast.mixsdk.model.user.FastGameData;
import com.fast.mixsdk.utils.Logger;

/**
 * 此类为统一SDK管理器，负责分发调用，因此需要作为渠道接入适配的主要调用入口
 */
public class MultiPlatformLoginManager {
    private static final String TAG = "GoogleSDK";
    /**
     * Created together with the manager, so every caller of getInstance shares this one UserAuth.
     */
    private UserAuth userAuth = new UserAuth();

    private MultiPlatformLoginManager() {
    }

    public static MultiPlatformLoginManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * 内部类方式获取单例的构建方式
     * 特点： 内部类不会在外部类加载的时候加载，外部类初始化的时候依然不会加载单例对象，在调用内部类的单例时候
     * 才会加载单例对象，并且能够保证多线程线程安全问题
     */
    private static class SingletonInstance {
        private static final MultiPlatformLoginManager INSTANCE = new MultiPlatformLoginManager();
    }

    /**
     * 初始化SDK
     */
    void initSDK(Activity activity) {
        userAuth.init(activity);
    }

    /**
     * 执行登录，和登录相关的是UserAuth
     */
    void login() {
        userAuth.login();
    }

    /**
     * 切换账户
     */
    void switchAccount() {
        userAuth.switchAccount();
    }

    /**
     * 执行退出，交由UserAuth#logout处理
     */
    void logout() {
        userAuth.logout();
    }

    /**
     * 上报角色信息
     */
    void reportRoleInfo(FastGameData info) {
        // info must not be null, since toString is called on it. Nothing is sent anywhere beyond
        // this log line.
        Logger.i(TAG, "reportRoleInfo-->" + info.toString());
    }

    /**
     * 执行支付方法
     */
    void pay(FastPayParams params) {
        GoogleSDK.getInstance().pay(params, new GoogleSDK.PayListener() {

            @Override
            public void payFailed(String message) {
                FastMixSDK.getInstance().onResult(122, message);
            }

            @Override
            public void paySuc(String message) {
                FastMixSDK.getInstance().onResult(121, message);
            }
        });
    }

    /**
     * Despite its name, this passes the extension on to GoogleSDK and reports it as result 171,
     * whose keys (fast_uid, fast_token) EvvoNorImpl keeps in the channel cache; it returns nothing.
     */
    public void getLoginExtension(String data) {
        GoogleSDK.getInstance().getLoginExtension(data);
        // FastMixSDK receives the result only after GoogleSDK has been given the same data.
        FastMixSDK.getInstance().onResult(171, data);
    }

    /**
     * 退出方法，仅记录日志
     */
    void exit() {
        Log.i(TAG, "exit-->");
    }
}
