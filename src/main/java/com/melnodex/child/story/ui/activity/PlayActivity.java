/*
 * Hosts the story player as either an audio or a video fragment inside v_container and switches
 * between them. onCreate picks the mode from the launch intent or, when the activity is recreated,
 * from the saved state, where it also restarts playback of the saved playlist before adding a
 * fresh fragment. onSaveInstanceState writes the playlist, index and parent book of the active
 * player, and stores play mode and sleep mode in preferences for an analytics event on the next
 * recreate. switchMode hides one fragment and shows or creates the other, carrying the playback
 * position and changing screen orientation.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.RecreatePlayActBean;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.DefaultPlayer;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.controller.SleepController;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.ui.util.FullScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayActivity extends FragmentActivity {
	public static final String TAG = PlayActivity.class.getSimpleName();


	/**
	 * Read from the "gameId" intent extra on a normal launch and passed to a newly created video
	 * fragment; stays 0 after a recreate.
	 */
	private int gameId;
	/**
	 * Which fragment is showing; decides back-key handling and what onSaveInstanceState stores.
	 */
	private boolean isAudio;
	private VideoPlayFrg videoFrag;
	private AudioPlayFrg audioFrag;

	/**
	 * System UI visibility the decor view had in onCreate, restored when video mode is shown.
	 */
	private int savedUiVisibility;
	/**
	 * Flags applied in audio mode: only a light status bar.
	 */
	private int fullscreenUiFlags;

	/**
	 * Bundle keys read back in onCreate; onSaveInstanceState writes the audio flag with the
	 * literal "isaudio", which equals KEY_IS_AUDIO.
	 */
	private final String KEY_PLAYLIST = "playlist", KEY_PBEAN = "pbean", KEY_INDEX = "index", KEY_IS_AUDIO = "isaudio";

	private static final String PARAM_IS_AUDIO_KEY = "PARAM_IS_AUDIO";

	public static void launch(Context context, boolean isAudio) {
		launchWithSource(context, isAudio, null);
	}

	/**
	 * Applies only on API 23 and above, where the light-status-bar flag exists; older versions
	 * keep their current visibility.
	 */
	private void applySystemUiVisibility(boolean isAudio) {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			View decorView = getWindow().getDecorView();
			int option = isAudio ? fullscreenUiFlags : savedUiVisibility ;
			decorView.setSystemUiVisibility(option);
		}
	}

	/**
	 * The event name gives the mode being switched to, with the hour of day (0 to 23) attached.
	 */
	public static void trackModeSwitch(boolean isAudio) {
		Map<String, String> map_event = new HashMap<String, String>();
		map_event.put("hours", "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		MobclickAgent.onEvent(App.getContext(),isAudio ? "video_to_audio" : "audio_to_video", map_event);
	}

	private void showAudioFragment() {
		// Audio mode shows the status bar again by dropping the full-screen flag set in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		audioFrag = new AudioPlayFrg();
		getSupportFragmentManager().beginTransaction().add(R.id.v_container, audioFrag).commit();
		isAudio = true;
	}

	private void showVideoFragment() {

		// Video starts from gameId at position 0 in landscape, and makes sure the play
		// controller's service connection is made.
		videoFrag = VideoPlayFrg.newInstance(gameId, false, 0);
		getSupportFragmentManager().beginTransaction().add(R.id.v_container, videoFrag).commit();
		isAudio = false;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		ServiceProvider.getPlayCtrl(this).ensureConnected();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.warn(TAG, "onConfigurationChanged");
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		flag |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Full screen, screen kept on, black background.
		getWindow().setFlags(flag, flag);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		// requestWindowFeature must come before setContentView, so all window setup precedes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FullScreenUtils.setDisplayCutout(this);
		setContentView(R.layout.activity_play);

		boolean isAudioRecreate = false ;
		// After a recreate the saved playlist is handed straight back to the matching player; with
		// no saved list there is nothing to resume and the activity closes.
		if (savedInstanceState != null) {
			isAudioRecreate = savedInstanceState.getBoolean(KEY_IS_AUDIO) ;
			ArrayList<CommonBean> list = savedInstanceState.getParcelableArrayList(KEY_PLAYLIST) ;
			if(list == null || list.size() == 0){
				finish();
				return ;
			}
			int index = savedInstanceState.getInt(KEY_INDEX) ;
			CommonBean p = savedInstanceState.getParcelable(KEY_PBEAN) ;
			DuoList<CommonBean> pl = new DuoList<>();
			pl.addAll(list) ;
			AppLog.warn(TAG,"savedInstanceState不为空 1" );
			// Audio restarts through PlayManager as chapters of p, video through DefaultPlayer as
			// a collection, and connectAndPlay is told which mode applies.
			if (isAudioRecreate) {
				AppLog.warn(TAG,"savedInstanceState不为空 2 isAudio" );
				PlayManager.getInstance(this).playChapters(pl, p, index);
				MainPlayCtrl.getInstance().connectAndPlay(true);
			}else{
				DefaultPlayer.getInstance().playCollection(p, pl, index);
				MainPlayCtrl.getInstance().connectAndPlay(false);
			}
			final String sp_key_recreate_info = "key_sp_recreate_info";
			String recreateStr = PreferenceUtils.getString2(sp_key_recreate_info);
			// Preference entry written by onSaveInstanceState; play mode 0 is reported as circle,
			// and any other value as single.
			if(!TextUtils.isEmpty(recreateStr)){
				//统计重建前保存的播放信息
				RecreatePlayActBean bean = GsonHelper.getGson().fromJson(recreateStr,RecreatePlayActBean.class);
				Map<String,String> map_event = new HashMap<String, String>() ;
				map_event.put("type", bean.isAudio()?"audio":"video");
				map_event.put("playmode", bean.getPlayMode() == 0 ? "circle" : "single");
				map_event.put("sleepmode",String.valueOf(bean.getSleepMode()));
				String infoStr = bean.isAudio()+"_"+bean.getPlayMode()+"_"+bean.getSleepMode() ;
				map_event.put("infostr", infoStr);
				AppLog.warn(TAG,"recreateinfo: " + infoStr);
				MobclickAgent.onEvent(App.getContext(),"recreate_play_act", map_event);
			}

		} else {
			// 若为空则提取传入的值
			Intent intent = getIntent();
			// Normal launch: the mode comes from launchWithSource's extra and defaults to video.
			if (intent != null) {
				gameId = intent.getIntExtra("gameId", 0);
				isAudioRecreate = intent.getBooleanExtra(PARAM_IS_AUDIO_KEY, false);
			}
		}
		// Fragments restored by the framework are removed so that only the one added below lives
		// in v_container and videoFrag or audioFrag refers to it.
		List<Fragment> lsf = getSupportFragmentManager().getFragments();
		if(lsf != null && lsf.size() > 0){
			AppLog.warn(TAG,"恢复的时候fragments不为空" );
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : lsf) {
				ft.remove(f);
			}
			ft.commit();
		}
		View decorView = getWindow().getDecorView();
		// Captured before any mode is applied, so video mode can return to it.
		savedUiVisibility = decorView.getSystemUiVisibility();
		// 音频模式使用浅色状态栏
		fullscreenUiFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		if (isAudioRecreate) {
			showAudioFragment();
		}else{
			showVideoFragment() ;
		}
		applySystemUiVisibility(isAudioRecreate);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In video mode the fragment sees the back key first and can consume it; otherwise normal
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isAudio && null != videoFrag && videoFrag.handleKeyEvent(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.warn(TAG,"onSaveInstanceState " + this);
		outState.putBoolean("isaudio", this.isAudio) ;
		if(isAudio){
			//保存音频播放的状态.
			List<CommonBean> l = PlayState2.mChapterList ;
			int index = PlayState2.mIndex ;
			// The cast requires PlayState2.mChapterList to be an ArrayList, as PictureStoryView's
			// playQueue is.
			ArrayList<CommonBean> tmp = (ArrayList<CommonBean>) l ;
			outState.putInt(KEY_INDEX, index);
			outState.putParcelableArrayList(KEY_PLAYLIST, tmp);
			outState.putParcelable(KEY_PBEAN, PlayState2.mCurBook);
		}else{
			//保存视频的播放状态 .
			CurPlaylist cpl = DefaultPlayer.getInstance().getPlaylist() ;
			// With no video playlist nothing is stored, and a recreate then finds no list and
			// finishes.
			if(cpl != null){
				outState.putInt(KEY_INDEX, cpl.getCurIndex());
				// CurPlaylist is itself an ArrayList of beans, so it is saved directly.
				outState.putParcelableArrayList(KEY_PLAYLIST, cpl);
				outState.putParcelable(KEY_PBEAN, cpl.mParentBook);
			}
		}
		//保存播放信息，重建时用于统计
		RecreatePlayActBean bean = new RecreatePlayActBean() ;
		bean.setAudio(isAudio);
		bean.setPlayMode(PlayState2.mPlayMode);
		bean.setSleepMode(SleepController.getDefault().getMinutes());
		final String sp_key_recreate_info = "key_sp_recreate_info";
		PreferenceUtils.putString(sp_key_recreate_info,GsonHelper.getGson().toJson(bean));

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes are forwarded only to the video fragment.
		if(videoFrag != null)
		videoFrag.onVisibilityChanged(hasFocus);
	}

	/**
	 * SINGLE_TOP reuses an instance already on top instead of stacking another. The analytics
	 * event fires only for audio launches with a non-empty source.
	 */
	public static void launchWithSource(Context context, boolean isAudio, String what) {
		Intent intent = new Intent(context, PlayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(PARAM_IS_AUDIO_KEY, isAudio);
		if (null != what && what.length() > 0 && isAudio) {
			Map<String, String> map_event = new HashMap<String, String>();
			map_event.put("from", what);
			MobclickAgent.onEvent(App.getContext(),"to_audio_play", map_event);
		}
		context.startActivity(intent);
	}

	/**
	 * Takes the target mode, the index in the playlist and the playback progress. The video
	 * fragment is told to ignore configuration changes only when switching to audio, just before
	 * the orientation becomes portrait.
	 */
	public void switchMode(boolean isAudio, int curIndex, int progress) {
		trackModeSwitch(isAudio);
		applySystemUiVisibility(isAudio);

		AppLog.warn(TAG,"changeAudioOrVideo  progress: " + progress + " isAudio: " + isAudio + " pos: " + curIndex);
		if (videoFrag != null) {
			videoFrag.setIgnoreConfigChange(isAudio);
		}

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (isAudio) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			trans.hide(videoFrag);
			// A new audio fragment starts at the given progress; an existing one is shown and
			// replays DefaultPlayer's current playlist from curIndex at that progress.
			if (null == audioFrag) {
				audioFrag = AudioPlayFrg.newInstance(progress);
				trans.add(R.id.v_container, audioFrag);
			} else {
				trans.show(audioFrag);
				CurPlaylist pl = DefaultPlayer.getInstance().getPlaylist();
				audioFrag.playFromList(pl, pl != null ? pl.mParentBook : null, curIndex, progress);
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.isAudio = true;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			trans.hide(audioFrag);
			// A new video fragment starts from the current chapter's mVcolid (0 when there is no
			// chapter); an existing one is moved to curIndex and progress.
			if (null == videoFrag) {
				CommonBean bean = PlayState2.getCurrentChapter();
				videoFrag = VideoPlayFrg.newInstance(bean == null ? 0 : bean.mVcolid, true, progress);

				trans.add(R.id.v_container, videoFrag);
			} else {
				trans.show(videoFrag);
				videoFrag.setTargetIndex(null, null, curIndex, progress);
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.isAudio = false;
		}
		// The hide, show and add steps above all take effect together on this commit.
		trans.commit();
	}
}
