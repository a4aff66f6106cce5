package com.fast.mixsdk.widget.webview

import android.app.Activity
import com.fast.mixsdk.utils.Logger
import org.json.JSONObject

/**
 * Keeps the web view config Unity sets and shows it.
 */
object FastWebViewManager {

    /**
     * Null until the first successful setConfig; show does nothing before then.
     */
    private var config: WebViewDialogConfig? = null

    /**
     * Builds the config from a JSON whose keys are the config's property names; a missing key keeps
     * the config's default. displayBtns is a "|"-separated string of button names.
     * Bad JSON keeps the previous config.
     */
    fun setConfig(json: String) {
        runCatching {
            val obj = JSONObject(json)
            // Defaults come from a fresh config, so each call resets the keys it lacks instead of
            // keeping earlier values.
            val def = WebViewDialogConfig()
            val builder = WebViewDialogConfig.Builder()
                .setUrl(obj.optString("url", def.url))
                .setTittle(obj.optString("tittle", def.tittle))
                .isModal(obj.optBoolean("isModal", def.isModal))
                .setOrientation(obj.optInt("orientation", def.orientation))
                .showBar(obj.optBoolean("isNeedShowBar", def.isNeedShowBar))
                .setScale(obj.optDouble("widthScale", def.widthScale), obj.optDouble("heightScale", def.heightScale))
                .setSize(obj.optDouble("absoluteWidth", def.absoluteWidth), obj.optDouble("absoluteHeight", def.absoluteHeight))
                .setPresetSize(obj.optString("presetSize", def.presetSize))
            if (obj.has("displayBtns")) {
                // Buttons are set only when the key is present; otherwise the builder's own
                // default stays.
                builder.setDisplayBtns(*WebViewDialogConfig.getBtns(obj.getString("displayBtns")).toTypedArray())
            }
            // Assigned only after every field parsed, so a failure never leaves a half-built
            // config.
            config = builder.build()
        }.onFailure { Logger.e("setWebViewConfig failed: ${it.message}", true) }
        // Logged either way, showing the config now in force.
        Logger.i("web view config: $config")
    }

    /**
     * A modal config opens ModelWebViewAct, which hosts the dialog full screen; any other shows the
     * dialog over the given activity.
     */
    fun show(activity: Activity) {
        val config = this.config ?: return Logger.e("createWebView before setWebViewConfig", true)
        if (config.isModal) {
            ModelWebViewAct.startModelWebView(activity, config)
        } else {
            WebViewDialog(activity, config).show()
        }
    }
}
