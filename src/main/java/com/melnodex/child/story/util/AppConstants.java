/*
 * Holds the app's shared numeric codes, key strings, tip texts and page tags as static fields. It
 * also holds some mutable statics that any class can read and overwrite: the global sex and grade
 * values, the sleep-timer state, the buffer lengths and a menu flag. The METHOD codes, ACTION
 * codes and REQUEST_ID roots are separate plain int families, so a value can repeat across
 * families and only a comparison within one family tells items apart.
 */
package com.melnodex.child.story.util;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;

public class AppConstants {

	/**
	 * Evaluated once at class load through App.getInstance().getResources(), so that call must
	 * return a live instance before anything first touches this class; otherwise class
	 * initialisation throws.
	 */
	public static final String APP_NAME = App.getInstance().getResources().getString(R.string.app_name);

	public static final String ENCODING = "UTF-8";

	/**
	 * Mutable shared state starting at -1; unlike the constants around them, any class may
	 * reassign these.
	 */
	public static int global_sex = -1;
	public static int global_grade = -1;
	public static final String BASE_PKG_NAME = "melnodex.child.listen";

	public static boolean RESTART_APP = true;

	public static final long ONE_SECOND_MS = 1000; // second to mini second

	/**
	 * Each METHOD value is distinct within its family, but some match ACTION codes: METHOD_AUDIO
	 * and ACTION_PLAY_AUDIO are both 4, METHOD_VIDEO and ACTION_PLAY_VIDEO both 16,
	 * METHOD_PICTURE_LIST and ACTION_PLAY_PICTURE both 18.
	 */
	public static final int METHOD_AUDIO_LIST = 1;
	public static final int METHOD_VEDIO_LIST = 15;
	public static final int METHOD_PICTURE_LIST = 18;
	public static final int METHOD_PICTURE = 19;

	public static final int METHOD_AUDIO = 4;
	public static final int METHOD_VIDEO = 16;
	// 用户添加的会有
	public static final int METHOD_USER_AUDIO_LIST = 101;
	/**
	 * User-added codes (101, 103, 1001, 1002) collide with no other METHOD value.
	 */
	public static final int METHOD_USER_AUDIO = 1001;
	public static final int METHOD_USER_VIDEO = 1002;
	public static final int METHOD_USER_VIDEO_LIST = 103;

	// 分类
	public static final int METHOD_CATEGORY = 100;
	// 网页
	public static final int METHOD_WEB = 102;
	// 专辑列表
	public static final int METHOD_ALBUM_LIST = 21;

	// 曲目集合
	public static final int METHOD_AUDIO_SET = 26;
	// 游戏
	public static final int METHOD_GAME_LIST = 27;

	public static final int METHOD_GAME = 28;

	// 游戏集合
	public static final int METHOD_GAME_COLLECTION = 29;

	public static final int REQUEST_ID_SEARCH_ROOT = 7; // 搜索
	public static final int REQUEST_ID_MINE_ROOT = 8; // 我的

	/**
	 * BOOK_ROOT shares 26 with ROOT_ID_CARTOON, METHOD_AUDIO_SET and ACTION_NOVEL, so an int
	 * equality test cannot tell these apart without knowing which family the value came from.
	 */
	public static final int REQUEST_ID_BOOK_ROOT = 26;
	public static final int REQUEST_ID_LISTEN_ROOT = 24;
	public static final int REQUEST_ID_STUDY_ROOT = 25;
	public static final int REQUEST_ID_VIDEO_ROOT = 23;

	/**
	 * The same -1 as ACTION_GET_MORE, SLEEP_NONE and SETS_NONE.
	 */
	public static final int REQUEST_ID_CENTER_ROOT = -1;
	public static final int ROOT_ID_CARTOON = 26;
	public static final int BOOKTYPE_SONGLIST = 1;
	public static final int BOOKTYPE_ALBUM = 2;
	public static final int BOOKTYPE_LOCAL = 3;

	/**
	 * Changing a key's text means lookups with the new text no longer match anything stored under
	 * the old one.
	 */
	public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";

	public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";
	public static final String SP_NIGHT_MODEL = "sp_night_model";

	public static final String RECENT = "";
	public static final int ACTION_KEYWORDINPUT_SEARCH = 14;
	public static final int ACTION_GET_ROOT_CATES = 0;
	public static final int ACTION_GET_SONG_LISTS = 1;
	public static final int ACTION_KEYWORD_SEARCH = 2;
	public static final int ACTION_GET_HOTKEYS = 3;
	public static final int ACTION_PLAY_AUDIO = 4;
	public static final int ACTION_GET_HOTSONG = 5;
	public static final int ACTION_GET_HOTSTORY = 6;
	public static final int ACTION_GET_PLAYINGLIST = 7;
	public static final int ACTION_PLAY_VIDEO = 16;
	public static final int ACTION_PLAY_PICTURE = 18;

