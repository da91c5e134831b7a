/*
 * Lists collected items of type 5. If any type 7 items exist, it puts a single hidden entry at the
 * top that stands for them as a group. Tapping that entry opens the picture-list screen, and
 * tapping any other entry opens the picture story with a freshly built parent bean. In select mode
 * the group entry cannot be selected. The data is rebuilt on every resume.
 */
package com.melnodex.newstory.ui.frg.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.CollectItem;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.pic.PicCollAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CollPictureFrg extends BaseManageFrg {

  public static CollPictureFrg newInstance(){
    return new CollPictureFrg();
  }

  @Override
  protected View createEmptyView() {
    View empty = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
    ViewUtils.findTextView(empty, R.id.btn_action, getString(R.string.his_empty_book_bt_hint), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NavigationUtils.switchTab(getActivity(), 1, "推荐");
        getActivity().finish();
      }
    });
    ViewUtils.findTextView(empty, R.id.empty_indicate_tv, getString(R.string.hint_empty_pic_coll));
    final ImageView empty_iv = (ImageView) empty.findViewById(R.id.empty_iv);
    empty_iv.setImageResource(R.drawable.ic_empty_pic);
    return empty;
  }

  @Override
  protected DuoList<StoryItem> loadData() {
    List<CollectItem> tmpData = DataManager.getInstance().getCollect().getByMusicType(5);
    DuoList<StoryItem> data = CollectItem.toDuoList(tmpData);
    tmpData = DataManager.getInstance().getCollect().getByMusicType(7);
    if (null != tmpData && tmpData.size() > 0) {
      StoryItem hiddenItem = new StoryItem();
      hiddenItem.setHidden(true);
      // The hidden entry's level holds the count of type 7 items. For example, three type 5 items
      // and two type 7 items give four rows, with row 0 hidden and at level 2.
      hiddenItem.setLevel(tmpData.size());
      // Index 0 keeps the group entry first, whatever order the type 5 list has.
      data.add(0, hiddenItem);
    }
    return data;
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshData();
  }

  @Override
  protected String getSelectHint() {
   return "请至少选择一个绘本";
  }

  @Override
  protected boolean removeItems(ArrayList<CommonBean> items) {
    return DataManager.getInstance().getCollect().removeFavorites(items);
  }

  @Override
  protected BaseAudioAdapter createAdapter() {
    return new PicCollAdapter(getActivity());
  }

  @Override
  protected void setupListeners(View root) {
    // Replaces the click handling so that the hidden group entry can be skipped in select mode.
    adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, View v) {
        if (!adapter.isSelectMode()) {
          openItem(position, v);
        } else {
          //选择Album的项，无作用
          StoryItem storyItem = (StoryItem) adapter.getItem(position);
          // The hidden entry is not a real collected item, so it is never toggled or counted.
          if (storyItem.isHidden()) {
            return;
          }

          // toggleSelect returns the new state, which moves the selected count up or down by one.
          boolean isSelected = adapter.toggleSelect(position, true);
          updateSelectedCount(selectedCount + (isSelected ? 1 : -1));
        }
      }
    });
  }

  @Override
  protected void openItem(int position, View v) {
    StoryItem storyItem = (StoryItem) adapter.getItem(position);
    if (storyItem == null) {
      return;
    }
    if (storyItem.isHidden()) {
      MgtContainerActivity.startPicList(getActivity());
      return;
    }
    UmengHelper.logCollectClick("coll_pic");
    CommonBean beanent = storyItem.getBean();
    // A new parent bean carries the origin path, root id 8 and the item's id, so the collected
    // bean itself is left unchanged; a null bean gives id 0.
    final CommonBean parentBean = new CommonBean();
    parentBean.mRootId = 8;
    parentBean.mFrPath = "coll_pic";
    parentBean.mRid = null == beanent ? 0 : beanent.mRid;
    PlayManager.getInstance().openPictureStory(getActivity(), beanent, parentBean);
  }

}
