/*
 * Holds string keys shared across the app for stored settings, configuration lookups and reported
 * event names; each constant's value, not its name, is the exact text matched or reported.
 */
package com.melnodex.child.story.j;

/**
 * Save Config Key
 * 
 */
public class AppKeys {

    /**
     * The value differs from the constant name, and anything reading or reporting this key uses
     * the value exactly as written.
     */
    public static final String PLAYALL_ENENTID = "PlayAllSrc";
    public static final String PLAY_ACT = "ActPlayOperate";

    public static final String GAME_CLICK = "GameClick";
    public static final String HEADER_AD_SHOW = "HeaderAdShow";
    public static final String HEADER_AD_CLICK = "HeaderAdClick";

    /**
     * Distinct values keep the main-screen and login-screen agreement entries from colliding.
     */
    public static final String MAIN_USER_AGREEMENT = "main_user_agreement";
    public static final String LOGIN_USER_AGREEMENT = "login_user_agreement";

    /**
     * Ad display switches split by global flag, app version and channel; each needs its own
     * distinct value because lookups match the text exactly.
     */
    public static final String CONFIG_SHOW_APPX_AD = "show_appx_ad";
    public static final String VERSION_SHOW_APPX_AD = "version_show_appx_ad";
    public static final String CHANNEL_SHOW_APPX_AD = "channel_show_appx_ad";
    public static final String CHANNEL_SHOW_YOUKU_AD = "channel_show_youku_ad";
    public static final String CONFIG_IS_COMM_OPEN = "Is_Comm_Open";
    public static final String CONFIG_CLOSE_CHANNEL_VIDEO_PAUSE_AD = "close_channel_video_pause_ad";
    public static final String CONFIG_CLOSE_CHANNEL_VIDEO_START_AD = "close_channel_video_start_ad";
    /**
     * The value is spelled differently from the constant name and must be used exactly as written
     * for a match.
     */
    public static final String CONFIG_SECOND_CHECK_VIDEO_START_AD = "seconde_check_channel_video_start_ad";


    public static final String UMENGEVENT_PLAY_FAIL = "PlayFail";

    /* Video To Audio */
    public static final String AUDIO_TO_VIDEO = "audio_to_video";
    /**
     * Paired with the key above to name the two switching directions between audio and video
     * playback separately.
     */
    public static final String VIDEO_TO_AUDIO = "video_to_audio";
    public static final String TO_AUDIO_PLAY = "to_audio_play";
    /* Video before video ad, event and config */
    public static final String EVENT_VIDEO_AD_EVENT = "video_before_ad";
    /**
     * Keys for the ad shown before a video: which source supplies it, whether it appears before
     * each kind of video, and how long it runs on web video.
     */
    public static final String AD_SOURCE_BEFORE_VIDEO = "ad_source_before_video";
    public static final String SHOW_AD_BEFORE_YOUKU_VIDEO = "show_ad_before_youku_video";
    public static final String SHOW_AD_BEFORE_WEB_VIDEO = "show_ad_before_web_video";
    public static final String AD_DURATION_WEB_VIDEO = "ad_duration_web_video";
    
    /*百度视频贴片搜索词*/
    public static final String BAIDU_VIDEO_AD_KEYWORDS = "baidu_video_ad_keywords"; 

    /* Event key and type *****/
    public static final String EVENT_YOUKU_AD = "youku_ad";
    
    /**
     * Separate names keep the counts for the newer and the okhttp request paths apart.
     */
    public static final String EVENT_REQUEST_OK_TIMES_NEW = "request_ok_times_new";
    public static final String EVENT_REQUEST_OK_TIMES_OKHTTP = "request_ok_times_okhttp";
    
    public static final String EVENT_SVIDEO_CHECK_MD5 = "svideo_check_md5";
    
    /**
     * General event names reported for playback, VIP purchase and sign-up results, host and CDN
     * detection, and similar user actions.
     */
    public static final String EVENT_PLAY = "PlaySrc";
    public static final String EVENT_QUIT_AD = "quit_ad";
    public static final String EVENT_COLL_CLICK = "coll_click";
    public static final String EVENT_COLL_PAGE = "coll_page";
    public static final String EVENT_ENTRY_VIP_SRC = "entry_vip_src";
    public static final String EVENT_SIGN_WX_RESULT = "sign_wx_result";
    public static final String EVENT_BUY_VIP_ALI_RESULT = "buy_vip_ali_result";
    public static final String EVENT_BUY_VIP_WX_RESULT = "buy_vip_wx_result";
    public static final String EVENT_BUY_VIP_RESULT = "buy_vip_result";
    public static final String EVENT_BUY_VIP_INFO = "buy_vip_info";
    public static final String EVENT_GET_FREE_VIP = "get_free_vip";
    public static final String EVENT_CDN_DETECT = "cdn_detect";
    public static final String EVENT_HOST_DETECT = "host_detect";
    public static final String EVENT_HOST_RESULT = "host_result";
    /**
     * The value does not repeat the constant name's wording; reports carry the value.
     */
    public static final String EVENT_USER_MAKE_REC = "user_make_video";
    /** 推荐游戏 */
    public static final String EVENT_RECOMMEND_GAME = "recommend_game";
    public static final String EVENT_SHOW_AD_USER = "show_ad_user";
    
