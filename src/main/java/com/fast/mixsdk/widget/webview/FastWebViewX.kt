/*
 * Wraps a WebView in a FrameLayout with a progress bar, an optional top bar of back, forward,
 * refresh and close buttons, and a floating close button, and reports close requests to an
 * EventListener. Button clicks and calls from page JavaScript through WebView2JSBridge drive the
 * same navigation on the WebView. Links to http or https stay inside the view, while other schemes
 * and new-window requests are handed to outside apps with ACTION_VIEW. File chooser requests are
 * started through FastMixSDK's context with request code 3001, and the callback registered in the
 * constructor returns the picked Uri to the page's pending ValueCallback.
 */
package com.fast.mixsdk.widget.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.fast.mixsdk.FastMixSDK
import com.fast.mixsdk.R
import com.fast.mixsdk.adapter.FastActivityCallbackAdapter
import com.fast.mixsdk.utils.Logger

class FastWebViewX : FrameLayout, WebView2JSBridge.JSEventListener {

    private val mWebView: WebView//WebView
    private val progressBar: ProgressBar//进度条
    private val btnMainCancel: ImageView//关闭按钮
    private val viewBar: View //顶部栏
    private val tvTittle: TextView//标题
    private val btnBack: ImageView//回退
    private val btnForward: ImageView//前进
    private val btnRefresh: ImageView//刷新
    private val barBtnCancel: ImageView//关闭按钮

    constructor(context: Context) : this(context, null)

