/*
 * Robolectric tests of the audio plugin, called the way Unity calls it by class name through
 * FastUnityContext. They record a signal fed to the microphone into an mp3, then play it back.
 * setUp clears leftover SDK listeners, grants the permissions configured in the SDK params so init
 * runs, builds the game and clears messages. Each test therefore sees only its own audio results.
 * Recordings run against real time, which the test passes with Thread.sleep, while playback end
 * and timed stops are driven by advancing the main looper clock.
 */
package com.fast.mixsdk.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.evvonor.bridge.FastUnityContext;
import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.impl.EvvoNorImpl;
import com.fast.mixsdk.utils.PermissionUtil;
import com.solmetix.tgame1.host.AudioHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordingTest {
    private static final String AUDIO = "com.fast.mixsdk.audio.Audio";
    private static final String MIC = "android.permission.RECORD_AUDIO";
    private FastUnityContext game;

    @Before
    public void setUp() {
        EvvoNorImpl.getInstance().getSDKCallback().clear(); // listeners of earlier tests' activities
        // The permissions parameter is one string that PermissionUtil.getPermissions turns into
        // names, so all of them are granted before the game is built.
        String configured = FastMixSDK.getInstance().getSDKParams().getString("permissions");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions(configured));
        game = Robolectric.buildActivity(FastUnityContext.class).setup().get();
        idle();
        UnityPlayer.messages.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity's audio results (500-506) so far, as "code msg". */
    private static List<String> results() throws Exception {
        List<String> results = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            // Every message payload is parsed before its method name is checked, so each message
            // must be JSON.
            JSONObject r = new JSONObject(m[2]);
            // Integer division keeps only codes 500 to 509; for example, 505 / 10 is 50 while 510
            // / 10 is 51.
            if ("OnAndroidResult".equals(m[1]) && r.getInt("code") / 10 == 50) {
                results.add(r.getInt("code") + " " + r.optString("msg"));
            }
        }
        return results;
    }

    private void call(String method, Object... params) {
        // Idling after each call delivers the results the plugin posts before the next step.
        game.callPluginFunc(AUDIO, method, params);
        idle();
    }

    // job 17: Unity records a tone, plays it back, stops it, plays it to the end; a recording
    // reaching its videoTime stops by itself; a cancelled one leaves no file.
    @Test
    public void recordAndPlayFromUnity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        short[] tone = new short[12000];
        // 12000 samples of a sine that completes 440 cycles over the buffer, with an amplitude of
        // 8000 within the 16-bit sample range.
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 12000));
        AudioHost.feedMicrophone(tone);

        // The test expects 505 with the name once recording starts, then 500 with a JSON holding
        // url and time once it stops.
        call("startRecordVideo", "hello", "1", "60");
        Thread.sleep(600);
        call("stopRecordVideo");
        List<String> results = results();
        assertEquals("505 hello", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("500 "));
        JSONObject made = new JSONObject(results.get(1).substring(4));
        String mp3 = made.getString("url");
        long time = made.getLong("time");
        assertTrue(mp3, mp3.endsWith("/audio/hello.mp3"));
        // About 600 ms of sleep must yield a time in the wide band of 250 to 3000, which absorbs
        // scheduling jitter.
        assertTrue("length " + time, time >= 250 && time < 3000);
        int duration = AudioHost.registerPlayback(mp3); // decodes it
        // The decoded length may exceed the recorded time by less than 300; for example, a time of
        // 600 allows 600 to 899.
        assertTrue(duration + " vs " + time, duration >= time && duration < time + 300);

        // The bare name hello plays the same file, since the first 503 carries the full mp3 path.
        call("startPlayVideo", "hello");
        call("stopPlayVideo");
        call("startPlayVideo", mp3);
        // Advancing the clock just past the duration lets playback run to its end, which gives 506
        // with the path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration + 10));

        // With 1 as the last argument, the one-second clock advance below ends this recording
        // without a stop call, so it still yields 500 and an auto.mp3 url.
        call("startRecordVideo", "auto", "2", "1");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        call("startRecordVideo", "bye", "3", "0");
        Thread.sleep(300);
        // Cancelling gives 502 with the name and leaves no bye.mp3, as the last assertion checks.
        call("cancelRecordVideo");

        // Drops the two results of the first recording; both calls to results() read the same
        // list.
        results = results().subList(2, results().size());
        assertEquals(List.of("503 " + mp3, "504 停止播放成功", "503 " + mp3, "506 " + mp3, "505 auto"),
                results.subList(0, 5));
        assertTrue(results.get(5), results.get(5).startsWith("500 "));
        assertEquals(mp3.replace("hello", "auto"), new JSONObject(results.get(5).substring(4)).getString("url"));
        assertEquals(List.of("505 bye", "502 bye"), results.subList(6, 8));
        // Exactly eight results means no further result was reported.
        assertEquals(8, results.size());
        assertFalse(new File(mp3.replace("hello", "bye")).exists());
    }

    // job 17: the microphone permission refused in the system dialog gives 501 and no recording.
    @Test
    public void refusedMicrophoneGives501() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MIC);
        call("startRecordVideo", "hello", "1", "60");
        // Because the microphone is denied, startRecordVideo asks the system for it with request
        // code 3125.
        assertEquals(3125, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(3125, new String[]{MIC}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // Only 501 arrives, with no 505, so recording never started.
        assertEquals(List.of("501 rejectPermission"), results());
    }
}
