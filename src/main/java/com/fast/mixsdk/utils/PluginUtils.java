/*
 * Reads the SDK's two asset configs and creates plugin objects by reflection. loadPluginInfo fills
 * a type-to-class-name map from the XML plugin list. isSupportPlugin and initPlugin only see what
 * the last load put there, so the load must run before any plugin wrapper's init. getSDKParams
 * reads the properties file into a map for FastSDKParams, and getMetaData returns the manifest
 * meta-data. Each reader logs a failure and keeps going instead of throwing, so a missing file
 * gives empty params or an empty bundle.
 */
package com.fast.mixsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.model.FastSDKParams;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 读取插件列表(fast_plugin_config.xml)与开发者参数(fast_developer_config.properties)，并创建插件
 * 插件类型: 1 用户, 2 支付, 5 语音, 6 推送, 7 刘海屏, 8 崩溃, 9 其它, 10 广告
 */
public class PluginUtils {
    private static final String TAG = "PluginUtils";
    private static final String PLUGIN_CONFIG = "fast_plugin_config.xml";
    private static final String DEVELOPER_CONFIG = "fast_developer_config.properties";

    private static PluginUtils instance;

    /**
     * Type number to fully qualified class name. A later entry with the same type replaces an
     * earlier one.
     */
    private final HashMap<Integer, String> mPlugins = new HashMap<Integer, String>();

    private PluginUtils() {
    }

    public static PluginUtils getInstance() {
        if (instance == null) {
            instance = new PluginUtils();
        }
        return instance;
    }

    /**
     * Reads every <plugin type="N" name="class"/> entry of the plugin list in the assets.
     */
    public void loadPluginInfo(Context context) {
        // Cleared first so a reload drops types no longer in the file. If the read fails part-way,
        // the entries parsed before the failure remain.
        mPlugins.clear();
        try (InputStream in = context.getAssets().open(PLUGIN_CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    // A missing or non-numeric type attribute makes parseInt throw, which ends the
                    // whole load and skips the later entries. A missing name stores null.
                    // initPlugin treats that as unlisted, while isSupportPlugin still returns
                    // true.
                    mPlugins.put(Integer.parseInt(parser.getAttributeValue(null, "type")), parser.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "load " + PLUGIN_CONFIG + " failed: " + e.getMessage());
        }
    }

    public FastSDKParams getSDKParams(Context context) {
        HashMap<String, String> configs = new HashMap<String, String>();
        try (InputStream in = context.getAssets().open(DEVELOPER_CONFIG)) {
            Properties properties = new Properties();
            // Read through a UTF-8 reader, because Properties.load(InputStream) would decode as
            // ISO-8859-1 and garble non-Latin values.
            properties.load(new java.io.InputStreamReader(in, "UTF-8"));
            for (String key : properties.stringPropertyNames()) {
                configs.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            Log.e(TAG, "load " + DEVELOPER_CONFIG + " failed: " + e.getMessage());
        }
        return new FastSDKParams(configs);
    }

    /**
     * The application's meta-data; an empty bundle when it has none.
     */
    public Bundle getMetaData(Context context) {
        try {
            // GET_META_DATA is required here; without that flag, metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A new bundle is returned on each miss, so writing to it stores nothing.
        return new Bundle();
    }

    public boolean isSupportPlugin(int type) {
        return mPlugins.containsKey(type);
    }

    /**
     * Creates the plugin of the type: through its (Activity) constructor with the game activity,
     * else its static getInstance(). Null when no plugin of the type is listed or it can't be made.
     */
    public Object initPlugin(int type) {
        String name = mPlugins.get(type);
        if (name == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(name);
            try {
                // The constructor receives FastMixSDK's current context, so that context must be
                // set before a wrapper's init runs. A constructor that throws is caught below and
                // yields null.
                return clazz.getDeclaredConstructor(Activity.class).newInstance(FastMixSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                // Only a missing (Activity) constructor leads here. getInstance must be public,
                // static and take no arguments, because invoke passes a null receiver. Otherwise
                // the call throws and is caught below.
                return clazz.getDeclaredMethod("getInstance").invoke(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "init plugin " + name + " failed: " + e);
        }
        return null;
    }
}
