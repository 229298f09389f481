/*
 * Worker thread that copies one byte range from a stream into a file at a fixed offset, so several
 * threads can fill different ranges of the same file. run opens the file with RandomAccessFile,
 * seeks to startPosition and writes until curPosition reaches endPosition or the stream ends.
 * downloadSize and finished are volatile, so another thread can poll progress.
 */
package com.android.galnotec.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class JpgDownloadThread extends Thread {
	// 输入流
	private InputStream inputStream;
	// 写入文件
	private File file;
	// 开始位置
	private int startPosition;
	// 当前位置
	private int curPosition;
	// 结束位置
	private int endPosition;
	// 设置缓存大小
	private static final int BUFFER_SIZE = 1024;
	// 判断是否下载完毕
	private volatile boolean finished = false;
	// 已下载部分的大小
	private volatile int downloadSize = 0;

	public JpgDownloadThread(InputStream inputStream, File file,
			int startPosition, int endPosition) {
		this.inputStream = inputStream;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
	}

	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		int length = -1;
		RandomAccessFile fos = null;
		try {
			fos = new RandomAccessFile(file, "rw");
			fos.seek(startPosition);
			while (curPosition < endPosition
					&& (length = inputStream.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, length);
				curPosition = curPosition + length;
				// The last read may pass endPosition; all of its bytes are written, but only the
				// part up to endPosition is counted. With start 0 and end 1500, two 1024-byte
				// reads give curPosition 2048, so 1024 - 548 = 476 is added, for a total of 1500.
				if (curPosition > endPosition) {
					downloadSize += length - (curPosition - endPosition);
				} else {
					downloadSize += length;
				}
			}
			// Not reached if an IOException ends the loop, so finished stays false after a failed
			// copy.
			finished = true;
		} catch (IOException e) {
			Log.d(getName() + " Error:", e.getMessage());
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// ignore
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/*
	 * 下载是否完成
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 已经下载的内容大小
	 */
	public int getDownloadSize() {
		return downloadSize;
	}
}
