/*
 * Voice plugin contract; its recording and playback methods take the same string arguments as
 * AudioUtil's (url, type, videoTime).
 */
package com.fast.mixsdk.interfaces;

import com.fast.mixsdk.listener.FastCommonCallback;

/**
 * 语音插件
 */
public interface IYKAudio {
    boolean hasMethod(String methodName);

    void init(FastCommonCallback callback);

    void startRecordVideo(String url, String type, String videoTime);

    void cancelRecordVideo();

    void stopRecordVideo();

    void startPlayVideo(String url);

    void stopPlayVideo();
}
