/*
 * RecyclerView adapter that adds an optional header view and footer view to the row counts kept by
 * BaseListAdapter. Setting a view stores it and calls addHeader or addFooter, which raise the
 * count and notify an insertion. Removing the footer clears the stored view before the base class
 * sends the removal notice. onCreateViewHolder wraps the stored view in a PlaceholderHolder for
 * header and footer types and passes every other type to the subclass's createViewHolder.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseGridAdapter<T extends Object> extends BaseListAdapter<RecyclerView.ViewHolder, T> {
    private View footerView;
    private View headerView;

    public BaseGridAdapter(Context context) {
        super(context);
    }

    public void setFooterView(View view) {
        footerView = view;
        addFooter();
    }

    public void setHeaderView(View view) {
        headerView = view;
        addHeader();
    }

    @Override
    public void removeFooter() {
        footerView = null;
        super.removeFooter();
    }

    /**
     * When no view was set, a new empty View takes its place so the holder still has an item view.
     */
    protected View getFooterViewOrEmpty() {
        return footerView == null ? new View(context) : footerView;
    }

    protected View getHeaderViewOrEmpty() {
        return headerView == null ? new View(context) : headerView;
    }

    public boolean hasFooterView() {
        return footerView != null && footerCount > 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The header and footer rows hold one view each, so a changed row (the footer redrawn with no more)
        // is rebound in its holder: a change animation would ask for a second holder of the attached view.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View headerView = getHeaderViewOrEmpty();
            return new PlaceholderHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = getFooterViewOrEmpty();
            return new PlaceholderHolder(footerView);
        } else {
            return createViewHolder(inflater, parent, viewType);
        }
    }

    /**
     * Called for TYPE_ITEM and any type other than header and footer; the inflater passed in is
     * built from the adapter's context.
     */
    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);
}
