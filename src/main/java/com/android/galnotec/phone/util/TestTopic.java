/*
 * Serializable holder for a test's duration in minutes and its questions; the list starts empty
 * and getQuestions() returns that same list, so callers fill it in place.
 */
package com.android.galnotec.phone.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一份试卷 / 问卷 / 随堂测验：题目列表和答题时长（分钟）。由 Tools.json2TestTopic 生成。
 */
public class TestTopic implements Serializable {

	private static final long serialVersionUID = 1L;

	private int duration;
	private ArrayList<QuestionEntity> questions = new ArrayList<QuestionEntity>();

	public int get_Duration() {
		return duration;
	}

	public void set_Duration(int duration) {
		this.duration = duration;
	}

	public ArrayList<QuestionEntity> getQuestions() {
		return questions;
	}
}
