package com.fast.mixsdk;

import android.app.Activity;

import com.fast.mixsdk.interfaces.IPay;
import com.fast.mixsdk.model.pay.FastPayParams;

/**
 * The pay plugin: every payment goes through the MultiPlatformLoginManager singleton, which
 * reports 121 on success and 122 on failure.
 */
public class GooglePay implements IPay {

    /**
     * PluginUtils creates plugins with the game activity; billing needs nothing from it, since
     * GoogleUser has already initialised the SDK.
     */
    public GooglePay(Activity activity) {
    }

    /**
     * params go to the manager as given, and nothing is checked here. The outcome arrives as a
     * result code, not a return value.
     */
    @Override
    public void pay(FastPayParams params) {
        MultiPlatformLoginManager.getInstance().pay(params);
    }
}
