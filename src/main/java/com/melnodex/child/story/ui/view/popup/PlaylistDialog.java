/*
 * Dialog listing the chapters of the book now playing. It lets the user jump to a chapter,
 * download a chapter or toggle the play mode. On show it registers a playback listener with
 * MainPlayCtrl and rebuilds the list from PlayState2.mChapterList; on dismiss it removes the
 * listener and clears the list. While shown, the listener moves the mIsPlaying flag to the current
 * index. Views and the adapter are created in onCreate, which must run before the show and dismiss
 * callbacks use them.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.EmptyMediaStatusListener;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.i.PlayerStateListener;
import com.melnodex.child.story.ui.adapter.PlayListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.greenrobot.eventbus.EventBus;

public class PlaylistDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "PlaylistDialog";
    /**
     * When true, switches the dialog to the detail look: a different text color, background and
     * icon names.
     */
    private boolean detailStyle;

    public PlaylistDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PlaylistDialog(Context context, int themeResId, boolean detailStyle) {
        super(context, themeResId);
        this.detailStyle = detailStyle;
    }

    /**
     * Download is refused with a toast when BitUtils.isEven reports currentBook.banlist as not
     * even. A null currentBook skips this check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_btn:
                if (currentBook != null && !BitUtils.isEven(currentBook.banlist)) {
                    ToastUtils.showShort(getContext().getResources().getString(R.string.ban_down_audio));
                    return;
                }
                ContentActionHelper.onDownloadClicked(adapter, view, currentBook, listView, App.getContext(), itemActions);
                break;
        }
    }

    private PullAndLoadListView listView;
    private PlayListAdapter adapter;
    /**
     * Set by refreshList from PlayState2.mCurBook. It gates downloads and tells the playback
     * listener whether the list still belongs to the playing book.
     */
    private CommonBean currentBook;

    private DownloadStateListener callback;
    /**
     * Passed to ContentActionHelper so download state changes refresh the affected row and are
     * broadcast.
     */
    private DownloadStateListener itemActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_playlist);

        listView = (PullAndLoadListView) findViewById(R.id.data_view);

        adapter = new PlayListAdapter(getContext(), detailStyle);
        // The adapter and the list view are both given this dialog as their item click listener.
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh is disabled because the list comes only from PlayState2.
        listView.setRefreshable(false);

        // Refreshes only the changed row and posts a DownloadUpdateEvent on EventBus carrying that
        // row's item.
        itemActions = new DownloadStateListener(new DownloadStateListener.ItemAdapter() {
            @Override
            public void notifyItemChanged(int index) {
                listView.refreshItem(index);
                EventBus.getDefault().post(new DownloadEvents2.DownloadUpdateEvent(getItem(index)));
            }
            @Override
            public CommonBean getItem(int index) {
                return (CommonBean) adapter.getItem(index);
            }
        });

        // Removing the listener here pairs with adding it in onShow, so the singleton never keeps
        // a listener for a hidden dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainPlayCtrl.getInstance().removeListener(playbackListener);
                adapter.clearItems();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                MainPlayCtrl.getInstance().addListener(playbackListener);
                refreshList();
            }
        });
        playModeName = findViewById(R.id.play_mode_name);
        if(detailStyle){
            playModeName.setTextColor(getContext().getResources().getColor(R.color.playing_audio_color));
            findViewById(R.id.pop_content_layout).setBackground(getContext().getResources().getDrawable(R.drawable.bg_audio_playlist));
        }
        playModeIcon = findViewById(R.id.play_mode_icon);
        // Any mode other than 0 becomes 0. After updating the label and icon, it notifies
        // observers registered under OBSERVER_PLAY with setAdShown(false).
        findViewById(R.id.play_mode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 为循环播放，1 为单曲循环
                if (PlayState2.mPlayMode == 0) {
                    PlayState2.mPlayMode = 1;
                } else {
                    PlayState2.mPlayMode = 0;
                }
                updatePlayModeView();
                MessageManager.getInstance().notifyObservers(MessageID.OBSERVER_PLAY, new MessageManager.Caller<PlayerStateListener>() {
                    @Override
                    public void call() {
                        ob.setAdShown(false);
                    }
                });
            }
        });
    }

    /**
     * Passes the whole shown list, marked as having no more pages, with the tapped position as the
     * start index. The book comes from PlayState2.mCurBook, not from currentBook.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuoList<CommonBean> list = new DuoList<>();
        list.addAll(adapter.getItems());
        list.setHasMore(false);
        PlayManager.getInstance().playChapters(list, PlayState2.mCurBook, position);
    }


    private void setCallback(DownloadStateListener callback) {
        this.callback = callback;
    }

    /**
     * Ignores updates until the adapter has items and while the shown book's mRid differs from
     * PlayState2.mBookId. It sets mIsPlaying only on the row at PlayState2.mIndex and refreshes
     * only rows whose flag flipped. For example, moving from index 2 to 3 refreshes exactly those
     * two rows.
     */
    private MediaPlayerContracts.MediaStatusListener playbackListener = new EmptyMediaStatusListener() {
        @Override
        public void onItemChanged(boolean stopped, CommonBean book) {
            if (adapter == null || adapter.getItems() == null || currentBook == null || currentBook.mRid != PlayState2.mBookId) {
                return;
            }

            for (int index = 0; index < adapter.getCount(); index++) {
                CommonBean bean = (CommonBean) adapter.getItem(index);
                if (bean == null) {
                    continue;
                }
                boolean currentState = bean.mIsPlaying;
                bean.mIsPlaying = index == PlayState2.mIndex;

                if (bean.mIsPlaying ^ currentState) {
                    listView.refreshItem(index);
                }
            }
        }
    };
    private TextView playModeName;
    private DuoImageView playModeIcon;


    /**
     * Mode 0 shows the loop text and icon, and any other value shows single-track loop.
     * detailStyle picks the icon names ending in _detail.
     */
    private void updatePlayModeView() {
        if (PlayState2.mPlayMode == 0) {
            playModeName.setText("循环播放");
            playModeIcon.setStatusImage(detailStyle ? "playlist_mode_circle_detail" : "playlist_mode_circle");
        } else {
            playModeName.setText("单曲循环");
            playModeIcon.setStatusImage(detailStyle ? "playlist_mode_single_detail" : "playlist_mode_single");
        }
    }

    /**
     * Clears the list first. A null or empty chapter list therefore leaves the dialog empty, with
     * currentBook and the play mode view unchanged. Otherwise each bean goes through
     * CommonBean.copy before being listed, and the list scrolls to the current index.
     */
    protected final void refreshList() {
        adapter.clearItems();
        if (PlayState2.mChapterList == null || PlayState2.mChapterList.size() == 0) {
            return;
        }
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        for (CommonBean bean : PlayState2.mChapterList) {
            list.add(CommonBean.copy(bean));
        }
        adapter.setItems(list);
        listView.setSelection(PlayState2.mIndex);
        currentBook = PlayState2.mCurBook;
        updatePlayModeView();
    }

}
