/*
 * Shows a paged list of story items whose downloads can be queued one at a time by tapping a row,
 * or all at once through the select-all and confirm buttons. Each server page goes through
 * buildRequest and parseResult into handleList, which fills the adapter and sets hasMore, and the
 * scroll listener calls addShadows only while hasMore is true. isSelectAll is shared by the row
 * click handler, selectAll, updateButtons and confirmDownload: row taps are ignored while it is
 * set, and confirm adds the pending items only in that state. parentBean is built from the first
 * parsed response and passed along with every queued download.
 */
package com.melnodex.child.story.ui.frg.down;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.video.DownMoreAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.child.story.util.FileUtils;
import lib.core.io.file.FileSizeFormatter;
import frame.base.core.callback.Callback;
import core.android.common.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment listens to its own select-all and confirm buttons through onClick.
 */
public class DownMoreFrg extends LoadableFrg implements View.OnClickListener{
    public static final String TAG = "DownMoreFrg";

    protected String title = "";
    /**
     * Set only by newInstance; a value of zero or below stops buildRequest from sending any
     * request.
     */
    private int listType;
    /**
     * When true, buildRequest forces the page size to 10; nothing shown here sets it.
     */
    private boolean smallPage = false;
    private CommonBean parentBean;

    protected DuoRecycleView listView;
    private LinearLayoutManager layoutManager;
    protected DownMoreAdapter listAdapter;

    private TextView sizeText, selectAllText, downText;

    /**
     * Filled once by loadPraiseIds from the current user's praise list.
     */
    private HashSet<Integer> praiseIds = new HashSet<>();
    /**
     * Changed only by non-append loads in handleList, and read by the scroll listener before it
     * calls addShadows.
     */
    public boolean hasMore = true;

    /**
     * True while every pending item is pinned; selectAll flips it each time it runs with a
     * non-empty pending list.
     */
    private boolean isSelectAll;

    public static DownMoreFrg newInstance(int lt) {
        DownMoreFrg frg = new DownMoreFrg();
        frg.listType = lt;
        return frg;
    }

    @Override
    protected void loadData() {
        // Praise ids are read from the user on every load, but loadPraiseIds skips the read once
        // the set holds any ids.
        super.loadData();
        loadPraiseIds();
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View frgView = getInflater().inflate(R.layout.frg_down_more,
                container, false);
        listView = (DuoRecycleView) findView(frgView, R.id.recycler);
        sizeText = (TextView) findView(frgView,R.id.tv_size);
        // Shows free space alone until an item is tapped or selected.
        updateSizeText(0);

        selectAllText = (TextView)frgView.findViewById(R.id.tv_all);
        downText = (TextView)frgView.findViewById(R.id.tv_confirm);

        frgView.findViewById(R.id.tv_all).setOnClickListener(this);
        frgView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getHostActivity());
        listView.setLayoutManager(layoutManager);


