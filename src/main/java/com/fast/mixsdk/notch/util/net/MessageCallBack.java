/*
 * Callback that carries a message name and its content, both as strings.
 */
package com.fast.mixsdk.notch.util.net;

public interface MessageCallBack {
    void callBack(String messageName, String messageContent);
}
