/*
 * Exposes four navigation commands to page JavaScript and forwards each one to a JSEventListener,
 * which FastWebViewX implements.
 */
package com.fast.mixsdk.widget.webview

import android.webkit.JavascriptInterface

class WebView2JSBridge(private val listener: JSEventListener) {

    interface JSEventListener {
        fun jsInvokeBack() // 后退
        fun jsInvokeForward() // 前进
        fun jsInvokeRefresh() // 刷新
        fun jsInvokeCancel() // 关闭
    }

    @JavascriptInterface
    fun back(){
        this.listener.jsInvokeBack()
    }

    @JavascriptInterface
    fun forward() {
        this.listener.jsInvokeForward()
    }

    @JavascriptInterface
    fun refresh() {
        this.listener.jsInvokeRefresh()
    }

    @JavascriptInterface
    fun close() {
        this.listener.jsInvokeCancel()
    }

}
