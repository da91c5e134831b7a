/*
 * Enumerates the sharing platforms, each carrying an app id and secret that its constructor sets
 * as public final fields.
 */
package com.melnodex.child.story.util;

/**
 * 
 * AppId AppSecret
 *
 */
public enum PlatformId {
	/**
	 * 微信开放平台
	 */
	WeiXin("", ""), 
	/**
	 * qq平台
	 */
	QQ("", "");
	public final String AppId;
	public final String AppSecret;
	private PlatformId(String appId, String appSecret){
		AppId = appId;
		AppSecret = appSecret;
	}
}
