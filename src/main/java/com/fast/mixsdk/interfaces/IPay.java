/*
 * Payment plugin contract; GooglePay passes each payment to MultiPlatformLoginManager.
 */
package com.fast.mixsdk.interfaces;

import com.fast.mixsdk.model.pay.FastPayParams;

/**
 * 支付插件
 */
public interface IPay {
    void pay(FastPayParams params);
}
