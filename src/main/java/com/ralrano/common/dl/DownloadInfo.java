package com.ralrano.common.dl;

/**
 * One download the DownloadManager holds: where from, where to, and how far it got.
 */
public class DownloadInfo {

	private final String downloadUrl;
	private final String fileSavePath;
	private final boolean autoResume;
	private volatile long progress;
	private volatile long fileLength;

	DownloadInfo(String downloadUrl, String fileSavePath, boolean autoResume) {
		this.downloadUrl = downloadUrl;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	String getFileSavePath() {
		return fileSavePath;
	}

	boolean isAutoResume() {
		return autoResume;
	}

	/** Bytes on disk so far. */
	public long getProgress() {
		return progress;
	}

	void setProgress(long progress) {
		this.progress = progress;
	}

	/** Full size in bytes, 0 while unknown. */
	public long getFileLength() {
		return fileLength;
	}

	void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
