/*
 * Receives an HTTP outcome; ResponseCallback delivers both methods on the main thread.
 */
package com.fast.listener

/**
 * Http请求结果回调
 */
interface ResponseListener {
    fun onFailure(message: String?)

    fun onResponse(json: String?)
}
