/*
 * A plugin result: a code and a string, which for ads is IAD.createReturnData's JSON.
 */
package com.fast.mixsdk.listener;

/**
 * 插件通用结果回调
 */
public interface FastCommonCallback {
    void onResult(int code, String data);
}
