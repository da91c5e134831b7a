/*
 * Mutable state for one row of an audio home list. It holds an integer type, taken from the TYPE_
 * constants, along with the banner list, the category page data or the single category the row
 * carries, and a loaded flag. The type is fixed at construction and can be changed later with
 * setType. The other fields stay null or false until their setters run, so readers must handle
 * unset data.
 */
package app.audio.home;

import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.RecommendBean;
import com.melnodex.newstory.gson.bean.wrap.DataV1Bean;

import java.util.List;

public class AudioHomeState {
  /**
   * The five row types are the distinct values 11 to 15, read back through getType.
   */
  public static final int TYPE_BANNER = 11;
  public static final int TYPE_TITLE = 12;
  public static final int TYPE_ITEM_3 = 13;
  public static final int TYPE_ITEM_2 = 14;
  public static final int TYPE_ITEM_1 = 15;

  private int type;
  private List<RecommendBean.Banner> banners;
  private DataV1Bean<AudioCateBean> cateData;
  private boolean loaded;
  private AudioCateBean audioCate;

  public void setType(int type) {
    this.type = type;
  }

  public AudioHomeState(int type){
    this.type = type;
  }

  public List<RecommendBean.Banner> getBanners() {
    return banners;
  }

  public DataV1Bean<AudioCateBean> getCateData() {
    return cateData;
  }

  public int getType() {
    return type;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void setBanners(List<RecommendBean.Banner> banners) {
    this.banners = banners;
  }

  public void setCateData(DataV1Bean<AudioCateBean> cateData) {
    this.cateData = cateData;
  }

  public AudioCateBean getAudioCate() {
    return audioCate;
  }

  public void setAudioCate(AudioCateBean audioCate) {
    this.audioCate = audioCate;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }
}
