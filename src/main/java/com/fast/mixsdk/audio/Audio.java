/*
 * Exposes audio recording and playback as a lazily created singleton bound to the SDK's context
 * activity, and hands the actual work to AudioUtil. init(FastCommonCallback) empties the audio
 * cache directory and installs a MessageCallBack that turns string event types into numeric result
 * codes for the caller. startRecordVideo refuses to start while the isRecord flag is set. If the
 * record-audio permission is missing, it registers an activity callback and requests the
 * permission instead of recording. mCallback must be set through an init overload before
 * stopPlayVideo runs or before a permission denial is reported.
 */
package com.fast.mixsdk.audio;

import android.app.Activity;
import android.util.Log;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.adapter.FastActivityCallbackAdapter;
import com.fast.mixsdk.audio.util.AudioUtil;
import com.fast.mixsdk.audio.util.MessageCallBack;
import com.fast.mixsdk.interfaces.IYKAudio;
import com.fast.mixsdk.listener.FastCommonCallback;
import com.fast.mixsdk.utils.FileUtils;
import com.fast.mixsdk.utils.Logger;
import com.fast.mixsdk.utils.PermissionUtil;

public class Audio implements IYKAudio {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile Audio audio;
    public final String TAG = "Audio";
    /**
     * Matched in onRequestPermissionsResult, so only the answer to this class's own permission
     * request is handled.
     */
    public final int Permission_Audio_Request_Code = 3125;
    public final Activity activity;

    // 录音失败
    public String record_video_failed = "record_video_failed";

    // 开始录音
    public String record_video_start = "record_video_start";

    // 取消录音
    public String record_video_cancel = "record_video_cancel";

    // 录音成功
    public String record_video_success = "record_video_success";

    // 开始播放
    public String start_play_video = "start_play_video";

    // 完成播放
    public String complete_play_video = "complete_play_video";

    // 停止播放
    public String stop_play_video = "stop_play_video";

    // 需要权限
    public String need_permission = "need_permission";

    // 录音权限 被拒
    public String rejectPermission = "rejectPermission";

    // 时间太短
    public String record_too_short = "record_too_short";

    // 网络错误
    public String net_error = "net_error";

    /**
     * Receives every event type string, and stays null until one of the init overloads runs.
     */
    public MessageCallBack mCallback;

    private final String permission = "android.permission.RECORD_AUDIO";

    public static Audio getInstance() {
        if (audio == null) {
            synchronized (Audio.class) {
                if (audio == null) {
                    Log.i("Audio","1.1.13-beta6");
                    audio = new Audio();
                }
            }
        }
        return audio;
    }

    @Override
    public boolean hasMethod(String s) {
        return false;
    }

    private Audio(){
        activity = FastMixSDK.getInstance().getContext();
    }
    @Override
    public void init(FastCommonCallback callback) {
        // Removes files left in the audio cache by earlier sessions before any new recording
        // starts.
        FileUtils.deleteAllInDir(AudioUtil.getInstance().getAudioCacheDir());
        init(new MessageCallBack() {
            @Override
            public void callBack(String type, String message) {
                // Every event, the start event included, clears the busy flag, so a later
                // startRecordVideo call is accepted.
                isRecord = false;
                // Types match case-insensitively. Success gives 500, failed and need_permission
                // both give 501, cancel 502, play start 503, stop 504, record start 505 and play
                // complete 506. Other types, such as record_too_short or net_error, produce no
                // result.
                if (type.equalsIgnoreCase(record_video_success)) { // 录音成功
                    callback.onResult(500, message);
                } else if (type.equalsIgnoreCase(record_video_start)) {
                    callback.onResult(505, message);
                } else if (type.equalsIgnoreCase(record_video_failed)) { // 开始录音，但是录音错误
                    callback.onResult(501, message);
                } else if (type.equalsIgnoreCase(record_video_cancel)) {
                    callback.onResult(502, message);
                } else if (type.equalsIgnoreCase(start_play_video)) { // 开始播放
                    callback.onResult(503, message);
                } else if (type.equalsIgnoreCase(need_permission)) { // 需要权限
                    callback.onResult(501, message);
                } else if (type.equalsIgnoreCase(stop_play_video)) { // 停止播放
                    callback.onResult(504, message);
                } else if (type.equalsIgnoreCase(complete_play_video)) { // 完成播放
                    callback.onResult(506, message);
                }
            }
        });
    }

    public void init(MessageCallBack tCallback) {
        this.mCallback = tCallback;
    }

    /**
     * Busy flag: set when a record request is accepted, and cleared by the init callback or after
     * the permission is granted.
     */
    boolean isRecord = false;
    @Override
    public void startRecordVideo(String url, String type, String videoTime) {
        Logger.d(TAG,"startRecordVideo url="+url+" type="+type+" video time="+videoTime);
        if(isRecord){
            return;
        }
        // Set before the permission check, so a second call made while the permission dialog is
        // showing returns early.
        isRecord = true;
        if (PermissionUtil.checkPermission(FastMixSDK.getInstance().getContext(),permission)) {
            // 有权限
            Logger.d(TAG,"startRecordVideo 有权限");
            AudioUtil.getInstance().startRecordVideo(url, type, videoTime);
        } else {
            // 申请权限
            Logger.d(TAG,"startRecordVideo 申请权限");
            FastMixSDK.getInstance().setActivityCallback(new FastActivityCallbackAdapter() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if(requestCode == Permission_Audio_Request_Code) {
                        // 权限授权状态
                        if (PermissionUtil.checkPermission(FastMixSDK.getInstance().getContext(),permission)) {
                            Logger.d(TAG,"startRecordVideo 申请权限成功");
                            // Granting the permission does not start recording. It only clears the
                            // flag so that the caller can call startRecordVideo again.
                            isRecord = false;
                        } else {
                            // A denial is reported as a failure, and the init callback's handling
                            // of it also clears isRecord.
                            mCallback.callBack(record_video_failed,rejectPermission);
                        }
                    }
                }
            });
            PermissionUtil.requestPermission(FastMixSDK.getInstance().getContext(),permission, Permission_Audio_Request_Code);
        }
    }

    @Override
    public void cancelRecordVideo() {
        AudioUtil.getInstance().cancelRecordVideo();
    }

    @Override
    public void stopRecordVideo() {
        AudioUtil.getInstance().stopRecordVideo();
    }

    @Override
    public void startPlayVideo(String url) {
        Logger.w(TAG,"playVideo url="+url);
        AudioUtil.getInstance().startPlayVideo(url);
    }

    @Override
    public void stopPlayVideo() {
        AudioUtil.getInstance().stopPlayVideo();
        // The stop event is reported right after the call to AudioUtil, whether or not anything
        // was playing.
        mCallback.callBack(stop_play_video,"停止播放成功");
    }
}
