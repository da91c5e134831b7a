/*
 * Shows a list of album beans through a cartoon adapter and, when a row is tapped, swaps a
 * category fragment into the child layout for that row. newInstance fills the inherited
 * commonBeans list before the fragment is shown, and createAdapter builds the adapter once.
 * onItemClick reads the tapped bean from that adapter and passes the current bean's path and root
 * id along in the new fragment's arguments.
 */
package com.melnodex.newstory.ui.frg.video;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;

import app.cartoon.adapter.CartoonAdapter;
import app.core.home.ui.holder.CartoonItemHolder;

public class VideoSetFrg extends BaseSetFrg {
    public static BaseSetFrg newInstance(DuoList<CommonBean> albums)
    {
        BaseSetFrg frg = new VideoSetFrg();
        frg.commonBeans.appendList(albums);
        return frg;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Built only on the first call; later calls return the same instance, so items already
        // bound stay with it.
        if (adapter == null) {
            adapter = new CartoonAdapter(getHostActivity()){
                @Override
                public void bind(CartoonItemHolder holder, CommonBean item, int position) {
                    super.bind(holder, item, position);
                }
            };
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CommonBean item = adapter.getItem(position);
        if(item!=null)
        {
            Fragment curFrg = new CartoonCategoryFrg();
            curFrg.setArguments(item.toBundle(commonBean.mFrPath, commonBean.mRootId));
            NavigationUtils.replaceMainFragment(R.id.app_child_layout,curFrg);
        }
    }
}