    public static final String EVENT_SHARE_ACTION = "share_action";
    public static final String EVENT_FEED_SHARE_ACTION = "feed_share_action";
    
    /**
     * Events about the storage root path and directory creation; the created and failed cases have
     * separate names.
     */
    public static final String EVENT_SD_ROOT_PATH = "sd_root_path";
    public static final String EVENT_TAB_MELNODEX_SHOW = "tab_melnodex_show";
    
    public static final String EVENT_RECREATE_PLAY_ACT = "recreate_play_act";
    public static final String EVENT_CREATE_ROOT_DIR = "create_root_dir";
    public static final String EVENT_CREATE_FAILED_DIR = "create_failed_dir";
    
    /* 百度视频贴片 */
    public static final String EVENT_BAIDU_VIDEO_BANNER_POS = "baidu_video_banner_pos_new";
    /* 百度游戏推荐 */
    public static final String EVENT_BAIDU_GAME_BANNER = "baidu_game_banner";
    /* 百度原生视频贴片-左侧 */
    public static final String EVENT_BAIDU_VIDEO_NATIVE_LEFT = "baidu_video_native_left";
    /** 百度原生视频贴片- 自定义左侧进度条 */
    public static final String EVENT_BAIDU_VIDEO_NATIVE_CUSTOM_LEFT = "baidu_video_native_custom_left";
    /** 百度原生视频贴片- 自定义右侧进度条 */
    public static final String EVENT_BAIDU_VIDEO_NATIVE_CUSTOM_RIGHT = "baidu_video_native_custom_right";
    
    /* 百度原生视频贴片 */
    public static final String EVENT_BAIDU_VIDEO_NATIVE = "baidu_video_native";
	// 广点通视频贴片
	public static final String EVENT_GDT_VIDEO_BANNER = "gdt_video_banner";
	// 广点通视频原生贴片
	public static final String EVENT_GDT_V_NATIVE = "gdt_v_native";
	// 广点通游戏贴片
	public static final String EVENT_GDT_GAME_BANNER = "gdt_game_banner";

	/**
	 * Variants of the ad events above with a dex marker in their values, kept distinct so they
	 * never mix with the plain ad events.
	 */
	public static final String EVENT_DEX_GDT_VIDEO_BANNER = "gdt_dex_video_banner";
	public static final String EVENT_DEX_GDT_V_NATIVE = "gdt_dex_v_native";
	public static final String EVENT_DEX_GDT_GAME_BANNER = "gdt_dex_game_banner";
	public static final String EVENT_DEX_BAIDU_VIDEO_BANNER_POS = "baidu_dex_video_banner_pos_new";
	public static final String EVENT_DEX_BAIDU_GAME_BANNER = "baidu_dex_game_banner";

    /**
     * Splash ad configuration keys, plus a key for a default IP value.
     */
    public static final String SPLASH_AD_CUSTOM = "splash_ad_custom";
    public static final String DEFAULT_DD_IP = "default_dd_ip";
    public static final String SPLASH_AD_OPEN = "splash_ad_open";
    
    /** 开屏广告 */
    public static final String EVENT_SPLASH_AD = "show_splash_ad";
    /**
     * Splash events split into an overall one and one per ad provider.
     */
    public static final String EVENT_SPLASH = "splash_all";
    public static final String EVENT_SPLASH_AD_BAIDU = "welcome_ad_baidu";
    public static final String EVENT_SPLASH_AD_GDT = "welcome_ad_gdt";
    public static final String EVENT_SPLASH_AD_TOUTIAO = "welcome_ad_toutiao";

    public static final String EVENT_TIMER_TYPE = "timer_type";
    
    /**
     * Several values end in a version suffix, so entries stored under the unsuffixed text are not
     * matched by these keys.
     */
    public static final String UM_ONLINE_ARG_SHOW_APPAD = "ad_is_show_app_v2";
    /* 续费提示*/
    public static final String BIND_VIP_TIPS = "bind_vip_tips_v2";
    public static final String IS_OPEN_MUSIC_ALBUM = "is_open_music_album_v2";
    public static final String BAIDU_NATIVE_AD_APP_SID = "baidu_native_ad_app_sid"; // 账号 ID
    public static final String BAIDU_NATIVE_AD_POS_ID = "baidu_native_ad_pos_id";   // 代码位 ID
    
    /* 我的收藏 */
    public static final String MY_FAV = "my_fav_old";
    
    public static final String SEARCH_HOT_KEY = "search_hot_key";
    
    /**
     * The value keeps its own capitalisation and spelling; event matching uses it unchanged.
     */
    public static  final String EVENT_CLICK_MUSIC_PICALBUM = "Music_PicAlubm_Click";
    
    /**
     * A new key needs a value unique among all those in this class, or two entries would share one
     * stored slot or event name.
     */
    public static final String SHARE_ERGE_TIPS = "share_erge_tips";
}
