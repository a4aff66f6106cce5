package com.solmetix.tgame1.host;

import com.fast.mixsdk.audio.util.AudioUtil;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's audio under Robolectric: what the microphone hears (AudioRecord reads it) and what
 * the media player knows of a file (its duration, found by decoding it).
 */
public class AudioHost {
    /**
     * Shared by feedMicrophone and every Microphone; both fields are only touched inside
     * synchronized static methods, so they hold the class lock.
     */
    private static short[] heard = new short[0];
    private static int heardAt;

    /**
     * The microphone hears these 16-bit samples next, then silence. Like a device it gives them at
     * the recorder's sample rate in real time. Call it (an empty array: a quiet room) before any
     * recording: Robolectric's own source hands out silence as fast as it is read.
     */
    public static synchronized void feedMicrophone(short[] pcm) {
        // Copied, so later changes to the caller's array do not change what is heard.
        heard = pcm.clone();
        heardAt = 0;
        // Each recorder built after this gets its own Microphone, paced at its own sample rate,
        // but all of them draw from the one shared sample queue.
        ShadowAudioRecord.setSourceProvider(record -> new Microphone(record.getSampleRate()));
    }

    /**
     * The player learns the MP3 at path as a device's would: it decodes it and registers its
     * duration, so MediaPlayer prepares, plays and completes it. Returns the duration in ms.
     * @throws IOException when the file does not decode as MP3
     */
    public static int registerPlayback(String path) throws IOException {
        byte[] mp3 = Files.readAllBytes(Paths.get(path));
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        mpg.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag stream = mpg.hip_decode_init();
        short[] left = new short[1152];
        short[] right = new short[1152];
        MP3Data info = new MP3Data();
        // The first call hands the decoder the whole file. A negative result counts as no samples.
        long samples = Math.max(0, mpg.hip_decode1_headers(stream, mp3, mp3.length, left, right, info));
        // Later calls add no bytes (length 0) and only drain frames already buffered. The loop
        // stops at the first result that is not positive.
        for (int n; (n = mpg.hip_decode1_headers(stream, mp3, 0, left, right, info)) > 0; ) {
            samples += n;
        }
        if (samples == 0) {
            throw new IOException(path + " does not decode as MP3");
        }
        // Sample count over rate, in long so the product cannot overflow: 441000 samples at 44100
        // Hz give 10000 ms.
        int duration = (int) (samples * 1000 / info.samplerate);
        // The second value is a preparation delay of 0, so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return duration;
    }

    /** The person speaks for that long: the microphone hears a 440 Hz tone at 12 kHz (type 1's rate). */
    public static void speak(int millis) {
        // At 12000 samples a second that is 12 per millisecond: 500 ms gives 6000 samples.
        short[] pcm = new short[millis * 12];
        for (int i = 0; i < pcm.length; i++) {
            // A peak of 8000 stays well inside the 16-bit range, so the tone never clips.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 12000.0));
        }
        feedMicrophone(pcm);
    }

    /** The player learns the recording kept under that url in the audio cache; prints its duration. */
    public static void playable(String url) throws IOException {
        System.out.println("playable " + url + ": " + registerPlayback(AudioUtil.getInstance().getAudioCacheDir() + url + ".mp3") + " ms");
    }

    private static synchronized short nextHeard() {
        // Past the end every read gets 0, which is silence.
        return heardAt < heard.length ? heard[heardAt++] : 0;
    }

    /** One recorder's microphone: little-endian 16-bit mono, paced by the clock. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int sampleRate;
        private long startNanos;
        private long delivered;

        Microphone(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // The clock starts at the first read, not when the recorder is made.
            if (startNanos == 0) {
                startNanos = System.nanoTime();
            }
            // Two bytes per sample. A read returns no sooner than its samples would take at the
            // recorder's rate: at 16000 Hz, 3200 bytes in total are due 100 ms after the first
            // read.
            delivered += size / 2;
            long wait = startNanos + delivered * 1_000_000_000L / sampleRate - System.nanoTime();
            if (wait > 0) {
                try {
                    // The wait is in nanoseconds. Thread.sleep takes milliseconds plus a 0–999999
                    // nanosecond remainder.
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and this read still fills and returns its
                    // data.
                    Thread.currentThread().interrupt();
                }
            }
            // Little-endian: the low byte comes first, then the high byte.
            for (int i = 0; i + 1 < size; i += 2) {
                short sample = nextHeard();
                data[offset + i] = (byte) sample;
                data[offset + i + 1] = (byte) (sample >> 8);
            }
            return size;
        }
    }
}
