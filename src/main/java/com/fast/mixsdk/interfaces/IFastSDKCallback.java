/*
 * Receives SDK results as a code and message pair.
 */
package com.fast.mixsdk.interfaces;

/**
 * SDK结果回调
 */
public interface IFastSDKCallback {
    void onResult(int code, String msg);
}
