/*
 * Holds one page of followed posts, with next for the following page. Each Results pairs
 * new_message_num with a PlaneInfos holding the post's content and create_time, the same keys that
 * ZhiliaoMineListAdapter reads from raw JSON.
 */
package com.android.gikoomlp.phone.entity;

import java.util.List;

/**
 * 我关注的“飞机”列表（Gson 模型，字段名即接口 JSON 的键）。
 */
public class MyMessageEntity {

	private String next;
	private List<Results> results;

	public static class Results {

		private int new_message_num;
		private PlaneInfos plane_info;

		public int getNew_message_num() {
			return new_message_num;
		}

		public PlaneInfos getPlane_info() {
			return plane_info;
		}
	}

	public static class PlaneInfos {

		private String content;
		private String create_time;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}

	public String getNext() {
		return next;
	}

	public List<Results> getResults() {
		return results;
	}
}
