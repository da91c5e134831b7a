/*
 * Runs full-screen video playback for an album, a game list or a track handed over from audio,
 * using the shared player from PlayerProvider.getPlayer() and a PlayerPanel controller.
 * onCreateView reads the arguments and takes one of three paths: page lookup for an audio
 * hand-over, direct play of an existing playlist, or loading the game list. Each of them ends in
 * playCurrent, which passes the VIP and mobile-data checks on to playBean, and playBean routes to
 * playIqiyi or playSource. Shared state includes currentId, the per-album next-page counters,
 * seekPos (read once through getCurrentIndex) and the playersByType map filled by createPanel.
 * onResume takes audio focus and the full-screen window, while onDestroy unregisters from EventBus
 * and gives focus back.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.GlobalState;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataListParser;
import com.melnodex.child.story.data.parser.DefaultListParser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.events.PlayerMessageEvent;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheFrg;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.view.playback.BannerAnimator;
import com.melnodex.child.story.ui.view.playback.FullScreenPlayerControl;
import com.melnodex.child.story.ui.view.playback.MediaPlayerControl;
import com.melnodex.child.story.ui.view.playback.PlayerPanel;
import com.melnodex.child.story.ui.view.playback.PlayerPresenter;
import com.melnodex.child.story.ui.view.playback.PlayerPanelView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DialogManager;
import com.umeng.analytics.MobclickAgent;

import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoPlayFrg extends BaseFragment implements PlayerPresenter {
    private static final String TAG = VideoPlayFrg.class.getSimpleName();
    /**
     * onCreateView creates only one of these two child players, chosen by
     * AppEnvironment.isVideoCacheEnabled(), and getPlayer returns that one.
     */
    private DuoMvFrg duoMvFrg;
    private VideoCacheFrg videoCacheFrg;

    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * A path tag that marks a hand-over from audio. onPageLoaded and onDetailLoaded compare it
     * with TextUtils.equals to decide whether to search the loaded page for the current audio
     * chapter.
     */
    final String audioCastTag = "audiocast";
    /**
     * When true, onConfigurationChanged stops after the super call and never reaches resetPlayer.
     */
    private boolean ignoreConfigChange = false;


    /**
     * playBean sets both fields from bean.mResType at the same moment. isFullScreen reads
     * lastSource, and onPause/onResume read currentSource.
     */
    private SourceType lastSource = SourceType.Melnodex;
    private SourceType currentSource = SourceType.Melnodex;

    /**
     * Set to the full-screen size while the fragment is hidden. They are compared again when it is
     * shown, to decide whether the player must be reset.
     */
    private int lastWidth;
    private int lastHeight;

    private String pageName = "VideoPlayActivity";

    private PlayerPanel playerView;

    /**
     * Filled by createPanel, keyed by source type, and read by currentPlayer, playIqiyi and
     * playSource. A second registration for the same type replaces the first.
     */
    HashMap<SourceType, MediaPlayerControl> playersByType = new HashMap<>();

    /**
     * Passed as the flag of every list request, and selects the analytics event name in playBean.
     */
    private boolean isGame = false; //是否游戏的标志

    //用ID做key,把播放列表，已经加载的页数，都缓存起来

    private HashMap<Integer, Integer> pageCountById = new HashMap<>();
    /**
     * selectChapter stores the outgoing playlist here under the old currentId, so returning to
     * that album reuses it and does not request it again.
     */
    private HashMap<Integer, CurPlaylist> playlistById = new HashMap<>();

    /**
     * Holds the related albums handed to the controller. onRelatedLoaded stops adding once its
     * size reaches 3.
     */
    private CurPlaylist relatedList = new CurPlaylist(new CommonBean());


    /**
     * Items per list request. onCreateView also uses it to turn a playlist length into pages: 61
     * items give (61 - 1) / 30 + 1 = 3.
     */
    private final int PAGE_SIZE = 30;
    private int currentId = 0;//当前专辑的ID

    // 下面的变量用来支持从其他界面穿过来的方式
    private boolean fromAudio = false;
    /**
     * A pending seek value. It comes from the arguments or from playAt, stop resets it to 0, and
     * getCurrentIndex reads it and clears it.
     */
    private int seekPos = 0;//切换种类的操作, 是指音乐点击后到视频的切换

    /**
     * The album id the screen was opened with. selectChapter uses it to give that album back its
     * original frPath.
     */
    private int lastId = 0;
    private String frPath = "";
    private int rootId = 0;
    private FrameLayout playerLayout;

    /**
     * -1 means no target. onHiddenChanged and the audio-page search pass it on when playback is
     * restarted.
     */
    private int targetIndex = -1;//指定要播放哪一首


    /**
     * Every start goes through here. It does nothing without a current bean, skips VIP items for
     * non-VIP users, asks before streaming this source type over mobile data, and otherwise plays
     * through a 200 ms throttle.
     */
    protected void playCurrent() {
        final CommonBean curBean = PlayerProvider.getPlayer().getCurBean();
        if (curBean == null) {
            return;
        }
        if (curBean.isVip && !UserManager.getInstance().isVipUser()) {
            ToastUtils.showLong("请购买VIP服务播放此资源，开始播放下一首");
            // A VIP item without VIP membership is not played: the next item follows after 500 ms.
            MessageManager.getInstance().runDelayed(500, new MessageManager.Runner() {
                @Override
                public void call() {
                    next();
                }
            });
            return;
        }
        // The dialog appears only for an Iqiyi-type item with mDownload == 0, on a mobile network,
        // before the user has confirmed once. Confirming sets the global flag, so later items
        // start without asking.
        if (curBean.mResType == SourceType.Iqiyi && curBean.mDownload == 0 &&
                NetworkUtils.isMobileNetwork() && !GlobalState.PLAY_MOBILE_CONFIRM) {
            String msg;
            String moreMsg = "";
            // With the proxy in use, the message changes and a third button is added that leads to
            // the package details.
            if (CtccProxyConfig.getInstance().useProxy()) {
                msg = "本资源为第三方资源，电信包月服务不支持，继续播放将按照正常流量费用由运营商收取，确定要继续播放么？";
                moreMsg = "查看包月细则";
            } else {
                msg = "当前正在使用手机流量，本资源仅支持在线观看，确定要继续播放么？";
            }
            DialogManager.create(getHostActivity(),
                    R.id.common_dialog)
                    .show("提示", msg, new DialogButton[]{new DialogButton("取消",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // pausePlayback finishes the host activity, so
                                            // cancelling closes the whole playback screen.
                                            pausePlayback();
                                        }
                                    }),
                            StringUtils.isEmpty(moreMsg) ? null :
                                    new DialogButton(moreMsg,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    pausePlayback();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("type", 1);
                                                    EventBus.getDefault().post(new TabEvent.ShowFragment
                                                            (FlowPackageFrg.class, bundle));
                                                }
                                            }
                                    ),
                            new DialogButton("继续播放",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GlobalState.PLAY_MOBILE_CONFIRM = true;
                                            playBean(curBean, false);
                                        }
                                    }
                            )}
                    );
        } else {
            // Starts under the "innerStart" key within 200 ms of each other are dropped, so rapid
            // navigation does not start the same bean twice.
            if (ClickThrottle.isAllowed("innerStart", 200)) {
                playBean(curBean, false);
            }
        }
    }

    /**
     * Gives the control registered for the current bean's source type. It is null when there is no
     * current bean or no player has registered for that type yet.
     */
    private MediaPlayerControl currentPlayer() {
        CommonBean cur = PlayerProvider.getPlayer().getCurBean();
        if (cur == null) {
            return null;
        }
        return playersByType.get(cur.mResType);
    }

    private boolean detailLoading = false;

    /**
     * Requests recommended albums for currentId, and both result paths lead to onRelatedLoaded.
     * The flag is set before the request, so a call made while it is set returns at once.
     */
    protected void loadDetail() {
        if (detailLoading) {
            return;
        }
        detailLoading = true;
        RequestParams rp = ApiUrls.getRecAlbumRequest(currentId);
        HttpRequests.getJsonObjectRequest().asyncGet(rp,
                new NetworkCallbacks.NoOpCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onRelatedLoaded(result);
                    }
                },
                true,
                new NetworkCallbacks.NoOpListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onRelatedLoaded(result);
                    }
                },
                new NetworkCallbacks.ResponseHandler() {
                    @Override
                    public void onResponse(HttpResult response) {
                        ToastUtils.showLong("请检查网络状态");
                    }
                }, false);
    }

    /**
     * Merges new recommendations into relatedList by mRid. Example: relatedList holds only the
     * current book (size 1) and the reply lists A, B, C; A makes the size 2, B makes it 3, and the
     * loop stops before C. The merged list is then shown for currentId.
     */
    private void onRelatedLoaded(JSONObject result) {
        ArrayList<CommonBean> list = new DefaultListParser<CommonBean>()
                .parse(result, "list", CommonBeanParser.getInstance(), null, null);
        HashSet<Integer> knownIds = new HashSet<>();
        for (CommonBean bean : relatedList) {
            if (bean == null) {
                continue;
            }
            knownIds.add(bean.mRid);
        }
        // 追加未出现过的推荐，最多凑够3个
        for (CommonBean bean : list) {
            if (knownIds.contains(bean.mRid)) {
                continue;
            }
            relatedList.add(bean);
            if (relatedList.size() >= 3) {
                break;
            }
        }
        getController().setPlaylistAt(relatedList, currentId);
    }


    /**
     * Returns the video-cache child when the feature is on and that child exists, and the older
     * child otherwise. Before onCreateView both are null, so this returns null.
     */
    private FullScreenPlayerControl getPlayer() {
        if (AppEnvironment.isVideoCacheEnabled() && videoCacheFrg != null) {
            AppLog.warn(pageName, "获取DuoPlayer: videoCache的方式");
            return videoCacheFrg;
        }
        AppLog.warn(pageName, "获取DuoPlayer: 以前的方式");
        return duoMvFrg;
    }

    /**
     * Creates the panel lazily, then hands out the same instance. onCreateView calls it first, so
     * the view it attaches is the one every later call uses.
     */
    private PlayerPanel getController() {
        if (playerView == null) {
            playerView = new PlayerPanelView(getHostActivity(), this);
        }
        return playerView;
    }


    /**
     * Hides the panel and binds the Iqiyi-type player if one has registered, then logs the play.
     * Without a current book, the parent ids fall back to 0 and the path to "unknown".
     */
    private void playIqiyi(final CommonBean bean) {
        getController().setVisible(false);
        MediaPlayerControl player = playersByType.get(SourceType.Iqiyi);
        if (player != null) {
            getController().bindPlayer(player);
        }
        CommonBean parent = PlayerProvider.getPlayer().getCurBook();
        UserActionTracker.sendPlayLog(bean.mRid, parent == null ? 0 : parent.mRid,
                parent == null ? 0 : parent.mRootId, 15,
                parent == null ? "unknown" : parent.mFrPath, SourceType.Iqiyi);
    }

    /**
     * Returns the index of the next page to request for this album id, or 0 for an id not seen
     * before.
     */
    private int getPageCount(int albummid) {
        if (pageCountById.containsKey(albummid)) {
            return pageCountById.get(albummid);
        }
        return 0;
    }

    private void setPageCount(int albummid, int pages) {
        pageCountById.put(albummid, pages);
    }

    private void putPlaylist(int albummid, CurPlaylist playlist) {
        playlistById.put(albummid, playlist);
    }

    private CurPlaylist getPlaylist(int albummid) {
        if (playlistById.containsKey(albummid)) {
            return playlistById.get(albummid);
        }
        return null;
    }

    /**
     * Returns the position of the first playlist item whose mAid equals the current chapter's
     * mRid. It returns -1 for a missing or empty playlist or when nothing matches.
     */
    private int findCurrentIndex() {
        DuoList<CommonBean> list = PlayerProvider.getPlayer().getPlaylist();
        if (list == null || list.size() == 0) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            CommonBean bean = list.get(i);
            if (bean.mAid == ((CommonBean) PlayState2.getCurrentChapter()).mRid) {
                return i;//先不考虑重复多集的情况
            }
        }

        return -1;
    }

    /**
     * Stops the player of the current source if one is registered. seekPos is cleared either way,
     * so a pending seek never carries over to the next item.
     */
    private void stop() {
        MediaPlayerControl player = currentPlayer();
        // Logs true when no player is registered for the current source.
        AppLog.trace("stop", "player " + (player == null));
        if (player != null) {
            int pos = player.getBufferPercentage();
            if (pos > 0) {
                CommonBean cur = PlayerProvider.getPlayer().getCurBean();
                if (cur != null) {
                    UserActionTracker.logLongEvent(cur.mRid, pos / 1000);
                }
            }
            player.stop();
        }
        seekPos = 0;
    }


    /**
     * Creates the manager and a no-op listener on first use. On Android O and later one
     * AudioFocusRequest is built and reused. The result is only logged, so playback goes on even
     * when focus is refused.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return;
        }
        AppLog.trace(TAG, "Request audio focus");
        if (audioManager == null) {
            audioManager = (AudioManager) getHostActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    //nothing to do

                }
            };
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest == null) {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
            }
            result = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AppLog.trace(TAG, "请求焦点失败. " + result);
        } else {
            AppLog.trace(TAG, "请求焦点结果. " + result);
        }
    }

    /**
     * Gives focus back only when both the manager and the listener exist, then clears both so that
     * the next requestAudioFocus rebuilds them.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return;
        }

        AppLog.trace(TAG, "Abandon audio focus");
        if (audioManager != null && audioFocusListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
            audioFocusListener = null;
            audioManager = null;
        }
    }

    public VideoPlayFrg() {

    }

    /**
     * onCreateView reads these keys back. gameId becomes currentId, and 0 selects the
     * existing-playlist path when the shared player already has a playlist.
     */
    public static VideoPlayFrg newInstance(int gameId, boolean fromAudio, int seekPos) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        bundle.putBoolean("fromAudio", fromAudio);
        bundle.putInt("seekPos", seekPos);
        VideoPlayFrg frg = new VideoPlayFrg();
        frg.setArguments(bundle);
        return frg;
    }


    @Override
    public void setPlayMode(int mode) {
        playAt(mode, -1);
    }

    /**
     * The order matters here. stop clears seekPos, so the target must be stored after it. Example:
     * playAt(4, 12000) stops, selects index 4, stores 12000 and plays, and getCurrentIndex then
     * returns 12000 once. A target of 0 or -1 leaves seekPos at 0.
     */
    private void playAt(int position, int target) {
        stop();
        PlayerProvider.getPlayer().setCurIndex(position);
        if (target > 0) {
            seekPos = target;
        }
        playCurrent();
    }


    public void setIgnoreConfigChange(boolean ignore) {
        ignoreConfigChange = ignore;
    }

    @Override
    public void next() {
        if (!ClickThrottle.isAllowed("videoplaynext", 500)) {
            return;
        }
        stop();
        CurPlaylist list = PlayerProvider.getPlayer().getPlaylist();
        if (list == null) {
            return;
        }
        // A null result means the end of the list, and only a toast is shown. Otherwise
        // playCurrent reads the current bean afresh from the shared player.
        CommonBean next = list.getNext();
        if (next == null) {
            ToastUtils.showShort("没有下一首了");
            return;
        }

        playCurrent();
    }

    @Override
    public void previous() {
        if (!ClickThrottle.isAllowed("videoplaynext", 500)) {
            return;
        }
        stop();
        CurPlaylist list = PlayerProvider.getPlayer().getPlaylist();
        if (list == null || list.size() == 0) {
            return;
        }
        int prev = (list.getCurIndex() + 1) % list.size();
        PlayerProvider.getPlayer().setCurIndex(prev);
        playCurrent();
    }

    /**
     * Only targetIndex is kept. onHiddenChanged uses it when the fragment is shown again.
     */
    public void setTargetIndex(DuoList<CommonBean> beans, CommonBean parentBook, int index, int targetIndex) {
        this.targetIndex = targetIndex;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ignoreConfigChange) {
            return;
        }
        if (AppEnvironment.isFullScreen(getHostActivity())) {
            return;
        }
        resetPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_video, container, false);
        playerView = getController();
        RelativeLayout mainLayout = (RelativeLayout) findView(view, R.id.main_layout);
        final int panelIndex = mainLayout.getChildCount();
        mainLayout.addView(playerView.getPanelView(), panelIndex, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        playerLayout = (FrameLayout) findView(view, R.id.layout_melnodex_player);

        BaseFragment player;

        if (AppEnvironment.isVideoCacheEnabled()) {
            videoCacheFrg = VideoCacheFrg.newInstance(this);
            player = videoCacheFrg;
        } else {
            duoMvFrg = DuoMvFrg.newInstance(this);
            player = duoMvFrg;
        }

        getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, player).commit();

        Bundle data = getArguments();
        if (data != null) {
            currentId = data.getInt("gameId", 0);
            fromAudio = data.getBoolean("fromAudio");
            seekPos = data.getInt("seekPos", 0);
        }

        CurPlaylist playlist = PlayerProvider.getPlayer().getPlaylist();

        // Audio hand-over path: the root id and path come from the audio book, and the first page
        // is loaded with the audio tag so that the current chapter is searched for.
        if (fromAudio) {
            isGame = false;
            rootId = PlayState2.mCurBook.mRootId;
            frPath = PlayState2.mCurBook.mFrPath;
            loadFirstPage(audioCastTag);
        } else if (currentId == 0 && playlist != null) {
            isGame = false;
            currentId = PlayerProvider.getPlayer().getCollectionId();

            // Collections with an id of 1000 or less are marked as having no further pages.
            if (currentId <= 1000) {
                playlist.setHasMore(false);
            }
            int pageCount = (playlist == null || playlist.size() <= 0) ? 0 : (playlist.size() - 1) / PAGE_SIZE + 1;
            setPageCount(currentId, pageCount);

            // This path assumes the shared player has a current book, because its fields are read
            // without a null check.
            CommonBean curBean = PlayerProvider.getPlayer().getCurBook();
            lastId = curBean.mRid;
            frPath = curBean.mFrPath;
            rootId = curBean.mRootId;
            // Seeding relatedList with the current book means onRelatedLoaded sees its id as known
            // and does not add it again.
            relatedList.add(curBean);
            getController().showBook(curBean, playlist, PlayerProvider.getPlayer().getCurIndex());
            loadDetail();
            playCurrent();
        } else {
            // Game path: a fixed root id and the "game" path are used, and the game list is
            // requested for currentId.
            isGame = true;
            rootId = 25;
            frPath = "game";
            loadFirstPage("game");
        }
        // Registered last, after all state is set, so onMessageEvent works only once the view
        // exists. onDestroy unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(pageName, "onDestroy");
        if (getController() != null) {
            getController().onDestroy();
        }
        BannerAnimator.cancelAnimation();
        EventBus.getDefault().unregister(this);
        abandonAudioFocus();
    }

    /**
     * Puts the child player into full-screen mode if one exists, then lets the panel refresh its
     * state.
     */
    private void resetPlayer() {
        if (getPlayer() != null) {
            getPlayer().setFullScreen(true);
        }

        getController().onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.warn(TAG, "onHiddenChanged " + hidden);
        if (hidden) {
            lastWidth = AppEnvironment.FULL_WIDTH;
            lastHeight = AppEnvironment.FULL_HEIGHT;//如果不可见，这个就需要实时记录了
            getController().setAutoPlay(false);
        } else {
            if (PlayerProvider.getPlayer().getCurBean() == null
                    || PlayerProvider.getPlayer().getCurBean().mAcolid != PlayState2.mCurBook.mRid) {
                return;
            }
            // The player is reset only if the screen size changed while the fragment was hidden.
            if (!AppEnvironment.matchesFullScreen(getHostActivity(), lastWidth, lastHeight)) {
                resetPlayer();
            }

            // When the audio chapter is still the current bean, playback continues in place.
            // Otherwise it is looked up in the loaded list and played, or further pages are loaded
            // until it is found.
            if (((CommonBean) PlayState2.getCurrentChapter()).mRid == PlayerProvider.getPlayer().getCurBean().mAid) {
                if (targetIndex >= 0) {
                    if (!getController().isPositionValid(targetIndex)) {
                        MediaPlayerControl player = currentPlayer();
                        if (player != null) {
                            player.setSpeed(targetIndex);
                        }
                    }
                } else {
                    getController().setAutoPlay(true);
                }
            } else {//播放的章节都对不上，就不存在续播的问题.
                int index = findCurrentIndex();
                if (index >= 0) {
                    playAt(index, targetIndex);
                } else {
                    loadPageAndPlay(audioCastTag, true);
                }
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerMessageEvent event) {
        switch (event.getType()) {
            case 101:
                getController().setAutoPlay(false);
                break;
            case 102:
                getController().setAutoPlay(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getHostActivity());
        MobclickAgent.onPageEnd(pageName);
        if (playerView.isLocked()) {
            return;
        }
        // Only the built-in source type is taken out of full screen here.
        if (currentSource == SourceType.Melnodex) {
            getPlayer().exitFullScreen();
        }
        if (playerView != null) playerView.dismissLoading();
        AppLog.warn("TAG", "onAd onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getHostActivity());
        MobclickAgent.onPageStart(pageName);
        if (playerView.isLocked()) {
            return;
        }
        if (playerView != null) playerView.hide();
        if (currentSource == SourceType.Melnodex) {
            getPlayer().enterFullScreen();
        }
        WindowManager.LayoutParams params = getHostActivity().getWindow().getAttributes();
        params.flags |= 0x00000400;//全屏
        getHostActivity().getWindow().setAttributes(params);
        AppLog.warn("TAG", "onAd onResume");
        requestAudioFocus();
    }

    @Override
    public int getCurrentIndex() {
        int cur = seekPos;
        seekPos = 0;//主要是确保只使用一次
        return cur;
    }

    @Override
    public void pausePlayback() {
        PlayerPanel panel = getController();
        if (panel != null) panel.dismissLoading();
        getHostActivity().finish();
    }

    @Override
    public void resumePlayback() {
        CommonBean curBean = PlayerProvider.getPlayer().getCurBean();
        if (curBean == null) {
            return;
        }
        playBean(curBean, true);
    }


    @Override
    public void stopPlayback() {
        stop();
    }

    @Override
    public void animatePanel(boolean visible, boolean animated, float initialOffset, View panel) {
        // not used
    }


    @Override
    public boolean isFullScreen() {
        return lastSource == SourceType.Melnodex;
    }

    @Override
    public void toggleFullScreen() {
        loadPageAndPlay(null, false);


    }

    public void loadPageAndPlay(final String from, final boolean needPlay) {
        // The page index is read and then advanced before the request is sent. A second call made
        // before the reply arrives therefore asks for the following page rather than the same one
        // again. A failed request puts the index back, so the page is asked for again next time.
        final int page = getPageCount(currentId);
        // isGame selects which kind of list the same album id is requested as.
        RequestParams rp = ListRequests.getListRequestWithFlag(currentId, page, PAGE_SIZE, isGame);
        setPageCount(currentId, page + 1);

        HttpRequests.getJsonObjectRequest().asyncGet(rp,
                new NetworkCallbacks.NoOpCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onPageLoaded(result, from, needPlay);
                    }
                },
                true,
                new NetworkCallbacks.NoOpListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onPageLoaded(result, from, needPlay);
                    }
                },
                new NetworkCallbacks.ResponseHandler() {
                    @Override
                    public void onResponse(HttpResult response) {
                        setPageCount(currentId, page);
                        ToastUtils.showLong("请检查网络状态");
                    }
                });
    }

    /**
     * Parses the page with the reply's cdnhost as base URL and passes it to the panel. For the
     * audio tag it also searches the page for the current chapter.
     */
    private void onPageLoaded(JSONObject result, String from, boolean needPlay) {

        String baseUrl = JsonUtils.getString(result, "cdnhost", "");
        DuoList<CommonBean> list = new DataListParser<CommonBean>()
                .parse(result, "list", CommonBeanParser.withBaseUrl(baseUrl), null, null);
        int hasMore = JsonUtils.getInt(result, "hasmore", 0);

        // Read before the panel receives the page, so pos + i is the item's index once the page
        // follows the existing items. Example: 30 loaded items and a match at i = 2 give index 32.
        int pos = PlayerProvider.getPlayer().getPlaylist() == null ? 0 : PlayerProvider.getPlayer().getPlaylist().size();

        PlayerPanel panel = getController();
        panel.setPlaylist(list);
        if (TextUtils.equals(from, audioCastTag)) {
            if (list != null && list.size() > 0) {
                int curId = ((CommonBean) PlayState2.getCurrentChapter()).mRid;
                for (int i = 0; i < list.size(); i++) {
                    if (curId == list.get(i).mAid) {
                        // With needPlay the item is restarted through playAt, and targetIndex is
                        // applied as a seek only when positive. Without it, the index is set and
                        // playCurrent runs without stopping first.
                        if (needPlay) {//需要播放的东西的情况
                            playAt(pos + i, targetIndex);//考虑从之前的加入当前的列表
                        } else {
                            PlayerProvider.getPlayer().setCurIndex(pos + i);
                            playCurrent();
                        }
                        return;//先不考虑重复多集的情况
                    }
                }
                // No match on a non-empty page asks for the following page. An empty page ends the
                // chain.
                loadPageAndPlay(audioCastTag, needPlay);
            }
        }
    }

    /**
     * Builds the album header from the reply, with defaults for missing fields: method 15 and
     * restype "melnodex". It shows the first page, updates ids and then starts playback.
     */
    private void onDetailLoaded(JSONObject object, String frPath) {
        String baseUrl = JsonUtils.getString(object, "cdnhost", "");
        DuoList<CommonBean> list = new DataListParser<CommonBean>()
                .parse(object, "list", CommonBeanParser.withBaseUrl(baseUrl), null, null);
        PlayerPanel panel = getController();
        int hasMore = JsonUtils.getInt(object, "hasmore", 0);
        CommonBean curBook = new CommonBean();
        curBook.mRid = JsonUtils.getInt(object, "id", 0);
        curBook.mName = JsonUtils.getString(object, "name", "");
        curBook.mImgUrl = JsonUtils.getString(object, "pic", "");
        curBook.mRequestType = JsonUtils.getInt(object, "method", 15);
        curBook.mResType = SourceType.parse(JsonUtils.getString(object, "restype", "melnodex"));
        curBook.mFrPath = frPath;
        curBook.mRootId = rootId;

        curBook.banlist = JsonUtils.getInt(object, "banlist", 0);

        // An image already known for this album in relatedList replaces the one from the reply.
        if (relatedList != null) {
            for (CommonBean b : relatedList) {
                if (b != null && b.mRid == curBook.mRid && !StringUtils.isEmpty(b.mImgUrl)) {
                    curBook.mImgUrl = b.mImgUrl;
                    break;
                }
            }
        }

        panel.showBook(curBook, list, 0);
        panel.setPlayState(PlayState.PREPAREING);

        // When the server returns another album id, its page counter carries over and both
        // currentId and lastId switch to it, so later page requests continue under the new id.
        if (currentId != curBook.mRid) {
            setPageCount(curBook.mRid, getPageCount(currentId));
            lastId = currentId = curBook.mRid;
        }

        if (TextUtils.equals(frPath, audioCastTag)) {
            relatedList.add(curBook);
        }

        loadDetail();

        // The first page starts at index 0, so the match index is used as it is. If there is no
        // match, further pages are requested and the method returns without starting a wrong item.
        // An empty page falls through to playCurrent.
        if (TextUtils.equals(frPath, audioCastTag)) {//需要在播放列表里面找播放的音频
            if (list != null && list.size() > 0) {
                int curId = ((CommonBean) PlayState2.getCurrentChapter()).mRid;
                for (int i = 0; i < list.size(); i++) {
                    if (curId == list.get(i).mAid) {
                        PlayerProvider.getPlayer().setCurIndex(i);
                        playCurrent();
                        return;//先不考虑重复多集的情况
                    }
                }
                loadPageAndPlay(audioCastTag, false);
                return;
            }
        }

        playCurrent();
    }

    /**
     * Requests the album's next page with the same counter steps as loadPageAndPlay. The reply
     * goes to onDetailLoaded with path as the item's frPath.
     */
    protected void loadFirstPage(final String path) {

        int page = getPageCount(currentId);
        RequestParams rp = ListRequests.getListRequestWithFlag(currentId, page, PAGE_SIZE, isGame);
        setPageCount(currentId, page + 1);

        HttpRequests.getJsonObjectRequest().asyncGet(rp,
                new NetworkCallbacks.NoOpCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onDetailLoaded(result, path);
                    }
                },
                true,
                new NetworkCallbacks.NoOpListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onDetailLoaded(result, path);
                    }
                },
                new NetworkCallbacks.ResponseHandler() {
                    @Override
                    public void onResponse(HttpResult response) {

                        ToastUtils.showLong("请检查网络状态");
                    }
                }, false);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        AppLog.info(pageName, "on back keydown in");
        final PlayerPanel panel = getController();
        if (panel != null && panel.isShowing()) {
            return true;
        }
        stop();
        if (panel != null) panel.dismissLoading();
        return false;
    }

    @Override
    public PlayerPanel createPanel(MediaPlayerControl player, SourceType source) {
        if (source != null && player != null) {
            playersByType.put(source, player);
        }

        return getController();
    }

    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void selectChapter(int index, boolean loaded) {
        stop();
        putPlaylist(currentId, PlayerProvider.getPlayer().getPlaylist());
        currentId = index;
        CurPlaylist camList = getPlaylist(currentId);
        String from = "play_rec";
        if (camList == null) {
            loadFirstPage("play_rec");
        } else {
            PlayerPanel panel = getController();
            if (camList.mParentBook != null) {
                // Returning to the album the screen opened with restores its original frPath. Any
                // other album gets "play_rec".
                if (index == lastId) {
                    camList.mParentBook.mFrPath = frPath;
                } else {
                    camList.mParentBook.mFrPath = from;
                }
                camList.mParentBook.mRootId = rootId;
            }
            panel.showBook(camList.mParentBook, camList, camList.getCurIndex());
            panel.setPlayState(PlayState.PREPAREING);
            playCurrent();
        }
    }

    /**
     * Switches the panel to preparing, records the source type and routes to the player for that
     * type, then counts the play in preferences and analytics.
     */
    private void playBean(CommonBean bean, boolean showFailure) {
        PlayerPanel panel = getController();

        panel.setPlayState(PlayState.PREPAREING);

        currentSource = bean.mResType;

        lastSource = currentSource;

        if (showFailure) {
            Map<String, String> value = new HashMap<>();
            value.put("type", "fail");
            value.put("name", bean.mName);
            MobclickAgent.onEvent(getHostActivity(), "youku_play", value);
        }

        // With a locked panel, the built-in source type (isFullScreen uses the lastSource just
        // set) only selects item 0 and returns. Other types clear the loading state and go on.
        if (playerView.isLocked()) {
            if (isFullScreen()) {
                getController().selectItem(0);
                return;
            }
            getController().setLoading(false);
        }

        // The built-in player layout is visible only for Melnodex and Other sources. It stays
        // INVISIBLE rather than GONE so the layout keeps its size.
        playerLayout.setVisibility(currentSource == SourceType.Melnodex
                || currentSource == SourceType.Other ? View.VISIBLE : View.INVISIBLE);

        if (currentSource == SourceType.Iqiyi) {
            playIqiyi(bean);
        } else {
            playSource(bean);
        }

        // Increments a persisted play counter by one on every call that gets this far.
        int playCount = PreferenceUtils.getInt("key_video_play_times", 0);
        PreferenceUtils.putInt("key_video_play_times", playCount + 1);
        // Game lists and other lists are logged under different event names.
        if (isGame) {
            UserActionTracker.logTripleEvent("",
                    "game_play_video", "&rid=" + bean.mRid);
        } else {
            UserActionTracker.logTripleEvent("",
                    "play_video", "&rid=" + bean.mRid);
        }

    }

    /**
     * Binds a player to the controller, marks the start as a fresh start in the app extras, and
     * hides the child player's own controls.
     */
    private void playSource(final CommonBean bean) {
        // The player registered for Melnodex is preferred, and the child fragment from getPlayer()
        // is the fallback.
        MediaPlayerControl internalPlayer = playersByType.get(SourceType.Melnodex);
        if (internalPlayer != null) {
            getController().bindPlayer(internalPlayer);
        } else {
            getController().bindPlayer(getPlayer());
        }
        App.getInstance().setExtra("play_from", "new_start");
        getPlayer().hideControls();
    }


}
