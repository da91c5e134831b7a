// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which no registry serves: an analytics
// service is not rebuilt, so initialising it does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }
}
