/*
 * A list of top-level categories, each with an id, a name and a list of Children that carry their
 * own id, name and course counts.
 */
package com.android.gikoomlp.phone.entity;

import java.util.List;

/**
 * 分类列表（Gson 模型，字段名即接口 JSON 的键）：一级分类及其子分类。
 */
public class CategoryEntity {

	private List<Result> results;

	/**
	 * Result is an inner, non-static class, so each instance needs an enclosing CategoryEntity;
	 * Children is static and needs none.
	 */
	public class Result {

		private int id;
		private String name;
		private List<Children> children;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Children> getChildren() {
			return children;
		}
	}

	public static class Children {

		private int id;
		private String name;
		/**
		 * course_count has only a setter and course_count_all only a getter, so reading a count
		 * always gives the overall figure.
		 */
		private int course_count;
		private int course_count_all;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setCourse_count(int course_count) {
			this.course_count = course_count;
		}

		public int getCourse_count_all() {
			return course_count_all;
		}
	}

	public List<Result> getResults() {
		return results;
	}
}
