/*
 * Holds one question with its fixed data, set by the constructor, and the learner's answer, filled
 * in through setters as answering goes on. Options and attachments are lists handed out directly
 * for callers to fill. A sort answer is built one pick at a time in two strings, the option ids
 * and the option letters, and the two are cleared in different ways.
 */
package com.android.galnotec.phone.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

/**
 * 一道题：类型（0 单选，1 多选，2 主观，4 判断，5 排序）、题号、题干、分值、选项、题目附件，
 * 以及作答内容（主观题文字、图片、视频、录音，排序题的顺序，问卷补充说明）。
 */
public class QuestionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int index;
	private int type;
	private String title;
	private int score;
	private List<OptionEntity> options = new ArrayList<OptionEntity>();
	private List<QuestionImage> questionImages = new ArrayList<QuestionImage>();
	private String sortAnswer;

	private String subAnswer;
	/**
	 * This list starts empty, while surveyImageUrls stays null until set, so that getter can
	 * return null.
	 */
	private List<imageUrl> imageUrls = new ArrayList<imageUrl>();
	private List<surveyImageUrl> surveyImageUrls;
	private String videoUrl;
	private String recordUrl;
	private String sortList;
	private String sortListText;
	private String surveyContent;
	private String surveyInputText;

	/** An image uploaded as part of a subjective answer. */
	public class imageUrl implements Serializable {

		private static final long serialVersionUID = 1L;

		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}

	/** An image added to a survey option's explanation. */
	public class surveyImageUrl implements Serializable {

		private static final long serialVersionUID = 1L;

		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}

	/** An attachment of the question: category 1 video, 2 audio, 3 picture, 4 PDF. */
	public class QuestionImage implements Serializable {

		private static final long serialVersionUID = 1L;

		private String imageID;
		private int imageCategory;
		private String imageUrl;

		public QuestionImage(String imageID, int imageCategory, String imageUrl) {
			this.imageID = imageID;
			this.imageCategory = imageCategory;
			this.imageUrl = imageUrl;
		}

		public String getImageID() {
			return imageID;
		}

		public int getImageCategory() {
			return imageCategory;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}

	/**
	 * Leaves every field null or zero apart from the three lists created above.
	 */
	public QuestionEntity() {
	}

	/**
	 * The answer fields start null. Options and attachments are added through the lists their
	 * getters return.
	 */
	public QuestionEntity(String id, int index, int type, String title, int score, String sortAnswer) {
		this.id = id;
		this.index = index;
		this.type = type;
		this.title = title;
		this.score = score;
		this.sortAnswer = sortAnswer;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public int get_Type() {
		return type;
	}

	public String get_Title() {
		return title;
	}

	public int get_Score() {
		return score;
	}

	public List<OptionEntity> getOptions() {
		return options;
	}

	public List<QuestionImage> getQuestionImages() {
		return questionImages;
	}

	/** The right order of a sort question, as option letters. */
	public String getSortAnswer() {
		return sortAnswer;
	}

	public String getSubAnswer() {
		return subAnswer;
	}

	public void setSubAnswer(String subAnswer) {
		this.subAnswer = subAnswer;
	}

	public List<imageUrl> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Replaces the list itself, so later changes made through getImageUrls go to the new list.
	 */
	public void setImageUrls(List<imageUrl> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<surveyImageUrl> getSurveyImageUrls() {
		return surveyImageUrls;
	}

	public void setSurveyImageUrls(List<surveyImageUrl> surveyImageUrls) {
		this.surveyImageUrls = surveyImageUrls;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	/** The option ids picked so far for a sort question, comma separated in order. */
	public String getSortList() {
		return sortList;
	}

	/** Appends the next picked option id. */
	public void setSortList(String optionId) {
		// Example: appending "a" and then "b" to an empty list gives "a,b". An empty or null
		// current value is replaced, not joined.
		sortList = TextUtils.isEmpty(sortList) ? optionId : sortList + "," + optionId;
	}

	public void clearSortList() {
		// Unlike the letter text, the ids are cleared to null. The next append then starts a new
		// list.
		sortList = null;
	}

	public String getSortListText() {
		return sortListText;
	}

	/** Appends the next picked option letter; an empty text clears it. */
	public void setSortListText(String text) {
		if (TextUtils.isEmpty(text)) {
			// The text is cleared to "", not null, so the next append joins onto "" and starts
			// over. Example: "B" and then "A" gives "BA".
			sortListText = "";
		} else {
			sortListText = sortListText == null ? text : sortListText + text;
		}
	}

	public String getSurveyContent() {
		return surveyContent;
	}

	public void setSurveyContent(String surveyContent) {
		this.surveyContent = surveyContent;
	}

	public String getSurveyInputText() {
		return surveyInputText;
	}

	public void setSurveyInputText(String surveyInputText) {
		this.surveyInputText = surveyInputText;
	}
}
