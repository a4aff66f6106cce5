/*
 * Receives the response body HttpConnect.post produces, on its worker thread.
 */
package com.fast.mixsdk.notch.util.net;

public interface CallBack {
    void callBack(String str);
}
