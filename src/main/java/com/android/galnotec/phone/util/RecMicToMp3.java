/*
 * Records microphone audio on a background thread into a WAV file of 16-bit mono PCM. start()
 * raises the volatile flag and spawns the thread that runs record(), and stop() only clears the
 * flag, so recording ends after the read in progress. record() reserves a zeroed 44-byte header,
 * streams raw samples after it, then seeks back and fills in the header once the data size is
 * known. The caller learns of progress and failures only through the Handler given to setHandle,
 * and messages sent while none is set are dropped.
 */
package com.android.galnotec.phone.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

/**
 * 从麦克风录音到给定文件。没有 MP3 编码器可用，文件内容为 16 位单声道 PCM 的 WAV 数据。
 * 通过 Handler 报告：0 开始录音，1 录音结束，2 无法初始化录音，3 录音或写文件出错。
 */
public class RecMicToMp3 {

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_AUDIO_RECORD = 2;
	public static final int MSG_ERROR_WRITE_FILE = 3;

	private static final int WAV_HEADER_SIZE = 44;

	private final String filePath;
	private final int sampleRate;
	private Handler handler;
	/**
	 * Written on the caller's thread and read on the recording thread, hence volatile; while it is
	 * true a second start() returns without spawning another recorder.
	 */
	private volatile boolean isRecording = false;

	public RecMicToMp3(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (isRecording) {
			return;
		}
		isRecording = true;
		new Thread() {
			@Override
			public void run() {
				record();
			}
		}.start();
	}

	public void stop() {
		isRecording = false;
	}

	private void record() {
		// getMinBufferSize gives a value of zero or less when the rate or format is unsupported;
		// then no AudioRecord is built and the caller gets MSG_ERROR_AUDIO_RECORD. The recorder's
		// buffer is twice the minimum, and each read asks for one minimum-sized chunk.
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = null;
		try {
			if (minSize > 0) {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
			}
		} catch (RuntimeException e) {
			Log.e("RecMicToMp3", "AudioRecord: " + e);
		}
		// A constructed AudioRecord may still be uninitialized; it is released and the flag
		// cleared, so a later start() can try again.
		if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			if (audioRecord != null) {
				audioRecord.release();
			}
			isRecording = false;
			send(MSG_ERROR_AUDIO_RECORD);
			return;
		}

		RandomAccessFile out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new RandomAccessFile(file, "rw");
			// Truncating first keeps an older, longer file at this path from leaving stale bytes
			// after the new data; the zero header keeps the samples starting at offset 44.
			out.setLength(0);
			out.write(new byte[WAV_HEADER_SIZE]);

			audioRecord.startRecording();
			send(MSG_REC_STARTED);
			byte[] buffer = new byte[minSize];
			long dataSize = 0;
			while (isRecording) {
				int n = audioRecord.read(buffer, 0, buffer.length);
				// A negative count is an AudioRecord error code; turning it into an IOException
				// sends it through the catch to MSG_ERROR_WRITE_FILE.
				if (n < 0) {
					throw new IOException("AudioRecord.read returned " + n);
				}
				out.write(buffer, 0, n);
				dataSize += n;
			}
			audioRecord.stop();
			// The header can only be written now, since both size fields depend on the total byte
			// count.
			out.seek(0);
			out.write(wavHeader(dataSize));
			out.close();
			// Clearing out after a successful close keeps the finally block from closing it a
			// second time.
			out = null;
			send(MSG_REC_STOPPED);
		} catch (IOException e) {
			Log.e("RecMicToMp3", "record: " + e);
			isRecording = false;
			send(MSG_ERROR_WRITE_FILE);
		} finally {
			// The recorder is released on both the normal and the error path.
			audioRecord.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** RIFF/WAVE header of 16-bit mono PCM at the sample rate. */
	private byte[] wavHeader(long dataSize) {
		// Two bytes per mono 16-bit sample: at 16000 Hz the byte rate is 32000, and one second
		// gives dataSize 32000 and a RIFF size of 32036, the whole file less the 8 bytes of "RIFF"
		// and that size field.
		int byteRate = sampleRate * 2;
		byte[] h = new byte[WAV_HEADER_SIZE];
		putAscii(h, 0, "RIFF");
		putInt(h, 4, (int) (dataSize + 36));
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1);
		putShort(h, 22, 1);
		putInt(h, 24, sampleRate);
		putInt(h, 28, byteRate);
		putShort(h, 32, 2);
		putShort(h, 34, 16);
		putAscii(h, 36, "data");
		putInt(h, 40, (int) dataSize);
		return h;
	}

	/**
	 * Each char is cast to one byte, so only ASCII tags such as "RIFF" or "fmt " are written
	 * correctly.
	 */
	private static void putAscii(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Little-endian, as WAV needs: 0x12345678 is stored as 78 56 34 12.
	 */
	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}
}
