/*
 * Lists a tab's series in a two-column album adapter that starts with the play history recorded
 * under the tab's rid, and opens a series or category screen on tap. createAdapter builds adapter6
 * once and seeds it from that history. onClick picks the target fragment by request type and
 * labels its bundle by whether adapter6 has a row at the tapped position. A history event on the
 * main thread reloads the same history into adapter6.
 */
package com.melnodex.newstory.ui.frg.video;

import android.support.v4.app.Fragment;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.ui.adapter.AlbumDoubleAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTabFrg extends BaseTabFrg {

    /**
     * Set only by createAdapter; onClick and onDownUpdate use it without a null check, so both
     * depend on createAdapter having run first.
     */
    protected AlbumDoubleAdapter adapter6 = null;

    /**
     * Returns the play history under this tab's rid (the root id its series are played under), or
     * under -1 when no bean is set.
     */
    private DuoList<CommonBean> isPlayRequest() {
        DuoList<CommonBean> list = DataManager.getInstance().getHistoryHelper().getByRootId(commonBean != null ? commonBean.mRid : -1);
        return list;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (adapter6 == null) {
            adapter6 = new AlbumDoubleAdapter(getHostActivity());
            DuoList<CommonBean> list = isPlayRequest();
            // A null or empty history leaves the adapter empty rather than failing.
            if (list != null && list.size() > 0) {
                adapter6.appendItems2(list);
            }
        }
        return adapter6;
    }

    @Override
    public void onClick(View v) {
        int pos = getItemPosition(v);
        CommonBean curBean = adapter.getItem(pos);
        if (curBean == null) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.item_first || vid == R.id.item_sec) {
            if (curBean != null) {
                Fragment curFrg = null;
                // A category (request type 100) opens its own grid; any other row opens the series.
                if(curBean.mRequestType != 100)
                {
                    curFrg = new CartoonlistFrgN();
                } else {
                    curFrg = new CartoonCategoryFrg();
                }
                int rid = commonBean == null ? 23 : commonBean.mRid;
                // The first toBundle argument tags where the tap came from: rows that adapter6
                // reports at this position are sent as history, and the rest as tab content.
                if (adapter6.hasItemAt(pos)) {
                    curFrg.setArguments(curBean.toBundle("cartoon_history", rid));
                } else {
                    curFrg.setArguments(curBean.toBundle("video_tab", rid));
                }
                NavigationUtils.showMainFragment(curFrg, "");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(HistoryEvents.DownUpdateEvent event) {
        DuoList<CommonBean> list = isPlayRequest();
        adapter6.updateItems(list, listView);
    }
}
