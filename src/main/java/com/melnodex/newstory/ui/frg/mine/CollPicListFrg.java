/*
 * Lists collected items of collect type 7 as a managed list; selection and removal come from
 * BaseManageFrg. The data is reloaded from the collect store on every resume, and tapping an item
 * opens its book list after setting its origin fields. When nothing is collected, an empty view
 * offers a button that switches the main screen to tab 1 and finishes this activity.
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
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.CollectItem;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.pic.PicListCollAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CollPicListFrg extends BaseManageFrg {
  public static CollPicListFrg newInstance() {
    return new CollPicListFrg();
  }

  @Override
  protected View createEmptyView() {
    View empty = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
    ViewUtils.findTextView(empty, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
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
    // toDuoList converts the stored collect rows into the StoryItem list that the adapter shows.
    List<CollectItem> tmpData = DataManager.getInstance().getCollect().getByMusicType(7);
    return CollectItem.toDuoList(tmpData);
  }

  @Override
  protected void openItem(int position, View v) {
    StoryItem storyItem = (StoryItem) adapter.getItem(position);
    if (storyItem == null) {
      return;
    }
    UmengHelper.logCollectClick("coll_pic_list");
    CommonBean beanent = storyItem.getBean();
    // Stamps the bean with its origin path and root id 8 before it is handed to startBookList.
    beanent.mFrPath = "coll_pic_list";
    beanent.mRootId = 8;
    ContainerActivity.startBookList(getActivity(), beanent);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on every resume shows changes made while this screen was in the background without
    // a manual refresh.
    refreshData();
  }

  @Override
  protected String getSelectHint() {
    return "请至少选择一个绘本合集";
  }

  @Override
  protected boolean removeItems(ArrayList<CommonBean> items) {
    // Removal goes through removeFavorites, the same call the picture and video collection screens
    // use.
    return DataManager.getInstance().getCollect().removeFavorites(items);
  }

  @Override
  protected BaseAudioAdapter createAdapter() {
    return new PicListCollAdapter(getActivity());
  }
}
