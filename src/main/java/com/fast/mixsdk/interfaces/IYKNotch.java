/*
 * Notch screen plugin contract; setListener supplies the FastCommonCallback, and the open and get
 * methods return nothing.
 */
package com.fast.mixsdk.interfaces;

import com.fast.mixsdk.listener.FastCommonCallback;

/**
 * 刘海屏插件
 */
public interface IYKNotch {
    void setCenterURl(String centerURl);

    void setListener(FastCommonCallback listener);

    void openNotchScreen();

    void getNotchScreen();

    void getDeviceInfo();

    boolean hasMethod(String method);
}
