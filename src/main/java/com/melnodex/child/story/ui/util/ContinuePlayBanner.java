/*
 * Builds a "continue playing" banner from the playlist that HistoryDataMgr loads, slides it into
 * the header layout, and hides it again by click, close button or timer. show gets the panel
 * through inflatePanel and createContinuePanel, adds it to the header and schedules a KwTimer that
 * calls hidePanel. Every click path also ends in hidePanel. The static hideTimer and bannerOffset
 * are shared by every panel this class creates, so only the newest panel is tied to the timer.
 */
package com.melnodex.child.story.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;

public class ContinuePlayBanner {
  private static KwTimer hideTimer;
  private static int bannerOffset;

  @SuppressLint("InflateParams")
  private static View createContinuePanel(final Activity activity, LayoutInflater inflater) {
    // A null or empty playlist yields no panel, and show then returns before touching the header.
    final CurPlaylist playlist = HistoryDataMgr.Ins.load();
    if (playlist == null || playlist.size() == 0) {
      return null;
    }

    final View panel = inflater.inflate(R.layout.continue_play_panel, null);

    View btnClose = panel.findViewById(R.id.btn_close);
    if (btnClose != null) {
      btnClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hidePanel(panel);
        }
      });
    }
    TextView tvTips = (TextView) panel.findViewById(R.id.tips_continue_play);
    // Only the first entry's mRequestType picks the prompt: 4 gives the first text and any other
    // value the second, each followed by the current title.
    if (((CommonBean) playlist.get(0)).mRequestType == 4) {
      tvTips.setText("继续收听  " + playlist.getCurTitle());
    } else {
      tvTips.setText("继续观看  " + playlist.getCurTitle());
    }

    panel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The first entry's mRequestType also selects how playback resumes. Types other than 16, 4
        // and 1001 only hide the banner without playing anything.
        switch (((CommonBean) playlist.get(0)).mRequestType) {
          case 16:
            CommonBean mParentBook = playlist.mParentBook;
            if (mParentBook != null) {
              mParentBook.mFrPath = "history";
              mParentBook.mRootId = 0;
            }
            PlayerProvider.getPlayer().play(activity, playlist.mParentBook, playlist, playlist.getCurIndex());
            MainActivity.Instance.setTabIndex(0);
            hidePanel(panel);
            break;
          case 4:
          case 1001:
            PlayManager.getInstance(activity).playChapters(playlist, playlist.mParentBook, playlist.getCurIndex());
            MainActivity.Instance.setTabIndex(0);

            if (playlist.mParentBook != null) {
              // A non-positive mRid is replaced with -2 before the book is handed to
              // AudioBookListFrg; positive ids are kept.
              if (playlist.mParentBook.mRid <= 0) {
                playlist.mParentBook.mRid = -2;
              }
              playlist.mParentBook.mFrPath = "history";
              NavigationUtils.replaceMainFragment(R.id.app_child_layout, AudioBookListFrg.newInstance(false, playlist.mParentBook));
            }
            hidePanel(panel);
            break;
          default:
            hidePanel(panel);
            break;
        }
      }
    });
    return panel;
  }

  public static void show(final Activity activity, LayoutInflater inflater, ViewGroup viewGroup) {
    final View panel = inflatePanel(activity, inflater);
    if (panel == null)
      return;
    RelativeLayout header = (RelativeLayout) viewGroup.findViewById(R.id.header_layout);
    header.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    header.addView(panel, params);

    // Stopping the earlier timer keeps a previous banner's countdown from firing, so that older
    // panel is not hidden automatically.
    if (hideTimer != null) {
      hideTimer.stop();
    }
    hideTimer = new KwTimer(new KwTimer.TimerCallback() {
      @Override
      public void onTick() {
        // Hiding and then stopping the timer makes this callback act once per show call; schedule
        // receives 10 * 1000 = 10000 as its first argument.
        hidePanel(panel);
        if (hideTimer != null) {
          hideTimer.stop();
        }
      }
    });
    hideTimer.schedule(10 * 1000L, 0L);
  }

  private static void hidePanel(final View panel) {
    // Animates an int from 0 to the panel's current height over 400 ms, and each step sets the top
    // margin to the negative value, sliding the panel up. For example, a 120 px panel ends at
    // margin -120 and is then set GONE.
    ValueAnimator va = ValueAnimator.ofInt(0, panel.getHeight());
    va.setTarget(panel);
    va.setDuration(400).start();
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int currentValue = (Integer) animation.getAnimatedValue();
        // Repeated values are skipped so the layout params are not reset for an unchanged offset.
        // The field is static, so it is shared with any other panel animating at the same time.
        if (bannerOffset == currentValue) {
          return;
        }
        bannerOffset = currentValue;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        int offset = -currentValue;
        params.setMargins(0, offset, 0, 0);
        panel.setLayoutParams(params);
      }
    });
    va.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        panel.setVisibility(View.GONE);
      }
    });
    va.start();
  }

  private static View inflatePanel(Activity activity, LayoutInflater inflater) {
    return createContinuePanel(activity, inflater);
  }

}
