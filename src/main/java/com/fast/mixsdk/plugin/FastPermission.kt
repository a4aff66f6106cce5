/*
 * Checks and requests Android runtime permissions for Unity and reports the outcome as a JSON
 * string. requestPermissionsFromUnity stores the callback and the requested names, and answers at
 * once when none are denied. Otherwise it registers an activity callback with FastMixSDK and asks
 * the system for the denied ones. The answer then arrives in onRequestPermissionsResult.
 * sendResult delivers once and clears the callback, so a second result for the same request
 * reaches no one.
 */
package com.fast.mixsdk.plugin

import android.app.Activity
import android.content.pm.PackageManager
import com.fast.mixsdk.FastMixSDK
import com.fast.mixsdk.adapter.FastActivityCallbackAdapter
import com.fast.mixsdk.utils.Logger
import com.fast.mixsdk.utils.PermissionUtil
import org.json.JSONObject

/**
 * Unity 的权限检测与申请。权限串与配置同格式 "perm[-message]/perm[-message]"，单个权限名也可。
 * 申请结果以 {"code":190,"msg":所申请的权限} (全部授予) 或 {"code":191,"msg":被拒的权限} 回调，权限名以"/"连接。
 */
class FastPermission private constructor() {

    companion object {
        const val REQUEST_CODE = 190 //Unity 申请权限的请求码，区别于 170/180
        const val CODE_GRANTED = 190
        const val CODE_DENIED = 191

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val sInstance by lazy { FastPermission() }

        fun getInstance(): FastPermission = sInstance
    }

    fun interface PermissionCallback {
        fun onResult(result: String)
    }

    private var mCallback: PermissionCallback? = null
    /**
     * Slash-joined names of the whole request, sent back on a full grant even when some names were
     * granted before asking.
     */
    private var mRequested = ""

    private val mActivityCallback = object : FastActivityCallbackAdapter() {
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
            if (requestCode != REQUEST_CODE) return
            // A permission counts as denied when its result is missing or not granted. For
            // example, [A, B] with grantResults [GRANTED] reports "B". An empty permissions array
            // yields no denied names and therefore reports a grant.
            val denied = permissions.orEmpty().filterIndexed { i, _ ->
                grantResults == null || i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
            }
            if (denied.isEmpty()) sendResult(CODE_GRANTED, mRequested)
            else sendResult(CODE_DENIED, denied.joinToString("/"))
        }
    }

    fun checkPermission(activity: Activity, permissions: String): Boolean {
        return PermissionUtil.checkPermission(activity, PermissionUtil.getPermissions(permissions))
    }

    fun requestPermissionsFromUnity(activity: Activity, permissions: String, callback: PermissionCallback) {
        // Only one request is tracked: a new call replaces the callback and requested names of any
        // pending one.
        mCallback = callback
        val names = PermissionUtil.getPermissions(permissions)
        mRequested = names.joinToString("/")
        val denied = PermissionUtil.getPermissionsDenied(activity, names)
        // Nothing left to ask: the answer is given at once, without the system dialog.
        if (denied.isEmpty()) {
            sendResult(CODE_GRANTED, mRequested)
            return
        }
        // Registered before the request is made so the system's answer reaches mActivityCallback.
        FastMixSDK.getInstance().setActivityCallback(mActivityCallback)
        PermissionUtil.requestPermission(activity, denied, REQUEST_CODE)
    }

    private fun sendResult(code: Int, msg: String) {
        Logger.d("requestPermissions result: $code $msg")
        val result = JSONObject().put("code", code).put("msg", msg).toString()
        // Cleared after delivery, so a late or repeated result for the same request is only
        // logged.
        mCallback?.onResult(result)
        mCallback = null
    }
}
