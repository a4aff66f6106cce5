package com.fast.mixsdk.audio.audiomp3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.fast.mixsdk.audio.Audio;
import com.fast.mixsdk.audio.util.AudioUtil;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records mono 16-bit PCM from the microphone into the raw file, converts it to the MP3 file
 * (LAME, through jump3r) and plays MP3s with MediaPlayer, reporting play start/complete to Audio.
 */
public class AudioRecorder2Mp3Util {
	/** cleanFile flags: the raw file, the MP3 file (3 = both) */
	private static final int RAW = 1;
	private static final int MP3 = 2;

	private final int sampleRate;
	private String mp3Path;
	private String rawPath;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording = false;
	private MediaPlayer mediaPlayer;

	/**
	 * @param rate 采样率 in kHz: 12, 24 or 48
	 */
	public AudioRecorder2Mp3Util(int rate, Context cxt) {
		// The rate is given in kHz and stored in Hz, e.g. 24 becomes 24000.
		this.sampleRate = rate * 1000;
	}

	public void setMp3Path(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	public void setRawPath(String rawPath) {
		this.rawPath = rawPath;
	}

	/** Deletes the files the flags name (RAW, MP3). */
	public void cleanFile(int flags) {
		// The path a flag names must be set first; new File(null) throws NullPointerException.
		// flags 3 deletes both files.
		if ((flags & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((flags & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** Starts writing the microphone's PCM to the raw file; throws when the microphone can't be had. */
	public void startRecording() throws IOException {
		// A recording still running is stopped first, without conversion, so only one AudioRecord
		// is held at a time.
		stopRecording();
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			throw new IOException("microphone not available");
		}
		record.startRecording();
		if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			record.release();
			throw new IOException("microphone refused");
		}
		// The thread uses its own copies of the path and record, so a later setRawPath cannot
		// redirect its writes.
		String path = rawPath;
		audioRecord = record;
		// Set before the thread starts so its loop runs. It is volatile so the thread sees the
		// false set by stopRecording.
		isRecording = true;
		recordThread = new Thread(() -> {
			byte[] buffer = new byte[bufferSize];
			try (OutputStream raw = new FileOutputStream(path)) {
				while (isRecording) {
					int read = record.read(buffer, 0, buffer.length);
					// Negative error codes from read are skipped, not written.
					if (read > 0) {
						raw.write(buffer, 0, read);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}, "AudioRecorder2Mp3");
		recordThread.start();
	}

	/**
	 * Stops recording and encodes the raw file to the MP3 file.
	 * @return the recording's length in ms, 0 when nothing was recording
	 */
	public long stopRecordingAndConvertFile() throws IOException {
		// When nothing is recording, 0 is returned and the files are left untouched.
		if (!stopRecording()) {
			return 0;
		}
		// Two bytes per mono 16-bit sample. E.g. 48000 bytes at 24000 Hz is 24000 samples, 1000
		// ms.
		long samples = new File(rawPath).length() / 2;
		encode(rawPath, mp3Path, sampleRate);
		return samples * 1000 / sampleRate;
	}

	private boolean stopRecording() {
		if (!isRecording) {
			return false;
		}
		isRecording = false;
		audioRecord.stop();
		try {
			// Waits until the thread has closed the raw file, so its length and contents are final
			// before measuring and encoding.
			recordThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the record is still released below.
			Thread.currentThread().interrupt();
		}
		audioRecord.release();
		audioRecord = null;
		return true;
	}

	/** Encodes mono 16-bit little-endian PCM to a CBR MP3 at the same rate. */
	private static void encode(String pcmPath, String mp3Path, int rate) throws IOException {
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets presets = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		// jump3r's modules are wired by hand, and every link is set before lame_init.
		lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		presets.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);

		LameGlobalFlags flags = lame.lame_init();
		flags.num_channels = 1;
		flags.in_samplerate = rate;
		flags.out_samplerate = rate;
		flags.mode = MPEGMode.MONO;
		// No VBR header and no ID3 tag, so the file holds MP3 frames only.
		flags.bWriteVbrTag = false;
		flags.write_id3tag_automatic = false;
		// A negative result means LAME rejects this rate, so nothing is written.
		if (lame.lame_init_params(flags) < 0) {
			throw new IOException("mp3 encoder refused " + rate + " Hz");
		}
		// Blocks of 0.2 s: at 24000 Hz that is 4800 samples, 9600 bytes.
		byte[] pcm = new byte[rate / 5 * 2];
		int[] samples = new int[pcm.length / 2];
		// The usual LAME worst-case output bound: 4800 samples give 6000 + 7200 = 13200 bytes.
		byte[] mp3 = new byte[samples.length * 5 / 4 + 7200];
		try (InputStream in = new FileInputStream(pcmPath); OutputStream out = new FileOutputStream(mp3Path)) {
			while (true) {
				int count = 0;
				// Fills a whole block across short reads. The loop stops only at end of file.
				for (int n; count < pcm.length && (n = in.read(pcm, count, pcm.length - count)) > 0; ) {
					count += n;
				}
				// A lone trailing byte cannot form a sample and is dropped.
				if (count < 2) {
					break;
				}
				// Little-endian. Bytes 0x34,0x12 give 0x12340000, and 0x00,0x80 gives 0x80000000,
				// since the high byte's sign extension keeps negatives negative.
				for (int i = 0; i < count / 2; i++) {
					// LAME takes full-range ints: the 16-bit sample goes in the high half
					samples[i] = ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xff)) << 16;
				}
				// The same buffer is passed for both channels; with num_channels 1 only one is
				// read.
				out.write(mp3, 0, lame.lame_encode_buffer_int(flags, samples, samples, count / 2, mp3, 0, mp3.length));
			}
			// Writes the frames LAME still buffers. finally closes the encoder even when writing
			// fails.
			out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
		} finally {
			lame.lame_close(flags);
		}
	}

	/** Plays the path (file or URL); Audio hears start_play_video once it plays and complete_play_video at its end. */
	public void startPlayPath(String path) throws IOException {
		// One player at a time; any earlier one is released first.
		stopPlayingVideo();
		MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setDataSource(path);
		player.setOnPreparedListener(mp -> {
			mp.start();
			// start_play_video is sent once playback has started after async preparation, not when
			// startPlayPath returns.
			AudioUtil.getInstance().callBack(Audio.getInstance().start_play_video, path);
		});
		player.setOnCompletionListener(mp -> {
			// Only the current player reports, so a replaced player cannot stop its successor.
			if (mp == mediaPlayer) {
				stopPlayingVideo();
				AudioUtil.getInstance().callBack(Audio.getInstance().complete_play_video, path);
			}
		});
		player.prepareAsync();
	}

	/**
	 * Does nothing when no player is held.
	 */
	public void stopPlayingVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
