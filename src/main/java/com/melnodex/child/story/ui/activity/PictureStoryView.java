/*
 * Shows a picture story as swipeable pages and turns them automatically. loadPictureStory fetches
 * the page list for PlayState2.mPictureStoryBean, onStoryLoaded parses it into beans and installs
 * PictureAdapter, and each selected page goes through playBean. playBean points PlayState2 at a
 * one-item queue and broadcasts a play request when the page has audio. pendingPage and
 * playStartTime are shared by the page listener, the playback listener, the play button and
 * onTick, and onTick moves to pendingPage only when it equals the next page and playStartTime is
 * set. wasPlaying lets the playback listener skip the first start event after playBean found the
 * service already playing.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoadingListener;
import com.melnodex.newstory.gson.bean.VideoCateBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;
import com.umeng.analytics.MobclickAgent;

import framework.core.common.utils.StringUtils;
import app.home.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Displays a picture story page by page and advances the pages automatically.
 */
public class PictureStoryView extends Activity implements ViewPager.OnPageChangeListener, KwTimer.TimerCallback {
	/**
	 * Bundle key under which onSaveInstanceState stores the current page index.
	 */
	private static final String STATE_POSITION_KEY = "STATE_POSITION";
	/**
	 * Pages of the story in pager order; null until onStoryLoaded succeeds, and PictureAdapter
	 * reads it directly for both page count and page content.
	 */
	protected List<CommonBean> beans;
	/**
	 * Last bean handed to the player by playBean; the playback listener ignores start events for
	 * any other bean.
	 */
	protected CommonBean currentBean;
	/**
	 * Single-element queue reused by playBean and published as PlayState2.mChapterList, so the
	 * player sees only the page on screen.
	 */
	protected List<CommonBean> playQueue = new ArrayList<CommonBean>();

	private static final String TAG = "PictureStoryView";
	KwTimer timer;
	/**
	 * Wall-clock time at which the current page began counting toward auto-advance, or -1 while
	 * the page is still waiting for its audio to start.
	 */
	protected long playStartTime;
	/**
	 * Page that onTick should move to; auto-advance runs only while this equals current page + 1.
	 * The values -1 (play button unchecked) and -2 (activity paused) never match, because the
	 * current item is at least 0.
	 */
	private int pendingPage = -1;
	/**
	 * Set by playBean when the service was already playing, so that the next onItemStarted is
	 * consumed and cleared instead of starting the page clock.
	 */
	private boolean wasPlaying = false;
	/**
	 * Keeps loadPictureStory from sending a second request while one is outstanding; cleared by
	 * the result and response callbacks.
	 */
	private boolean loading = false;
	FixViewPager pager;

	MediaPlayerContracts.MediaStatusListener playbackListener = new PlaybackListener();

