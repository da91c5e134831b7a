/*
 * Defines the string names used as SharedPreferences keys, kept in one class so that code writing
 * a setting and code reading it use the same key. Each value is the key actually stored on the
 * device. Renaming a field is harmless, but changing its string would leave data saved under the
 * old key unreadable. Several values are spelled "pricavy" and must stay exactly as written to
 * keep finding existing entries. The class holds only constants, with no state or methods.
 */
package com.melnodex.child.story.util2;

/**
 * SharedPreferences的key
 */
public class PreferenceKeys {

    // 流量代理功能是否开启
    public static final String KEY_IS_PKG_FLOW_PROXY_ENABLE = "key_is_pkg_flow_proxy_enable";

    // 最后退出播放列表
    public static final String KEY_LAST_CLOSE_HOME_ID = "key_last_close_home_id";

    // 最后退出的tab
    public static final String KEY_LAST_CLOSE_TAB = "key_last_close_tab";

    // 最后退出的视频
    public static final String KEY_LAST_CLOSE_VIDEO_ID = "key_last_close_video_id";

    // 最后退出的绘本播放列表
    public static final String KEY_LAST_CLOSE_BOOK_ID = "key_last_close_book_id";

    // 最后退出的小视频播放列表
    public static final String KEY_SVIDEO_LAST_CLOSE_ID = "key_svideo_last_close_id";
    // 当前播放列表
    public static final String KEY_COL_LAST_BEAN = "key_col_last_bean";

    // 当前播放id
    public static final String KEY_COL_LAST_AUDIO_RID = "key_col_last_audio_rid";


    //当前版本首次启动app的时间
    public static final String KEY_VERSION_FIRST_START_TIME = "key_version_first_start_time";
    //欢迎声音
    public static final String KEY_WELCOME_SOUND = "key_welcome_sound";

    //当前播放的专辑id
    public static final String KEY_CUR_PLAY_PID = "key_cur_play_pid";
    /**
     * Like every constant here, the string value is the persisted key, so only the field name can
     * be changed without losing saved data.
     */
    public static final String KEY_CUR_PLAY_TITLE = "key_cur_play_title";

    //视频播放次数
    public static final String KEY_VIDEO_PLAY_TIMES = "key_video_play_times";
    //登录用户的隐私授权
    public static final String KEY_LOGIN_USER_PRIVACY = "key_login_user_pricavy";

    //用户的隐私授权
    public static final String KEY_USER_PRIVACY = "key_user_pricavy";

    //开启app的次数
    public static final String KEY_START_APP_TIMES = "key_start_app_times";

    //通知是否已激活
    public static final String KEY_NOTIFY_ACTIVE = "key_notify_active";

    //头条通知是否已激活
    public static final String KEY_TT_NOTIFY_ACTIVE = "key_tt_notify_active";

    /**
     * 当前用户
     */
    public static final String KEY_CUR_USER = "key_cur_user";
    /**
     * 保存的隐私权限
     */
    public static final String KEY_PRIVACY = "key_pricavy";

    /**
     * 仅wifi开关
     */
    public static final String KEY_WIFI_ONLY = "key_wifi_only_share_key";

    /**
     * 不接收的更新版本
     */
    public static final String KEY_NOT_NOTIFY_UPDATE_VER = "key_not_notify_update_ver";

    // 自定义下载地址
    public static final String KEY_CUSTOM_DOWNLOAD_PATH = "key_custom_download_path";

    /**
     * 是否显示音乐页面标记图片
     */
    public static final String KEY_SHOW_MARK_MUSIC_PIC = "key_show_mark_music_pic";


    /**
     * 已经点击过广告
     */
    public static final String KEY_ALREADY_CLICK_AD_IDS = "key_already_click_ad_ids";

    /**
     * 日夜模式的开关
     */
    public static final String KEY_NIGHT_MODEL = "sp_night_model";

    // 动态分享记录已上报的渠道
    public static final String KEY_POST_FEED_SHARE_CHANNELS = "key_post_feed_share_channels";
}
