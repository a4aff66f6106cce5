/*
 * Gives every IActivityCallback method an empty body, so a subclass overrides only the lifecycle
 * events it needs and silently ignores the rest.
 */
package com.fast.mixsdk.adapter;

import android.content.Intent;
import android.content.res.Configuration;

import com.fast.mixsdk.interfaces.IActivityCallback;

/**
 * 生命周期回调的空实现，按需重写
 */
public class FastActivityCallbackAdapter implements IActivityCallback {
    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Drops the permission results; a subclass that requests permissions must override this to see
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Likewise drops activity results unless a subclass overrides it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
