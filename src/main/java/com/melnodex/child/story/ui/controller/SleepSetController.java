package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.util.AppConstants;

public class SleepSetController implements View.OnClickListener {

	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.menu_sets_none:
				selectedEpisodes = -1;
				break;
			case R.id.menu_sets_1:
				selectedEpisodes = 1;
				break;
			case R.id.menu_sets_2:
				selectedEpisodes = 2;
				break;
			case R.id.menu_sets_3:
				selectedEpisodes = 3;
				break;
			case R.id.menu_sets_5:
				selectedEpisodes = 5;
				break;
			case R.id.menu_sets_10:
				selectedEpisodes = 10;
				break;
			case R.id.menu_sets_15:
				selectedEpisodes = 15;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static so the last chosen count outlives this controller and preselects the button the next
	 * time the screen opens.
	 */
	private static int lastSleepEpisodes = -1;
	private int selectedEpisodes;
	private FragmentActivity activity;
	public View rootView;

	public SleepSetController(View view, FragmentActivity fragmentActivity) {
		activity = fragmentActivity;
		rootView = view;

		// Starts from the active mode (-1 when off), so applying with no click keeps it.
		selectedEpisodes = activeMode();
		initViews();
	}

	/**
	 * The count runs in SleepController's step counter, one step per episode; SLEEP_MODE only says
	 * it is on (SLEEP_SET), so nothing reads the count as minutes.
	 */
	private static int activeMode() {
		return AppConstants.SLEEP_MODE == AppConstants.SLEEP_SET ? lastSleepEpisodes : AppConstants.SLEEP_MODE;
	}

	public void applySleepEpisodes() {
		// Nothing is applied when the choice matches the active mode, which avoids a repeated
		// toast or cancel.
		if (activeMode() == selectedEpisodes) {
			return;
		}

		AppConstants.SLEEP_MODE = selectedEpisodes == -1 ? -1 : AppConstants.SLEEP_SET;
		SleepController.getDefault().cancelPending();
		// -1 means off: pending sleep work is cancelled, and lastSleepEpisodes is kept so the old
		// count is preselected next time.
		if (AppConstants.SLEEP_MODE == -1) {
			SleepController.getDefault().reset();
		} else {
			lastSleepEpisodes = selectedEpisodes;
			SleepController.getDefault().startTimer(false, selectedEpisodes);
			// startTimer counts a playing episode off at once; with none playing, the first one to
			// play is counted off the same way, so the app ends after that many episode ends.
			if (!PlayState2.mPlaying) {
				SleepController.getDefault().isExpiredNow();
			}
			ToastUtils.showShort(selectedEpisodes + "集后退出");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_sets_back_btn:
			FragmentManager fragmentManager = activity
					.getSupportFragmentManager();
			// Pops only the top back stack entry, and nothing when the stack is empty.
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStack(fragmentManager
						.getBackStackEntryAt(
								fragmentManager.getBackStackEntryCount() - 1)
						.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			break;

		default:
			break;
		}
	}

	public void initViews() {

		rootView.findViewById(R.id.menu_sets_back_btn).setOnClickListener(this);

		// -1 and any other value check no button here, so the none option is never preselected.
		switch (lastSleepEpisodes) {
		case 1:
			((RadioButton) rootView.findViewById(R.id.menu_sets_1))
					.setChecked(true);
			break;
		case 2:
			((RadioButton) rootView.findViewById(R.id.menu_sets_2))
					.setChecked(true);
			break;
		case 3:
			((RadioButton) rootView.findViewById(R.id.menu_sets_3))
					.setChecked(true);
			break;
		case 5:
			((RadioButton) rootView.findViewById(R.id.menu_sets_5))
					.setChecked(true);
			break;
		case 10:
			((RadioButton) rootView.findViewById(R.id.menu_sets_10))
					.setChecked(true);
			break;
		case 15:
			((RadioButton) rootView.findViewById(R.id.menu_sets_15))
					.setChecked(true);
			break;
		}

		((RadioButton) rootView.findViewById(R.id.menu_sets_none))
				.setOnClickListener(clickListener);
		((RadioButton) rootView.findViewById(R.id.menu_sets_1))
				.setOnClickListener(clickListener);
		((RadioButton) rootView.findViewById(R.id.menu_sets_2))
				.setOnClickListener(clickListener);
		((RadioButton) rootView.findViewById(R.id.menu_sets_3))
				.setOnClickListener(clickListener);
		((RadioButton) rootView.findViewById(R.id.menu_sets_5))
				.setOnClickListener(clickListener);
		((RadioButton) rootView.findViewById(R.id.menu_sets_10))
				.setOnClickListener(clickListener);
		((RadioButton) rootView.findViewById(R.id.menu_sets_15))
				.setOnClickListener(clickListener);

	}
}