    /**
     * Inflates the layout into this view and hides every top-bar button until setUIConfig shows
     * them. It then wires all five buttons to one click handler. The activity-result callback is
     * registered here so that a file chooser started later can deliver its result back to
     * uploadMessage.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = inflate(context, R.layout.fast_mixsdk_cus_webview, this)
        this.mWebView = view.findViewById(R.id.fast_mixsdk_wv_cus)
        this.progressBar = view.findViewById(R.id.fast_mixsdk_wv_progress_bar)
        this.btnMainCancel = view.findViewById(R.id.fast_mixsdk_btn_main_cancel)
        this.viewBar = view.findViewById(R.id.fast_mixsdk_webview_bar)
        this.tvTittle = this.viewBar.findViewById(R.id.fast_mixsdk_tv_tittle)
        this.btnBack = this.viewBar.findViewById<ImageView>(R.id.fast_mixsdk_btn_back).apply { visibility = View.GONE }
        this.btnForward = this.viewBar.findViewById<ImageView>(R.id.fast_mixsdk_btn_forward).apply { visibility = View.GONE }
        this.btnRefresh = this.viewBar.findViewById<ImageView>(R.id.fast_mixsdk_btn_refresh).apply { visibility = View.GONE }
        this.barBtnCancel = this.viewBar.findViewById<ImageView>(R.id.fast_mixsdk_btn_bar_cancel).apply { visibility = View.GONE }
        this.bindBtnClick(this.btnMainCancel)
        this.bindBtnClick(this.barBtnCancel)
        this.bindBtnClick(this.btnBack)
        this.bindBtnClick(this.btnForward)
        this.bindBtnClick(this.btnRefresh)

        this.initWebView()

        FastMixSDK.getInstance().setActivityCallback(this.onActivityResult())

    }

    /**
     * Title set through setUIConfig; while it stays blank, onReceivedTitle shows the page's own
     * title instead.
     */
    private var tittle = ""
    /**
     * A non-blank tittle pins the bar title, and displayBtns picks which buttons appear; strings
     * matching no WebViewDialogConfig button are ignored, and repeats change nothing. The floating
     * close button is hidden first and comes back only when the bar is hidden and btnCancel is
     * listed. For example, displayBar = false with [btnCancel] shows just the floating close
     * button, while displayBar = true with the same list shows the bar's own close button instead.
     */
    fun setUIConfig(tittle: String, displayBar: Boolean, isFull: Boolean, displayBtns: List<String>) {
        if (tittle.isNotBlank()) {
            this.tittle = tittle
            this.tvTittle.text = tittle
        }
        this.btnMainCancel.visibility = View.GONE

        if (displayBar) {
            this.viewBar.visibility = View.VISIBLE
            // 展示按钮
            displayBtns.forEach { btnStr ->
                when (btnStr) {
                    WebViewDialogConfig.btnBack -> this.btnBack.visibility = View.VISIBLE
                    WebViewDialogConfig.btnForward -> this.btnForward.visibility = View.VISIBLE
                    WebViewDialogConfig.btnRefresh -> this.btnRefresh.visibility = View.VISIBLE
                    WebViewDialogConfig.btnCancel -> this.barBtnCancel.visibility = View.VISIBLE
                }
            }
        } else {
            this.viewBar.visibility = View.GONE
            if (displayBtns.contains(WebViewDialogConfig.btnCancel)) {
                this.btnMainCancel.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Receives close requests from both close buttons, from page JavaScript and from
     * onCloseWindow; while it is null those requests are dropped.
     */
    private var eventListener: EventListener? = null
    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }

    interface EventListener {
        fun clickCancel()
    }


    fun loadUrl(url:String) {
        Logger.d("fast_web: ${url}")
        this.mWebView.loadUrl(url)
    }

    /**
     * Turns JavaScript off before destroy so that page scripts and bridge calls stop first; the
     * view must not be used afterwards.
     */
    fun release() {
        this.mWebView.settings.javaScriptEnabled = false
        this.mWebView.destroy()
    }

    /**
     * Runs once from the constructor, before any loadUrl. It sets the settings, registers the
     * bridge so page scripts can call window.FastWebView.back(), forward(), refresh() and close(),
     * and installs both clients.
     */
    private fun initWebView() {
        // 不加载 https 页面中的 http 内容
        this.mWebView.settings.apply {
            // Blocks http sub-resources on https pages and denies file access, while JavaScript,
            // DOM storage and zoom are enabled for the pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = false
            // 支持js
            // 开启 DOM storage API 功能
            // 缩放操作
            javaScriptEnabled = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            setSupportZoom(true)
            domStorageEnabled = true
        }

        // 添加方法 ,可以扩展JS方法
        this.mWebView.addJavascriptInterface(WebView2JSBridge(this), "FastWebView")

        this.mWebView.webViewClient = object : WebViewClient() {
            // 页面加载结束
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // url改变
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                Logger.d("fast_web: ${url}")
                // The method always returns true, so the WebView never follows a link on its own.
                // Instead, http and https URLs are loaded again into this same view. Any other
                // scheme, such as tel:, is offered to other apps with ACTION_VIEW, and if no app
                // can take it the exception is caught and printed, leaving the current page in
                // place.
                if (url.startsWith("https:") || url.startsWith("http:")) {
                    view?.loadUrl(url)
                } else {
                    runCatching {
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            this@FastWebViewX.context.startActivity(this)
                        }
                    }.exceptionOrNull()?.printStackTrace()
                }
                return true
            }

            // 错误
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // WebResourceError and its code and description exist only from API 23, so older
                // devices log nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.e(
                        StringBuilder("Receive Error:")
                        .append("\n")
                        .append("code: ").append(error?.errorCode)
                        .append("\n")
                        .append("description: ").append(error?.description).toString(),
                        true
                    )
                }
            }

            // 请求失败
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Logs the HTTP status of any failed resource, not only the main page, and leaves
                // the page as loaded.
                Logger.e(
                    StringBuilder("Http Error:")
                    .append("\n")
                    .append(" code: ").append(errorResponse?.statusCode).toString(),
                    true
                )
            }
        }

        this.mWebView.webChromeClient = object : WebChromeClient() {
            // tittle 改变
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (this@FastWebViewX.tittle.isBlank()) {
                    this@FastWebViewX.tvTittle.text = title
                }
            }

            // 进度条
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar hides; any lower value, say 40, shows it filled to 40, so each
                // new load makes it visible again.
                if (newProgress == 100) {
                    this@FastWebViewX.progressBar.visibility = View.GONE
                } else {
                    this@FastWebViewX.progressBar.apply {
                        visibility = View.VISIBLE
                        progress = newProgress
                    }
                }
            }

            // 关闭 webview
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                // A page's window.close() ends up here and is treated like a press on the close
                // button.
                this@FastWebViewX.eventListener?.clickCancel()
            }

            // 创建新窗口
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Opens the current page's URL, not the new window's target, in an outside app,
                // then leaves the result to the default handling.
                runCatching {
                    Intent(Intent.ACTION_VIEW, Uri.parse(view?.url)).apply {
                        this@FastWebViewX.context.startActivity(this)
                    }
                }.exceptionOrNull()?.printStackTrace()
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Logger.i("onShowFileChooser", true)
                // The page's callback is kept until onActivityResult or a regained window focus
                // answers it. The chooser intent is launched from FastMixSDK's context with
                // requestCode, so its result comes back through the callback registered in the
                // constructor.
                uploadMessage = filePathCallback
                val intent = fileChooserParams?.createIntent()
                FastMixSDK.getInstance().context.startActivityForResult(intent, requestCode)
                return true
            }
        }
    }

    /**
     * Marks file-chooser results; onActivityResult ignores every other request code.
     */
    private val requestCode = 3001
    /**
     * Pending file-chooser callback from the page; it is answered once and then cleared.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private fun onActivityResult(): FastActivityCallbackAdapter {
        return object : FastActivityCallbackAdapter() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // Only an OK result with this request code is handled. A picked Uri is passed as a
                // one-element array, and a missing Uri passes null, which the WebView treats as
                // nothing chosen.
                if (requestCode == this@FastWebViewX.requestCode && resultCode == Activity.RESULT_OK) {
                    Logger.i("onActivityResult from FileChooser", true)
                    val uri = data?.data
                    Logger.i("get uri: $uri", true)
                    uploadMessage?.onReceiveValue(if (uri != null) arrayOf(uri) else null)
                    uploadMessage = null
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // When the window regains focus, any callback still pending is answered with null and
        // cleared, so a chooser closed without an OK result does not leave the page waiting.
        if (hasWindowFocus) {
            Logger.i("onStart notnull")
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }


    private fun bindBtnClick(btnView: View?) {
        btnView?.setOnClickListener {
            // One listener serves all buttons and branches on the view id. Both close buttons
            // share the cancel branch, and back and forward act only when the history allows.
            when (it.id) {
                R.id.fast_mixsdk_btn_bar_cancel, R.id.fast_mixsdk_btn_main_cancel -> { // 取消
                    this.eventListener?.clickCancel()
                }
                R.id.fast_mixsdk_btn_back -> { // 回退
                    if (mWebView.canGoBack()) {
                        mWebView.goBack()
                    }
                }
                R.id.fast_mixsdk_btn_forward -> {// 前进
                    if (mWebView.canGoForward()) {
                        mWebView.goForward()
                    }
                }
                R.id.fast_mixsdk_btn_refresh -> { // 刷新
                    mWebView.reload()
                }
            }
        }
    }

    /**
     * 禁用 JS
     */
    fun stop() {
        // Disables JavaScript only; the page and the view stay alive.
        this.mWebView.settings.javaScriptEnabled = false
    }

    /**
     * 释放资源
     */
    fun cancel() {
        // Destroys the WebView without first turning JavaScript off, unlike release.
        this.mWebView.destroy()
    }

    override fun jsInvokeBack() {
        // Bridge methods are called off the main thread, so WebView navigation is posted to the
        // main thread.
        FastMixSDK.getInstance().runOnMainThread {
            if (this@FastWebViewX.mWebView.canGoBack()) {
                this@FastWebViewX.mWebView.goBack()
            }
        }
    }

    override fun jsInvokeForward() {
        FastMixSDK.getInstance().runOnMainThread {
            if (this@FastWebViewX.mWebView.canGoForward()) {
                this@FastWebViewX.mWebView.goForward()
            }
        }
    }

    override fun jsInvokeRefresh() {
        FastMixSDK.getInstance().runOnMainThread {
            this@FastWebViewX.mWebView.reload()
        }
    }

    override fun jsInvokeCancel() {
        // Not posted to the main thread, so clickCancel runs on the thread that called the bridge.
        this.eventListener?.clickCancel()
    }

}
