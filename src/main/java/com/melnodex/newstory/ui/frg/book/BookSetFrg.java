/*
 * Shows a set of subcategories handed to newInstance and appended to commonBeans. Tapping one
 * swaps a BookNormalListFrg for that subcategory into app_child_layout.
 */
package com.melnodex.newstory.ui.frg.book;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.ui.frg.video.BaseSetFrg;

import app.book.adapter.BookCountAdapter;

public class BookSetFrg extends BaseSetFrg {

	public static BaseSetFrg newInstance(DuoList<CommonBean> subCids) {
		BaseSetFrg frg = new BookSetFrg();
		// The given subcategories are appended to commonBeans before the fragment is shown.
		frg.commonBeans.appendList(subCids);
		return frg;
	}

	@Override
	protected DuoListAdapter<CommonBean> createAdapter() {
		if (adapter == null) {
			adapter = new BookCountAdapter(getHostActivity());
		}
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		CommonBean cb = adapter.getItem(pos);
		if (cb != null) {
			Fragment frg = new BookNormalListFrg();
			// The tapped item's bundle also carries this fragment's mFrPath and mRootId, so
			// commonBean must not be null here.
			frg.setArguments(cb.toBundle(commonBean.mFrPath, commonBean.mRootId));
			NavigationUtils.replaceMainFragment(R.id.app_child_layout,frg);
		}
	}
}
