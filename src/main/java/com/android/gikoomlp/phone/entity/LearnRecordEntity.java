/*
 * Holds one page of the task list in nested types. Results is a task with its progress ratio,
 * deadline and flags, ResultContents is each item in it with a type, ratio and Content, and
 * ResultDepends lists the tasks it depends on. Content gathers the fields of every content type in
 * one class, so fields not sent for a type keep Java defaults. Every type is Serializable, so a
 * page or one task can be passed whole in a Bundle. TaskListAdapter reads title, expired_time and
 * ratio from Results, and type, ratio and the content name from ResultContents.
 */
package com.android.gikoomlp.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 任务 / 学习档案列表（Gson 模型，字段名即接口 JSON 的键）：
 * 每个任务（Results）含若干内容（ResultContents：课程、考试、问卷、公告、报名、直播课……）和前置任务。
 */
public class LearnRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private String next;
	private List<Results> results;

	public static class Results implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private int task;
		private int status;
		/**
		 * Overall percentage for the task, which TaskListAdapter shows with a % sign.
		 */
		private int ratio;
		private int plan_type;
		private String title;
		/**
		 * Both flags are kept as strings, so checks compare them with the text "true" rather than
		 * a boolean.
		 */
		private String invalid;
		private String order_control;
		private String last_update_time;
		/**
		 * Deadline text. TaskListAdapter shows only its first ten characters, and only when there
		 * are at least ten.
		 */
		private String expired_time;
		/**
		 * The items of this task; the JSON key is content, the same word used for each item's
		 * Content.
		 */
		private List<ResultContents> content;
		private List<ResultDepends> depends;

		public int getId() {
			return id;
		}

		public int getTask() {
			return task;
		}

		public int getStatus() {
			return status;
		}

		public int getRatio() {
			return ratio;
		}

		public int getPlan_type() {
			return plan_type;
		}

		public String getTitle() {
			return title;
		}

		/** "true" when the task can no longer be opened. */
		public String getInvalid() {
			return invalid;
		}

		/** "true" when the contents must be done in order. */
		public String getOrder_control() {
			return order_control;
		}

		public String getLast_update_time() {
			return last_update_time;
		}

		public String getExpired_time() {
			return expired_time;
		}

		public List<ResultContents> getContent() {
			return content;
		}

		public List<ResultDepends> getDepends() {
			return depends;
		}
	}

	public static class ResultContents implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String type;
		/**
		 * Item progress, where 100 is the value TaskListAdapter treats as done.
		 */
		private int ratio;
		private int status;
		/**
		 * The item's details; may be null, which TaskListAdapter shows as an empty title.
		 */
		private Content content;

		public int getId() {
			return id;
		}

		/** course, exam, survey, notice, applysystem, livecourse or mobiletask. */
		public String getType() {
			return type;
		}

		public int getRatio() {
			return ratio;
		}

		public int getStatus() {
			return status;
		}

		public Content getContent() {
			return content;
		}
	}

	public static class Content implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String name;
		private String big_cover;
		private String description;
		private int score;
		private int passmark;
		private String exam_time;
		private String exam_result;
		private int left_spent_time;
		private boolean is_passed;
		private int status;
		private String survey_result;
		private String notice_result;
		private boolean show_pass;
		private boolean show_score;
		private boolean show_answer;
		private boolean is_upload;
		/**
		 * Submissions of a mobile task, each MyWork holding its list of reviews.
		 */
		private List<MyWork> my_work;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getBig_cover() {
			return big_cover;
		}

		public String getDescription() {
			return description;
		}

		public int getScore() {
			return score;
		}

		public int getPassmark() {
			return passmark;
		}

		public String getExam_time() {
			return exam_time;
		}

		public String getExam_result() {
			return exam_result;
		}

		public int getLeft_spent_time() {
			return left_spent_time;
		}

		public boolean getIs_passed() {
			return is_passed;
		}

		public int getStatus() {
			return status;
		}

		public String getSurvey_result() {
			return survey_result;
		}

		public String getNotice_result() {
			return notice_result;
		}

		public boolean isShow_pass() {
			return show_pass;
		}

		public boolean isShow_score() {
			return show_score;
		}

		public boolean isShow_answer() {
			return show_answer;
		}

		public boolean isIs_upload() {
			return is_upload;
		}

		public List<MyWork> getMy_work() {
			return my_work;
		}
	}

	/**
	 * Wraps the review list of one submission.
	 */
	public static class MyWork implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<ItsReviews> its_reviews;

		public List<ItsReviews> getIts_reviews() {
			return its_reviews;
		}
	}

	/** One review of a submitted mobile task; only the count of reviews is read. */
	public static class ItsReviews implements Serializable {

		private static final long serialVersionUID = 1L;
	}

	/**
	 * A prerequisite task, given as its name and status.
	 */
	public static class ResultDepends implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		private int status;

		public String getName() {
			return name;
		}

		public int getStatus() {
			return status;
		}
	}

	public int getCount() {
		return count;
	}

	public String getNext() {
		return next;
	}

	public List<Results> getResults() {
		return results;
	}
}
