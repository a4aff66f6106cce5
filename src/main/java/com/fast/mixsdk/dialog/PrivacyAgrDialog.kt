/*
 * Shows a privacy page in a WebView inside a dialog, with a progress bar, a title and agree and
 * deny buttons. The first show() creates the views through onCreate and then loads the url. If the
 * url is blank, or the main frame fails with a network or HTTP error, a bundled asset page is
 * loaded instead, up to a fixed retry count. onStart sizes the window by orientation and turns
 * JavaScript back on, and onStop turns it off. A button click reports through CallBack and then
 * cancels the dialog, which destroys the WebView.
 */
package com.fast.mixsdk.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.fast.mixsdk.R
import com.fast.mixsdk.utils.Logger
import com.fast.mixsdk.utils.ScreenUtil

class PrivacyAgrDialog(private val mContext: Context, private val url: String, private val mCallback: CallBack) :
    Dialog(mContext, R.style.fast_mixsdk_custom_dialog_fullScreen) {

    /**
     * This is read once, when the dialog is built; onStart sizes the window from this stored
     * value, not from the configuration at that moment.
     */
    private var orientation = this.mContext.resources.configuration.orientation
    private lateinit var mWebView: WebView
    private lateinit var vPb: ProgressBar
    private lateinit var tvTittle: TextView
    private lateinit var btnAgree: Button
    private lateinit var btnDenied: Button
    /**
     * This counts loads of the asset page, shared by the blank-url path and both error handlers.
     */
    private var retryCount = 0

    interface CallBack {
        fun onAgree()
        fun onDenied()
    }

    /**
     * Touching outside the dialog does not dismiss it, so the user normally closes it with one of
     * the two buttons.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fast_mixsdk_dialog_privacy_agr)
        initView()
    }

    private fun initView() {
        mWebView = findViewById(R.id.fast_mixsdk_wv_privacy)
        vPb = findViewById(R.id.fast_mixsdk_privacy_progress_bar)
        tvTittle = findViewById(R.id.fast_mixsdk_privacy_tittle)
        btnAgree = findViewById(R.id.fast_mixsdk_btn_agree)
        btnDenied = findViewById(R.id.fast_mixsdk_btn_denied)
        bindClickBtn(R.id.fast_mixsdk_btn_agree)
        bindClickBtn(R.id.fast_mixsdk_btn_denied)
        initWebView()
    }

    /**
     * A null or empty argument keeps the text defined in the layout.
     */
    fun setTittleAndBtnText(tittle: String?, agreeText: String?, deniedText: String?) {
        if (!tittle.isNullOrEmpty()) tvTittle.text = tittle
        if (!agreeText.isNullOrEmpty()) btnAgree.text = agreeText
        if (!deniedText.isNullOrEmpty()) btnDenied.text = deniedText
    }

    private fun initWebView() {
        val wSettings = mWebView.settings

        // File access is off, while JavaScript and DOM storage are on so that scripted privacy
        // pages can run.
        wSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        wSettings.allowFileAccess = false
        wSettings.javaScriptEnabled = true
        wSettings.loadWithOverviewMode = true
        wSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        wSettings.domStorageEnabled = true
        wSettings.setSupportZoom(false)

        //设置WebViewClient，监听网页的加载情况
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // A link whose scheme is not http or https, for example "tel:" or "mailto:", is handed
            // to the system as a VIEW intent, and the WebView does not navigate to it. If no app
            // can handle it, the exception is only printed.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                Log.d("fast_web", url)
                if (!url.startsWith("https:") && !url.startsWith("http:")) {
                    try {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        mContext.startActivity(intent)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                    return true
                }
                view?.loadUrl(url)
                return false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Logger.e("Receive Error:\ncode: ${error?.errorCode}\n" +
                        "description: ${error?.description}", true)
                // A failed page load swaps in the local asset page; if that page fails too, this
                // repeats until the retry limit. A failed sub-resource keeps the page.
                if (request?.isForMainFrame == true) loadHtmlFromAssets(view)
            }

            // HTTP error statuses, such as 404 on the main page, fall back to the asset page just
            // as network errors do and use the same retry count.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Logger.e("Http Error:\n code: ${errorResponse?.statusCode}, reason: ${errorResponse?.reasonPhrase}",
                    true)
                if (request?.isForMainFrame == true) loadHtmlFromAssets(view)
            }

        }
        //加载进度条
        mWebView.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is hidden only when loading reaches 100; every lower value shows it and
                // updates its progress.
                if (newProgress==100){
                    vPb.visibility=View.GONE
                }else{
                    vPb.visibility=View.VISIBLE
                    vPb.progress=newProgress
                }
            }
        }
    }

    /**
     * On a 1080x1920 portrait screen the window becomes 918x1344 (85% by 70%), and on a 1920x1080
     * landscape screen it becomes 1536x864 (80% by 80%). Any other orientation value keeps the
     * default size but still gets the 0.8 dim.
     */
    override fun onStart() {
        super.onStart()
        // This undoes onStop's change, so a dialog that comes back to the foreground runs page
        // scripts again.
        mWebView.settings.javaScriptEnabled = true
        val height = ScreenUtil.getScreenHeight(mContext)
        val width = ScreenUtil.getScreenWidth(mContext)
        val window = window
        //去掉dialog 的边框
        if (window != null) {
            val decorView = window.decorView
            decorView?.setPadding(0, 0, 0, 0)
        }
        //设置窗口大小及显示位置
        val wl = window?.attributes
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            wl?.width = (width.toDouble() * 0.85).toInt()
            wl?.height = (height.toDouble() * 0.7).toInt()
            wl?.gravity = Gravity.CENTER
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            wl?.width = (width.toDouble() * 0.8).toInt()
            wl?.height = (height.toDouble() * 0.8).toInt()
            wl?.gravity = Gravity.CENTER
        }
        wl?.dimAmount = 0.8f
        window?.attributes = wl
    }

    /**
     * super.show() runs onCreate the first time, so mWebView exists before loadUrl uses it.
     */
    override fun show() {
        super.show()
        loadUrl()
    }

    override fun onStop() {
        super.onStop()
        mWebView.settings.javaScriptEnabled = false
    }

    override fun cancel() {
        super.cancel()
        // Only cancel() destroys the WebView; the buttons call it too.
        mWebView.destroy()
    }

    /**
     * A url that is empty or only whitespace goes straight to the asset page and uses up one of
     * its allowed loads.
     */
    private fun loadUrl() {
        Logger.d("url: $url")
        if (url.isNotBlank()) {
            mWebView.loadUrl(url)
        } else {
            loadHtmlFromAssets(mWebView)
        }
    }

    /**
     * Loads go through while retryCount is 0, 1 or 2; when it reaches 3 the method returns. So the
     * asset page is loaded at most three times in the life of the dialog.
     */
    private fun loadHtmlFromAssets(view: WebView?) {
        if (retryCount > 2) return
        view?.loadUrl("file:///android_asset/www/index.html")
        retryCount++
    }

    /**
     * The callback runs before cancel(), while the WebView is still alive; after cancel() it is
     * destroyed.
     */
    private fun bindClickBtn(vId: Int) {
        findViewById<View>(vId).setOnClickListener { v ->
            when (v.id) {
                R.id.fast_mixsdk_btn_agree -> {
                    mCallback.onAgree()
                    cancel()
                }
                R.id.fast_mixsdk_btn_denied -> {
                    mCallback.onDenied()
                    cancel()
                }
            }
        }

    }

}
