/*
 * Popup with five buttons (circle, single, and stop after 2, 5 or 10 minutes) that applies a timer
 * length and play mode through MainPlayCtrl and highlights the current choice. One instance is
 * kept in a static field and rebuilt whenever the requested detail flag differs, because the flag
 * picks the layout and size in the constructor. A click travels from clickListener to
 * onModeClicked and then setPlayMode, which calls applyPlayState and redraws the buttons before
 * the popup dismisses. Highlighting reads the sleep minutes from SleepController and
 * PlayState2.mPlayMode. The host activity is held statically between getInstance and dismiss so
 * the detail variant can dim its window.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.controller.SleepController;
import com.melnodex.child.story.util.DensityUtil;

public class PlayModePopup extends BasePopupWindow implements View.OnClickListener {

  private static PlayModePopup instance;
  /**
   * Set on every getInstance call and cleared in dismiss; setWindowAlpha reads it.
   */
  private static Activity hostActivity;
  private RadioButton stop2Btn, stop5Btn, stop10Btn;
  private RadioButton circleBtn, singleBtn;
  protected RadioGroup modeGroup;
  /**
   * All five buttons are wired to this listener, which passes the clicked button's id to
   * onModeClicked.
   */
  protected View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      onModeClicked(v.getId());
    }
  };

  /**
   * Static because the constructor reads it inside the super call, before instance fields exist;
   * getInstance sets it before building.
   */
  private static boolean isDetail = false;
  private int normalTextColor = Color.parseColor("#3b424c");
  private int selectedTextColor = Color.parseColor("#00d3de");
  /**
   * Highlight color for the detail layout; the compact layout uses selectedTextColor.
   */
  private int themeTextColor =  App.getContext().getResources().getColor(R.color.blue_color_new);

  @SuppressLint("InflateParams")
  protected PlayModePopup(Context context) {
    // The detail layout fills the width with wrapped height, while the compact one is 150 by 180
    // dp converted to pixels.
    super(context, LayoutInflater.from(context).inflate(isDetail ? R.layout.popwindow_playmode_detail : R.layout.popwindow_playmode, null),
        isDetail ? ViewGroup.LayoutParams.MATCH_PARENT : DensityUtil.dpToPx(context, 150.0f),
        isDetail ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dpToPx(context, 180.0f));
    super.setupWindow();
  }

  public static PlayModePopup getInstance(Activity activity) {
    // Asks for the compact variant, so calling this after a detail popup replaces the instance.
    return PlayModePopup.getInstance(activity, false);
  }

  public static PlayModePopup getInstance(Activity activity, boolean isDetail) {
    // The instance is reused only when the flag matches; a different flag rebuilds it with the
    // other layout.
    if (instance == null || isDetail != PlayModePopup.isDetail) {
      PlayModePopup.isDetail = isDetail;
      instance = new PlayModePopup(App.getContext());
    }
    PlayModePopup.hostActivity = activity;
    return instance;
  }

  @Override
  protected void showAtCenter(View parent) {
    // The detail variant sits at the bottom of the screen and dims the host window to 0.8. The
    // compact one drops below parent, shifted 48 dp left.
    if (isDetail) {
      this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
      setWindowAlpha(0.8f);
    } else {
      this.showAsDropDown(parent, DensityUtil.dpToPx(-48.0f), DensityUtil.dpToPx(0.0f));
    }
  }

  @Override
  protected void initContent(View mMenuView) {
    circleBtn = (RadioButton) mMenuView.findViewById(R.id.play_mode_circle_btn);
    singleBtn = (RadioButton) mMenuView.findViewById(R.id.play_mode_single_btn);
    stop2Btn = (RadioButton) mMenuView.findViewById(R.id.play_mode_stop_2_btn);
    stop5Btn = (RadioButton) mMenuView.findViewById(R.id.play_mode_stop_5_btn);
    stop10Btn = (RadioButton) mMenuView.findViewById(R.id.play_mode_stop_10_btn);
    circleBtn.setOnClickListener(this.clickListener);
    singleBtn.setOnClickListener(this.clickListener);
    stop2Btn.setOnClickListener(this.clickListener);
    stop5Btn.setOnClickListener(this.clickListener);
    stop10Btn.setOnClickListener(this.clickListener);
    modeGroup = (RadioGroup) mMenuView.findViewById(R.id.content_group);
    // The initial highlight uses the current sleep timer minutes.
    updateModeViews(SleepController.getDefault().getMinutes());
  }

  protected void onModeClicked(int id) {
    // Circle and single clear the timer with minute 0, and each stop button keeps circle mode with
    // its own minutes. An unknown id changes nothing but still dismisses.
    switch (id) {
      case R.id.play_mode_circle_btn:
        setPlayMode(0, PlayMode.CIRCLE);
        break;
      case R.id.play_mode_single_btn:
        setPlayMode(0, PlayMode.SINGLE);
        break;
      case R.id.play_mode_stop_2_btn:
        setPlayMode(2, PlayMode.CIRCLE);
        break;
      case R.id.play_mode_stop_5_btn:
        setPlayMode(5, PlayMode.CIRCLE);
        break;
      case R.id.play_mode_stop_10_btn:
        setPlayMode(10, PlayMode.CIRCLE);
        break;
    }
    dismiss();
  }

  public void updateModeViewsDetail(int timerMin) {
    Resources res = App.getContext().getResources();
    stop2Btn.setTextColor(timerMin == 2 ? themeTextColor : normalTextColor);
    stop2Btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(
        timerMin == 2 ? R.drawable.icon_playmode_2_pressed_audio : R.drawable.icon_playmode_2_normal_audio), null, null, null);
    stop5Btn.setTextColor(timerMin == 5 ? themeTextColor : normalTextColor);
    stop5Btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(
        timerMin == 5 ? R.drawable.icon_playmode_5_pressed_audio : R.drawable.icon_playmode_5_normal_audio), null, null, null);
    stop10Btn.setTextColor(timerMin == 10 ? themeTextColor : normalTextColor);
    stop10Btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(
        timerMin == 10 ? R.drawable.icon_playmode_10_pressed_audio : R.drawable.icon_playmode_10_normal_audio), null, null, null);
    // Same rule as updateModeViews: circle or single lights only when timerMin is 0 and mPlayMode
    // matches.
    boolean isCircle = (timerMin == 0 && PlayState2.mPlayMode == 0);
    circleBtn.setTextColor(isCircle ? themeTextColor : normalTextColor);
    circleBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(
        isCircle ? R.drawable.icon_playmode_circle_pressed_audio : R.drawable.icon_playmode_circle_normal_audio), null, null, null);
    boolean isSingle = (timerMin == 0 && PlayState2.mPlayMode == 1);
    singleBtn.setTextColor(isSingle ? themeTextColor : normalTextColor);
    singleBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(
        isSingle ? R.drawable.icon_playmode_single_pressed_audio : R.drawable.icon_playmode_single_normal_audio), null, null, null);
  }

  /**
   * The current mode here is the sleep timer length in minutes, which onShown switches on.
   */
  protected int getCurrentMode() {
    return SleepController.getDefault().getMinutes();
  }

  protected void setPlayMode(int minute, PlayMode playMode) {
    // CIRCLE maps to 0 and anything else to 1, matching the PlayState2.mPlayMode values tested in
    // the view updates.
    int mode = playMode == PlayMode.CIRCLE ? 0 : 1;
    // Views are redrawn after applyPlayState so the circle and single highlights read
    // PlayState2.mPlayMode as applyPlayState left it.
    MainPlayCtrl.getInstance().applyPlayState(minute, mode);
    updateModeViews(minute);
  }

  @Override
  protected void onDismissed() {
    super.onDismissed();
    // Undoes the 0.8 dim set in showAtCenter.
    setWindowAlpha(1.0f);
  }

  private void setWindowAlpha(Float alpha) {
    // MainActivity hosts are left untouched. Any other host has its whole window alpha set: 0.8
    // while the detail popup shows and 1.0 after it closes.
    if (hostActivity instanceof MainActivity) {
      return;
    }
    WindowManager.LayoutParams wlp = hostActivity.getWindow().getAttributes();
    wlp.alpha = alpha;
    hostActivity.getWindow().setAttributes(wlp);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Drops the static reference so the popup no longer holds the activity after it closes.
    hostActivity = null;
  }

  /**
   * The detail flag routes to updateModeViewsDetail; the compact path below uses selectedTextColor
   * and the non-audio drawables.
   */
  public void updateModeViews(int timerMin) {
    if (isDetail) {
      updateModeViewsDetail(timerMin);
      return;
    }
    Resources res = App.getContext().getResources();
    stop2Btn.setTextColor(timerMin == 2 ? selectedTextColor : normalTextColor);
    stop2Btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(timerMin == 2 ? R.drawable.icon_playmode_2_pressed : R.drawable.icon_playmode_2_normal), null, null, null);
    stop5Btn.setTextColor(timerMin == 5 ? selectedTextColor : normalTextColor);
    stop5Btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(timerMin == 5 ? R.drawable.icon_playmode_5_pressed : R.drawable.icon_playmode_5_normal), null, null, null);
    stop10Btn.setTextColor(timerMin == 10 ? selectedTextColor : normalTextColor);
    stop10Btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(timerMin == 10 ? R.drawable.icon_playmode_10_pressed : R.drawable.icon_playmode_10_normal), null, null, null);
    // Mode 0 highlights circle and mode 1 highlights single, but only when timerMin is 0. For
    // example, timerMin 5 highlights only the 5 minute button, whatever mPlayMode holds.
    boolean isCircle = (timerMin == 0 && PlayState2.mPlayMode == 0);
    circleBtn.setTextColor(isCircle ? selectedTextColor : normalTextColor);
    circleBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(isCircle ? R.drawable.icon_playmode_circle_pressed : R.drawable.icon_playmode_circle_normal), null, null, null);
    boolean isSingle = (timerMin == 0 && PlayState2.mPlayMode == 1);
    singleBtn.setTextColor(isSingle ? selectedTextColor : normalTextColor);
    singleBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(isSingle ? R.drawable.icon_playmode_single_pressed : R.drawable.icon_playmode_single_normal), null, null, null);
  }

  @Override
  protected void onShown() {
    // Timer lengths 2, 5 and 10 check their buttons. Any other value, 0 included, checks circle
    // when mPlayMode is 0 and single otherwise.
    switch (getCurrentMode()) {
      case 2:
        modeGroup.check(R.id.play_mode_stop_2_btn);
        break;
      case 5:
        modeGroup.check(R.id.play_mode_stop_5_btn);
        break;
      case 10:
        modeGroup.check(R.id.play_mode_stop_10_btn);
        break;
      default:
        if (PlayState2.mPlayMode == 0) {
          modeGroup.check(R.id.play_mode_circle_btn);
        } else {
          modeGroup.check(R.id.play_mode_single_btn);
        }
        break;
    }
  }

  protected final void onHide() {

  }

  @Override
  public void onClick(View v) {

  }
}
