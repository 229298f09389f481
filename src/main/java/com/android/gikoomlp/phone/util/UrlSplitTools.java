/*
 * Splits a local page URL into a network request URL plus control values that travel as query
 * parameters under the reserved keys below, and packs the results into a UrlSplitEntity. Reserved
 * keys are removed from the request URL, and every other parameter is passed on unchanged.
 */
package com.android.gikoomlp.phone.util;

import android.text.TextUtils;

import com.android.gikoomlp.phone.entity.UrlSplitEntity;

import java.net.URLDecoder;

public class UrlSplitTools {
	// 是否网络请求更新
	public static final String LOCAL_DATA_UPDATING = "GIKOO-LBG-LOCAL-DATA-UPDATING";
	// json数据
	public static final String LOCAL_DATA_JSON = "GIKOO-LBG-LOCAL-DATA-JSON";
	// 是否缓存 1：cache = true 否则cache = false
	public static final String LOCAL_DATA_CACHE = "GIKOO-LBG-LOCAL-DATA-CACHE";
	// 调用原生的功能点
	public static final String LOCAL_DATA_ID ="GIKOO-LBG-LOCAL-DATA-ID";
	// 注销当前用户
	public static final String LOCAL_LOGOUT ="GIKOO-LBG-LOCAL-LOGOUT";
	// 视频
	public static final String LOCAL_MOVIE = "GIKOO-LBG-LOCAL-MOVIE";
	// pdf
	public static final String LOCAL_PDF ="GIKOO-LBG-LOCAL-PDF";
	// 上传附件
	public static final String LOCAL_UPLOAD = "GIKOO-LBG-LOCAL_UPLOAD";
	// 上传成功
	public static final int UPLOAD_SUCCESS = 0;
	// 上传失败
	public static final int UPLOAD_FAIL = 1;
	public static UrlSplitEntity urlSplit(String baseUrl,String orginUrl){
		
		if(TextUtils.isEmpty(baseUrl)
				||TextUtils.isEmpty(orginUrl)){
			return null;
		}
		UrlSplitEntity bean = null;
		try{
			// 请求网络的url
			StringBuilder reqUrl = new StringBuilder();
			// 是否网络请求更新
			String reqMethod = null;
			// json数据
			String dataJson = null;
			// 是否缓存 1：cache = true 否则cache = false
			boolean doCache = true;
			// 调用原生的功能点
			String urlId = null;
			
			// Keeps the path from the character before the first "api" up to the first "?". Both
			// must be present, or substring throws and null is returned.
			reqUrl.append(baseUrl+orginUrl.substring(orginUrl.indexOf("api")-1, orginUrl.indexOf("?"))+"?");
			//解析参数列表
			String[] urlStrs = orginUrl.substring(orginUrl.indexOf("?")+1).split("&");
			for (String string : urlStrs) {
				// A parameter without "=" makes indexOf return -1 and substring throw, which also
				// ends in null.
				String key =string.substring(0, string.indexOf("="));
				
				String value = string.substring(string.indexOf("=")+1);;
				if(LOCAL_DATA_UPDATING.equals(key)){
					reqMethod = value;
				}else if(LOCAL_DATA_JSON.equals(key)){
					// Only the JSON value is URL-decoded, and the other values are kept as
					// written.
					dataJson = URLDecoder.decode(value, "UTF-8");
				}else if(LOCAL_DATA_CACHE.equals(key)){
					if("1".equals(value)){
						doCache = true;
					}else{
						doCache = false;
					}
				}else if(LOCAL_DATA_ID.equals(key)){
					urlId = value;
				}else{
					reqUrl.append(string+"&");
				}
			} 
			// Drops the trailing "&", or the "?" itself when every parameter used a reserved key.
			reqUrl.deleteCharAt(reqUrl.length()-1);
			
			bean = new UrlSplitEntity();
			bean.setUrlId(urlId);				// 调用原生的功能id
			bean.setOriginUrl(orginUrl.replace("file://", ""));	// 源url
			bean.setReqUrl(reqUrl.toString());// 请求网络的url
			bean.setReqMethod(reqMethod);		// 是否网络请求更新
			bean.setDataJson(dataJson);			// json数据
			bean.setDoCache(doCache);			// 是否缓存
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return bean;
		
	}
 
}
