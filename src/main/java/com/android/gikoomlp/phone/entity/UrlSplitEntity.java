/*
 * Carries the parts of one split request: an id, the original and request URLs, the method, the
 * JSON data and a cache flag.
 */
package com.android.gikoomlp.phone.entity;

/**
 * UrlSplitTools 拆分本地 URL 的结果：请求地址、方法、数据和缓存标记。
 */
public class UrlSplitEntity {

	private String urlId;
	private String originUrl;
	private String reqUrl;
	private String reqMethod;
	private String dataJson;
	/**
	 * Stays false unless setDoCache(true) is called.
	 */
	private boolean doCache;

	public void setUrlId(String urlId) {
		this.urlId = urlId;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public void setReqMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	public void setDoCache(boolean doCache) {
		this.doCache = doCache;
	}
}
