/*
 * Records microphone audio into a temporary file and, on stop, moves it to the cache path in
 * audioFile. While recording, a background thread counts seconds and posts to a handler, which
 * writes the formatted time into the TextView passed to startRecorder. getInstance hands out one
 * shared recorder. The expected order is startRecorder, then stopRecorder; checkFile afterwards
 * reports whether the final file exists.
 */
package com.cyridex.yewen.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyridex.yewen.common.Common;

import java.io.File;
import java.io.IOException;

public class SoundRecorder {
	private MediaRecorder mediaRecorder = null;
	public static String audioFile = Common.CachePath + "mysound.ogg";
public static String audioFile_temp = Common.CachetmpPath + "mysound.ogg";
	/**
	 * Static, so getmTime can read the elapsed seconds without an instance.
	 */
	private static long mTime = 0;

	private boolean isRunning = false;
	private TextView textView;

	private static SoundRecorder instance = null;

	
	
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static SoundRecorder getInstance() {
		if (instance == null)
			instance = new SoundRecorder();
		return instance;
	}

	public void startRecorder(TextView textView) throws IllegalStateException,
			IOException {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// Makes sure the temporary directory exists before the output file is set and prepare
		// opens it.
		createFile(Common.CachetmpPath);
		mediaRecorder.setOutputFile(audioFile_temp);
		mediaRecorder.prepare();
		mediaRecorder.start();
		mTime = 0;
		isRunning = true;
		this.textView = textView;
		// Counts elapsed seconds and asks the handler to refresh the label
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The loop ends once stopRecorder clears isRunning, at most one sleep later.
				while (isRunning) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// One tick per sleep: after three sleeps getmTime returns 3 and the label
					// shows three seconds.
					mTime++;
					
					handler.sendEmptyMessage(1);
				}
				// Resets the counter when the loop exits, so getmTime reads 0 after a stop.
				mTime = 0;
			}
		}.start();
	}

	public void release(){
		CacheUtil.moveFile(audioFile_temp, audioFile);
	}
	public void stopRecorder() {
		// Skips stop and release when recording never started or has already stopped.
		if (null != mediaRecorder && isRunning) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any audio was captured: there is no recording to keep.
				delFile();
			}
			mediaRecorder.release();
			release();
		}
		isRunning = false;
	}

	/**
	 * The no-argument Handler binds to the thread that builds the recorder, so setText runs on
	 * that thread rather than on the counting thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			textView.setText(getTime());
		}
	};

	public String getTime() {
		return CCPUtil.getCallDurationShow(mTime);
	}

	public static int getmTime() {
		return (int) mTime;
	}

	public boolean checkFile() {
		File file = new File(audioFile);
		return file.exists();
	}

	/**
	 * Removes both the temporary recording and the moved final file.
	 */
	public void delFile() {
		File file = new File(audioFile_temp);
		file.delete();
		File file2 = new File(audioFile);
		file2.delete();
	}

	public void createFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

}
