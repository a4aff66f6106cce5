/*
 * Hosts a WebViewDialog inside a full-screen Activity. startModelWebView puts the
 * WebViewDialogConfig into the intent under KEY_CONFIG. onCreate first hides the system bars, then
 * reads that config, shows the dialog and finishes the Activity once the dialog is cancelled.
 */
package com.fast.mixsdk.widget.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.fast.mixsdk.utils.Logger

class ModelWebViewAct : Activity() {

    companion object {
        const val KEY_CONFIG = "config"
        /**
         * The config travels as a Serializable extra, and initDialog reads it back under the same
         * key.
         */
        fun startModelWebView(context:Context, config: WebViewDialogConfig) {
            val it = Intent(context, ModelWebViewAct::class.java)
                .putExtra(KEY_CONFIG, config)
            context.startActivity(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initView()
        this.initDialog()
    }

    // Activity 相关设置
    private fun initView(){
        // 全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //28, 9.0
            val params = window.attributes
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            window.attributes = params
        }
        // Hides the status and navigation bars; the immersive flag keeps them hidden until the
        // user swipes from an edge.
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = option

        actionBar?.hide()
    }

    private fun initDialog(){
        // Without the extra there is no dialog to show, so the Activity closes at once.
        if (!intent.hasExtra(KEY_CONFIG)) {
            Logger.e("Can not Show ModelDialog, Cause extra:CONFIG_JSON is null")
            finish()
            return
        }
        Logger.i("Model WebView is Show")

        val config = intent.getSerializableExtra(KEY_CONFIG) as WebViewDialogConfig
        val dialog = WebViewDialog(this, config)
        dialog.show()
        // 监听　dialog 取消
        dialog.setOnCancelListener { finish() }
    }
}
