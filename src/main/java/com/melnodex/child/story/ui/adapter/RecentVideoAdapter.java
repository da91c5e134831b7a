/*
 * Binds recent-video rows through a RecentVideoHolder creator: each row gets a cover image, a
 * title, and exactly one of two marks, chosen by mIsRec.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.item.RecentVideoHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

public class RecentVideoAdapter extends BaseCreatorAdapter<RecentVideoHolder, CommonBean> {

    public RecentVideoAdapter(Context context) {
        super(context, new RecentVideoHolder());
    }

    @Override
    public void bind(RecentVideoHolder item, CommonBean data, int position) {
        // Writes the row position back into the bean, so the data object records where it was last
        // bound.
        data.mPosition = position;
        item.recentMark.setVisibility(data.mIsRec ? View.GONE : View.VISIBLE);
        item.recMark.setVisibility(data.mIsRec ? View.VISIBLE : View.GONE);
        ImageLoaderManager.getInstance().load4(item.cover, data.mImgUrl);
        item.title.setText(data.mName);
    }
}
