/*
 * Shows one audio album: a header with its cover, a blurred copy of the cover as background,
 * title, play count, track count and a favorite button, above a paged list of its tracks. Each
 * JSON page goes through parseResult, which fills the header from the first page, and then through
 * onListLoaded, which appends to both adapter and dataList. onListLoaded can also auto-play a
 * target track and scroll to the chapter now playing. PlayStateListener is registered with
 * MainPlayCtrl when the view is created and removed in onDestroy. Its callbacks keep row playing
 * flags and the play-all button in step with PlayState2.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.ArrayParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.media.EmptyMediaStatusListener;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.RoundedCornersTransform;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.newstory.gson.bean.wrap.DataBean;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.google.gson.reflect.TypeToken;

import app.home.url.UrlUtils;

import java.lang.reflect.Type;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

/**
 * Click handling has two paths: row buttons carry their list position as a view tag, and header
 * controls carry no tag.
 */
public class AudioHomeToVideoFrgN extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = AudioHomeToVideoFrgN.class.getSimpleName();
    private AudioListAdapter adapter;
    private PullAndLoadListView listView;

    private TextView titleText, countsText, playCountText, collectText, playAllText, audioNumsText;
    private ImageView coverImage;
    private ImageView blurCover;
    private ImageView playAllIcon;

    /**
     * Registered in createContentView2 and removed in onDestroy; both adds and removes use this
     * same instance.
     */
    MediaPlayerContracts.MediaStatusListener playListener = new PlayStateListener();
    /**
     * Total number of tracks reported by the server; the count labels are only rewritten when it
     * is above zero.
     */
    private int trackCount = 0;
    /**
     * Rid of the track to start automatically. The one-argument newInstance passes 0, and
     * onListLoaded only auto-plays when it is above 0, so 0 means none.
     */
    private int targetRid;
    /**
     * All tracks loaded so far, ads included. The first page replaces this object and later pages
     * are appended to it.
     */
    private DuoList<CommonBean> dataList = new DuoList<>();
    private ListParser<CommonBean> dataParser;
    private RecyclerView recyclerView;
    /**
     * Created once in bindHeaderInfo and assigned to each item that starts downloading. Its bridge
     * refreshes rows through listView and reads items from adapter.
     */
    private DownloadStateListener listScrollHelper = null;
    /**
     * Guards the one-time copy of album info from the first parsed page into commonBean.
     */
    private boolean infoLoaded = false;
    /**
     * Stays true until the playing chapter is found in a page, or until a page arrives while
     * another album is playing. After that, no page scrolls the list again.
     */
    private boolean needsScroll = true;
    /**
     * Makes attachLoadingView run at most once after the first page. onListLoaded clears it once
     * it has fired.
     */
    private boolean pendingAutoPlay = true;
    /**
     * List height in pixels, read after the first layout pass. It stays 0 until then, and
     * onListLoaded uses it to centre the playing row.
     */
    private int listHeight;

    public static AudioHomeToVideoFrgN newInstance(CommonBean item) {
        return newInstance(item, 0);
    }

    /**
     * Sets fields directly rather than through arguments, so the album bean and targetRid do not
     * survive re-creation by the system.
     */
    public static AudioHomeToVideoFrgN newInstance(CommonBean item, int targetRid) {
        AudioHomeToVideoFrgN f = new AudioHomeToVideoFrgN();
        f.commonBean = item;
        f.targetRid = targetRid;

        return f;
    }

    /**
     * Turns one response page into CommonBeans and passes them to onListLoaded. A null body
     * returns the current view state unchanged. A missing or empty list returns 4. A page is
     * ignored when its curpage is below loadCount, or when the adapter does not exist yet.
     */
    @Override
    protected int parseResult(JSONObject dataJson, boolean isRefresh) {

        if (null == dataJson) {
            return getViewState();
        }
        Type type = new TypeToken<DataBean<AudioBean>>() {
        }.getType();
        DataBean<AudioBean> dataBean = GsonHelper.getGson().fromJson(dataJson.toString(), type);

        // The count labels update before the list checks, so they change even when this page
        // carries no tracks.
        trackCount = dataBean.getTracks();
        if (trackCount > 0) {
            updateCountLabels();
        }
        DataBean.ListBean<AudioBean> listBean = dataBean.getList();
        if (listBean == null) {
            return 4;
        }

        List<AudioBean> bookList = listBean.getData();
        if (bookList == null || bookList.size() == 0) {
            return 4;
        }
        // Example: with loadCount 3, a page whose curpage is 2 is not appended, and the view state
        // stays as it was.
        int chapter = listBean.getCurpage();
        if (chapter < loadCount) {
            return getViewState();
        }

        if (adapter == null) {
            return getViewState();
        }

        // Every item gets the page's cdnhost before conversion, so its relative URLs can be joined
        // later.
        String cdnhost = dataBean.getCdnhost();
        DuoList<CommonBean> audios = new DuoList<CommonBean>();
        audios.setHasMore(listBean.hasMore());
        for (AudioBean audioBean : bookList) {
            audioBean.setCdnhost(cdnhost);
            CommonBean cb = AudioBean.toCommonBean(audioBean);
            FavDataMgr.getInstance().isFavorite(cb);
            FavDataMgr.getInstance().checkDownload(cb);
            audios.add(cb);
        }

        // Only the first page that reaches this point copies picture, host, name, play count and
        // banlist into commonBean and redraws the header. Later pages leave the header alone.
        if (!infoLoaded) {
            infoLoaded = true;
            pendingAutoPlay = true;
            commonBean.mImgUrl = dataBean.getPic();
            commonBean.cdnhost = dataBean.getCdnhost();
            commonBean.mName = dataBean.getName();
            commonBean.mPlayCount = dataBean.getPlaycnt();
            commonBean.banlist = dataBean.getBanlist();
            bindHeaderInfo();
        }

        // The view state returned here is whatever onListLoaded decides for the converted batch.
        return onListLoaded(audios);
    }

    /**
     * Only records the state; nothing is drawn for it here.
     */
    @Override
    protected void showState(int state) {
        this.viewState = state;
    }

    /**
     * Builds the header and list views and registers the play listener. The status-bar space is
     * dropped, and the window is asked to lay content out behind the status bar.
     */
    @Override
    protected View createContentView2(ViewGroup parent) {
        showStatusBar = false;

        Window window = getHostActivity().getWindow();
        window.getDecorView().setSystemUiVisibility(//
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE //
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ViewGroup v = (ViewGroup) getInflater().inflate(R.layout.frg_audio_to_video, parent, false);
        blurCover = (ImageView) v.findViewById(R.id.iv_blur_cover);
        coverImage = (ImageView) v.findViewById(R.id.iv_cover);
        titleText = (TextView) v.findViewById(R.id.tv_title);
        countsText = (TextView) v.findViewById(R.id.tv_counts);
        playCountText = (TextView) v.findViewById(R.id.tv_play_count);
        collectText = (TextView) v.findViewById(R.id.tv_coll);
        playAllText = (TextView) v.findViewById(R.id.tv_play_all);
        playAllIcon = (ImageView) v.findViewById(R.id.iv_play_all);
        audioNumsText = (TextView) v.findViewById(R.id.tv_audio_nums);

        v.findViewById(R.id.v_back).setOnClickListener(this);
        v.findViewById(R.id.tv_coll).setOnClickListener(this);
        v.findViewById(R.id.v_play_outer).setOnClickListener(this);

        // Must run before any page is parsed: parseResult returns early while adapter is null, and
        // setupPlayCtrl is what creates it.
        setupPlayCtrl(v);

        // When the caller's bean already has an image URL, the header is drawn at once instead of
        // waiting for the first page.
        if (commonBean != null && !TextUtils.isEmpty(commonBean.mImgUrl)) {
            bindHeaderInfo();
        }

        updateState(2);

        // Uses the no-argument getInstance, while onDestroy removes the listener through
        // getInstance(getActivity()).
        MainPlayCtrl.getInstance().addListener(playListener);
        return v;
    }

    /**
     * Example: with trackCount 12 the labels read "共12集" and "共12个音频".
     */
    private void updateCountLabels() {
        countsText.setText(String.format("共%d集", trackCount));
        audioNumsText.setText(String.format("共%d个音频", trackCount));
    }

    /**
     * Reads the favorite state from FavDataMgr on every call rather than from the bean's own flag.
     */
    private void updateFavoriteButton() {
        if (FavDataMgr.getInstance().isFavorite(commonBean)) {
            collectText.setText("已收藏");
            collectText.setBackgroundResource(R.drawable.bg_audio_coll);
        } else {
            collectText.setText("收藏专辑");
            collectText.setBackgroundResource(R.drawable.bg_audio_uncoll);
        }
    }

    /**
     * Requires commonBean to be non-null, since its fields are read directly. With no image URL,
     * the default drawable is shown both rounded and blurred. Otherwise the URL is cdnhost joined
     * with mImgUrl.
     */
    private void bindHeaderInfo() {
        if (TextUtils.isEmpty(commonBean.mImgUrl)) {
            Glide.with(getHostActivity())
                    .load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(4)))
                    .into(coverImage);

            Glide.with(getHostActivity())
                    .load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(blurCover);
        } else {
            // The sharp cover goes through ImageLoaderManager with 4-pixel rounded corners, while
            // the blurred background is loaded directly with Glide.
            ImageLoaderManager.getInstance().display(coverImage, UrlUtils.joinUrl(commonBean.cdnhost, commonBean.mImgUrl), //
                    ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default, 4));

            Glide.with(getHostActivity())
                    .load(UrlUtils.joinUrl(commonBean.cdnhost, commonBean.mImgUrl))
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(blurCover);
        }

        titleText.setText(commonBean.mName);
        playCountText.setText(FormatUtils.formatCount(commonBean.mPlayCount));

        playCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count,
                0, 0, 0);
        playCountText.setCompoundDrawablePadding(5);

        updateFavoriteButton();

        // Created only once, even though bindHeaderInfo can run twice: once in createContentView2
        // and once after the first page.
        if (listScrollHelper == null) {
            listScrollHelper = new DownloadStateListener(new DownloadStateListener.ItemAdapter() {
                @Override
                public void notifyItemChanged(int position) {
                    listView.refreshItem(position);
                }

                @Override
                public CommonBean getItem(int position) {
                    return adapter.getItem(position);
                }
            });
        }
    }

    /**
     * Despite its name, toggles the album's favorite state. A null album does nothing. The toast
     * string is picked from the state before the toggle, then the favorite is removed or added and
     * the toggle is logged.
     */
    protected void attachContentView() {
        if (null == commonBean) {
            return;
        }
        boolean isFav = FavDataMgr.getInstance().isFavorite(commonBean);
        int resId = isFav ? R.string.toast_downlaod_delete : R.string.toast_begin_download;
        if (isFav) {
            FavDataMgr.getInstance().removeFavorite(commonBean);
        } else {
            FavDataMgr.getInstance().addFavorite(getHostActivity(), commonBean);
        }

        UserActionTracker.sendFavLog(commonBean.mRid, commonBean.mRid, !isFav,
                commonBean.mFrPath, commonBean.mRootId, commonBean.mRequestType, SourceType.Melnodex);

        ToastUtils.showShort(AppEnvironment.getResString(resId) + commonBean.mName);
        // Flips the bean's local flag to match. The button itself re-reads FavDataMgr in
        // updateFavoriteButton.
        commonBean.mIsFavorite = !commonBean.mIsFavorite;
        updateFavoriteButton();
    }

    /**
     * True only when the album was opened from one of the two history paths. Only then does
     * onListLoaded auto-play targetRid.
     */
    public boolean isPlayRequest() {
        if (commonBean == null) {
            return false;
        }
        return TextUtils.equals(commonBean.mFrPath, "his_audio_user")
                || TextUtils.equals(commonBean.mFrPath, "his_audio");
    }

    /**
     * Creates the ArrayParser lazily and returns the same instance on every later call.
     */
    protected ListParser<CommonBean> attachFailedView() {
        if (dataParser == null) {
            dataParser = new ArrayParser<>();
        }
        return dataParser;
    }

    /**
     * Starts playback of the album at the track whose rid is targetRid, unless this album is
     * already the playing book. Ads are left out of the queue.
     */
    protected void attachLoadingView() {
        if (PlayState2.mBookId == commonBean.mRid) {
            return;
        }

        DuoList<CommonBean> books = new DuoList<>();
        // Stays -1 when targetRid is not in the loaded pages, and that -1 is passed on to
        // playChapters. Example: dataList [ad, rid 5, rid 7] with targetRid 7 gives a queue [5, 7]
        // and index 1.
        int bookIndex = -1;
        for (int i = 0; i < dataList.size(); ++i) {
            CommonBean b = dataList.get(i);
            if (b.mIsAd) {
                continue;
            }

            // Only the first match is kept. The index counts positions in the ad-free queue, not
            // in dataList.
            if (bookIndex == -1) {
                if (b.mRid == targetRid) {
                    bookIndex = books.size();
                }
            }

            books.add(b);
        }

        // Carries the has-more flag over so the play queue knows whether more pages exist.
        books.setHasMore(dataList.HasMore());
        PlayManager.getInstance().playChapters(books, commonBean, bookIndex);
    }

    /**
     * Tagged views are row buttons whose tag holds their position as a string. Untagged views are
     * the header's back, favorite and play-all controls.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // Integer.parseInt throws if a tag is not a decimal number.
            int position = Integer.parseInt(view.getTag().toString());
            CommonBean data = adapter.getItem(position);
            switch (view.getId()) {
                case R.id.download_btn:
                    // a "[合集]" row's button is its heart
                    if (data.mRequestType == 1) {
                        ContentActionHelper.toggleFavorite(data, commonBean, getHostActivity(), 1);
                        listView.refreshItem(position);
                        break;
                    }
                    // Downloads are checked in order: VIP access, then the album's banlist, then
                    // the item's banlist. If BitUtils.isEven rejects either banlist, the same ban
                    // toast is shown and nothing is downloaded.
                    if (!AppUtil.checkVipAccess(data, getHostActivity(), "download")) {
                        return;
                    }
                    if (commonBean != null && !BitUtils.isEven(commonBean.banlist)) {
                        ToastUtils.showShort(getHostActivity().getResources().getString(R.string.ban_down_audio));
                        return;
                    }
                    if (!BitUtils.isEven(data.banlist)) {
                        ToastUtils.showShort(getHostActivity().getResources().getString(R.string.ban_down_audio));
                        return;
                    }
                    ToastUtils.showShort(AppEnvironment
                            .getResString(R.string.toast_begin_download_song) + data.mName);
                    // Attaches the shared listener before the download starts; its bridge
                    // refreshes rows through listView.refreshItem.
                    data.listener = listScrollHelper;
                    FavDataMgr.getInstance().addDownload(getHostActivity(), data, commonBean);

                    UserActionTracker.sendDownloadLog(data.mRid, commonBean.mRid, true,
                            commonBean.mFrPath, commonBean.mRootId, 1, SourceType.Melnodex);
                    break;

                // Shares the row's item, with the album and its path as context.
                case R.id.iv_share:
                    UmengHelper.share(getHostActivity(), data, commonBean, commonBean.mFrPath, 3);
                    break;
            }
        } else {
            // Header controls have no tag and are dispatched by view id.
            switch (view.getId()) {
                case R.id.v_back:
                    onBackClick();
                    break;

                case R.id.tv_coll:
                    attachContentView();
                    break;

                case R.id.v_play_outer:
                    onPlayAllClick();
                    break;
            }
        }
    }

    /**
     * Removes the play listener and resets the window to a light status bar with fullscreen
     * layout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MainPlayCtrl.getInstance(getActivity()).removeListener(playListener);
        Window window = getHostActivity().getWindow();
        window.getDecorView().setSystemUiVisibility(//
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Tapping a row plays it and also opens PlayActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playItemAt(position, true);
    }

    /**
     * If this album is not the playing book, play starts from the first row and stays on this
     * page. Otherwise the button only toggles pause and resume.
     */
    private void onPlayAllClick() {
        if (commonBean.mRid != PlayState2.mBookId) {
            playItemAt(0, false);
        } else {
            MainPlayCtrl.getInstance(getHostActivity()).togglePlayPause();
        }
    }

    /**
     * Unlike attachLoadingView, the queue keeps every row, ads included, so selectIndex indexes
     * dataList directly. An empty list does nothing.
     */
    private void playItemAt(int selectIndex, boolean launch) {
        DuoList<CommonBean> books = new DuoList<>();
        for (int i = 0; i < dataList.size(); ++i) {
            CommonBean b = dataList.get(i);
            books.add(b);
        }
        books.setHasMore(dataList.HasMore());

        if (books.size() == 0) {
            return;
        }

        CommonBean selectedBook = books.get(selectIndex);
        // Tapping the track already loaded only resumes it if it is paused; it never pauses or
        // restarts it. Any other track replaces the queue and starts at selectIndex.
        if (PlayState2.getCurrentRid() == selectedBook.mRid) {
            if (!MainPlayCtrl.getInstance().isServicePlaying()) {
                MainPlayCtrl.getInstance(getHostActivity()).togglePlayPause();
            }
        } else {

            PlayManager.getInstance(getHostActivity()).playChapters(books, commonBean, selectIndex);
        }
        // Only row taps pass true here; the play-all button never opens PlayActivity.
        if (launch) {
            PlayActivity.launchWithSource(getHostActivity(), true, "音频列表页");
        }
    }

    /**
     * A ContainerActivity hosts only this page, so back finishes it. In any other host the
     * fragment is popped.
     */
    private void onBackClick() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            NavigationUtils.popFragment(getHostActivity());
        }
    }

    /**
     * There are three labels. "播放全部" (play all) shows while another album plays, "暂停播放" (pause)
     * while this album is playing, and "继续播放" (resume) while it is paused.
     */
    private void updatePlayAllButton(boolean isPlaying) {
        if (commonBean.mRid != PlayState2.mBookId) {
            playAllText.setText("播放全部");
            playAllIcon.setImageResource(R.drawable.ic_audio_play_small);
        } else if (isPlaying) {
            playAllText.setText("暂停播放");
            playAllIcon.setImageResource(R.drawable.ic_audio_pause_small);
        } else {
            playAllText.setText("继续播放");
            playAllIcon.setImageResource(R.drawable.ic_audio_play_small);
        }
    }

    /**
     * A refresh asks for offset 0, and loading more continues from loadCount, each with pageSize
     * items.
     */
    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        if (isRefresh) {
            return ApiUrls.getDefaultListRequest(commonBean.mRid, 0, pageSize);
        } else {
            return ApiUrls.getDefaultListRequest(commonBean.mRid, loadCount, pageSize);
        }
    }

    /**
     * Appends a converted batch to both the adapter and dataList, and tells the list whether more
     * pages exist. It may then auto-play or scroll. It returns 4 only when the list is empty and
     * the batch is empty or null, and 2 otherwise.
     */
    protected int onListLoaded(final DuoList<CommonBean> newItems) {

        // An empty adapter means this is the first batch, so dataList becomes newItems itself
        // rather than a copy.
        if (adapter.isEmpty()) {
            if (newItems == null || newItems.isEmpty()) {
                return 4;
            }
            adapter.addAllItems(newItems);
            listView.onLoadFinished(newItems.HasMore());
            dataList = newItems;
        } else {
            // Later batches append to dataList, and the list's has-more flag then comes from
            // dataList.
            dataList.appendList(newItems);
            adapter.appendItems(newItems);
            listView.onLoadFinished(dataList.HasMore());
        }

        // Runs at most once after the first page. It also waits until the album's rid and the
        // queue are known, since attachLoadingView needs dataList filled.
        if (isPlayRequest() && targetRid > 0 && pendingAutoPlay) {
            attachLoadingView();
            pendingAutoPlay = false;
        }

        // Clearing needsScroll here means later pages will not scroll either, even if this album
        // starts playing afterwards.
        if (commonBean.mRid != PlayState2.mBookId) {
            // 当前没有播放这个列表,则不用滚动直接退出
            needsScroll = false;
            return 2;
        }

        // Only the new batch is searched, because earlier batches were already checked when they
        // arrived.
        if (needsScroll && PlayState2.getCurrentChapter() != null) {
            CommonBean chapter = PlayState2.getCurrentChapter();
            // 滚动至当前播放位置
            for (CommonBean audio : newItems) {
                if (audio.mRid == chapter.mRid) {
                    // 找到了,滚动到中央
                    needsScroll = false;
                    // Puts the row in the middle of the list. Example: listHeight 1000 and item
                    // height 120 give a top offset of 440. The row index is PlayState2.mIndex plus
                    // 1.
                    int scrollToY = (listHeight - adapter.getItemHeight()) / 2;
                    listView.setSelectionFromTop(PlayState2.mIndex + 1, scrollToY);
                    break;
                }
            }
            // When the playing chapter is not in this batch, the next page is requested at once,
            // so paging goes on until the chapter is found or the pages run out.
            if (needsScroll) {
                requestData(ListRequests.getRecommendRequest(commonBean, loadCount + 1, pageSize), false);
            }
            return 2;
        }
        return 2;
    }

    /**
     * Sets up the list, its adapter and load-more paging. The fragment serves as both row-click
     * and item-click listener.
     */
    private void setupPlayCtrl(View parent) {
        listView = (PullAndLoadListView) parent.findViewById(R.id.lv_audios);
        // Posting the read delays it until after layout, when getHeight returns the real size.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listHeight = listView.getHeight();
            }
        });

        adapter = new AudioListAdapter(getHostActivity(), true);
        adapter.setOnItemClickListener(this);

        // Pull-to-refresh is off, so pages only arrive through the initial load and load-more.
        listView.setRefreshable(false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Reaching the end of the list calls addShadows to fetch the next page.
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载数据
                addShadows();
            }
        });

    }

    /**
     * Receives player callbacks from MainPlayCtrl and mirrors them into the rows and the play-all
     * button.
     */
    class PlayStateListener extends EmptyMediaStatusListener {

        /**
         * Does nothing unless this album is the playing book. It sets each non-ad row's mIsPlaying
         * by comparing its rid with PlayState2.mRid.
         */
        @Override
        public void onItemChanged(boolean isCompleted, CommonBean bean) {
            if (adapter == null || adapter.getItems() == null) {
                return;
            }

            if (commonBean.mRid != PlayState2.mBookId) {
                return;
            }

            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                CommonBean cb = adapter.getItem(i);
                if (cb == null || cb.mIsAd) {
                    continue;
                }

                boolean oldValue = cb.mIsPlaying;
                boolean isPlaying = cb.mRid == PlayState2.mRid;
                cb.mIsPlaying = isPlaying;
                // Only rows whose flag actually changed are redrawn, so a track change redraws at
                // most the old and the new row.
                if ((oldValue ^ isPlaying)) {
                    listView.refreshItem(i);
                }
            }
        }

        /**
         * The callback reports pause, so it is inverted to get the playing flag.
         */
        @Override
        public void onStateChanged(boolean isPause) {
            updatePlayAllButton(!isPause);
        }

        /**
         * Called on every progress update; the button is redrawn with isReadyForNext passed as its
         * playing flag.
         */
        @Override
        public void onPlaybackInfo(CommonBean b, long currentPosition, long duration, long currentBufPostion,
                                   long tinyPosition, boolean isReadyForNext, boolean isFirstBufferReady) {
            updatePlayAllButton(isReadyForNext);
        }
    }
}
