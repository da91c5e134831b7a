/*
 * Base RecyclerView adapter that lays rows out as headerCount header rows, then the data items,
 * then footerCount footer rows. getItemViewType, getItem and getItemCount all follow that layout,
 * turning adapter positions into data indexes by subtracting headerCount. The add and remove
 * methods change the counts or the list and send the matching range notifications.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.story.data.DuoList;

import java.util.List;

public abstract class BaseListAdapter<T extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<T> {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_ITEM = 2;
    protected static int defaultSpanCount = 2;
    protected Context context;
    protected View.OnClickListener clickListener;
    protected OnItemClickListener itemClickListener;
    /**
     * Starts as an empty DuoList and setItems ignores null, so most methods here call items.size()
     * without a null check.
     */
    protected DuoList<V> items = new DuoList<>();
    protected int headerCount = 0;
    protected int footerCount = 0;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return TYPE_HEADER;
        } else if (position + 1 > headerCount + items.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * 添加底部
     */
    public void addFooter() {
        footerCount++;
        // Runs after the increment, so getItemCount() - 1 is the new footer's position.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 添加头部
     */
    public void addHeader() {
        headerCount++;
        notifyItemInserted(0);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public DuoList<V> getItems() {
        return items;
    }

    public int getHeaderCount() {
        return headerCount;
    }


    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    /**
     * 移除底部
     */
    public void removeFooter() {
        if (footerCount > 0) {
            notifyItemRemoved(getItemCount() - 1);
            footerCount--;
        }
    }

    /**
     * A click handler is attached only when a listener is already set; the reported position is
     * the one given here, not looked up again at click time.
     */
    public void bindItemClick(View view, final int position) {
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position, v);
                }
            });
        }
    }

    public V getItem(int position) {
        int dataPosition = position - headerCount;
        // Header and footer positions fall outside the data range and give null.
        if (dataPosition >= 0 && dataPosition < items.size()) {
            return items.get(dataPosition);
        }
        return null;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setItems(DuoList<V> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void addItems(List<V> moreList) {
        if (moreList != null) {
            int positionStart = items.size() + headerCount;
            items.addAll(moreList);
            notifyItemRangeInserted(positionStart, moreList.size());
        }
    }

    public void addItems(int loc, List<V> moreList) {
        // loc may equal items.size() to append at the end; a loc outside 0 to size is ignored and
        // nothing is notified.
        if (!CollectionUtils.isEmpty(moreList) && loc <= items.size() && loc >= 0) {
            items.addAll(loc, moreList);
            notifyItemRangeInserted(loc + headerCount, moreList.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount + footerCount;
    }


}
