/*
 * Builds the favorites screen on BaseMgtActivity with three tabs, audio, picture book and video,
 * each backed by its own collection fragment. startCollPage opens it and logs a coll_page event
 * through UmengHelper.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.frg.coll.CollAudioFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.newstory.ui.frg.mine.CollPictureFrg;
import com.melnodex.newstory.ui.frg.mine.CollVideoFrg;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class CollActivity extends BaseMgtActivity {
    public static void startCollPage(Activity act) {
        Intent intent = new Intent(act, CollActivity.class);
        act.startActivity(intent);
        UmengHelper.logEvent("coll_page");
    }

    @Override
    protected void initTitles(ArrayList<String> titles) {
        // Tab order here must match the order fragments are added in initFragments.
        titles.add("音频");
        titles.add("绘本");
        titles.add("视频");
    }

    @Override
    protected void initFragments(ArrayList<BaseManageFrg> fragments) {
        BaseManageFrg pictureFrg = CollPictureFrg.newInstance();
        pictureFrg.setEditListener(this);
        BaseManageFrg audioFrg = CollAudioFrg.newInstance();
        audioFrg.setEditListener(this);
        BaseManageFrg videoFrg = CollVideoFrg.newInstance();
        videoFrg.setEditListener(this);
        // The fragments are created in a different order but added as audio, picture, video so
        // that each one lines up with its title.
        fragments.add(audioFrg);
        fragments.add(pictureFrg);
        fragments.add(videoFrg);
    }

    @Override
    protected String getPageTitle() {
        return "我的收藏";
    }
}
