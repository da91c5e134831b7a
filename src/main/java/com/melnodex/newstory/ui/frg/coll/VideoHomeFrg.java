/*
 * Lists a category's videos. For category id 29, with the recent feature switched on in AppConfig,
 * it also adds a three-column header grid that mixes recently played playlists with recommended
 * items. Parsed "rec" items build up in recommendList. loadData, parseResult and each start-play
 * event call isPlayRequest, which reads history on a pool thread, fills playlistMap and posts the
 * chosen beans to the header adapter on the main thread. Tapping a history tile replays its stored
 * playlist, tapping a recommended tile opens that bean, and tapping a list row plays the list
 * without its ad rows.
 */
package com.melnodex.newstory.ui.frg.coll;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.events.PlayEvents;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.adapter.RecentVideoAdapter;
import com.melnodex.child.story.ui.adapter.VideoAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.ui.widget.UnScrollGridView;

import frame.base.core.callback.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener{
  private static final String TAG2 = "VideoHomeFrg";

  /**
   * Maps a history tile's bean id to the playlist it came from; it is cleared and refilled on the
   * pool thread in isPlayRequest and read by the header click handler on the main thread.
   */
  private HashMap<Integer, CurPlaylist>  playlistMap = new HashMap<>();

  private DuoList<CommonBean> recommendList = new DuoList<>();
  /**
   * Created in setupPlayCtrl and passed to downloadSong so that download progress can refresh the
   * matching list row.
   */
  private DownloadStateListener controller = null;

  private UnScrollGridView headerGrid = null;
  private RecentVideoAdapter headerAdapter = null;

  @Override
  protected void loadData() {
    super.loadData();
    if (recommendList != null && recommendList.size() > 0) {
      isPlayRequest();
    }
  }

  @Override
  protected void attachContentView() {
    super.attachContentView();

    // Uses the same condition as isPlayRequest, which is the only other code besides the click
    // handler below that touches headerGrid and headerAdapter.
    if (AppConfig.VIDEO_RECENT_OPEN && commonBean != null && commonBean.mRid == 29) {
      headerGrid = (UnScrollGridView)getHostActivity().getLayoutInflater().inflate(R.layout.cat_header_grid_view, null);
      headerGrid.setNumColumns(3);
      int padding = DensityUtil.dp2px(getHostActivity(), (float) 13);
      headerGrid.setSelector(new ColorDrawable(0));
      headerGrid.setHorizontalSpacing(padding);
      headerAdapter = new RecentVideoAdapter(getHostActivity());
      headerGrid.setAdapter(headerAdapter);
      headerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          CommonBean bean = (CommonBean) headerAdapter.getItem(position);
          if (bean == null) {
            return;
          }
          // mIsRec is set by isPlayRequest: false for history tiles, true for recommended ones.
          if (bean.mIsRec) {
            UmengHelper.logEventWithValue("recommend_game", "video");
            ContentActionHelper.openBean(getHostActivity(), bean, "video_home_rec", 29);
          } else {
            CurPlaylist list = playlistMap.get(bean.mRid);
            // With no stored playlist for this id, or an empty one, the tap does nothing.
            if (list == null || list.size() < 1) {
              return;
            }
            if (list.mParentBook != null) {
              list.mParentBook.mFrPath = "video_recent";
              list.mParentBook.mRootId = 29;
            }

            PlayerProvider.getPlayer().playPlaylist(getHostActivity(), list);
          }
        }
      });

      listView.addHeaderView(headerGrid);
      // Added hidden; isPlayRequest makes it visible only once it has items to show.
      this.setHeaderVisible(headerGrid, false);
    }
  }

  @Override
  protected DuoListAdapter<CommonBean> createAdapter() {
    if (adapter == null) {
      // Created once and reused, so later calls return the same adapter.
      adapter = new VideoAdapter(getHostActivity(), commonBean != null && commonBean.mRid == 29);
    }
    return adapter;
  }

  /**
   * At least two beans between history and recommendations are needed before anything is shown; on
   * every early return the header keeps whatever state it had.
   */
  public void isPlayRequest() {
    if (AppConfig.VIDEO_RECENT_OPEN && commonBean != null && commonBean.mRid == 29) {
      DuoThreadPool.runOnThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
        @Override
        public void run() {
          ArrayList<CommonBean> beanList = (ArrayList<CommonBean>) DataManager
              .getInstance().getHistoryHelper().getRecentDuoList();
          if (beanList == null || beanList.size() == 0) {

            return;
          }

          // For example, one history bean and no recommendations sums to 1 and returns; one
          // history bean and one recommendation passes.
          if (beanList.size() + recommendList.size() >= 2) {
            final DuoList<CommonBean> showList = new DuoList<>();
            playlistMap.clear();
            HashSet<Integer> idSet = new HashSet<>();
            Iterator iterator = beanList.iterator();
            while (iterator.hasNext()) {
              CommonBean bean = (CommonBean) iterator.next();
              CurPlaylist list = HistoryDataMgr.Ins.load(bean.mRid);
              if (list != null && list.getCurBean() != null) {
                int rid = bean.mRid;
                // Playlists whose bean id is 29 or 10000048 count only when their current index is
                // at least 5; any other id counts as soon as the playlist has a current bean.
                if (rid != 29 && rid != 10000048
                    || list.getCurIndex() >= 5) {
                  CommonBean bean1 = list.getCurBean();
                  bean1.mIsRec = false;
                  playlistMap.put(bean1.mRid, list);
                  idSet.add(bean.mRid);
                  idSet.add(bean1.mRid);
                  showList.add(bean1);
                  // Stops after two history tiles, leaving at least one of the three grid slots
                  // for recommendations.
                  if (showList.size() > 1) {
                    break;
                  }
                }
              }
            }

            // Checked again because history entries may have been filtered out: with two recent
            // beans that both fail the test, showList is empty and nothing is posted.
            if (showList.size() != 0 && showList.size() + recommendList.size() >= 2) {
              iterator = recommendList.iterator();

              while (iterator.hasNext()) {
                CommonBean bean2 = (CommonBean) iterator.next();
                bean2.mIsRec = true;
                // Skips a recommendation of request type 15 whose id is already shown as a history
                // tile, so the same item does not appear twice; every recommendation visited is
                // marked mIsRec, including skipped ones.
                if (bean2.mRequestType == 15 && idSet.contains(bean2.mRid)) {
                  continue;
                }

                showList.add(bean2);
                // Example: two history tiles plus recommendations [X, Y] gives [h1, h2, X], three
                // tiles for the three-column grid.
                if (showList.size() >= 3) {
                  break;
                }
              }

              // View updates must run on the main thread, so only the finished showList is handed
              // over here.
              DuoThreadPool.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                  int padding = DensityUtil.dp2px(getHostActivity(), (float) 15);
                  int paddingB = DensityUtil.dp2px(getHostActivity(), (float) 10);
                  setViewVisibleWithPadding(headerGrid, true, padding, 0, padding, paddingB);
                  headerAdapter.setItems(showList);
                }
              });
              return;
            }

          } else {
            return;
          }
        }
      });
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.click_ad_tv) {

    } else {
      // Row buttons carry their list position as a text tag; a tag that is not an integer string
      // throws NumberFormatException.
      int pos = Integer.parseInt(view.getTag().toString());
      CommonBean bean = adapter.getItem(pos);
      if (bean == null) {
        return;
      }

      // Any clicked view other than the ad text and the share button starts a download for the
      // row's bean.
      if (id != R.id.v_share) {
        ContentActionHelper.downloadSong(bean, this.commonBean, this.getHostActivity(), this.controller);

      } else {
        UmengHelper
            .share(this.getHostActivity(), bean, this.commonBean, this.commonBean.mFrPath, 2);
      }

    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CommonBean bookBean = adapter.getItem(position);
    if (bookBean != null && bookBean.mIsAd) {

    } else {
      // Builds the playlist without ad rows and converts the clicked position into an index within
      // that filtered list.
      DuoList<CommonBean> list = new DuoList<>();
      int index = -1;
      for (int i = 0; i < contentList.size(); i++) {
        bookBean = contentList.get(i);
        if (!bookBean.mIsAd) {
          // Example: contentList [A, ad, B, C] with position 2 gives list [A, B, C] and index 1;
          // if the position matches no non-ad row, index stays -1.
          if (index == -1 && i == position) {
            index = list.size();
          }
          list.add(bookBean);
        }
      }
      // Carries over whether more pages exist, so the player sees the same paging state as the
      // list.
      list.setHasMore(contentList.HasMore());
      PlayerProvider.getPlayer().play(this.getHostActivity(), commonBean, list, index);
    }
  }

  @Override
  protected boolean hasBottomLayout() {
    return false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Start_Play(PlayEvents.StartPlayEvent event) {
    isPlayRequest();
  }

  @Override
  protected void setupPlayCtrl(View root) {
    controller = new DownloadStateListener(new DownloadStateListener.ItemAdapter() {

      @Override
      public void notifyItemChanged(int pos) {
        listView.onDataPositionChanged(pos);
      }

      @Override
      public CommonBean getItem(int pos) {
        return adapter.getItem(pos);
      }
    });
  }

  @Override
  protected int parseResult(JSONObject jsonRoot, boolean hasCache) {
    // The base class parses the main content first, and its state is what this method returns; the
    // sections below only add to categoryList and recommendList.
    int state = super.parseResult(jsonRoot, hasCache);
    if (jsonRoot == null) {
      // A null root skips both extra sections and reports the current view state instead of the
      // base result.
      return getViewState();
    }
    if (jsonRoot.has("navrec")) {
      ArrayList<CommonBean> list = getParser().parse(jsonRoot, "navrec",
          CommonBeanParser.getInstance(), null, null);
      if (list != null && list.size() > 0) {
        if (this.categoryList == null) {
          this.categoryList = new DuoList<>();
        }
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
          CommonBean bean = (CommonBean) iter.next();
          int pos = bean.mPosition;
          // mPosition is 1-based: 0 or a value past the end appends, and anything else inserts at
          // mPosition - 1. With three categories, position 2 goes to index 1 and position 5 is
          // appended.
          if (pos == 0 || pos > this.categoryList.size()) {
            this.categoryList.add(bean);
          } else {
            this.categoryList.add(pos - 1, bean);
          }
        }
      }
    }

    if (jsonRoot.has("rec")) {
      DuoList<CommonBean> list1 = getParser().parse(jsonRoot, "rec",
          CommonBeanParser.getInstance(), new Filter<CommonBean>() {
            @Override
            public boolean accept(CommonBean bean) {
              // Only beans whose request type ContentActionHelper supports are kept.
              return ContentActionHelper.isSupportedType(bean.mRequestType);
            }
          }, null);
      // Appends to the items from earlier parses rather than replacing them, then refreshes the
      // header from the combined list.
      this.recommendList.addAll(list1);
      if (recommendList != null && recommendList.size() > 0) {
        isPlayRequest();
      }
    }
    return state;
  }
}
