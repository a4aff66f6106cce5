package com.fast.mixsdk.audio.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.audio.Audio;
import com.fast.mixsdk.audio.audiomp3.AudioRecorderMain;
import com.fast.mixsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Drives AudioRecorderMain for Audio and reports each outcome through Audio's mCallback with
 * Audio's event names.
 * url: the name a recording is kept under in the audio cache (url.raw, converted to url.mp3);
 * playing takes that name again, or any path or URL the player can open (one holding a "/").
 * type: AudioRecorderMain's sampling choice, 1 low (12k), 2 middle (24k), 3 high (48k).
 * videoTime: the longest recording in seconds; the recording stops by itself then (0: no limit).
 */
public class AudioUtil implements MessageCallBack {
    private static volatile AudioUtil instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can cancel the pending auto stop.
     */
    private final Runnable autoStop = this::stopRecordVideo;
    /** Name of the recording in progress, null when none. */
    private String recordName;

    public static AudioUtil getInstance() {
        if (instance == null) {
            synchronized (AudioUtil.class) {
                if (instance == null) {
                    instance = new AudioUtil();
                }
            }
        }
        return instance;
    }

    /** The recordings' directory, ending with a separator as AudioRecorderMain joins names to it. */
    public String getAudioCacheDir() {
        // E.g. <cacheDir>/audio/ with the trailing separator.
        return new File(context().getCacheDir(), "audio").getPath() + File.separator;
    }

    public void startRecordVideo(String url, String type, String videoTime) {
        // Clears the previous recording's timer before a new one may be set.
        handler.removeCallbacks(autoStop);
        Audio audio = Audio.getInstance();
        // An unreadable type falls back to 1, the low rate.
        if (AudioRecorderMain.startRecordVideo(context(), toInt(type, 1), url + ".raw", url + ".mp3", getAudioCacheDir())) {
            recordName = url;
            // "30" stops after 30000 ms. An unparsable value or one of 0 or below sets no timer.
            // The 1000L keeps the product from int overflow.
            int seconds = toInt(videoTime, 0);
            if (seconds > 0) {
                // The timer runs stopRecordVideo on the main thread, so it converts and reports
                // just like a manual stop.
                handler.postDelayed(autoStop, seconds * 1000L);
            }
            callBack(audio.record_video_start, url);
        } else {
            recordName = null;
            callBack(audio.record_video_failed, url);
        }
    }

    /** Stops without keeping anything: the recording's files are deleted. */
    public void cancelRecordVideo() {
        handler.removeCallbacks(autoStop);
        // With no recording there is nothing to stop and no event is sent.
        if (recordName == null) {
            return;
        }
        AudioRecorderMain.stopRecordVideo(context());
        // Both files are deleted, whether or not a conversion ever ran.
        new File(getAudioCacheDir(), recordName + ".raw").delete();
        new File(getAudioCacheDir(), recordName + ".mp3").delete();
        callBack(Audio.getInstance().record_video_cancel, recordName);
        recordName = null;
    }

    /** Stops and converts; success carries {"url": the MP3's path, "time": its length in ms}. */
    public void stopRecordVideo() {
        handler.removeCallbacks(autoStop);
        if (recordName == null) {
            return;
        }
        long time = AudioRecorderMain.stopRecordVideo(context());
        String mp3 = getAudioCacheDir() + recordName + ".mp3";
        // Cleared before reporting, so a callback may start a new recording.
        recordName = null;
        Audio audio = Audio.getInstance();
        // A length of 0 or less counts as failure; the failed event carries the MP3's path.
        if (time <= 0) {
            callBack(audio.record_video_failed, mp3);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("url", mp3);
            result.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack(audio.record_video_success, result.toString());
    }

    public void startPlayVideo(String url) {
        // A "/" marks a full path or URL, played with an empty directory. A bare name gets ".mp3"
        // and the cache directory.
        if (url.contains("/")) {
            AudioRecorderMain.playRecording(context(), url, "");
        } else {
            AudioRecorderMain.playRecording(context(), url + ".mp3", getAudioCacheDir());
        }
    }

    public void stopPlayVideo() {
        AudioRecorderMain.stopPlayVideo(context());
    }

    /** Hands an event to Audio's callback (set by Audio.init). */
    @Override
    public void callBack(String type, String message) {
        Logger.d("AudioUtil", type + " " + message);
        // Read on every event. Until Audio.init sets it, events are only logged.
        MessageCallBack callback = Audio.getInstance().mCallback;
        if (callback != null) {
            callback.callBack(type, message);
        }
    }

    private static Activity context() {
        return FastMixSDK.getInstance().getContext();
    }

    private static int toInt(String value, int fallback) {
        try {
            // Trimmed, so " 30 " parses. null and non-numbers both throw RuntimeException subtypes
            // and give the fallback.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
