/*
 * Holds one page of posts: next for the following page and results for the posts, each with its
 * text, time, image list and owner. Every nested type is Serializable like the outer one, so a
 * whole page can go into a Bundle or an Intent extra.
 */
package com.android.gikoomlp.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 问答“飞机”列表（Gson 模型，字段名即接口 JSON 的键）。
 */
public class AirPlaneGetEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String next;
	private List<AirPlaneResults> results;

	public static class AirPlaneResults implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String content;
		private String create_time;
		private List<AirPlaneImages> images;
		/**
		 * The post's author, read through the names and icon of OwnerInfo.
		 */
		private OwnerInfo owner_info;
		private String is_inPlaneApron;
		private int plane_apron_id;

		public int getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public List<AirPlaneImages> getImages() {
			return images;
		}

		public OwnerInfo getOwner_info() {
			return owner_info;
		}

		public String getIs_inPlaneApron() {
			return is_inPlaneApron;
		}

		public int getPlane_apron_id() {
			return plane_apron_id;
		}
	}

	public static class AirPlaneImages implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * One image address for each entry in a post's images list.
		 */
		private String image;

		public String getImage() {
			return image;
		}
	}

	public static class OwnerInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String account_name;
		private String real_name;
		private String icon;

		public String getAccount_name() {
			return account_name;
		}

		public String getReal_name() {
			return real_name;
		}

		public String getIcon() {
			return icon;
		}
	}

	public String getNext() {
		return next;
	}

	public List<AirPlaneResults> getResults() {
		return results;
	}
}
