/*
 * Plain holder for one saved answer sheet: each field is set once by the constructor and read back
 * through its getter, with the save time as a long and the answers as text.
 */
package com.android.galnotec.cache;

/**
 * 离线保存的一份答卷：保存时间、答卷 id、类型（exam / survey / quzi）和答案 JSON。
 */
public class ExamCacheModel {

	private long saveTime;
	private String resultId;
	private String examType;
	private String content;

	public ExamCacheModel(long saveTime, String resultId, String examType, String content) {
		this.saveTime = saveTime;
		this.resultId = resultId;
		this.examType = examType;
		this.content = content;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public String getResultId() {
		return resultId;
	}

	public String getExamType() {
		return examType;
	}

	public String getContent() {
		return content;
	}
}
