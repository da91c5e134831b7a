/*
 * Groups integer constants for root tabs and string constants used as tags; the values within each
 * group are all distinct.
 */
package app.home.tab;

public class HomeTabs  {
  /**
   * The ROOT_ values 7, 2 and 8 are separate codes and are not contiguous.
   */
  public static final int ROOT_SEARCH = 7;
  public static final int ROOT_LISTEN=2;
  public static final int ROOT_MINE=8;
  public static final String FR_DEFAULT = "default";
  public static final String FR_SEARCH_INPUT = "search_input";
  public static final String FR_SEARCH_HOTKEY = "search_hotkey";
  public static final String FR_SEARCH_HIS = "search_his";
  public static final String FR_SEARCH_REC = "search_recommend";
  public static final String FR_SEARCH_BANNER = "search_banner";
  public static final String FR_REC_MORE = "recommend";
  public static final String FR_BOOK_LIST = "book_tab";
  public static final String FR_VIDEO_LIST = "video_tab";
  public static final String FR_BANNER_AUDIO = "banner_audio";
  public static final String FR_BANNER_VIDEO = "banner_viveo";
  public static final String FR_BANNER_LIST = "banner_audio_list";
  public static final String FR_REC_NORMAL = "rec_normal";
}
