package com.fast.mixsdk.audio.audiomp3;

import android.content.Context;

import com.fast.mixsdk.utils.Logger;

import java.io.File;

/**
 * Static facade holding one shared recorder/converter; all methods lazily build it from the last
 * requested rate.
 */
public class AudioRecorderMain {
	/**录音和转码的工具类*/
	private static AudioRecorder2Mp3Util util;
	/**采样比特率*/
	private static int bitRate = 1;
	private static boolean canClean = false;

	/**
	 * 开始录音的方法
	 * @param cxt
	 * @param faud 自定义频率：1-12 低采样 2-24 中采样 3-48 高采样
	 * @param fileName raw的文件名            例如：2.raw
	 * @param mp3FileName 转码后mp3的文件名     例如：2.mp3
	 * @param dir 音频所在目录                  例如：/AudioDir
	 * @return 是否开始录音的布尔
	 */
	public static boolean startRecordVideo(Context cxt, int faud , String fileName, String mp3FileName, String dir) {
		boolean recordSuccess = true;
		try {
			//根据采样率创建
			if(util == null || faud != bitRate){
				switch (faud) {
				case 2:
					util = new AudioRecorder2Mp3Util(24, cxt);
					break;
				case 3:
					util = new AudioRecorder2Mp3Util(48, cxt);
					break;
				// Any value other than 2 or 3, including 1, uses the 12 rate.
				default:
					util = new AudioRecorder2Mp3Util(12, cxt);
					break;
				}
			}
			// Remembered so later calls that must create the util use the same rate as this start
			// request, and so a start at another rate builds a new util.
			bitRate = faud;

			// dir is concatenated directly with file names, so it must end with a path separator.
			mkdir(dir);

			//设置录音和转码后mp3的绝对路径
			util.setMp3Path(dir + mp3FileName);
			util.setRawPath(dir + fileName);

			// Skipped on the very first recording; afterwards earlier temporary files are cleaned
			// before a new one starts.
			if(canClean){
				//清理之前的临时文件
				util.cleanFile(3);
			}


			//开始录音
			util.startRecording();

			// Set only after startRecording returns without throwing.
			canClean = true;
		} catch (Exception e) {
			e.printStackTrace();
			recordSuccess = false;
			Logger.e("..........录音有错误  无法录音  没有权限！！！！");
		}
		Logger.d("return recordSuccess; =" + recordSuccess);
		return recordSuccess;
	}

	/**
	 * 停止录音并转码
	 * @param cxt
	 * @return 返回录音的时长
	 */
	public static long stopRecordVideo(Context cxt){
		try {
			if(util == null){
				switch (AudioRecorderMain.bitRate) {
				case 2:
					util = new AudioRecorder2Mp3Util(24, cxt);
					break;
				case 3:
					util = new AudioRecorder2Mp3Util(48, cxt);
					break;
				default:
					util = new AudioRecorder2Mp3Util(12, cxt);
					break;
				}
			}
			long videoTime = util.stopRecordingAndConvertFile();
			System.out.println("video time = " + videoTime);
			return videoTime;
		} catch (Exception e) {
			e.printStackTrace();
			// 0 doubles as the failure value, indistinguishable from a zero-length recording.
			return 0;
		}
	}

	/**
	 * 播放录音
	 * @param cxt
	 * @param name
	 * @param dir
	 */
	public static void playRecording(Context cxt, String name, String dir){

		try {
			if(util == null){
				switch (AudioRecorderMain.bitRate) {
				case 2:
					util = new AudioRecorder2Mp3Util(24, cxt);
					break;
				case 3:
					util = new AudioRecorder2Mp3Util(48, cxt);
					break;
				default:
					util = new AudioRecorder2Mp3Util(12, cxt);
					break;
				}
			}
			util.startPlayPath(dir + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放录音
	 * @param cxt
	 */
	public static void stopPlayVideo(Context cxt){

		try {
			if(util == null){
				switch (AudioRecorderMain.bitRate) {
				case 2:
					util = new AudioRecorder2Mp3Util(24, cxt);
					break;
				case 3:
					util = new AudioRecorder2Mp3Util(48, cxt);
					break;
				default:
					util = new AudioRecorder2Mp3Util(12, cxt);
					break;
				}
			}
			util.stopPlayingVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 创建目录
	private static void mkdir(String path) {
		File file = new File(path);
		// mkdirs result is ignored; a failure surfaces later when the util writes to the path.
		if (!(file.exists() && file.isDirectory())) {
			file.mkdirs();
		}
	}
}
