/*
 * A mutable record with public fields and no methods; because it is Serializable, it can be passed
 * whole between components.
 */
package com.android.gikoomlp.phone.entity;

import java.io.Serializable;

/**
 * 一条离线下载，对应 download_table 的一行。
 */
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fvid;
	public String title;
	public String status;
	public String videoUrl;
	public String pic;
	public int percent;
	public int readcount;
	public int retryCount;
	public long filesize;
	public long completeSize;
}
