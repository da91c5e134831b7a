/*
 * Shows a user panel with an age and avatar header and three horizontal lists of recent listening
 * history, downloads and collections, each read from DataManager. The view listens on the default
 * EventBus while it is attached. Most change events only set a dirty flag for one list, and
 * refreshIfDirty reloads just the flagged lists; download completion and database moves reload the
 * download list at once. Each load also hides its RecyclerView when that list is empty. Item
 * clicks either open a full page, or tag the item's bean with root id 8 and a source path and then
 * open audio, video or picture screens. Every navigation uses the activity field, so it must be
 * set before any click.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.events.AgeConfigEvent;
import com.melnodex.child.story.messagemgr.events.CollChangedEvent;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.GradeChangedEvent;
import com.melnodex.child.story.messagemgr.events.GradeConfigEvent;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.messagemgr.events.MoveDbEvent;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.CollectItem;
import com.melnodex.child.story.collect.model.DownloadCollectItem;
import com.melnodex.child.story.collect.model.HistoryItem;
import com.melnodex.child.story.ui.activity.CollActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.video.UserDownAdapter;
import com.melnodex.child.story.ui.adapter.video.UserHistoryAdapter;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.util.BirthdayDialog;
import com.melnodex.child.story.ui.util.GradeSelectPopup;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.AppConstants;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPanelView extends RelativeLayout implements View.OnClickListener {
    /**
     * 一个页面最多显示10个,比如收听历史最多显示9个,最后是更多按钮,可以查看更多历史记录
     */
    public static final int PAGE_LIMIT = 10;

    /**
     * Handed to HistoryItem.toDataList on each history load and cleared at the start of that load;
     * playHistoryVideo reads it by a bean's mRid, so a history video can only play if it was found
     * in the most recent load.
     */
    private HashMap<Integer, CurPlaylist> playlistCache = new HashMap<Integer, CurPlaylist>();
    /**
     * Start target for every navigation in onClick and in the item listeners. Only the Activity
     * constructor and setActivity assign it, so the AttributeSet constructor leaves it null until
     * setActivity is called.
     */
    private Activity activity;

    private RecyclerView historyView;
    private UserHistoryAdapter historyAdapter;
    /**
     * Dirty flags are set by bus events and cleared by refreshIfDirty, which reloads only the
     * lists whose flag is set.
     */
    private boolean historyDirty;

    private RecyclerView downloadView;
    private UserDownAdapter downloadAdapter;
    private boolean downloadDirty;
    private RecyclerView collectionView;
    private UserDownAdapter collectionAdapter;

    private ImageView avatarView;
    private TextView ageText;
    private boolean collectionDirty;

    /**
     * Used when the view is inflated from XML. The view registers with the default EventBus before
     * inflating, and any exception from registering is ignored so construction still completes.
     */
    public UserPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        inflateLayout(context, attrs);
    }

    public UserPanelView(Activity context) {
        super(context);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        activity = context;
        inflateLayout(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Registration happens here only after a detach has unregistered the view. Events may
            // have been missed while detached, so all three lists are marked dirty and the age
            // header is redrawn.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
                historyDirty = true;
                downloadDirty = true;
                collectionDirty = true;
                updateAgeView();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops bus deliveries while the view is off screen;
        // onAttachedToWindow registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Each section title opens its full page. The avatar, edit icon, title and age text all
        // open the birthday dialog. Settings only posts an event for some other subscriber to
        // handle.
        switch (v.getId()) {
            case R.id.tv_his:
                HistoryActivity.start(activity);
                break;
            case R.id.tv_down:
                DownloadMgtActivity.start(activity);
                break;
            case R.id.tv_coll:
                CollActivity.startCollPage(activity);
                break;
            case R.id.iv_avatar:
            case R.id.iv_edit:
            case R.id.tv_title:
            case R.id.tv_age:
                BirthdayDialog.show4(activity);
                break;
            case R.id.tv_setting:
                EventBus.getDefault().post(new GradeChangedEvent.SettingClickEvent());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(GradeConfigEvent event) {
        updateAgeView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgAgeConfig(AgeConfigEvent event) {
        updateAgeView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisAdd(HistoryEvents.DownUpdateEvent event) {
        historyDirty = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisDel(HistoryEvents.HisRemovedEvent event) {
        historyDirty = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownAdd(DownloadEvents.DownAddEvent event) {
        downloadDirty = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.CompleteEvent event) {
        // Unlike the other download events, completion reloads the download list immediately
        // instead of marking it dirty.
        downloadAdapter.setItems(loadDownloadItems());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownRemovedEvent event) {
        downloadDirty = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollUpdate(CollChangedEvent event) {
        collectionDirty = true;
    }

    /**
     * Overloads onDownDel. EventBus dispatches by parameter type, so each of the two methods
     * receives its own event class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDeleteEvent event) {
        downloadDirty = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveDb(MoveDbEvent event) {
        // Also reloads immediately rather than waiting for refreshIfDirty.
        downloadAdapter.setItems(loadDownloadItems());
    }

    /**
     * Inflates into this view, attaches the same click handler to eight header views, then builds
     * the three lists. Each init method assigns its RecyclerView before loading, because the load
     * methods set that view's visibility.
     */
    public void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_user_panel, this);
        findViewById(R.id.tv_his).setOnClickListener(this);
        findViewById(R.id.tv_down).setOnClickListener(this);
        findViewById(R.id.tv_coll).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.iv_avatar).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_age).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        ageText = (TextView) findViewById(R.id.tv_age);
        initHistoryView();
        initDownloadView();
        initCollectionView();
        updateAgeView();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void initCollectionView() {
        collectionView = (RecyclerView) findViewById(R.id.rv_coll);
        collectionAdapter = new UserDownAdapter(getContext(), 2);
        collectionView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        collectionView.setAdapter(collectionAdapter);
        collectionAdapter.setItems(loadCollectionItems());
        collectionAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                // Index 9 is the tenth cell, the slot the PAGE_LIMIT note reserves for the "more"
                // entry. It opens the full collection page without reading the item.
                if (index == 9) {
                    CollActivity.startCollPage(activity);
                    return;
                }

                StoryItem storyItem = collectionAdapter.getItem(index);
                CommonBean bean = storyItem.getBean();
                // A checked item also opens the full collection page instead of the story.
                if (storyItem.isChecked()) {
                    CollActivity.startCollPage(activity);
                } else {
                    // mIsMusic picks the target screen: 3 opens the audio book list, 6 the video
                    // list, 5 a picture story and 7 a set of picture books. Any other value does
                    // nothing. Each branch tags the bean with root id 8 and a source path.
                    if (bean.mIsMusic == 3) {
                        UmengHelper.logCollectClick("coll_audio_user");
                        bean.mFrPath = "coll_audio_user";
                        bean.mRootId = 8;
                        ContainerActivity.startAudioBookList(activity, bean, storyItem.getPosition());
                    } else if (bean.mIsMusic == 6) {
                        UmengHelper.logCollectClick("coll_video_user");
                        bean.mRootId = 8;
                        bean.mFrPath = "coll_video_user";
                        ContainerActivity.startVideoList(activity, bean);
                    } else if (bean.mIsMusic == 5) {
                        UmengHelper.logCollectClick("coll_pic_user");
                        // Unlike the other branches, this one leaves the collected bean untouched
                        // and tags a new parent bean that carries the same mRid.
                        CommonBean parent = new CommonBean();
                        parent.mRootId = 8;
                        parent.mFrPath = "coll_pic_user";
                        parent.mRid = (bean == null) ? 0 : bean.mRid;

                        PlayManager.getInstance().openPictureStory(
                                activity,
                                bean,
                                parent);
                    } else if (bean.mIsMusic == 7) {
                        UmengHelper.logCollectClick("coll_pic_list_user");
                        bean.mRootId = 8;
                        bean.mFrPath = "coll_pic_list_user";
                        ContainerActivity.startBookList(activity, bean);
                    }
                }
            }
        });
    }

    private void initDownloadView() {
        downloadView = (RecyclerView) findViewById(R.id.rv_down);
        downloadAdapter = new UserDownAdapter(getContext(), 1);
        downloadView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        downloadView.setAdapter(downloadAdapter);
        downloadAdapter.setItems(loadDownloadItems());
        downloadAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                // The tenth cell opens download management, the same as the collection list does
                // for its own page.
                if (index == 9) {
                    DownloadMgtActivity.start(activity);
                    return;
                }

                StoryItem storyItem = downloadAdapter.getItem(index);
                CommonBean bean = storyItem.getBean();
                if (storyItem.isChecked()) {
                    DownloadMgtActivity.start(activity);
                } else if (storyItem.getCount() == 3) {
                    bean.mFrPath = "down_audio_user";
                    bean.mRootId = 8;
                    MgtContainerActivity.startAudio(activity, bean);
                } else if (storyItem.getCount() == 2) {
                    bean.mFrPath = "down_video_user";
                    MgtContainerActivity.startVideo(activity, bean);
                } else if (storyItem.getCount() == 1) {
                    MgtContainerActivity.startDowning(activity);
                }
            }
        });
    }

    private void initHistoryView() {
        historyView = (RecyclerView) findViewById(R.id.rv_his);
        historyAdapter = new UserHistoryAdapter(getContext());
        historyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        historyView.setAdapter(historyAdapter);
        historyAdapter.setItems(loadHistoryItems());
        historyAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                // Here the item is fetched before the index 9 check, so getItem is called for the
                // tenth cell too.
                StoryItem storyItem = historyAdapter.getItem(index);
                CommonBean bean = storyItem.getBean();
                if (storyItem.isChecked() || index == 9) {
                    HistoryActivity.start(activity);
                } else {
                    // Style 2 replaces the main fragment, styles 1 and 11 play through the cached
                    // playlist, and any other style does nothing.
                    if (storyItem.style == 2) {
                        bean.mFrPath = "his_audio_user";
                        bean.mRootId = 8;
                        Fragment frg;
                        // A positive position equal to the bean's mRid picks AudioBookListFrg;
                        // anything else picks AudioHomeToVideoFrgN. For example, position 0 always
                        // takes the second branch.
                        if (storyItem.getPosition() > 0 && storyItem.getPosition() == bean.mRid) {
                            frg = AudioBookListFrg.newInstance(true, bean, storyItem.getPosition());
                        } else {
                            frg = AudioHomeToVideoFrgN.newInstance(bean, storyItem.getPosition());
                        }
                        // The arguments bundle is overwritten with bean.toBundle() before the
                        // fragment is shown.
                        frg.setArguments(bean.toBundle());
                        NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
                    } else if (storyItem.style == 1 || storyItem.style == 11) {
                        playHistoryVideo(bean);
                    }
                }
            }
        });
    }

    /**
     * Plays the playlist cached for bean.mRid during the last history load. It returns without
     * action when the bean is null or no non-empty playlist exists. When a parent book is present,
     * it is tagged with the history source path before playback.
     */
    private void playHistoryVideo(CommonBean bean) {
        if (bean == null) {
            return;
        }
        CurPlaylist record = playlistCache.get(bean.mRid);
        if (record == null || record.size() < 1) {
            return;
        }
        final CommonBean parentBook = record.mParentBook;
        if (parentBook != null) {
            parentBook.mFrPath = "his_video_user";
            parentBook.mRootId = 8;
        }
        PlayerProvider.getPlayer().playPlaylist(activity, record);
    }

    /**
     * Each flag is cleared just before its list reloads; lists whose flag is clear are left as
     * they are.
     */
    public void refreshIfDirty() {
        if (historyDirty) {
            historyDirty = false;
            historyAdapter.setItems(loadHistoryItems());
        }
        if (downloadDirty) {
            downloadDirty = false;
            downloadAdapter.setItems(loadDownloadItems());
        }
        if (collectionDirty) {
            collectionDirty = false;
            collectionAdapter.setItems(loadCollectionItems());
        }
    }

    private DuoList<StoryItem> loadCollectionItems() {
        // Loading also toggles the RecyclerView: GONE when the list is empty and VISIBLE
        // otherwise, so collectionView must already be assigned.
        DuoList<StoryItem> storyItems = CollectItem.toDuoList(DataManager.getInstance().getCollect().getAll());
        filterItems(storyItems);
        if (storyItems.size() == 0) {
            collectionView.setVisibility(View.GONE);
        } else {
            collectionView.setVisibility(View.VISIBLE);
        }
        return storyItems;
    }

    private DuoList<StoryItem> loadDownloadItems() {
        DuoList<StoryItem> storyItems = DownloadCollectItem.toDuoList(DataManager.getInstance().getDownCollDao().getRootCollects());
        // The download summary, when there is one, goes in at index 0, ahead of the root
        // collections.
        StoryItem download = DataManager.getInstance().getDownloadDbHelper().getSummary();
        if (download != null) {
            storyItems.add(0, download);
        }
        filterItems(storyItems);
        if (storyItems.size() == 0) {
            downloadView.setVisibility(View.GONE);
        } else {
            downloadView.setVisibility(View.VISIBLE);
        }
        return storyItems;
    }

    private DuoList<StoryItem> loadHistoryItems() {
        List<HistoryItem> all = DataManager.getInstance().getHistoryHelper().getRecent();
        // The cache is cleared before the null check, so old playlists never outlive a reload. A
        // null result hides the list and returns an empty one.
        playlistCache.clear();
        if (all == null) {
            historyView.setVisibility(View.GONE);
            return new DuoList<StoryItem>();
        }
        // playlistCache is handed to the conversion; playHistoryVideo later reads it by mRid.
        DuoList<StoryItem> storyItems = HistoryItem.toDataList(all, playlistCache);
        filterItems(storyItems);
        if (storyItems.size() == 0) {
            historyView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.VISIBLE);
        }
        return storyItems;
    }

    private void filterItems(DuoList<StoryItem> items) {
    }

    /**
     * If either grade or sex is -1, both are reset to -1 and saved, turning a half-set pair into
     * the all-ages state; for example, grade 3 with sex -1 shows the all-ages avatar and label.
     * Otherwise sex 0 picks the girl avatar and any other value the boy avatar, and the label uses
     * GradeSelectPopup's grade text.
     */
    private void updateAgeView() {
        if (AppConstants.global_grade == -1 || AppConstants.global_sex == -1) {
            AppConstants.global_grade = -1;
            AppConstants.global_sex = -1;
            PreferenceUtils.putInt("global_sex", AppConstants.global_sex);
            PreferenceUtils.putInt("global_grade", AppConstants.global_grade);
            avatarView.setImageResource(R.drawable.ic_age_all);
            ageText.setText("年龄段：" + "全年龄");
        } else {
            int avatar = AppConstants.global_sex == 0 ? R.drawable.ic_girl : R.drawable.ic_boy;
            avatarView.setImageResource(avatar);
            ageText.setText("年龄段：" + GradeSelectPopup.getInstance().getGradeText());
        }
    }
}
