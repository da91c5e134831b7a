/*
 * Wraps the WeChat SDK handle built with the app ID; every method checks that handle first, so if
 * creation failed each one does nothing and isInstalled reports false. SDK exceptions are caught
 * and dropped throughout, giving callers no error signal.
 */
package com.melnodex.child.story.j;

import android.app.Activity;

import com.melnodex.child.story.util.PlatformId;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import framework.core.common.utils.StringUtils;

public class WeChatApi {
	private IWXAPI api = null;
	private static WeChatApi instance = null;

	/**
	 * Each call builds a fresh wrapper and replaces the stored static instance.
	 */
	public static WeChatApi create(Activity context) {
		IWXAPI api = null;
		try {
			api = WXAPIFactory.createWXAPI(context, PlatformId.WeiXin.AppId);
		} catch (Exception e) {
		}
		instance = new WeChatApi(api);
		return instance;
	}

	private WeChatApi(IWXAPI api) {
		this.api = api;
	}

	public void register() {
		if (this.api == null) {
			return;
		}
		try {
			this.api.registerApp(PlatformId.WeiXin.AppId);
		} catch (Exception e) {
		}

	}

	/**
	 * A query flagged by StringUtils.isEmpty returns early; otherwise it is appended to the fixed
	 * entrust-web endpoint and opened in WeChat's web view.
	 */
	public void openEntrustWeb(String query) {
		if (StringUtils.isEmpty(query)) {
			return;
		}
		String url = "https://api.mch.weixin.qq.com/papay/entrustweb?"+query;
		this.openWebview(url);
	}

	public void sendRequest(BaseReq req) {
		if (this.api == null) {
			return;
		}

		try {
			this.api.sendReq(req);
		} catch (Exception e) {
		}
	}

	public boolean isInstalled() {
		if (this.api == null) {
			return false;
		}

		boolean isInstalled = false;
		// True only if the app is installed and its supported API level is above zero.
		try {
			isInstalled = this.api.isWXAppInstalled()
					&& this.api.getWXAppSupportAPI() > 0;
		} catch (Exception e) {
		}
		return isInstalled;
	}

	public void openWebview(String url) {
		if (api == null) {
			return;
		}
		try {
			OpenWebview.Req req = new OpenWebview.Req();
			req.url = url;
			api.sendReq(req);
		} catch (Exception e) {
		}
	}
}
