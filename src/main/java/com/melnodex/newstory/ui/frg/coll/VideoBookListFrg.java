/*
 * Shows a video list for the category bean passed to newInstance and turns the title-bar right
 * button into a favorite toggle for that bean. The icon is chosen by asking FavDataMgr, both when
 * the button is set up and after each click, so it follows the manager rather than the bean's own
 * flag.
 */
package com.melnodex.newstory.ui.frg.coll;

import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.util.DensityUtil;

public class VideoBookListFrg extends VideoHomeFrg {

  /**
   * Stores the bean directly in the inherited field; a null bean leaves the right button hidden
   * and the title on its fixed fallback text.
   */
  public static VideoBookListFrg newInstance(CommonBean topBean) {
    VideoBookListFrg frg = new VideoBookListFrg();
    frg.commonBean = topBean;
    return frg;
  }
  private void updateFavIcon() {
    rightButton.setImageResource(FavDataMgr.getInstance().isFavorite(commonBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
  }

  @Override
  protected void onRightButtonInit() {
    if (commonBean == null) {
      return;
    }
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setPadding(0, 0, DensityUtil.dp2px(getHostActivity(), 10.0F), 0);
    updateFavIcon();
  }

  @Override
  protected void onRightButtonClick() {
    if (commonBean != null) {
      // The state before the click decides which call is made (remove or add) and which toast
      // string is shown, and its negation is what gets logged.
      boolean favor = FavDataMgr.getInstance().isFavorite(commonBean);
      int strId;
      if (favor) {
        FavDataMgr.getInstance().removeFavorite(commonBean);
        strId = R.string.toast_downlaod_delete;
      } else {
        FavDataMgr.getInstance().addFavorite(getHostActivity(), commonBean);
        strId = R.string.toast_begin_download;
      }
      UserActionTracker.sendFavLog(commonBean.mRid, commonBean.mRid, !favor, commonBean.mFrPath, commonBean.mRootId,
          15, commonBean.mResType);
      ToastUtils.showShort(AppEnvironment.getResString(strId) + commonBean.mName);
      commonBean.mIsFavorite = !commonBean.mIsFavorite;
      updateFavIcon();
    }
  }

  @Override
  protected String getTitle() {
    return commonBean == null ? "未知分类" : commonBean.mName;
  }

  @Override
  protected boolean hasLocalData() {
    return false;
  }
}
