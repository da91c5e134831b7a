/*
 * Reuses AudioDownAdapter's rows but replaces the info line with a fixed prefix followed by the
 * item's title, while the title line stays the bean's mName.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;

public class LastHeardAdapter extends AudioDownAdapter {

    public LastHeardAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getInfoText(StoryItem storyItem, CommonBean bean) {
        return "上次听到：" + storyItem.getTitle();
    }

}
