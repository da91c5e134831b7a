/*
 * Gives all management lists the same shape: a RecyclerView with an empty-text view in a
 * FrameLayout, filled from an adapter made in onCreate. Subclasses supply the data and the click
 * and delete actions through hook chains that end in defaults. The hosting activity switches edit
 * mode; taps then toggle each row's pinned flag, and selectedCount tracks them. Every count change
 * is reported back to the EditListener.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.ui.activity.BaseMgtActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;

import java.util.ArrayList;

/**
 * 管理页面（历史、下载、收藏）的列表基类：编辑模式下可多选、全选、删除。
 * Subclasses spell their hooks in several ways; each name falls through to the next one.
 */
public abstract class BaseManageFrg extends Fragment {

    public interface EditListener {
        void onSelectionChanged(int totalCount, int selCount);

        void onEditToggled();
    }

    /**
     * Made in onCreate and never replaced, so it can be used before the view exists and after it
     * is gone.
     */
    protected BaseAudioAdapter<?> adapter;
    /**
     * A running count kept in step by the tap handler and the select-all and reset paths; it is
     * not recounted from the rows.
     */
    protected int selectedCount;

    private EditListener editListener;
    private RecyclerView listView;
    private View emptyView;

    protected abstract BaseAudioAdapter createAdapter();

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    public void setHostActivity(BaseMgtActivity activity) {
        // The activity is passed as an EditListener, so it receives selection and edit-toggle
        // callbacks.
        setEditListener(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before createAdapter, so a subclass adapter may rely on them.
        readArguments();
        // Made here, not with the view, so event handlers can use it while the view is gone.
        adapter = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = createEmptyView();
        if (emptyView != null) {
            root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setupListeners(root);
        // The first load happens here, after emptyView and listView exist, so the visibility
        // switch applies.
        refreshData();
        return root;
    }

    protected void readArguments() {
    }

    protected View createEmptyView() {
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("暂无内容");
        return tv;
    }

    /**
     * Load chain: loadData, then createDataList, then loadList, which returns an empty list; a
     * subclass overrides whichever link it needs.
     */
    protected DuoList<StoryItem> loadData() {
        return createDataList();
    }

    protected DuoList<StoryItem> createDataList() {
        return loadList();
    }

    protected DuoList<StoryItem> loadList() {
        return new DuoList<StoryItem>();
    }

    /**
     * Listener chain: setupListeners calls initListener, which attaches the adapter click handler.
     */
    protected void setupListeners(View root) {
        initListener(root);
    }

    protected void initListener(View root) {
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (!adapter.isSelectMode()) {
                    openItem(position, view);
                } else {
                    StoryItem item = adapter.getItem(position);
                    if (item == null || !isSelectable(item)) {
                        return;
                    }
                    // toggleSelect returns the row's new state, and the count moves by one.
                    // Example: with selectedCount 3, picking an unpicked row gives 4, and picking
                    // it again gives 3.
                    boolean isSelected = adapter.toggleSelect(position, true);
                    updateSelectedCount(selectedCount + (isSelected ? 1 : -1));
                }
            }
        });
    }

    /**
     * Click chain: openItem, then onItemClick, then onItemAction, which does nothing.
     */
    protected void openItem(int position, View v) {
        onItemClick(position, v);
    }

    protected void onItemClick(int position, View view) {
        onItemAction(position, view);
    }

    protected void onItemAction(int position, View view) {
    }

    /**
     * The hint falls back to getEmptyHint, and then to the generic text below.
     */
    protected String getSelectHint() {
        return getEmptyHint();
    }

    protected String getEmptyHint() {
        return "请至少选择一项";
    }

    /**
     * Delete chain: removeItems, then addToFavorites, then deleteItems, which returns false so
     * that nothing is refreshed by default.
     */
    protected boolean removeItems(ArrayList<CommonBean> items) {
        return addToFavorites(items);
    }

    protected boolean addToFavorites(ArrayList<CommonBean> items) {
        return deleteItems(items);
    }

    protected boolean deleteItems(ArrayList<CommonBean> items) {
        return false;
    }

    /**
     * Reloads the list; the empty view shows when nothing is left.
     */
    public void refreshData() {
        // Before onCreate there is no adapter, so nothing happens. Before onCreateView only the
        // adapter is filled, because both views are still null.
        if (adapter == null) {
            return;
        }
        DuoList<StoryItem> data = loadData();
        adapter.setItems(data);
        if (emptyView != null) {
            emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public int getItemCount() {
        // Counts every adapter item, hidden or locked rows included.
        return adapter == null ? 0 : adapter.getItems().size();
    }

    /** Rows select mode leaves out (hidden or locked entries, which hold no item). */
    protected boolean isSelectable(StoryItem item) {
        return !item.isHidden() && !item.isLocked();
    }

    protected void updateSelectedCount(int count) {
        selectedCount = count;
        if (editListener != null) {
            // The total sent is the adapter's display count, not getItemCount.
            editListener.onSelectionChanged(adapter.getDisplayCount(), count);
        }
    }

    protected void updateSelectCount(int count) {
        updateSelectedCount(count);
    }

    private void setAllSelected(boolean selected) {
        for (StoryItem item : adapter.getItems()) {
            // Rows that fail isSelectable are always left unpinned, even under select all.
            item.pinned = selected && isSelectable(item);
        }
        adapter.notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Example: with 4 rows shown and 2 picked, everything is selected and the count becomes 4;
        // when all 4 are already picked, the tap clears them and the count drops to 0.
        boolean selectAll = selectedCount != adapter.getDisplayCount();
        setAllSelected(selectAll);
        updateSelectedCount(selectAll ? adapter.getDisplayCount() : 0);
    }

    public void setEditMode(boolean editMode) {
        onEditModeChanged(editMode);
    }

    public void onEditModeChanged(boolean editMode) {
        // Pins are cleared before the mode changes, so the rows of either mode never start with
        // stale selections.
        setAllSelected(false);
        adapter.setSelectMode(editMode);
        updateSelectedCount(0);
    }

    public void deleteSelected() {
        ArrayList<CommonBean> selected = new ArrayList<>();
        for (StoryItem item : adapter.getItems()) {
            // Only pinned, selectable rows are sent, in list order.
            if (item.pinned && isSelectable(item)) {
                selected.add(item.getBean());
            }
        }
        if (selected.isEmpty()) {
            // When nothing is picked, the hint is shown and no remove hook runs.
            ToastUtils.showShort(getSelectHint());
            return;
        }
        // After a false result nothing changes, and selectedCount keeps its old value.
        if (removeItems(selected)) {
            refreshData();
            updateSelectedCount(0);
            // Nothing left to edit: leave edit mode.
            if (getItemCount() == 0 && editListener != null) {
                editListener.onEditToggled();
            }
        }
    }
}
