/*
 * One book category tab shown in five columns through TripleAlbumAdapter, with a picture-style
 * header from CategoryHeaderPicAdapter. Tapping one of the three item slots opens that item's
 * picture story, after setting the category's root id and path.
 */
package com.melnodex.newstory.ui.frg.book;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.ui.adapter.AlbumDoubleAdapter;
import com.melnodex.child.story.ui.adapter.CategoryHeaderAdapter;
import com.melnodex.child.story.ui.adapter.CategoryHeaderPicAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.adapter.TripleAlbumAdapter;
import com.melnodex.newstory.ui.frg.video.BaseTabFrg;

public class BookTabFrg extends BaseTabFrg {
	protected AlbumDoubleAdapter adapter3 = null;
	protected CategoryHeaderAdapter headerAdapter;

	@Override
	protected DuoListAdapter<CommonBean> createAdapter() {
		// A TripleAlbumAdapter is kept in the AlbumDoubleAdapter field and made only once.
		if (adapter3 == null) {
			adapter3 = new TripleAlbumAdapter(getHostActivity());
		}
		return adapter3;
	}

	@Override
	protected CategoryHeaderAdapter getCategoryHeaderAdapter() {
		if (headerAdapter == null) {
			// Uses columnCount at the time of its first call; once createContentView2 has set 5,
			// the header is given 10.
			headerAdapter = new CategoryHeaderPicAdapter(getHostActivity(),
					columnCount * 2, commonBean, CategoryHeaderAdapter.ShowType.Picture);
		}
		return headerAdapter;
	}

	@Override
	protected View createContentView2(ViewGroup container) {
			// Set before calling super so that the base class builds the view with five columns.
			columnCount = 5;
		return super.createContentView2(container);
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked view to its list position; if there is no item there, the click is
		// ignored.
		int pos = getItemPosition(v);
		CommonBean bean = adapter.getItem(pos);
		if (bean == null)
			return;

		switch (v.getId()) {
			case R.id.item_first:
			case R.id.item_sec:
			case R.id.item_third:
				if (bean != null) {
					if(null != commonBean){
						// Example: mRid 0 gives mRootId 26; mRid 7 gives mRootId 7. The path is
						// always set to "book_tab" before the story opens.
						commonBean.mRootId = (commonBean.mRid == 0) ? 26
								: commonBean.mRid;
						commonBean.mFrPath = "book_tab";
					}
					PlayManager.getInstance().openPictureStory(getActivity(), bean,commonBean, adapter.getItems(), pos);
				}
				break;
		}
	}
}
