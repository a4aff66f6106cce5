/*
 * Connects the host application, its activity and the SDK plugins through one shared instance.
 * Configuration is loaded once from a Context, either in onAppAttachBaseContext or, if that never
 * ran, in init. The string getters read it back and return "" for anything missing. beforeInit
 * holds initialization behind PermissionActivity until every configured permission is granted,
 * then registers a result listener and calls init; a later result with code 101 starts the
 * plugins. onResult posts each result to every listener on the main thread and stores extension
 * values for codes 111 and 171, while activity lifecycle calls go to each activity callback in the
 * order they were registered.
 */
package com.fast.mixsdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.adapter.FastActivityCallbackAdapter;
import com.fast.mixsdk.constants.Constants;
import com.fast.mixsdk.interfaces.IActivityCallback;
import com.fast.mixsdk.interfaces.IFastApplication;
import com.fast.mixsdk.interfaces.IFastSDK;
import com.fast.mixsdk.interfaces.IFastSDKCallback;
import com.fast.mixsdk.model.FastChannelCache;
import com.fast.mixsdk.model.FastSDKParams;
import com.fast.mixsdk.plugin.FastAD;
import com.fast.mixsdk.plugin.FastBugly;
import com.fast.mixsdk.plugin.FastHtp;
import com.fast.mixsdk.plugin.FastPay;
import com.fast.mixsdk.plugin.FastUser;
import com.fast.mixsdk.plugin.FastYKAudio;
import com.fast.mixsdk.plugin.FastYKNotch;
import com.fast.mixsdk.plugin.FastYKPush;
import com.fast.mixsdk.utils.FastUtils;
import com.fast.mixsdk.utils.PermissionUtil;
import com.fast.mixsdk.utils.PluginUtils;
import com.fast.mixsdk.widget.PermissionActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The single instance comes from getInstance; the constructor is private, so all state below is
 * shared by every caller.
 */
public class EvvoNorImpl implements IFastSDK {

    private static final String TAG = "MYSDKImpl";

    //sdk的生命周期以及结果回调
    private ArrayList<IFastSDKCallback> mSDKCallbacks;
    /**
     * This list and mSDKCallbacks are never changed in place: each add builds a new list and swaps
     * it in. A loop already dispatching over the old list is therefore not disturbed when a
     * callback registers another one during that dispatch, as happens when mActivityCallback calls
     * beforeInit.
     */
    private ArrayList<IActivityCallback> mActivityCallbacks;

    //渠道的application生命周期
    private ArrayList<IFastApplication> mApplicationCallbacks;
    private Application mApplication;
    private FastSDKParams mDeveloperInfo;
    /**
     * Holds the meta-data bundle; onAppAttachBaseContext reads the game application class name
     * from it.
     */
    private Bundle mData;

    private FastChannelCache mChannelCache;

    public static EvvoNorImpl instance;

    /**
     * Set to true only at the end of onAppAttachBaseContext; once set, init no longer reloads
     * plugin info, params or meta-data from the activity.
     */
    private boolean isCalledApplication;

    /**
     * Holds the activity last given to beforeInit; the permission callbacks and requestPermission
     * both depend on it.
     */
    private Activity mActivity;

    private EvvoNorImpl() {
        mSDKCallbacks = new ArrayList<IFastSDKCallback>();
        mActivityCallbacks = new ArrayList<IActivityCallback>(2);
        mApplicationCallbacks = new ArrayList<IFastApplication>(2);
        mChannelCache = new FastChannelCache();
    }

    private String[] permissions = null;

