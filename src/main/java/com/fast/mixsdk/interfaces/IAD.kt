package com.fast.mixsdk.interfaces

import com.fast.mixsdk.listener.FastCommonCallback
import com.fast.mixsdk.plugin.FastAD
import org.json.JSONObject

/**
 * 广告插件接口. The companion keeps what all ad plugins share: the callback, the loaded ads and each
 * ad's status, which onResult records from the result code before handing the result on.
 */
interface IAD {
    fun init(callback: FastCommonCallback)
    fun preloadRewardedAD(adId: String)
    fun showRewardedAD(adId: String)
    /**
     * null when no result has been reported for this adId.
     */
    fun getAdStatus(adId: String): FastAdStatus?
    fun hasMethod(methodName: String): Boolean

    enum class FastAdStatus { LOADING, LOADED, LOAD_FAILED, SHOWN, SHOW_FAILED, DISMISSED }

    companion object {
        var callback: FastCommonCallback? = null
        /**
         * Shared by all ad plugins in the process. A second setAd with the same adId replaces the
         * first.
         */
        private val ads = HashMap<String, Any>()
        private val status = HashMap<String, FastAdStatus>()

        fun setAd(adId: String, ad: Any) {
            ads[adId] = ad
        }

        fun getAd(adId: String): Any? = ads[adId]

        fun getAdStatus(adId: String): FastAdStatus? = status[adId]

        /**
         * data is the JSON from createReturnData; its adId names the ad. A show failure changes the
         * status only of a loaded ad, so an ad still loading keeps LOADING.
         */
        fun onResult(code: Int, data: String) {
            // data that is not a JSON object throws here, before callback hears the result.
            val adId = JSONObject(data).optString("adId")
            val next = when (code) {
                FastAD.AD_LOADING -> FastAdStatus.LOADING
                FastAD.AD_LOAD_SUC -> FastAdStatus.LOADED
                FastAD.AD_LOAD_FAIL -> FastAdStatus.LOAD_FAILED
                FastAD.AD_SHOWN -> FastAdStatus.SHOWN
                FastAD.AD_SHOW_FAILED -> if (status[adId] == FastAdStatus.LOADED) FastAdStatus.SHOW_FAILED else null
                FastAD.AD_DISMISSED -> FastAdStatus.DISMISSED
                else -> null
            }
            if (next != null) status[adId] = next
            callback?.onResult(code, data)
        }

        /**
         * {"adId":adId,"msg":msg} plus each key/value pair given after msg.
         */
        fun createReturnData(adId: String, msg: String?, vararg keyValues: Any?): String {
            val json = JSONObject()
            json.put("adId", adId)
            json.put("msg", msg)
            // Pairs are read two at a time, and an unpaired last key is ignored.
            // ("a1","ok","reward",10) gives {"adId":"a1","msg":"ok","reward":10}.
            for (i in 0 until keyValues.size - 1 step 2) {
                json.put(keyValues[i].toString(), keyValues[i + 1])
            }
            return json.toString()
        }
    }
}
