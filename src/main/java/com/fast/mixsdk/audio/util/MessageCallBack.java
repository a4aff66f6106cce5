package com.fast.mixsdk.audio.util;

/**
 * Audio events: type is one of Audio's event names (record_video_start ...), message its detail.
 */
public interface MessageCallBack {
    /**
     * message is a recording name, an MP3 path, or for record_video_success a JSON string.
     */
    void callBack(String type, String message);
}
