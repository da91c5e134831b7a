/*
 * Fixed Chinese tip texts shown when no network or SD card is usable.
 */
package com.melnodex.core.data;

public final class Tips {
    public static final class Messages {
        public static String TIP_NO_NETWORD = "网络不可用，您可以看\"我的下载\"中的视频哦";
        public static String TIP_NO_SDCARD_PLAY = "抱歉，无法正常播放，请检查您的SD卡。";
    }
}
