/*
 * A management screen with two tabs built by BaseMgtActivity, backed by two download list
 * fragments that both get this activity as host. Titles and fragments are added in the same order,
 * so index 0 of each pairs up. The size display is shown on the first page only.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.down.AudioDownCollFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.newstory.ui.frg.mine.VideoDownCollFrg;

import java.util.ArrayList;

public class DownloadMgtActivity extends BaseMgtActivity {

	public static void start(Activity activity) {
		Intent downMgtIntent = new Intent(activity, DownloadMgtActivity.class);
		activity.startActivity(downMgtIntent);
	}

	@Override
	protected void initTitles(ArrayList<String> titles) {
		titles.add("音频");
		titles.add("视频");
	}

	@Override
	protected void onPageChanged(int pageId) {
		// Page 0 shows the size display; any other page hides it.
		setSizeVisible(0 == pageId);
	}
	
	@Override
	protected void initViews() {
		setSizeVisible(true);
	}
	
	@Override
	protected void initFragments(ArrayList<BaseManageFrg> fragments) {		
		final BaseManageFrg videoFrg = VideoDownCollFrg.newInstance();
		videoFrg.setHostActivity(this);
		final BaseManageFrg audioFrag = AudioDownCollFrg.newInstance();
		audioFrag.setHostActivity(this);
		// Added in the title order, not in the order the fragments were created.
		fragments.add(audioFrag);
		fragments.add(videoFrg);
	}

	@Override
	protected String getPageTitle() {
		return "我的下载";
	}
	
}
