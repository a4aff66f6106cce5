/*
 * Calls a plugin method by name through reflection. It loads the class named by className, calls
 * its static getInstance(), and then invokes the named method on that instance with the given
 * arguments. One variant discards the outcome and the other casts it to String; both log and
 * swallow every exception.
 */
package com.evvonor.bridge;

import com.fast.mixsdk.utils.Logger;
import com.fast.mixsdk.utils.ReflectUtils;

public class PluginsFunc {
    private static PluginsFunc instance;

    private PluginsFunc() {
    }

    /**
     * The instance is created lazily on the first call.
     */
    public static PluginsFunc getInstance(){
        if(null == instance){
            instance = new PluginsFunc();
        }
        return instance;
    }

    /**
     * 统一反射调用某些方法，不从Plugin获取返回值
     * @param className 调用类
     * @param method  调用方法
     * @param params  方法参数
     */
    public void callPluginFunc(String className, String method, Object... params){
        try {
            Logger.w("FastUnityContext", "call " + method + " in 中间层 PluginsFunc");
            ReflectUtils.reflect(className).method("getInstance").method(method, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 统一反射调用某些方法，期望从Plugin获取返回值
     */
    public String callPluginFuncWithReturn(String className, String method, Object... params){
        String result="";
        try {
            Logger.w("FastUnityContext", "call " + method + " in 中间层 PluginsFunc");
            // If the plugin method's return value is not a String, the cast throws, the catch logs
            // it, and the empty-string default is returned.
            result = (String) ReflectUtils.reflect(className).method("getInstance").method(method, params).get();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
