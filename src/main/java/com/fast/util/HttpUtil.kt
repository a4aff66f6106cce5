package com.fast.util

import com.fast.listener.ResponseCallback
import com.fast.listener.ResponseListener
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Http访问工具类，使用OKHttp
 */
object HttpUtil {

    /**
     * get请求，异步形式
     *
     * @param url 请求地址
     * @param responseListener 请求结果回调监听
     */
    fun get(url: String, responseListener: ResponseListener?) {
        // A new OkHttpClient is built per call, so no connection pool or thread pool is shared
        // between requests.
        val okHttpClient = OkHttpClient()
        // Request.Builder.url throws IllegalArgumentException for a malformed URL before any
        // request is sent.
        val request = Request.Builder().url(url).build()
        val responseCallback = ResponseCallback(responseListener)
        // enqueue returns at once; the result reaches the listener through ResponseCallback on the
        // main thread, not the OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(responseCallback)
    }

    /**
     * post请求，异步形式
     *
     * @param url 请求地址
     * @param keyValueMap 请求参数的键值对
     * @param responseListener 请求结果回调
     */
    fun post(url: String, keyValueMap: Map<String, String>, responseListener: ResponseListener?) {
        val okHttpClient = OkHttpClient()
        // 构件请求参数
        val formBodyBuilder = FormBody.Builder()
        // Keys keep the map's iteration order; an empty map sends an empty form body.
        for (item in keyValueMap) {
            formBodyBuilder.add(item.key, item.value)
        }
        val formBody = formBodyBuilder.build()
        // 构造post请求
        val request = Request.Builder().url(url).post(formBody).build()
        val responseCallback = ResponseCallback(responseListener)
        // 发送异步请求
        okHttpClient.newCall(request).enqueue(responseCallback)
    }

}