	/**
	 * Requests the pages of the story held in PlayState2.mPictureStoryBean and does nothing while
	 * a request is running or when no request can be built. Both result callbacks clear loading
	 * and pass the JSON on to onStoryLoaded, and the response handler also clears loading.
	 */
	public void loadPictureStory() {

		RequestParams requestParams = ListRequests.getRecommendRequest(PlayState2.mPictureStoryBean, 0, 100);
		if (loading || requestParams == null) {
			return;
		}
		loading = true;
		HttpRequests.getJsonObjectRequest().asyncGet(requestParams, new NetworkCallbacks.NoOpCallback<JSONObject>(){
            @Override
            public void onResult(JSONObject json) {
                loading = false;
                onStoryLoaded(json);
            }
        }, true, new NetworkCallbacks.Listener<JSONObject>(){
            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(JSONObject result) {
                loading = false;
                PictureStoryView.this.onStoryLoaded(result);
            }
        }, new NetworkCallbacks.ResponseHandler() {
			@Override
			public void onResponse(HttpResult response) {
				loading = false;
				
			}
		});


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_story_view);
		// Full screen without a status bar, and the screen stays on while pages turn by
		// themselves.
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		flag |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flag, flag);
		pager = (FixViewPager) findViewById(R.id.pager);

		pager.setOnPageChangeListener(this);
		// onStoryLoaded runs later from the network callback and switches to the UI thread itself,
		// so the pager only needs to exist at this point.
		loadPictureStory();
		// Stretches each animated page change to three times its normal duration.
		pager.setScrollDurationFactor((double) 3);
		// Registers for playback events and pauses whatever the shared controller is playing
		// before the first page takes over the player.
		MainPlayCtrl.getInstance(this).addListener(playbackListener);
		MainPlayCtrl.getInstance().pauseIfPlaying();
		// The first onTick comes one second after start; it returns at once while no page has
		// armed pendingPage.
		timer = new KwTimer(this);
		timer.startDelayed(1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick callbacks so onTick no longer touches the pager once the activity is
		// gone.
		if (timer != null)
			timer.stop();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Plays the selected page and arms auto-advance to the next one. A page without audio
		// starts its clock now; a page with audio leaves playStartTime at -1 until
		// PlaybackListener.onItemStarted reports that its audio began.
		CommonBean b = beans.get(position);
		playBean(b);
		pendingPage = position + 1;

		if (StringUtils.isEmpty(b.getPlayUrl())) {
			playStartTime = System.currentTimeMillis();
		} else {
			playStartTime = -1;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Starts the page clock when the audio of the page on screen begins; all other playback events
	 * are ignored.
	 */
	class PlaybackListener implements MediaPlayerContracts.MediaStatusListener {

		@Override
		public void onItemStarted(boolean mine, CommonBean bean, long id) {

			// The first start event after playBean found something already playing is taken as
			// belonging to that earlier playback and is skipped once.
			if (wasPlaying) {
				wasPlaying = false;
				return;
			}
			if (bean != currentBean) {
				return;
			}
			// Also requires the page still on screen to be the one that was played, so a late
			// start for a page the user swiped away does not arm advance.
			int currentPage = pager.getCurrentItem();
			if (beans.get(currentPage) != bean) {
				return;
			}

			pendingPage = currentPage + 1;
			playStartTime = System.currentTimeMillis();
		}

		@Override
		public void onStateChanged(boolean mine) {

		}

		@Override
		public void onBuffering(boolean mine, long progress) {

		}

		@Override
		public void onProgressUpdate(boolean mine, int pos, int halfData, int singleData) {

		}

		@Override
		public void onPositionChanged(boolean mine, long position) {

		}

		@Override
		public void onSeek(boolean mine, long span) {

		}

		@Override
		public void onDurationChanged(boolean mine, long duration) {

		}

		@Override
		public void onItemChanged(boolean mine, CommonBean item) {

		}

		@Override
		public void onLoopChanged(boolean loop) {

		}

		@Override
		public void onPlaybackInfo(CommonBean play_item, long position, long startPos, long endPos, long duration, boolean networkPlay, boolean loop) {

		}

		@Override
		public void onReset() {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops listening and pauses audio while the activity is in the background.
		MainPlayCtrl.getInstance(this).removeListener(playbackListener);
		MainPlayCtrl.getInstance(this).pauseIfPlaying();
		MobclickAgent.onPageEnd("Picture");
		MobclickAgent.onPause(this);
		// -2 never equals current page + 1, so onTick stops advancing. onResume does not reset it;
		// advance resumes only once a page is selected or the play button is checked.
		pendingPage = -2;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainPlayCtrl.getInstance().addListener(playbackListener);
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Picture");
	}

	/**
	 * Parses the response as a DataBean of VideoCateBean and turns its list into beans, with each
	 * bean carrying the response's CDN host. Null JSON, an empty result or any parse exception
	 * returns without touching the pager; with no list in the response, beans keeps its previous
	 * value.
	 */
	private void onStoryLoaded(JSONObject json) {
		if (json == null) {
			return;
		}


		try {
			ParameterizedTypeImpl type = new ParameterizedTypeImpl(DataBean.class,
					new Class[]{VideoCateBean.class});

			DataBean dataBean = (DataBean)GsonHelper.getGson().fromJson(json.toString(), type);


			if(dataBean.getList() != null){
                beans = dataBean.getList().getCommonBeanL(dataBean.getCdnhost());
			}

			if (beans == null || beans.isEmpty()) {
				return;
			}

		} catch (Exception e) {
			Log.e(TAG, "exception: " + e);
			return;
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first page is played here directly instead of through onPageSelected, with
				// pendingPage 1 so that onTick can later move to the second page.
				pager.setAdapter(new PictureAdapter());
				pager.setCurrentItem(0);
				final CommonBean b = beans.get(0);
				playBean(b);
				pendingPage = 1;
				if (b != null && StringUtils.isEmpty(b.getPlayUrl())) {
					playStartTime = System.currentTimeMillis();
				} else {
					playStartTime = -1;
				}

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		int pagerPosition = pager.getCurrentItem();
		outState.putInt(STATE_POSITION_KEY, pagerPosition);
	}

	/**
	 * Called by the timer. Example: page 0 without audio has pendingPage 1 and playStartTime T; a
	 * tick at T+4001 ms finds 4001 > 4000 and scrolls to page 1, whose onPageSelected then arms
	 * page 2.
	 */
	@Override
	public void onTick() {
		// move to the next page once the current one has been shown long enough
		if (pendingPage != pager.getCurrentItem() + 1) {
			return;
		}
		int cur = pager.getCurrentItem();

		// A page with a play URL waits 2 s after its audio starts; a page without one waits 4 s
		// after it was selected.
		int delay = beans.get(cur).getPlayUrl() != null ? (2 * 1000) : (4 * 1000);

		if (System.currentTimeMillis() - playStartTime > delay && playStartTime != -1) {
			pager.setCurrentItem(pendingPage, true);

		}
	}

	/**
	 * Only a page with a play URL reaches the player. PlayState2 is pointed at a one-chapter list
	 * under the picture-story book, the bean's play URL is replaced in place by the CDN host
	 * joined to it, and a play broadcast asks the player to start.
	 */
	public void playBean(CommonBean b) {
		if (b != null && b.getPlayUrl() != null) {
			// Read before the play broadcast, so it reflects playback that was running before this
			// page.
			wasPlaying = MainPlayCtrl.getInstance().isServicePlaying();
			currentBean = b;
			playQueue.clear();
			playQueue.add(b);
			PlayState2.mChapterList = playQueue;
			PlayState2.mIndex = 0;
			PlayState2.mBookId = 0;
			PlayState2.mCurBook = PlayState2.mPictureStoryBean;
			PlayState2.mTotalCount = 1;
			PlayState2.mBookTitle = PlayState2.mPictureStoryBean.mName;
			PlayState2.mType = PlayState2.mPictureStoryBean.mType;
			b.setPlayUrl(UrlUtils.joinUrl(b.cdnhost, b.getPlayUrl()));
			Intent intento = new Intent("melnodex.child.listen.play");
			sendBroadcast(intento);
		}
	}

	/**
	 * Builds one page view per bean, holding the image, a title and the navigation and rating
	 * buttons; each page's key object is its view.
	 */
	private class PictureAdapter extends PagerAdapter implements View.OnClickListener {
		private LayoutInflater inflater;

		PictureAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Zero pages until a page list has been parsed.
			return beans == null ? 0 : beans.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

			imageLayout.findViewById(R.id.picture_next).setOnClickListener(this);
			imageLayout.findViewById(R.id.picture_pre).setOnClickListener(this);
			imageLayout.findViewById(R.id.picture_play).setOnClickListener(this);
			imageLayout.findViewById(R.id.picture_back).setOnClickListener(this);
			imageLayout.findViewById(R.id.rl_manager).setVisibility(View.GONE);

			imageLayout.findViewById(R.id.g1).setOnClickListener(this);
			imageLayout.findViewById(R.id.g2).setOnClickListener(this);
			imageLayout.findViewById(R.id.g3).setOnClickListener(this);
			imageLayout.findViewById(R.id.index).setOnClickListener(this);

			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			TextView tv = (TextView) imageLayout.findViewById(R.id.picture_text);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			final CommonBean b = beans.get(position);
			// Title is the book name, a dash, and the page name.
			tv.setText(PlayState2.mPictureStoryBean.mName + " - " + b.mName);
			// The spinner shows until the image finishes or fails; a cancelled load leaves it
			// showing.
			spinner.setVisibility(View.VISIBLE);
			ImageLoaderManager.getInstance().load(imageView, UrlUtils.joinUrl(b.cdnhost, b.mImgUrl), ImageLoaderManager.roundedOptions(0, 0), new ImageLoadingListener() {
				@Override
				public void onLoadComplete(String imageUri, View arg1, Bitmap arg2) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(String imageUri, View view) {
					AppLog.warn(TAG, null);
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadCancelled(String arg0, View arg1) {
					spinner.setVisibility(View.VISIBLE);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept across restores.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void onClick(View v) {
			// Acts on the page the pager currently shows, read from getCurrentItem, not on the
			// position of the page the button belongs to.
			int id = v.getId();
			int index = pager.getCurrentItem();
			switch (id) {
			case R.id.picture_back:
				PictureStoryView.this.finish();
				break;
			case R.id.index:
				// index, g1, g2 and g3 only record an analytics event keyed by the story's id;
				// index also sends the id of the page on screen.
				UserActionTracker.logTripleEvent("" + ((CommonBean) PlayState2.mPictureStoryBean).mRid, "index", "" + beans.get(index).mRid);
				break;
			case R.id.g1:
				UserActionTracker.logTripleEvent("" + ((CommonBean) PlayState2.mPictureStoryBean).mRid, "grade", "1");
				break;
			case R.id.g2:
				UserActionTracker.logTripleEvent("" + ((CommonBean) PlayState2.mPictureStoryBean).mRid, "grade", "2");
				break;
			case R.id.g3:
				UserActionTracker.logTripleEvent("" + ((CommonBean) PlayState2.mPictureStoryBean).mRid, "grade", "3");
				break;
			case R.id.picture_play:
				// Checked turns auto-advance on from this page; unchecked sets pendingPage to -1
				// so onTick skips. Pages with audio also send a pause broadcast.
				boolean playing = ((CheckBox) v).isChecked();
				if (playing) {
					pendingPage = index + 1;
				} else {
					pendingPage = -1;
				}
				if (beans.get(index).getPlayUrl() != null) {
					Intent intent = new Intent("melnodex.child.listen.pause");
					sendBroadcast(intent);
				}
				break;
			case R.id.picture_pre:
				// Previous and next stop at the first and the last page.
				if (index > 0) {
					pager.setCurrentItem(index - 1, true);
				}
				break;
			case R.id.picture_next:
				if (index < beans.size() - 1) {
					pager.setCurrentItem(index + 1, true);
				}
				break;
			default:
				break;
			}

		}
	}
}
