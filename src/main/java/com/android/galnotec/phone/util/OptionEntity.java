/*
 * Holds one answer option of a question. Its fixed data is set once in the constructor, and the
 * selection flag starts false and is the only field with a setter.
 */
package com.android.galnotec.phone.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目的一个选项：序号（0 为 A）、内容、是否正确、是否已选、问卷补充说明和选项图片。
 */
public class OptionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String optionID;
	private int optionOrder;
	private String optionValue;
	private boolean correct;
	private boolean checked;
	private String explain;
	/**
	 * getImageUrls returns this very list, so images are added through it. It starts empty and is
	 * never null.
	 */
	private List<ImageUrl> imageUrls = new ArrayList<ImageUrl>();

	/**
	 * This is an inner, non-static class: creating one needs an option, as option.new
	 * ImageUrl(...), and serializing it also writes that option.
	 */
	public class ImageUrl implements Serializable {

		private static final long serialVersionUID = 1L;

		private String imageID;
		private int imageCategory;
		private String imageUrl;

		public ImageUrl(String imageID, int imageCategory, String imageUrl) {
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

	public OptionEntity(String optionID, int optionOrder, String optionValue, boolean correct, String explain) {
		this.optionID = optionID;
		this.optionOrder = optionOrder;
		this.optionValue = optionValue;
		this.correct = correct;
		this.explain = explain;
	}

	public String getOptionID() {
		return optionID;
	}

	public int get_OptionOrder() {
		return optionOrder;
	}

	public String get_OptionValue() {
		return optionValue;
	}

	/** Whether this option is (part of) the right answer; shown in answer mode. */
	public boolean get_correctOrder() {
		return correct;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getExplain() {
		return explain;
	}

	public List<ImageUrl> getImageUrls() {
		return imageUrls;
	}
}
