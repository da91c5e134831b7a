/*
 * Builds one row view and keeps its child views. newInstance returns a fresh creator so that each
 * row gets its own set of fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ItemCreator {
    View createView(ViewGroup parent, LayoutInflater inflater);
    ItemCreator newInstance();
}
