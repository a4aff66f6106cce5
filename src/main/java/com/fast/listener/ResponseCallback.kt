package com.fast.listener

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * OkHttp回调，把结果交给主线程上的ResponseListener (callers show dialogs from it)
 */
class ResponseCallback(private val responseListener: ResponseListener?) : Callback {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onFailure(call: Call, e: IOException) {
        // e.message may be null, so listeners must accept a null message.
        mainHandler.post { responseListener?.onFailure(e.message) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read here on the OkHttp thread; only the result goes to the main thread.
        val body = response.use { it.body?.string() }
        // Non-2xx responses also land here. body is null when the response has none, and use() has
        // already closed the response.
        mainHandler.post { responseListener?.onResponse(body) }
    }
}
