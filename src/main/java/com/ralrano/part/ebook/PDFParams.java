/*
 * Serializable bundle of the options for opening one PDF segment; PDFOpenHelper passes it to the
 * viewer as an Intent extra. The constructor sets the manlist, pdfId, segmentIndex and the two
 * flags, and the other fields keep Java defaults (false, 0, null) until their setters run.
 * isDownload decides whether PDFOpenHelper opens fileName plus ".pdf" or the manlist detail entry
 * at segmentIndex.
 */
package com.ralrano.part.ebook;

import ralrano.core.share.ShareModel;

import java.io.Serializable;

public class PDFParams implements Serializable{
	private boolean isDownload;//是否为下载
	private String fileName;//下载文件名
	/**
	 * A fixed value keeps the serialized form compatible; changing it makes earlier serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1743994049981209363L;
	/**
	 * Also supplies the download base URL through getPre. Because the whole object is serialized,
	 * the manlist and model must be Serializable or null.
	 */
	private PDFManlist manlist ;
	private String pdfId;
	private boolean updateRatioAble;
	private int currentRatio;
	private boolean shareable;
	/**
	 * Index into manlist.getDetail() that picks the file name when isDownload is false.
	 */
	private int segmentIndex;
	private ShareModel model;
	private String noticeId;
	
	private int swichPageNum;//根据继续学习跳转的页数
	
	public PDFParams(PDFManlist manlist, String pdfId, int segmentIndex, boolean updateRatioAble, boolean shareable) {
		super();
		this.manlist = manlist;
		this.pdfId = pdfId;
		this.segmentIndex = segmentIndex;
		this.updateRatioAble = updateRatioAble;
		this.shareable = shareable;
	}
	public PDFManlist getManlist() {
		return manlist;
	}
	public void setManlist(PDFManlist manlist) {
		this.manlist = manlist;
	}
	public String getPdfId() {
		return pdfId;
	}
	public void setPdfId(String pdfId) {
		this.pdfId = pdfId;
	}
	public boolean isUpdateRatioAble() {
		return updateRatioAble;
	}
	public void setUpdateRatioAble(boolean updateRatioAble) {
		this.updateRatioAble = updateRatioAble;
	}
	public int getCurrentRatio() {
		return currentRatio;
	}
	public void setCurrentRatio(int currentRatio) {
		this.currentRatio = currentRatio;
	}
	public boolean isShareable() {
		return shareable;
	}
	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}
	public ShareModel getModel() {
		return model;
	}
	public void setModel(ShareModel model) {
		this.model = model;
	}
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public int getSegmentIndex() {
		return segmentIndex;
	}
	public void setSegmentIndex(int segmentIndex) {
		this.segmentIndex = segmentIndex;
	}
	public boolean isDownload() {
		return isDownload;
	}
	/**
	 * When true, PDFOpenHelper uses fileName instead of the manlist entry.
	 */
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getSwichPageNum() {
		return swichPageNum;
	}
	public void setSwichPageNum(int swichPageNum) {
		this.swichPageNum = swichPageNum;
	}
	
}