	// 收藏
	public static final int ACTION_FAV_SVIDEO = 37;
	public static final int ACTION_GET_MORE = -1;
	public static final int ACTION_GET_CATES = 12;
	public static final int ACTION_GET_COLLECTION = 13;
	public static final int ACTION_GET_VIDEOS = 15;
	public static final int ACTION_MINE_GROUP = 8;
	public static final int ACTION_NAV = 21;
	public static final int ACTION_GET_PICTURE = 100;

	public static final int ACTION_NOVEL = 26;
	public static final int ACTION_GET_GAMES = 27;
	// 收藏图片
	public static final int ACTION_FAVORITE_PICTURE = 20;
	/**
	 * The 0x80000xx codes lie far above every small ACTION and METHOD value, and all six in this
	 * class are distinct from each other.
	 */
	public static final int PLAY_DOWNLOAD_ERROR = 0x8000003;
	public static final int PLAY_DOWNLOAD_FINISH = 0x8000009;
	// 全部播放的类型
	public static final int PLAY_MODE_CIRCLE = 0;
	public static final int PLAY_MODE_SINGLE = 1;

	public static final int ACTION_FLOW_PACKAGE = 35;
	public static final int ACTION_SEARCH_HOTKEY = 29;
	public static final int ACTION_SEARCH_BANNER = 30;
	// 历史搜索
	public static final int ACTION_SEARCH_HISTORY = 31;
	// 搜索输入
	public static final int ACTION_SEARCH_INPUT = 32;
	// 搜索页面默认数据
	public static final int ACTION_SEARCH_DEFAULT = 33;
	// 搜索推荐数据
	public static final int ACTION_SEARCH_REC = 34;

	public static final int ACTION_RECORD_STORY_LIST = 36;
	// 关注
	public static final int ACTION_ATTENTION_SVIDEO = 38;
	/**
	 * Public static but not final, so any class can replace a message at run time and later
	 * readers get the new text.
	 */
	public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
	public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
	public static String TIP_CANCEL_SLEEP_BEFORE = "月亮乐园将于";
	public static String TIP_CANCEL_SLEEP_END = "";
	public static String TIP_CHECK_NETWORK = "";
	public static String TIP_CLEAR_HISTORY = "";
	public static String TIP_NO_SDCARD = "";
	public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
	public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
	public static String TIP_NO_SDCARD_PLAY = "抱歉，小熊童话无法正常播放，请检查您的SD卡。";
	public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
	public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
	/**
	 * Starts at -1, the same value as SLEEP_NONE.
	 */
	public static int SLEEP_MODE = -1;
	// 自定义时间
	public static int SLEEP_CUSTOM_MINS = -1;

	public static final int SLEEP_NONE = -1;
	/**
	 * Each preset's value equals the number in its name, e.g. SLEEP_90 is 90.
	 */
	public static final int SLEEP_10 = 10;
	public static final int SLEEP_20 = 20;
	public static final int SLEEP_30 = 30;
	public static final int SLEEP_60 = 60;
	public static final int SLEEP_90 = 90;

	public static final int PLAY_DOWNLOAD_FILELENGTH = 0x8000001;
	public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x8000002;

	public static final int SLEEP_SET = 0x8000099;

	public static final int SLEEP_CUSTOM = 0x8000090;

	public static boolean VIEW_MENU_SHOWED = false;
	public static final int SETS_NONE = -1;
	public static final int SETS_1 = 1;
	public static final int SETS_2 = 2;
	public static final int SETS_3 = 3;
	public static final int SETS_5 = 5;
	public static final int SETS_10 = 10;
	public static final int SETS_15 = 15;

	// 音频播放缓冲
	public static long BUFFER_START_LEN;
	/**
	 * No initializer, so these and BUFFER_START_LEN hold 0 until some class assigns them.
	 */
	public static long BUFFER_RESUME_LEN;
	public static long BUFFER_PAUSE_LEN;

	/**
	 * 32 * 1024 = 32768; not final, so it can be changed at run time.
	 */
	public static int PLAY_BUFFER_LEN = 32 * 1024;

	public static class PageTag {
		public static final String CARTOON_HISTORY = "cartoon_history";
		public static final String DEFAULT = "default";
		public static final String HISTORY = "history";
		public static final String LAST_PLAY = "last_play";
		public static final String MORE = "more";
		public static final String NAV = "nav";
		public static final String TEST_PLAY = "testplay";
		public static final String UNKNOWN = "unknown";
		public static final String USER_HOME = "user_home";
		public static final String USER_RANK = "user_rank";
	}

}
