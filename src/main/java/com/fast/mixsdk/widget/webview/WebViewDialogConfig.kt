package com.fast.mixsdk.widget.webview

import java.io.Serializable

/**
 * webView 的配置类
 * @property url String 加载的链接
 * @property tittle String 链接显示的标题
 * @property isModal Boolean 是否是全屏显示，false 的情况下需要配置 size 属性
 * @property orientation Int 网页限制的屏幕方向
 * @property isNeedShowBar Boolean 顶部是否带 navigationView
 * @property displayBtns String 出现的按钮情况，以 "|" 分隔，具体按钮看按钮池子常量
 * @property widthScale Double 以父布局宽为基础的宽缩放
 * @property heightScale Double 以父布局高为基础的高缩放
 * @property absoluteWidth Double 绝对宽度
 * @property absoluteHeight Double 绝对高度
 * @property presetSize String 预设大小
 */
data class WebViewDialogConfig(
    val url: String = "",
    val tittle: String = "",
    val isModal: Boolean = false,
    val orientation: Int = contentFollow,
    val isNeedShowBar: Boolean = true,
    val displayBtns: String = "BACK|FORWARD|REFRESH|CANCEL",
    val widthScale: Double = 0.0,
    val heightScale: Double = 0.0,
    val absoluteWidth: Double = 0.0,
    val absoluteHeight: Double = 0.0,
    val presetSize: String = medium
) : Serializable {

    /**
     * 构建类
     */
    class Builder() {
        /**
         * Every field starts from the data class defaults, so an unset option keeps its default.
         * For example, displayBtns keeps all four buttons.
         */
        private var config = WebViewDialogConfig()
        private var url: String = config.url
        private var tittle: String = config.tittle
        private var isModal: Boolean = config.isModal
        private var orientation = config.orientation
        private var isNeedShowBar: Boolean = config.isNeedShowBar
        private var displayBtns: String = config.displayBtns
        private var widthScale: Double = config.widthScale
        private var heightScale: Double = config.heightScale
        private var absoluteWidth: Double = config.absoluteWidth
        private var absoluteHeight: Double = config.absoluteHeight
        private var presetSize: String = config.presetSize

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setTittle(tittle: String): Builder {
            this.tittle = tittle
            return this
        }

        fun isModal(isModal: Boolean): Builder {
            this.isModal = isModal
            return this
        }

        fun setOrientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun showBar(isNeedShowBar: Boolean): Builder {
            this.isNeedShowBar = isNeedShowBar
            return this
        }

        fun setDisplayBtns(vararg displayBtns: String): Builder {
            val builder = StringBuilder()
            displayBtns.map {
                builder.append(it).append("|")
            }
            // Drops the trailing "|" added after the last name, so ("BACK", "CANCEL") becomes
            // "BACK|CANCEL". With no arguments the builder stays empty: no buttons.
            if (builder.isNotEmpty()) builder.deleteCharAt(builder.lastIndex)
            this.displayBtns = builder.toString()

            return this
        }

        fun setDisplayBtns(btns: ArrayList<String>): Builder {
            val builder = StringBuilder()
            btns.map {
                builder.append(it).append("|")
            }
            // Same trailing "|" removal as the vararg overload; an empty list gives no buttons.
            if (builder.isNotEmpty()) builder.deleteCharAt(builder.lastIndex)
            this.displayBtns = builder.toString()
            return this
        }

        fun setScale(widthScale: Double, heightScale: Double): Builder {
            this.widthScale = widthScale
            this.heightScale = heightScale

            return this
        }

        fun setSize(absoluteWidth: Double, absoluteHeight: Double): Builder {
            this.absoluteWidth = absoluteWidth
            this.absoluteHeight = absoluteHeight

            return this
        }

        fun setPresetSize(presetSize: String): Builder {
            this.presetSize = presetSize

            return this
        }

        fun build(): WebViewDialogConfig {
            // Copying the default instance means build() never changes config, so build() can be
            // called again after further setters.
            return config.copy(
                url = url,
                tittle = tittle,
                isModal = isModal,
                orientation = orientation,
                isNeedShowBar = isNeedShowBar,
                displayBtns = displayBtns,
                widthScale = widthScale,
                heightScale = heightScale,
                absoluteWidth = absoluteWidth,
                absoluteHeight = absoluteHeight,
                presetSize = presetSize
            )
        }

    }

    companion object {
        // 按钮池子
        const val btnBack = "BACK" //回退
        const val btnForward = "FORWARD" //前进
        const val btnRefresh = "REFRESH" // 刷新
        const val btnCancel = "CANCEL" // 取消

        // 屏幕方向
        const val contentFollow = 0
        /**
         * Orientation codes are plain ints, and setOrientation does not check that a value is in
         * 0..2.
         */
        const val contentPortrait = 1
        const val contentLandscape = 2

        // 窗口 size 预设
        const val full = "FULL"     // 1.0*1.0 全屏幕
        /**
         * These names are the keys of presetSizeMap, and the fractions in the comments must match
         * its entries.
         */
        const val large = "LARGE"   // 0.9*0.9 大屏幕
        const val medium = "MEDIUM" // 0.75*0.8 中等屏幕
        const val small = "SMALL"   // 0.6*0.75 小屏幕

        /** 预设大小映射为 width * height **/
        private val presetSizeMap = mapOf(
            full to "1.0x1.0",
            large to "0.9x0.9",
            medium to "0.75x0.8",
            small to "0.6x0.75"
        )

        fun getBtns(btns: String): List<String> {
            // This is the inverse of setDisplayBtns. An empty string still yields one element, the
            // empty string.
            return btns.split("|")
        }

        /**
         * 获取 PresetSize 的 width
         */
        fun getPresetSizeWidth(key: String): Double {
            // An unknown preset name falls back to the medium entry, so "HUGE" gives width 0.75
            // instead of failing.
            val newKey = if (presetSizeMap.containsKey(key)) key else medium
            // The !! always succeeds because newKey was just checked against the map or is medium,
            // which is a key.
            return parseSizeMap(presetSizeMap[newKey]!!)[0]
        }

        /**
         * 获取 PresetSize 的 height
         */
        fun getPresetSizeHeight(key: String): Double {
            val newKey = if (presetSizeMap.containsKey(key)) key else medium
            // Index 1 is the part after "x", so the default medium entry "0.75x0.8" gives height
            // 0.8.
            return parseSizeMap(presetSizeMap[newKey]!!)[1]
        }

        private fun parseSizeMap(value: String): ArrayList<Double> {
            val list = arrayListOf<Double>()
            // Each map value splits into exactly two numbers, width then height: "0.6x0.75" gives
            // [0.6, 0.75].
            value.split("x").map {
                list.add(it.toDouble())
            }
            return list
        }
    }
}
