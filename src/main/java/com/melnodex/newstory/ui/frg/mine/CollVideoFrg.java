/*
 * Lists collected items of type 6 as a managed list that reuses the picture collection adapter;
 * selection and removal come from BaseManageFrg. The data is rebuilt on every resume, and tapping
 * an item opens its video list after setting its origin fields. An empty list shows a button that
 * switches the main screen to tab 2 and finishes this activity.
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
import com.melnodex.child.story.ui.adapter.pic.PicCollAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CollVideoFrg extends BaseManageFrg {
  public static CollVideoFrg newInstance() {
    return new CollVideoFrg();
  }

  @Override
  protected View createEmptyView() {
    View empty = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
    ViewUtils.findTextView(empty, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NavigationUtils.switchTab(getActivity(), 2, "儿歌");
        getActivity().finish();
      }
    });
    ViewUtils.findTextView(empty, R.id.empty_indicate_tv, getString(R.string.hint_empty_video_coll));
    final ImageView empty_iv = (ImageView) empty.findViewById(R.id.empty_iv);
    empty_iv.setImageResource(R.drawable.ic_empty_video);
    return empty;
  }

  @Override
  protected DuoList<StoryItem> loadData() {
    // toDuoList turns the stored type 6 rows into the StoryItem list that the adapter shows.
    List<CollectItem> tmpData = DataManager.getInstance().getCollect().getByMusicType(6);
    return CollectItem.toDuoList(tmpData);
  }

  @Override
  protected void openItem(int position, View v) {
    StoryItem storyItem = (StoryItem) adapter.getItem(position);
    if (storyItem == null) {
      return;
    }
    UmengHelper.logCollectClick("coll_video");
    CommonBean beanent = storyItem.getBean();
    // Root id 8 and the origin path are set on the bean itself before it is handed to
    // startVideoList.
    beanent.mRootId = 8;
    beanent.mFrPath = "coll_video";
    ContainerActivity.startVideoList(getActivity(), beanent);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading here keeps the list current after returning from a video list or another screen.
    refreshData();
  }

  @Override
  protected String getSelectHint() {
    return "请至少选择一个视频";
  }

  @Override
  protected boolean removeItems(ArrayList<CommonBean> items) {
    return DataManager.getInstance().getCollect().removeFavorites(items);
  }

  @Override
  protected BaseAudioAdapter createAdapter() {
    // The same adapter class as the top-level picture collection, used here for video items.
    return new PicCollAdapter(getActivity());
  }
}
