/*
 * The constructor sizes the window and sends the first page request. onCreate then builds the grid
 * and adapter, and onVideoListLoaded needs that adapter to exist. Each response is parsed in
 * onVideoListLoaded, which appends items, sets hasMore and advances page. The scroll listener asks
 * for the next page when the grid settles at its end. Tapping a cell passes a VIP check before the
 * item is queued, while the "all" button queues every eligible item loaded so far.
 */
package com.melnodex.child.story.download.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataListParser;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.messagemgr.events.PlayerMessageEvent;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import frame.base.core.callback.Callback;
import core.android.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Right-side panel that lists an album's videos page by page and queues them for download; it
 * posts PlayerMessageEvent 101 when created and 102 when dismissed.
 */
public class DownloadVideoDialog extends Dialog implements View.OnClickListener {
    /**
     * The host activity supplies the adapter context and the toast strings, receives the download
     * requests, and is finished when the user goes to download management.
     */
    private Activity activity;
    /**
     * The album's mRid keys every page request, and the album is passed as the parent whenever
     * items are queued.
     */
    private CommonBean bean; //专辑
    /**
     * Zero-based index of the next page to fetch; it rises after every response, even an empty
     * one.
     */
    private int page = 0;
    private final int pageSize = 30;
    private RecyclerView recyclerView;
    private DownloadVideoAdapter videoAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Gates scroll-triggered loading; it becomes false after an empty first page, a null later
     * page, or a server response saying there is no more.
     */
    public boolean hasMore = true;
    /**
     * Fallback list, shown only when the first page comes back empty.
     */
    private DuoList<CommonBean> videoList;
    public DownloadVideoDialog(Activity context, DuoList<CommonBean> list, CommonBean commonBean) {
        super(context, R.style.DialogRight);
        setCanceledOnTouchOutside(true);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_video, null));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        lp.width = (int) context.getResources().getDimension(R.dimen.download_dialog_width);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Hides the navigation bar at first; the listener below puts the flags back whenever the
        // system bars reappear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Before KitKat, IMMERSIVE_STICKY does not exist (it arrived in API 19), so that
                // branch uses LOW_PROFILE instead.
                int uiFlags = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE :
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        });
        videoList = list;
        bean = commonBean;
        loadVideos();
        activity = context;
        // 通知弹窗已显示
        EventBus.getDefault().post(new PlayerMessageEvent(101));
    }

    private void loadVideos() {
        RequestParams req = buildVideoRequest();
        // Both the callback and the listener send the JSON to onVideoListLoaded, while the
        // response handler shows a network-check toast.
        HttpRequests.getJsonObjectRequest().asyncGet(req, new NetworkCallbacks.NoOpCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject object) {
                onVideoListLoaded(object);
            }
        }, true, new NetworkCallbacks.NoOpListener<JSONObject>() {
            @Override
            public void onResult(JSONObject object) {
                onVideoListLoaded(object);
            }
        }, new NetworkCallbacks.ResponseHandler() {
            @Override
            public void onResponse(HttpResult result) {
                ToastUtils.showLong("请检查网络状态");
            }
        },  false);

    }

    @Override
    public void dismiss() {
        // Posting 102 after super.dismiss lets listeners treat the panel as already closed.
        super.dismiss();
        // 通知弹窗已关闭
        EventBus.getDefault().post(new PlayerMessageEvent(102));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all: {
                addAllToDownload();
                break;
            }
            case R.id.tv_go_download:
                // Opening download management also finishes the host activity, which takes this
                // dialog's owner away.
                DownloadMgtActivity.start(activity);
                activity.finish();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the views are built.
        setFullScreenFlags();
        initViews();
    }

    private void addAllToDownload() {
        // Only the pages loaded so far are considered, not the whole album.
        List<CommonBean> beanList = videoAdapter.getItems();
        List<CommonBean> downloadList = new ArrayList<>();
        // Queues only items that are not already in the download manager and that have
        // SourceType.Melnodex; other items are skipped without notice.
        for (int i = 0; i < beanList.size(); i++) {
            CommonBean tmpBean = beanList.get(i);
            if (!FavDataMgr.getInstance().isInDownloadList(tmpBean.mRid) && tmpBean.mResType == SourceType.Melnodex) {
                downloadList.add(tmpBean);
            }
        }
        // The "already queued" toast also appears when items were skipped only because of their
        // source type.
        if (downloadList.size() == 0) {
            ToastUtils.showShort("都已在下载队列");
        } else {
            FavDataMgr.getInstance().addDownloads(activity, downloadList, bean);
            ToastUtils.showShort(activity.getResources().getString(R.string.tip_add_download_success));
            // A full refresh makes every visible cell look up its download state again.
            videoAdapter.notifyDataSetChanged();
       }
    }

    private RequestParams buildVideoRequest() {
        // Requests the current page of 30 items for the album's rid.
        return ListRequests.getListRequestWithFlag(((CommonBean) this.bean).mRid, page, pageSize, false);
    }

    private void initViews() {
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_go_download).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Three columns in a vertical grid; the scroll check below relies on this manager.
        gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        videoAdapter = new DownloadVideoAdapter(activity);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View itemView) {
                CommonBean commonBean = videoAdapter.getItem(position);
                // If the VIP check fails, the tap ends here and nothing is queued.
                if (!AppUtil.checkVipAccess(commonBean, activity, "video_play")) {
                    return;
                }
                downloadVideo(commonBean, position);

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = gridLayoutManager.getItemCount();
                    // The grid loads more only when it has scrolled past the top (first visible >
                    // 0). For example, with 30 items, a last visible position of 29 meets 29 ≥ 30
                    // − 1 and requests the next page. A list short enough to fit on screen never
                    // triggers this.
                    if (firstVisibleItem > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                            && gridLayoutManager.findLastVisibleItemPosition() >= lastVisibleItem - 1 && hasMore) {
                        loadVideos();
                    }
                }
            }
        });
    }

    private void onVideoListLoaded(JSONObject object) {
        // The cdnhost value, or "" when it is missing, is handed to the parser as the base URL for
        // each item.
        String baseUrl = JsonUtils.getString(object, "cdnhost", "");
        DuoList<CommonBean> list = new DataListParser<CommonBean>().parse(object,
                "list",
                CommonBeanParser.withBaseUrl(baseUrl),
                null,
                new Callback<CommonBean>() {
                    @Override
                    public CommonBean process(CommonBean obj, Object args) {
                        // Every parsed item gets mIsMusic set to 4 before it reaches the adapter.
                        obj.mIsMusic = 4;
                        return obj;
                    }
                });
        // The album list passed to the constructor is shown only when the first page (0) comes
        // back empty. On later pages a null list adds nothing and ends paging.
        if ((list == null || list.size() == 0) && page == 0) {
            videoAdapter.addItems((List<CommonBean>) videoList);//如果请求失败,显示专辑数据
            hasMore = false;
        } else if (list != null) {
            videoAdapter.addItems((List<CommonBean>) list);
            // After page 0, how long paging goes on depends on the server's HasMore flag.
            hasMore = list.HasMore();
        } else {
            hasMore = false;
        }
        // The page counter rises even after the fallback list is shown, so the next request would
        // ask for page 1.
        page++;
    }

    private void setFullScreenFlags() {
        // Below KitKat the window keeps its normal, non-fullscreen flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A null bean does nothing. The parameter shadows the album field, so the album is reached
     * through this.bean.
     */
    private void downloadVideo(CommonBean bean, int position) {
        if (bean != null) {
            // A rid already queued only shows the toast.
            if (FavDataMgr.getInstance().isInDownloadList(bean.mRid)) {
                ToastUtils.showShort(activity.getResources().getString(R.string.tip_cartoon_is_downloading));
            } else {
                // Items from other source types are ignored with no toast.
                if (bean.mResType == SourceType.Melnodex) {
                    FavDataMgr.getInstance().addDownload(activity, bean, this.bean);
                    // Only the tapped cell is rebound, so only its overlay is refreshed.
                    videoAdapter.notifyItemChanged(position);
                    ToastUtils.showShort(activity.getResources().getString(R.string.tip_add_download_success));
                }
            }
        }
    }
}
