/*
 * Shows album entries two per row in an Android list, drawing first from the leading list items3
 * and then from the inherited items list as one flat index space. getItem maps a flat index onto
 * the two lists, and getView binds flat indices 2·row and 2·row+1 into the row's two cells through
 * bindCell. updateItems replaces items3 and chooses between a full refresh and refreshing single
 * entries, depending on whether the count changed. Cell views are looked up once per inflated row
 * and kept in holders on the row's tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.DuoListView;

import java.util.HashSet;

import app.home.url.UrlUtils;

public class AlbumDoubleAdapter extends DuoListAdapter<CommonBean> {
    /**
     * Entries shown ahead of items; any flat index below items3.size() falls in this list and gets
     * the recent-play icon.
     */
    protected DuoList<CommonBean> items3 = new DuoList<CommonBean>();
    private HashSet<Integer> checkedRids = new HashSet<>();

    public AlbumDoubleAdapter(Context context) {
        super(context);
    }

    // Replaces the leading items; with an unchanged count only rows whose rid changed are refreshed
    public void updateItems(DuoList<CommonBean> itemsToAdd, DuoListView listView) {
        // A null argument is treated as an empty list, so every leading entry is cleared.
        if (itemsToAdd == null) {
            itemsToAdd = new DuoList<CommonBean>();
        }

        // A different count shifts every later flat index, so only a full refresh keeps the rows
        // consistent.
        if (items3.size() != itemsToAdd.size()) {
            items3.clear();
            items3.appendList(itemsToAdd);
            refresh();
            return;
        }

        // Holds the previous entries so they can be compared with the new ones index by index
        // after items3 is overwritten.
        DuoList<CommonBean> lastItems3 = new DuoList<CommonBean>();
        lastItems3.appendList(items3);
        items3.clear();
        items3.appendList(itemsToAdd);
        int size = items3.size();
        for (int i = 0; i < size; i++) {
            // Only the rid is compared, so an entry whose other fields changed under the same rid
            // is not redrawn; the index passed is the entry index i.
            if (items3.get(i).mRid != lastItems3.get(i).mRid) {
                listView.refreshItem(i);
            }
        }
    }

    /**
     * Appends without any refresh; the list shows the new entries only after the caller refreshes.
     */
    public void appendItems2(DuoList<CommonBean> itemsToAppend) {
        items3.appendList(itemsToAppend);
    }

    @Override
    public int getCount() {
        if (items != null) {
            // Rows are the combined count divided by two, rounded up: 3 leading plus 4 regular
            // entries give (7+1)/2 = 4 rows, the last with one cell.
            return (items3.size() + items.size() + 1) / 2;
        } else {
            return (items3.size() + 1) / 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoubleCellHolder holder = null;
        // A row is inflated only when none is recycled; a recycled row already carries its
        // DoubleCellHolder as tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_double_album_n, parent, false);
            holder = new DoubleCellHolder();
            holder.first = createHolder(convertView.findViewById(R.id.item_first));
            holder.second = createHolder(convertView.findViewById(R.id.item_sec));
            convertView.setTag(holder);
        }
        holder = (DoubleCellHolder) convertView.getTag();

        int paddingBottom = 0;
        // Only the final row gets 18dp of bottom padding; every row gets 5dp sides and 18dp top.
        if (getCount() - 1 == position) {
            paddingBottom = DensityUtil.dpToPx(18.0F);
        }
        convertView.setPadding(DensityUtil.dpToPx(5.0F), DensityUtil.dpToPx(18.0F), DensityUtil.dpToPx(5.0F), paddingBottom);
        // The row is returned unbound whenever items is null or empty, even if items3 holds
        // entries.
        if (items == null || items.size() == 0) {
            return convertView;
        }
        // Row r shows flat indices 2r and 2r+1, e.g. row 3 shows entries 6 and 7.
        bindCell(holder.first, (position * 2));
        bindCell(holder.second, (position * 2) + 1);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on items alone; entries in items3 are not counted.
        return items == null || items.size() == 0;
    }

    /**
     * True only for flat indices that fall inside items3.
     */
    public boolean hasItemAt(int position) {
        if (items3 != null && position < items3.size()) {
            return true;
        }
        return false;
    }

    @Override
    public CommonBean getItem(int position) {
        // With 2 leading entries, position 3 maps to items.get(1); out-of-range positions give
        // null.
        int count = items3.size() + (items == null ? 0 : items.size());
        if ((position < 0) || (position >= count)) {
            return null;
        }
        if (position < items3.size()) {
            return items3.get(position);
        } else {
            return items.get(position - items3.size());
        }
    }

    protected void bindCell(AlbumCellHolder holder, int position) {
        final CommonBean data = getItem(position);
        // A missing entry, such as the empty second cell of an odd total, is made INVISIBLE so the
        // row keeps its layout width.
        if (data == null) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
        }

        // The flat index is written back onto the bean each time it is bound.
        data.mPosition = position;

        final int recentPlayVisibility = (position < items3.size()) ? View.VISIBLE : View.GONE;
        holder.recentPlayIcon.setVisibility(recentPlayVisibility);

        /************************* 加载封面图片 ****************************/
        ImageLoaderManager.getInstance().display(holder.coverView, UrlUtils.joinUrl(data.cdnhost, data.mImgUrl),
                ImageLoaderManager.roundedOptions(0, 10));

        holder.titleView.setText(data.mName);

        // Builds "共N集" for finished albums and "更新至N集" otherwise, with N the child count.
        StringBuilder scoreV = new StringBuilder();
        if (data.isEnd) {
            scoreV.append("共");
        } else {
            scoreV.append("更新至");
        }
        scoreV.append(data.mChildNum);
        scoreV.append("集");

        View rootView = holder.rootView;
        // The inherited itemClickListener receives this root view, whose tag carries the flat
        // index.
        rootView.setTag(position);
        rootView.setOnClickListener(this.itemClickListener);

        holder.scoreView.setVisibility(View.VISIBLE);
        holder.scoreView.setText(scoreV.toString());

        ImageView sourceView = holder.sourceIcon;
        // Only the Web and Youku source types get an icon; any other type hides it.
        if (SourceType.Web.equals(data.mResType)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (SourceType.Youku.equals(data.mResType)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setImageResource(R.drawable.icon_youku_big);
        } else {
            sourceView.setVisibility(View.GONE);
        }
        holder.vipMark.setVisibility(data.isVip ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up every view inside one cell; called twice per inflated row, once for each cell
     * container.
     */
    protected AlbumCellHolder createHolder(View view) {
        AlbumCellHolder holder = new AlbumCellHolder();
        holder.rootView = view;
        holder.coverView = (ImageView) view.findViewById(R.id.item_cover);
        holder.titleView = (TextView) view.findViewById(R.id.item_title);
        holder.scoreView = (TextView) view.findViewById(R.id.tv_score);
        holder.sourceIcon = (ImageView) view.findViewById(R.id.icon_source);
        holder.vipMark = (ImageView) view.findViewById(R.id.item_vip_mark);
        holder.recentPlayIcon = (ImageView) view.findViewById(R.id.recent_play_iv);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
        holder.downloadText = (TextView) view.findViewById(R.id.tv_download);
        holder.playCountText = (TextView) view.findViewById(R.id.tv_play_count);
        return holder;
    }

    protected static class AlbumCellHolder {
        public View rootView;
        public ImageView coverView;
        public TextView titleView;
        public TextView scoreView;
        public ImageView sourceIcon;
        public ImageView vipMark;
        public ImageView recentPlayIcon;
        public ImageView downloadIcon;
        public TextView downloadText;
        public TextView playCountText;
    }

    /**
     * One row's two cell holders, stored as the row view's tag.
     */
    protected static class DoubleCellHolder {
        public AlbumCellHolder first;
        public AlbumCellHolder second;
        public AlbumCellHolder  third;
    }
}
