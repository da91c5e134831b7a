/*
 * On every broadcast it receives, registers the app with WeChat through the open SDK, using the
 * app id from PlatformId.WeiXin.
 */
package com.melnodex.child.story.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnodex.child.story.util.PlatformId;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //将该app注册到微信
        WXAPIFactory.createWXAPI(context, null).registerApp(PlatformId.WeiXin.AppId);
    }
}
