/*
 * Read-only holder of one notice: its name, its text, picture, video and PDF content, an optional
 * feedback question with its type and candidate answers, and a share flag.
 */
package com.android.gikoomlp.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 公告（Gson 模型，字段名即接口 JSON 的键）。
 */
public class NoticeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String content_txt;
	private String content_pic;
	private String content_vid;
	private String content_pdf;
	private String feedback_question;
	private int question_type;
	private int share_able;
	/**
	 * Nothing initializes this list, so it stays null when the source data has no candidates;
	 * callers must check for null before iterating.
	 */
	private List<FeedBack> feedback_candidates;

	/**
	 * One candidate answer of the feedback question, with its display order and text.
	 */
	public static class FeedBack implements Serializable {

		private static final long serialVersionUID = 1L;

		private int order;
		private String content;

		public int getOrder() {
			return order;
		}

		public String getContent() {
			return content;
		}
	}

	public String getName() {
		return name;
	}

	public String getContent_txt() {
		return content_txt;
	}

	public String getContent_pic() {
		return content_pic;
	}

	public String getContent_vid() {
		return content_vid;
	}

	public String getContent_pdf() {
		return content_pdf;
	}

	public String getFeedback_question() {
		return feedback_question;
	}

	public int getQuestion_type() {
		return question_type;
	}

	public int getShare_able() {
		return share_able;
	}

	public List<FeedBack> getFeedback_candidates() {
		return feedback_candidates;
	}
}
