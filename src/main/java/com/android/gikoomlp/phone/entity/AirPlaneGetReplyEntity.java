/*
 * Models a reply list: count is the total, and results holds the replies, each pairing its content
 * and time with the replier's UserInfo of names and icon. Unlike the post entity, none of these
 * types is Serializable.
 */
package com.android.gikoomlp.phone.entity;

import java.util.List;

/**
 * 一架“飞机”的回复列表（Gson 模型，字段名即接口 JSON 的键）。
 */
public class AirPlaneGetReplyEntity {

	private int count;
	private List<ReplyResults> results;

	public static class ReplyResults {

		private String content;
		private String create_time;
		private UserInfo user_info;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public UserInfo getUser_info() {
			return user_info;
		}
	}

	public static class UserInfo {

		private String real_name;
		private String account_name;
		private String icon;

		public String getReal_name() {
			return real_name;
		}

		public String getAccount_name() {
			return account_name;
		}

		public String getIcon() {
			return icon;
		}
	}

	public int getCount() {
		return count;
	}

	public List<ReplyResults> getResults() {
		return results;
	}
}
