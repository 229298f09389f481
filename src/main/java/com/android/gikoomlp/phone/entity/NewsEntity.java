/*
 * A mutable holder for one news item, whose setters are filled one at a time and whose getters
 * read the values back. The comment, browse, praise and share counts are plain ints starting at 0,
 * and the shareable and comment flags start false until set. category, lastUpdateTime and
 * headliner have setters but no getters, so values written to them cannot be read back through
 * this class.
 */
package com.android.gikoomlp.phone.entity;

/**
 * 一条新闻，由新闻列表 JSON 逐项填入。
 */
public class NewsEntity {

	private int id;
	private int category;
	private String categoryName;
	/**
	 * abstract is a reserved word in Java, so it cannot serve as the field name here.
	 */
	private String newsAbstract;
	private String name;
	private String bigCover;
	private String createTime;
	private String lastUpdateTime;
	private int commentCount;
	private int browseCount;
	private int praiseCount;
	private int shareCount;
	private boolean headliner;
	private boolean shareable;
	/**
	 * Read back through isComment; false until setComment(true) is called.
	 */
	private boolean comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getNewsAbstract() {
		return newsAbstract;
	}

	public void setNewsAbstract(String newsAbstract) {
		this.newsAbstract = newsAbstract;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBigCover() {
		return bigCover;
	}

	public void setBigCover(String bigCover) {
		this.bigCover = bigCover;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(int browseCount) {
		this.browseCount = browseCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public void setHeadliner(boolean headliner) {
		this.headliner = headliner;
	}

	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}
}