    /**
     * Added by every beforeInit call; being one object, the contains check keeps a single copy, so
     * a code 101 inits each plugin once.
     */
    private final IFastSDKCallback mInitCallback = new IFastSDKCallback() {
        @Override
        public void onResult(int code, String result) {
            if (code == 101) {//注意:初始化还是得以init结果作为判定标准
                FastPay.getInstance().init();
                if (PluginUtils.getInstance().isSupportPlugin(6)) {
                    FastYKPush.getInstance().init();
                }
                if (PluginUtils.getInstance().isSupportPlugin(5)) {
                    FastYKAudio.getInstance().init();
                }
                if (PluginUtils.getInstance().isSupportPlugin(7)) {
                    FastYKNotch.getInstance().init();
                }
                if (PluginUtils.getInstance().isSupportPlugin(8)) {
                    FastBugly.getInstance().init();
                }
                if (PluginUtils.getInstance().isSupportPlugin(9)) {
                    FastHtp.getInstance().init();
                }
                if (PluginUtils.getInstance().isSupportPlugin(10)) {
                    FastAD.getInstance().init();
                }

            }
        }
    };

    /**
     * Registered by beforeInit so that returning from the permission flow loops back into it. It
     * either shows the permission screen again or retries beforeInit, which passes the check once
     * every permission is granted.
     */
    private IActivityCallback mActivityCallback = new FastActivityCallbackAdapter() {

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == PermissionUtil.ALL_PERMISSION) {
                String permsString = getSDKParams().getString("permissions");
                // The configured list is reduced to the permissions still denied, and only those
                // are checked again.
                String[] perms = PermissionUtil.getPermissions(permsString);
                String[] newPerms = PermissionUtil.getPermissionsDenied(perms);
                if (!PermissionUtil.checkPermission(mActivity, newPerms)) {
                    requestPermission();
                } else {
                    EvvoNorImpl.this.beforeInit(mActivity);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Handles the return from the system settings page the same way as a permission dialog
            // result.
            if (requestCode == PermissionUtil.GO_SETTINGS_PAGE) {
                // The field permissions holds the configured list, filled in beforeInit.
                if (!PermissionUtil.checkPermission(mActivity, permissions)) {
                    requestPermission();
                } else {
                    EvvoNorImpl.this.beforeInit(mActivity);
                }
            }
        }
    };

    public static EvvoNorImpl getInstance() {
        // Created lazily on first use; later calls return the same object.
        if (instance == null) {
            instance = new EvvoNorImpl();
        }
        return instance;
    }

    @Override
    public void setActivityCallback(IActivityCallback callback) {
        // Null and duplicate callbacks are ignored, so repeated beforeInit calls register
        // mActivityCallback only once.
        if (!mActivityCallbacks.contains(callback) && callback != null) {
            ArrayList<IActivityCallback> callbacks = new ArrayList<IActivityCallback>(mActivityCallbacks);
            callbacks.add(callback);
            mActivityCallbacks = callbacks;
        }

    }

    @Override
    public void setSDKListener(IFastSDKCallback listener) {
        // Same rules as setActivityCallback: null and duplicates are skipped, and the list is
        // replaced rather than changed in place.
        if (!mSDKCallbacks.contains(listener) && listener != null) {
            ArrayList<IFastSDKCallback> callbacks = new ArrayList<IFastSDKCallback>(mSDKCallbacks);
            callbacks.add(listener);
            mSDKCallbacks = callbacks;
        }
    }

    @Override
    public void beforeInit(Activity pActivity) {
        // A null activity is reported with code 102, and the method returns before any state is
        // stored.
        if (pActivity == null) {
            //校验activity是否有效
            FastMixSDK.getInstance().onResult(102, "activity is null!");
            return;
        }
        mActivity = pActivity;
        setActivityCallback(mActivityCallback);
        // Init waits behind PermissionActivity while a configured permission is denied.
        permissions = PermissionUtil.getPermissions(getStringFromDeveloperConfig("permissions"));
        if (!PermissionUtil.checkPermission(pActivity, permissions)) {
            requestPermission();
            return;
        }

        FastUtils.getApkVersionCode(pActivity);
        FastUtils.getApkVersionName(pActivity);

        // The listener is registered before init runs, so it is already listening when FastUser
        // starts.
        setSDKListener(mInitCallback);
        this.init(pActivity);
    }