        listAdapter = new DownMoreAdapter(getHostActivity());
        listView.setAdapter(listAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The last adapter position is used as the target, so the check passes once the
                // final row comes into view.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem= layoutManager.getItemCount()-1;

                // State 0 is the idle scroll state, so this runs only after scrolling stops, and
                // only when the list has moved past its first row.
                if(firstVisibleItem>0&&newState==0){
                    //当滑动停止，且最后一个item显示出来的时候
                    if(layoutManager.findLastVisibleItemPosition()>=lastVisibleItem&&hasMore){
                        addShadows();
                    }
                }
            }


        });
        listAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Single taps are ignored while select-all is active, so pinned items cannot also
                // be queued one by one.
                if (isSelectAll==true) {
                    return;
                }
                List<StoryItem> items = listAdapter.getItems();
                StoryItem item = items.get(position);
                CommonBean cb = item.getBean();
                addItemToDownload(cb, position);
                // The size line shows the tapped item's mFileSize against the remaining free
                // space.
                updateSizeText(cb.mFileSize);
                Map<String, String> map = new HashMap<>();
                map.put("video_id", cb.mRid + "");
                map.put("video_name", cb.mName);
                MobclickAgent.onEvent(getHostActivity(), "down_more_item", map);
            }
        });

        return frgView;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId==R.id.tv_all) {
            selectAll();
        } else if (vId==R.id.tv_confirm) {
            confirmDownload();
        }
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected RequestParams buildRequest(boolean append) {
        // With no list type, the state is set to 4 and a null request is returned, so nothing is
        // fetched.
        if (this.listType <= 0) {
            updateState(4);
            return null;
        }
        if (smallPage) {
            pageSize = 10;
        }
        // Paging uses the inherited loadCount and pageSize; smallPage forces a page size of 10.
        return ListRequests.getListRequestWithFlag(this.listType, loadCount,
                pageSize, false);
    }

    private void updateSizeText(long size) {
        // The free space is read again on each call, so the text follows the storage as it fills.
        String totalSize = FileUtils.getExternalFreeSpaceText();
        // Zero or a negative size uses the free-space-only string; a positive size is formatted
        // and shown together with the free space, for example 0 gives remain_size and 1048576
        // gives remain_size_expect.
        if (size <= 0) {
            String sha = getResources().getString(R.string.remain_size);
            sizeText.setText(String.format(sha, totalSize));
        } else {
            String des = FileSizeFormatter.format(size);
            String sha = getResources().getString(R.string.remain_size_expect);
            sizeText.setText(String.format(sha, des, totalSize));
        }
    }

    @Override
    protected int parseResult(JSONObject json, boolean append) {
        if (json == null)
            return getViewState();

        // The cdnhost value becomes the base URL for every bean parsed from "list", and the
        // callback sets mIsMusic to 4 on each bean.
        String httpHead = JsonUtils.getString(json, "cdnhost", "");
        DuoList<CommonBean> beanList = null;
        if (json.has("list")) {
            beanList = new DataListParser<CommonBean>().parse(json, "list", CommonBeanParser.withBaseUrl(httpHead), null, new Callback<CommonBean>() {
                @Override
                public CommonBean process(CommonBean bean, Object param) {
                    bean.mIsMusic = 4;
                    return bean;
                }
            });
        }
        // A missing list, or an empty list on a fresh load, gives 4 if the adapter holds nothing
        // yet; otherwise the current state is kept.
        if (beanList == null
                || (beanList.size() == 0 && append == false)) {
            if (listAdapter == null || listAdapter.isEmpty()) {
                return 4;
            } else {
                return getViewState();
            }
        }
        // Only the first response fills parentBean, with defaults of 0, empty strings, method 15
        // and restype "melnodex".
        if (parentBean == null) {
            parentBean = new CommonBean();
            parentBean.mRid = JsonUtils.getInt(json, "id", 0);
            parentBean.mName = JsonUtils.getString(json, "name", "");
            parentBean.mImgUrl = JsonUtils.getString(json, "pic", "");
            parentBean.mRequestType = JsonUtils.getInt(json, "method", 15);
            parentBean.mResType = SourceType.parse(JsonUtils.getString(json, "restype", "melnodex"));
        }
        return handleList(beanList, append);
    }

    private CommonBean getParentBean(){
        return parentBean;
    }

    protected int handleList(DuoList<CommonBean> beanList, boolean append) {
        if (beanList == null) {
            return getViewState();
        }
        if (append) {
            // Append loads insert their items at index 0, ahead of the rows already shown; fresh
            // loads add them through addItems without an index.
            listAdapter.addItems(0, StoryItem.fromBeans(beanList));
        } else {
            List<StoryItem> items = StoryItem.fromBeans(beanList);
            listAdapter.addItems(items);
        }

        // hasMore changes only on fresh loads: false when the server reports no more pages, true
        // otherwise. An append that reports no more pages shows a toast only when it brought no
        // items.
        if (!beanList.HasMore()) {

            if (append == true) {

                if(beanList==null|| beanList.size()==0){
                    ToastUtils.showLong("已经是最新的数据");
                }
            } else {
                hasMore = false;
            }
        } else if (append != true) {
            hasMore = true;
        }

        // Returns 4 when the adapter is still empty and 2 when it holds items.
        if (listAdapter.isEmpty()) {
            return 4;
        } else {
            return 2;
        }
    }

    private void updateButtons(long selectSize, int selectCount) {
        updateSizeText(selectSize);
        // In select-all mode the confirm button shows the count of pinned items in blue; otherwise
        // it reads "查看缓存" in gray, and confirmDownload then just closes the activity.
        selectAllText.setText(isSelectAll?"取消":"全部缓存");
        downText.setText(isSelectAll
                ? String.format(getResources().getString(R.string.down_more_confirm), selectCount) : "查看缓存");
        downText.setTextColor(isSelectAll?Color.parseColor("#50a6f8"):Color.GRAY);
    }



    private void selectAll() {
        List<StoryItem> items = getUnDownloadedItems(true);
        if (items != null && items.size() > 0) {
            // Toggles the selection. Only items of type Melnodex that are not already in the
            // download manager are pinned, and the total is their summed mFileSize.
            isSelectAll = !isSelectAll;
            long totalSize = 0;
            for (StoryItem item : items) {
                item.pinned = isSelectAll;
                CommonBean cb = item.getBean();
                totalSize += cb.mFileSize;
            }
            listAdapter.notifyDataSetChanged();
            // The size line shows the summed size of the pinned items only while selected, and
            // falls back to free space alone when the selection is turned off.
            updateButtons(isSelectAll?totalSize:0, items.size());
        } else {
            ToastUtils.showShort("都已在下载队列");
        }
    }

    //确认下载
    private void confirmDownload() {
        if (isSelectAll==false) {
            // With nothing selected, the confirm button closes the host activity.
            getHostActivity().finish();
        } else {
            // Beans are collected before selectAll runs, because selectAll flips isSelectAll back
            // to false and unpins the same rows.
            List items = getUnDownloadedItems(false);
            if(items.size()==0){
                ToastUtils.showShort("都已在下载队列");
            }
            else {
                selectAll();
                FavDataMgr.getInstance().addDownloads(getHostActivity(), items, this.parentBean);
                ToastUtils.showShort(getResources().getString(R.string.tip_add_download_success));
                Map<String, String> mapStr = new HashMap<>();
                // When parentBean was never built, the event sends empty strings for the parent id
                // and name.
                mapStr.put("video_pid", parentBean == null ? "" : "" + parentBean.mRid);
                mapStr.put("video_pname", parentBean == null ? "" : parentBean.mName);
                mapStr.put("video_nums", "" + items.size());
                MobclickAgent.onEvent(getHostActivity(), "down_more_coll", mapStr);
            }
        }
    }

    /**
     * With isItem true this returns StoryItems; with false it returns their CommonBeans. Either
     * way it keeps only Melnodex items that are not yet in the download manager, in list order.
     */
    private List getUnDownloadedItems(boolean isItem) {
        List<StoryItem> mItems = listAdapter.getItems();
        List itemList = new ArrayList();
        for (int i=0;i<mItems.size();i++) {
            StoryItem item = mItems.get(i);
            CommonBean cb = item.getBean();
            // Items whose mResType is not Melnodex are skipped, as are ids the download manager
            // already holds.
            if(cb.mResType!= SourceType.Melnodex){
                continue;
            }
            if (FavDataMgr.getInstance().isInDownloadList(cb.mRid))
                continue;
            if (isItem) {
                itemList.add(item);
            } else {
                itemList.add(cb);
            }
        }
        return itemList;
    }

    private void loadPraiseIds() {
        // The user's list is read only while the set is empty; with no current user the set stays
        // empty, and the read is tried again on the next load.
        if (praiseIds.size() == 0) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                List<Integer> ids = user.getPraiseListIds();
                for (Integer id : ids) {
                    praiseIds.add(id);
                }
            }
        }
    }

    private void addItemToDownload(CommonBean cb, int position) {
        if (cb == null)
            return;
        // An id already in the download list shows a toast and stops before the type check.
        if (FavDataMgr.getInstance().isInDownloadList(cb.mRid)){
            ToastUtils.showShort(getResources().getString(R.string.tip_cartoon_is_downloading));
            return;
        }
        if(cb.mResType== SourceType.Melnodex) {
            FavDataMgr.getInstance().addDownload(getHostActivity(), cb, getParentBean());
            // Payload 11 asks the adapter for a partial rebind of that one row instead of a full
            // redraw.
            listAdapter.notifyItemChanged(position, Integer.valueOf(11));
            ToastUtils.showShort(getResources().getString(R.string.tip_add_download_success));
        }
    }
}
