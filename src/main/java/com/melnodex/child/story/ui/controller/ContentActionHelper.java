/*
 * Routes a tapped content item to a player or a screen, and handles the favorite and download
 * buttons of list rows. openBean checks the item's request type against the static set. Types 16,
 * 4 and 19 go to playback as a one-item list, and the rest get a fragment from createFragment,
 * which also writes the source path and root id onto the item. The click handlers read the row
 * position from the clicked view's tag, delegate to toggleFavorite or downloadSong, and redraw
 * only that row when the call reports a change.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.ViewStyle;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.AudioSetFrg;
import com.melnodex.child.story.ui.frg.SetHomeFrg;
import com.melnodex.child.story.ui.frg.StoryHomeFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.ui.frg.video.CartoonCategoryFrg;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.HashSet;

public class ContentActionHelper {
	/**
	 * Request types that openBean acts on; it returns at once for any other type.
	 */
	public static final HashSet<Integer> set = new HashSet<Integer>();
	
	static
	{
	    set.add(1);
	    set.add(15);
	    set.add(4);
	    set.add(16);
	    set.add(19);
	    set.add(18);
	    set.add(21);
	    set.add(26);
	    set.add(29);
	    set.add(28);
	    set.add(103);
	}
	
	public static boolean isSupportedType(int iType){
	    return set.contains(iType);
	}
	
	/**
	 * Wraps bean as the only entry of a new list and builds a separate listBean carrying rootId
	 * and fr, so players start at index 0 with the source context. A type that passes the filter
	 * but has no case in createFragment, such as 15 or 103, reaches the null check and opens
	 * nothing.
	 */
	public static void openBean(Activity act, CommonBean bean, String fr, int rootId) {
	    if(!isSupportedType(bean.mRequestType))
	    {
	        return;
	    }	    

		DuoList<CommonBean> bList = new DuoList<CommonBean>();
		CommonBean listBean = new CommonBean.CommonBeanBuilder().setRootId(rootId)
				.setFrPath(fr).build();

		bList.add(bean);

		if (bean.mRequestType == 16) {  // 合成播放的动画
			 PlayerProvider.getPlayer().play(act, listBean, bList, 0);
		} else if (4 == bean.mRequestType) {
			PlayManager.getInstance(act).playChapters(bList, listBean, 0);
		} else if (19 == bean.mRequestType) {
			PlayManager.getInstance().openPictureStory(act, bean, listBean);
		} else {
			Fragment frg = createFragment(bean, fr, rootId);
			if (null == frg)
				return;

			// The new screen receives showstatus=true and replaces the fragment shown in
			// app_child_layout.
			Bundle bundel = new Bundle();
			bundel.putBoolean("showstatus", true);

			frg.setArguments(bundel);
			NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
		}
	}
	
	/**
	 * Overwrites curBean's mFrPath and mRootId before the switch, even when no fragment results.
	 * Returns null for a null bean and for any type other than 1, 21, 26 and 100.
	 */
	public static Fragment createFragment(final CommonBean curBean,
			final String fr, final int rootId) {
		if (null == curBean)
			return null;

		curBean.mFrPath = fr;
		curBean.mRootId = rootId;

		Fragment frg = null;

		switch (curBean.mRequestType) {
		case 1: {
			if (curBean.mRid == 34) {//故事的处理
				return StoryHomeFrg.newInstance(curBean, true, false, true);
			}
			frg = AudioHomeToVideoFrgN.newInstance(curBean);
		}
			break;
		case 21: {
			// For type 21 only the waterfalls-flow view style gets AudioSetFrg; every other style
			// gets SetHomeFrg.
			if (curBean.mViewStyle != ViewStyle.WATERFALLS_FLOW.getStyle())
				frg = SetHomeFrg.newInstanceWithOptions(curBean, true, false);
			else
				frg = AudioSetFrg.newInstance(curBean, true, false);
		}
			break;
		case 26:
			frg = AudioSetFrg.newInstance(curBean, true, false);
			break;
		case 100:
			frg = new CartoonCategoryFrg();
			break;
		}
		return frg;
	}

	public static void onFavoriteClicked(DuoListAdapter<CommonBean> alist,
			View v, CommonBean pathItem, PullAndLoadListView lvBookList,
			Activity act, int rooid) {
		if (v.getTag() == null)
			return;
		// The tag must hold the row position as decimal text; anything else throws
		// NumberFormatException.
		int position = Integer.parseInt(v.getTag().toString());
		CommonBean tmpBean = alist.getItem(position);
		if (toggleFavorite(tmpBean, pathItem, act, rooid))
			lvBookList.updateItem(position);
	}

	public static boolean toggleFavorite(CommonBean beanItem,
			CommonBean pathItem, Activity act, int rooId) {
		if (null ==beanItem)
			return false;
		// FavDataMgr decides the direction: a stored favorite is removed and logged with false,
		// otherwise it is added and logged with true. pathItem is read for the log with no null
		// check, so it must be non-null here.
		if (FavDataMgr.getInstance().isFavorite(beanItem)) {
			FavDataMgr.getInstance().removeFavorite(beanItem);
			ToastUtils.showShort(AppEnvironment
					.getResString(R.string.toast_downlaod_delete)
					+ beanItem.mName);
			UserActionTracker.sendFavLog(beanItem.mRid, pathItem.mRid, false,
					pathItem.mFrPath,pathItem.mRootId, rooId,pathItem.mResType);
		} else {
			FavDataMgr.getInstance().addFavorite(act, beanItem);
			ToastUtils.showShort(AppEnvironment
					.getResString(R.string.toast_begin_download)
					+ beanItem.mName);
			UserActionTracker.sendFavLog(beanItem.mRid, pathItem.mRid, true,
					pathItem.mFrPath,pathItem.mRootId, rooId,pathItem.mResType);
		}
		// The bean's own flag is inverted, not read back from FavDataMgr, so it stays right only
		// if it matched the manager before the call.
		beanItem.mIsFavorite = !beanItem.mIsFavorite;
		return true;
	}

	public static void onDownloadClicked(DuoListAdapter<CommonBean> alist,
			View v, CommonBean pathItem, PullAndLoadListView lvBookList,
			Context act, DownloadStateListener listener) {
		if (v.getTag() == null)
			return;
		int position = Integer.parseInt(v.getTag().toString());
		CommonBean tmpBean = alist.getItem(position);
		// An item whose banlist fails BitUtils.isEven is refused with a toast; a null item passes
		// on and makes downloadSong return false.
		if (tmpBean != null && !BitUtils.isEven(tmpBean.banlist)) {
			ToastUtils.showShort(act.getResources().getString(
					R.string.ban_down_audio));
			return;
		}

		if (downloadSong(tmpBean, pathItem, act, listener)) {
			lvBookList.updateItem(position);
		}
	}

	public static boolean downloadSong(CommonBean tmpBean,
			CommonBean pathItem, Context act, DownloadStateListener listener) {
		if (null == tmpBean)
			return false;

		// Returns false with no start toast when VIP access under "video_download" is denied.
		if (!AppUtil.checkVipAccess(tmpBean, act,
				"video_download"))
			return false;
		ToastUtils.showShort(AppEnvironment
				.getResString(R.string.toast_begin_download_song)
				+ tmpBean.mName);
		// The listener rides on the bean into addDownload; a null pathItem only skips the log.
		tmpBean.listener=listener;
		FavDataMgr.getInstance().addDownload(act, tmpBean,pathItem);
		if (pathItem != null) {
			UserActionTracker.sendDownloadLog(tmpBean.mRid, pathItem.mRid,
					true, pathItem.mFrPath, pathItem.mRootId,
					pathItem.mRequestType,pathItem.mResType);
		}

		return true;
	}


}