    @Override
    public void init(Activity activity) {
        // When the application hooks have already loaded the configuration from the base context,
        // it is kept; otherwise the activity is used as the source here.
        if (!isCalledApplication) {
            PluginUtils.getInstance().loadPluginInfo(activity);
            mDeveloperInfo = PluginUtils.getInstance().getSDKParams(activity);
            mData = PluginUtils.getInstance().getMetaData(activity);
        }
        FastUser.getInstance().init();
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public Activity getContext() {
        return mActivity;
    }

    @Override
    public FastSDKParams getSDKParams() {
        return mDeveloperInfo;
    }

    @Override
    public String getGameName() {
        return getStringFromDeveloperConfig("gameName");
    }

    @Override
    public boolean isLandscape() {
        // A missing key gives "", so the result is false; only "landscape" in any letter case
        // gives true.
        return (getStringFromDeveloperConfig("isLandscape").equalsIgnoreCase("landscape"));
    }

    @Override
    public String getAppID() {
        return getStringFromDeveloperConfig("FAST_APPID");
    }

    @Override
    public String getAppKey() {
        return getStringFromDeveloperConfig("FAST_APPKEY");
    }

    @Override
    public String getAppSecreteKey() {
        return getStringFromDeveloperConfig("FAST_APP_SECRETE_KEY");
    }

    @Override
    public String getChannelID() {
        return getStringFromDeveloperConfig("FAST_CHANNELID");
    }

    @Override
    public String getChannelTag() {
        return getStringFromDeveloperConfig("FAST_CHANNEL_TAG");
    }

    @Override
    public String getChannelName() {
        return getStringFromDeveloperConfig("FAST_CHANNEL_NAME");
    }

    @Override
    public String getSubChannelID() {
        return getStringFromDeveloperConfig("FAST_SUB_CHANNELID");
    }

    @Override
    public String getSubChannelName() {
        return getStringFromDeveloperConfig("FAST_SUBCHANNEL_NAME");
    }

    @Override
    public String getChannelSDKVersion() {
        return getStringFromDeveloperConfig("FAST_CHANNEL_VERSION");
    }

    @Override
    public String getChannelSDKVersionCode() {
        return getStringFromDeveloperConfig("FAST_CHANNEL_VERSIONCODE");
    }

    @Override
    public String getEvvoNorVersion() {
         return "1.1.13-beta6";
    }

    @Override
    public <T> T getChannelCache(String key) {
        return mChannelCache.get(key);
    }

    @Override
    public int getEvvoNorVersionCode() {
        return Constants.SDK_VERSION_CODE;
    }

    @Override
    public boolean isLogEnable() {
        // Only the exact value "1" enables logging; a missing key gives "" and so false.
        return getStringFromDeveloperConfig("LOG_ENABLE").equalsIgnoreCase("1");
    }

    @Override
    public <T> void setChannelCache(String key, T value) {
        mChannelCache.put(key, value);
    }

    /**
     * Returns "" both before any configuration is loaded and when the key is absent. Callers such
     * as isLandscape can therefore call equalsIgnoreCase on the result without a null check on
     * this path.
     */
    private String getStringFromDeveloperConfig(String key) {
        if (mDeveloperInfo != null && mDeveloperInfo.contains(key)) {
            return mDeveloperInfo.getString(key);
        }
        return "";
    }

    /**
     * Each listener call is posted rather than run directly, so listeners run after this method
     * returns, even when it is called on the main thread. They run in registration order. The
     * cache update below happens synchronously, so by the time a listener sees code 111 or 171 the
     * extension values are already in the channel cache.
     */
    @Override
    public void onResult(int code, String message) {
        if (mSDKCallbacks != null){
            for (IFastSDKCallback callback : mSDKCallbacks) {
                runOnMainThread(() -> callback.onResult(code, message));
            }
        }
        switch (code) {
            case 111:
            case 171:
                // Each key parsed from the message goes into the channel cache; a key already
                // there is overwritten with the new value.
                HashMap<String, String> map = FastUtils.getExtensionMap(message);
                for (String key : map.keySet()) {
                    setChannelCache(key, map.get(key));
                }
                break;
        }
    }

    /**
     * The callback list is filled only by onAppAttachBaseContext; if that hook did not run, this
     * only stores the application.
     */
    @Override
    public void onAppCreate(Application application) {
        mApplication = application;
        for (IFastApplication callback : mApplicationCallbacks) {
            callback.onProxyCreate();
        }
    }

    @Override
    public void onAppAttachBaseContext(Application application, Context base) {
        mApplication = application;
        // Clearing first means a repeated attach leaves at most one game application callback
        // instead of stacking copies.
        mApplicationCallbacks.clear();
        PluginUtils.getInstance().loadPluginInfo(base);
        mDeveloperInfo = PluginUtils.getInstance().getSDKParams(base);
        mData = PluginUtils.getInstance().getMetaData(base);

        // The meta-data value names a class that implements IFastApplication; it is created by
        // reflection and then receives the proxied application events.
        if (mData.containsKey("Fast_Game_Application")) {
            String appname = mData.getString("Fast_Game_Application");
            IFastApplication gameApplication = newApplicationInstance(application, appname);
            if (gameApplication != null) {
                Log.e(TAG, "add a game application listener:" + appname);
                mApplicationCallbacks.add(gameApplication);
            } else {
                Log.e(TAG, "add a game application listener failed");
            }
        }

        // Runs after the configuration is loaded, so a game application can already read SDK
        // params from inside onProxyAttachBaseContext.
        for (IFastApplication callback : mApplicationCallbacks) {
            callback.onProxyAttachBaseContext(base);
        }
        isCalledApplication = true;
    }

    @Override
    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (IFastApplication callback : mApplicationCallbacks) {
            callback.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Creates the class through its no-argument constructor. A name starting with "." is resolved
     * under the SDK package, so ".GameApp" becomes "com.fast.mixsdk.GameApp". A null or empty
     * name, a missing class, or a failed instantiation all yield null after the stack trace is
     * printed.
     */
    private IFastApplication newApplicationInstance(Application application, String appname) {
        if (appname == null || TextUtils.isEmpty(appname)) {
            return null;
        }

        String classname = appname;
        if (classname.startsWith(".")) {
            classname = "com.fast.mixsdk" + classname;
        }

        try {
            return (IFastApplication) Class.forName(classname).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Bound to the main looper when the instance is built, so posted work runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    public void runOnMainThread(Runnable r) {
        if (mMainThreadHandler != null) {
            mMainThreadHandler.post(r);
        } else if (mActivity != null) {
            mActivity.runOnUiThread(r);
        }
    }

    /**
     * The host activity forwards its lifecycle events through this and the methods below. Each one
     * loops over the current callback list in registration order, and these calls are not moved to
     * the main thread.
     */
    @Override
    public void onCreate() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onCreate();
            }
        }
    }

    @Override
    public void onStart() {
         if (mActivityCallbacks != null) {
             for (IActivityCallback callback : mActivityCallbacks) {
                 callback.onStart();
             }
         }
    }

    @Override
    public void onPause() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onResume();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    @Override
    public void onStop() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onDestroy();
            }
        }
    }

    @Override
    public void onRestart() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onRestart();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * mActivityCallback receives this call too and reacts only to PermissionUtil.ALL_PERMISSION;
     * other request codes reach it without effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onWindowFocusChanged(hasFocus);
            }
        }
    }
   /**
    * Needs mActivity to be set; every call path first passes through beforeInit, which stores a
    * non-null activity before it can get here.
    */
   private void requestPermission() {
        Intent intent = new Intent();
        intent.setClass(mActivity, PermissionActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Returns the list currently in use. Because adds replace the list, a reference obtained here
     * does not see listeners registered later.
     */
    public ArrayList<IFastSDKCallback> getSDKCallback(){
        return mSDKCallbacks;
    }

}
