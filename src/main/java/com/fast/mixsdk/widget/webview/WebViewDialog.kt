/*
 * Shows a full-screen dialog that hosts a FastWebViewX, sizes both the window and the web view
 * from a WebViewDialogConfig, and loads the configured URL once shown. onCreate inflates the
 * layout and wires the web view's bar, buttons and cancel listener. onStart then applies immersive
 * mode, orientation and sizing in that order. When the screen orientation differs from the wanted
 * content orientation in non-modal mode, the web view is rotated and its laid-out width and height
 * are swapped, so the activity itself stays as it is. cancel hands the activity back the requested
 * orientation saved in initOrientation.
 */
package com.fast.mixsdk.widget.webview

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import com.fast.mixsdk.R
import com.fast.mixsdk.utils.Logger
import com.fast.mixsdk.utils.OrientationSensorManager
import com.fast.mixsdk.utils.ScreenUtil

class WebViewDialog(
    private val mContext: Activity,
    private val config: WebViewDialogConfig
) : Dialog(mContext, R.style.fast_mixsdk_custom_dialog_fullScreen) {

    /**
     * The activity's requested orientation as read in initOrientation; cancel writes it back.
     */
    private var screenOrientation = 0
    /**
     * Last value reported by the sensor callback; the default stays in place until it reports.
     */
    private var sensorOrientation = "landscape"
    /**
     * Assigned in onCreate, so show, onStart and the listeners all depend on onCreate having run
     * first.
     */
    private lateinit var fastWebView: FastWebViewX

    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val decorView = window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fast_mixsdk_dialog_cus_webview)
        fastWebView = findViewById(R.id.fast_mixsdk_view_fastwebview)
        // The third argument is true only when the preset size is full.
        fastWebView.setUIConfig(config.tittle, config.isNeedShowBar, config.presetSize == WebViewDialogConfig.full, WebViewDialogConfig.getBtns(config.displayBtns))
        fastWebView.setEventListener(bindEventListener())
    }

    override fun onStart() {
        super.onStart()
        initView()
        initOrientation()
        initSizeMode()
    }

    override fun show() {
        super.show()
        Logger.i("showDialog: ${this.window?.decorView?.layoutParams?.width}, ${this.window?.decorView?.layoutParams?.height}")
        // Runs after super.show(), which runs onCreate on the first show, so fastWebView is
        // already assigned here.
        this@WebViewDialog.fastWebView.loadUrl(config.url)
    }

    private fun initView() {
        // Re-apply immersive mode whenever the system bars become visible again
        this.window?.decorView?.setOnSystemUiVisibilityChangeListener {
            this.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    private fun initOrientation() {
        // Saved before any change below so that cancel can restore it.
        screenOrientation = mContext.requestedOrientation
        // In modal mode the activity itself is locked or turned, and no view rotation is applied.
        if (this.config.isModal) {
            when (this.config.orientation) {
                WebViewDialogConfig.contentFollow -> { ScreenUtil.lockScreenOrientation(mContext) }
                WebViewDialogConfig.contentPortrait -> { mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
                WebViewDialogConfig.contentLandscape -> { mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
            }
            return
        }
        // Content that follows the screen just locks the current orientation.
        if (this.config.orientation == WebViewDialogConfig.contentFollow) {
            ScreenUtil.lockScreenOrientation(mContext)
            return
        }
        // Otherwise the sensor is read once and then released, to choose which way to rotate the
        // web view.
        val sensorManager = OrientationSensorManager()
        sensorManager.getOrientation(mContext, object: OrientationSensorManager.CallBack {
            override fun onSuccess(s: String) {
                sensorOrientation = s
                Logger.i("sensor: $s")
                sensorManager.releaseSensor()
                var orientation = mContext.resources.configuration.orientation
                // Example: with the screen in landscape, portrait content and the sensor reporting
                // "reverse_landscape", the rotation is 90°. Any other sensor value gives -90°.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && config.orientation == WebViewDialogConfig.contentPortrait) {
                    fastWebView.rotation = when (sensorOrientation) {
                        "landscape" -> { -90f }
                        "reverse_landscape" -> { 90f }
                        else -> { -90f }
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT && config.orientation == WebViewDialogConfig.contentLandscape) {
                    // Portrait screen with landscape content always turns the view by 90°.
                    fastWebView.rotation = 90f
                }
                Logger.i("screenOrientation: $screenOrientation,configuration: $orientation contentOrientation: ${config.orientation}")
            }
        }
        )
    }

    private fun initSizeMode() {
        // Precedence: modal uses the full preset, then absolute pixels when both are nonzero, then
        // percentages when both are positive, and otherwise the configured preset.
        val mHeight = ScreenUtil.getScreenHeight(mContext)
        val mWidth = ScreenUtil.getScreenWidth(mContext)
        if (this.config.isModal) {
            val width = WebViewDialogConfig.getPresetSizeWidth(WebViewDialogConfig.full)
            val height = WebViewDialogConfig.getPresetSizeHeight(WebViewDialogConfig.full)
            Logger.i("Size Mode: Modal")
            applySize(mWidth = mWidth, mHeight = mHeight, widthScale = width, heightScale = height)
            return
        }
        // Both values are truncated first, so a value such as 0.5 counts as 0 and falls through to
        // the next mode.
        if (this.config.absoluteWidth.toInt() != 0 && this.config.absoluteHeight.toInt() != 0) {
            Logger.i("Size Mode: AbsSize width:${this.config.absoluteWidth}, height:${this.config.absoluteHeight}")
            // In pixel mode the absolute sizes stand in for the screen size, with both scales left
            // at 1.0.
            applySize(mWidth = this.config.absoluteWidth.toInt(), mHeight = this.config.absoluteHeight.toInt(), isPxMode = true)
            return
        }
        if (this.config.widthScale > 0 && this.config.heightScale > 0) {
            Logger.i("Size Mode: Percentage width:${this.config.widthScale}, height:${this.config.heightScale}")
            applySize(mWidth = mWidth, mHeight = mHeight, widthScale = this.config.widthScale, heightScale = this.config.heightScale, isScale = true)
            return
        }
        val width = WebViewDialogConfig.getPresetSizeWidth(this.config.presetSize)
        val height = WebViewDialogConfig.getPresetSizeHeight(this.config.presetSize)
        Logger.i("Size Mode: Preset ${this.config.presetSize}")
        applySize(mWidth = mWidth, mHeight = mHeight, widthScale = width, heightScale = height)
    }

    private fun applySize(mWidth: Int, mHeight: Int, widthScale: Double = 1.0, heightScale: Double = 1.0, isPxMode: Boolean = false, isScale: Boolean = false) {
        Logger.i("screen size: width:$mWidth, height:$mHeight")
        val window = window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        val configuration = mContext.resources.configuration.orientation
        var containerWidth = (mWidth * widthScale).toInt()
        var containerHeight = (mHeight * heightScale).toInt()
        var layoutWidth = containerWidth
        var layoutHeight = containerHeight
        // On a mismatch the web view has been rotated, so the window keeps its on-screen size
        // while the view is laid out with its sides swapped.
        if ((configuration == Configuration.ORIENTATION_LANDSCAPE && this.config.orientation == WebViewDialogConfig.contentPortrait) ||
            (configuration == Configuration.ORIENTATION_PORTRAIT && this.config.orientation == WebViewDialogConfig.contentLandscape)
        ) {
            // Example: 600x400 px, landscape screen, portrait content gives a window 400 wide by
            // 600 high and a view laid out at 600x400 before rotation.
            if (isPxMode) {
                containerWidth = (mHeight * widthScale).toInt()
                containerHeight = (mWidth * heightScale).toInt()
            }
            // Example: a 1920x1080 screen with widthScale 0.5 and heightScale 0.8 gives a window
            // of 1536x540 and a view laid out at 540x1536.
            if (isScale) {
                containerWidth = (mWidth * heightScale).toInt()
                containerHeight = (mHeight * widthScale).toInt()
            }
            layoutWidth = containerHeight
            layoutHeight = containerWidth
        }
        Logger.i("containerWidth: $containerWidth, containerHeight: $containerHeight")
        layoutParams?.width = containerWidth
        layoutParams?.height = containerHeight
        layoutParams?.gravity = Gravity.CENTER
        val webViewLayoutParams = fastWebView.layoutParams
        webViewLayoutParams.width = layoutWidth
        webViewLayoutParams.height = layoutHeight
        fastWebView.layoutParams = webViewLayoutParams
        layoutParams?.dimAmount = 0.8f
        // The attributes are written back so the new size, gravity and dim take effect.
        window?.attributes = layoutParams
    }

    private fun bindEventListener(): FastWebViewX.EventListener {
        return object: FastWebViewX.EventListener {
            override fun clickCancel() {
                // The cancel is posted to the activity's UI thread whatever thread the web view
                // reports from.
                this@WebViewDialog.mContext.runOnUiThread {
                    this@WebViewDialog.cancel()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        fastWebView.stop()
    }

    override fun cancel() {
        super.cancel()
        fastWebView.cancel()
        // Gives the activity back the orientation it requested before this dialog changed it.
        mContext.requestedOrientation = screenOrientation
    }
}
