/*
 * A history screen built on BaseMgtActivity with two tabs, each backed by a history fragment
 * hosted by this activity. Titles and fragments are added in matching order, so index 0 of each
 * pairs up.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.down.AudioHisFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.newstory.ui.frg.mine.VideoHisFrg;

import java.util.ArrayList;

public class HistoryActivity extends BaseMgtActivity {

	public static void start(Activity activity) {
		Intent actIntent = new Intent(activity, HistoryActivity.class);
		activity.startActivity(actIntent);
	}

	@Override
	protected void initTitles(ArrayList<String> titles) {
        titles.add("音频");
		titles.add("视频");
	}

	@Override
	protected void initFragments(ArrayList<BaseManageFrg> frags) {
		final BaseManageFrg videoHisFrg = VideoHisFrg.newInstance();
		videoHisFrg.setHostActivity(this);
		final BaseManageFrg audioFrag = AudioHisFrg.newInstance();
		audioFrag.setHostActivity(this);
		// The order matches the titles, so the fragment created second is added first.
		frags.add(audioFrag);
		frags.add(videoHisFrg);
	}
	
	@Override
	protected String getPageTitle() {
		return "历史记录";
	}

}
